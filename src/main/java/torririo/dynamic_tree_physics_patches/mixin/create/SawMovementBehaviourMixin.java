/*
 * Hooks the head of a contraption saw's canBreak, giving tree parts with negative destroy speed
 * Create's breakability answer at hardness zero. The gate and the zero-hardness check are the same
 * as for the stationary saw, but the hardness here is read from the level rather than passed in.
 */
package torririo.dynamic_tree_physics_patches.mixin.create;

import com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity;
import com.simibubi.create.content.kinetics.saw.SawMovementBehaviour;

import torririo.dynamic_tree_physics_patches.compat.create.SawHarvest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a saw on a contraption break tree parts whose destroy speed is negative (unbreakable),
 * checking breakability as if the hardness were zero.
 */
@Mixin(value = SawMovementBehaviour.class, remap = false)
public class SawMovementBehaviourMixin {

    /**
     * Runs before Create's body, and cancels it only when a return value is set.
     */
    @Inject(method = "canBreak", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$ignoreProtectedBase(final Level level, final BlockPos breakingPos, final BlockState state, final CallbackInfoReturnable<Boolean> cir) {
        // SawHarvest.applies is tested first, so destroy speed is only looked up for tree parts
        // while the harvest is enabled; a negative speed such as -1 then gets isBreakable(state,
        // 0), and anything else falls through to Create.
        if (SawHarvest.applies(state.getBlock()) && state.getDestroySpeed(level, breakingPos) < 0) cir.setReturnValue(BlockBreakingKineticBlockEntity.isBreakable(state, 0));
    }
}
