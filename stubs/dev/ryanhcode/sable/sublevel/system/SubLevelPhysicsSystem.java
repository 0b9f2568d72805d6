// Stand-in for Sable's physics system of a level: while it steps, contacts are reported, and a colliding
// block that has a collision callback gets it called.
package dev.ryanhcode.sable.sublevel.system;

import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class SubLevelPhysicsSystem {
    private static final ThreadLocal<SubLevelPhysicsSystem> STEPPING = new ThreadLocal<>();

    private final ServerLevel level;

    public SubLevelPhysicsSystem(ServerLevel level) { this.level = level; }

    public static SubLevelPhysicsSystem getCurrentlySteppingSystem() { return STEPPING.get(); }

    public ServerLevel getLevel() { return level; }

    /** One physics step: the contacts it reports run while this system is stepping. */
    public void step(Runnable contacts) {
        STEPPING.set(this);
        try {
            contacts.run();
        } finally {
            STEPPING.remove();
        }
    }

    public void collide(BlockPos pos, BlockPos otherPos, Vector3d hitPos, double impactVelocity) {
        if (level.getBlockState(pos).getBlock() instanceof BlockWithSubLevelCollisionCallback block) {
            block.sable$getCallback().sable$onCollision(pos, otherPos, hitPos, impactVelocity);
        }
    }
}
