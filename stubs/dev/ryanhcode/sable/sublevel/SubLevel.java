// Stand-in for Sable's SubLevel: a moving body whose blocks sit in a plot of its level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public class SubLevel {
    private final UUID id = UUID.randomUUID();
    private final Level level;
    private final LevelPlot plot;
    private final Vector3d velocity = new Vector3d();
    private boolean removed;

    public SubLevel(Level level, LevelPlot plot) {
        this.level = level;
        this.plot = plot;
    }

    public UUID getUniqueId() { return id; }
    public Level getLevel() { return level; }
    public LevelPlot getPlot() { return plot; }
    public Vector3d getVelocity() { return velocity; }
    public boolean isRemoved() { return removed; }

    /** Unit mass: an impulse adds straight to the velocity. */
    public void applyImpulse(Vector3d impulse) { velocity.add(impulse); }

    public void remove() { removed = true; }
}
