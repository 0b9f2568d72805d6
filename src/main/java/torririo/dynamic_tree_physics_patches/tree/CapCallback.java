package torririo.dynamic_tree_physics_patches.tree;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

/**
 * Collision callback for mushroom caps: records each impact's speed with {@link MushroomCaps} and
 * leaves the collision itself unchanged.
 */
public final class CapCallback implements BlockSubLevelCollisionCallback {

    /**
     * Holds no state, so a single shared instance serves every cap.
     */
    public static final CapCallback INSTANCE = new CapCallback();

    @Override
    public BlockSubLevelCollisionCallback.CollisionResult sable$onCollision(
            final BlockPos pos, @Nullable final BlockPos otherPos, final Vector3d hitPos,
            final double impactVelocity) {
        MushroomCaps.recordHit(pos, impactVelocity);
        // NONE leaves Sable's handling of the collision as it is.
        return BlockSubLevelCollisionCallback.CollisionResult.NONE;
    }

    private CapCallback() {}
}
