/*
 * Makes a delayed branch break do nothing if the cut position no longer holds a branch block.
 */
package torririo.dynamic_tree_physics_patches.mixin.dynamictrees;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code futureBreak} is skipped when the block at the cut position is no longer a branch.
 */
@Mixin(value = BranchBlock.class, remap = false)
public class BranchBlockMixin {

    @Inject(method = "futureBreak", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$skipIfGone(BlockState state, Level level, BlockPos cutPos,
                                                         LivingEntity entity, CallbackInfo ci) {
        // Reads the block that is in the level now, not the passed state. If the position holds
        // anything else, such as air, the original method does not run.
        if (!(level.getBlockState(cutPos).getBlock() instanceof BranchBlock)) ci.cancel();
    }
}
