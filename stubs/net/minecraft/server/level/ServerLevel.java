// Stand-in for Minecraft's ServerLevel: a server-side level of a MinecraftServer.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, long seed) {
        super(false, seed);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public void tick() { gameTime++; }
}
