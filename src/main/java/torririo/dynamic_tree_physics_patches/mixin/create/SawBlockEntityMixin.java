/*
 * Hooks the head of the stationary saw's canBreak so that tree parts accepted by
 * SawHarvest.applies, which also requires Tree Physics' own saw felling to be off, skip the
 * negative-hardness refusal; every other block keeps Create's check.
 */
package torririo.dynamic_tree_physics_patches.mixin.create;

import com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;

import torririo.dynamic_tree_physics_patches.compat.create.SawHarvest;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the stationary saw break tree parts whose hardness is negative (unbreakable), checking
 * breakability as if the hardness were zero.
 */
@Mixin(value = SawBlockEntity.class, remap = false)
public class SawBlockEntityMixin {

    /**
     * Runs before Create's body, and cancels it only when a return value is set.
     */
    @Inject(method = "canBreak", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$ignoreProtectedBase(final BlockState stateToBreak, final float blockHardness, final CallbackInfoReturnable<Boolean> cir) {
        // With a hardness of -1 on a branch, Create's breakability test runs with hardness 0
        // instead; when either condition fails, the callback is left untouched and Create decides
        // with the real hardness.
        if (blockHardness < 0 && SawHarvest.applies(stateToBreak.getBlock())) cir.setReturnValue(BlockBreakingKineticBlockEntity.isBreakable(stateToBreak, 0));
    }
}
