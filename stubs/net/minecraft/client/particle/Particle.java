// Stand-in for Minecraft's Particle.
package net.minecraft.client.particle;

public abstract class Particle {
    public final double x, y, z;
    public float power = 1.0F, scale = 1.0F;

    protected Particle(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /**
     * Only stored here; Minecraft scales the particle's velocity by it.
     */
    public Particle setPower(float power) { this.power = power; return this; }
    public Particle scale(float scale) { this.scale = scale; return this; }
}
