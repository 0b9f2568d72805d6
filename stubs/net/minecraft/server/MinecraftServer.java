// Stand-in for Minecraft's MinecraftServer: a world folder and a tick counter.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path world;
    private int tickCount;

    public MinecraftServer(Path world) { this.world = world; }

    public Path getWorldPath(LevelResource resource) { return world.resolve(resource.id()).normalize(); }
    public int getTickCount() { return tickCount; }
    public void tickServer() { tickCount++; }
}
