// Stand-in for Minecraft's Entity: a position in a level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity {
    public final Level level;
    public final double x, y, z;

    public Entity(Level level, double x, double y, double z) { this.level = level; this.x = x; this.y = y; this.z = z; }
}
