// Stand-in for NeoForge's ServerAboutToStartEvent: a server lifecycle event.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Extends Event directly, not NeoForge's ServerLifecycleEvent.
 */
public class ServerAboutToStartEvent extends Event {
    private final MinecraftServer server;

    public ServerAboutToStartEvent(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
}
