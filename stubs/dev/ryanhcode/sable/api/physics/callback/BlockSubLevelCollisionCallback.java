// Stand-in for Sable's block collision callback.
package dev.ryanhcode.sable.api.physics.callback;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

public interface BlockSubLevelCollisionCallback {
    enum CollisionResult { NONE }

    CollisionResult sable$onCollision(BlockPos pos, BlockPos otherPos, Vector3d hitPos, double impactVelocity);
}
