/*
 * Changes how much volume each branch block adds while the node mapper runs. The amount goes
 * through BranchVolume.of for that block, and the branch index is passed on as it is.
 */
package torririo.dynamic_tree_physics_patches.mixin.dynamictrees;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import torririo.dynamic_tree_physics_patches.tree.BranchVolume;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The volume each branch block adds is passed through {@link BranchVolume#of} for that block first.
 */
@Mixin(value = NetVolumeNode.class, remap = false)
public class NetVolumeNodeMixin {

    @WrapOperation(
                    method = "run",
                    at = @At(value = "INVOKE", target = "Lcom/dtteam/dynamictrees/systems/nodemapper/NetVolumeNode$Volume;addVolume(II)V"))
    private void dynamic_tree_physics_patches$cactusSegments(final NetVolumeNode.Volume volume, final int amount, final int branchIndex, final Operation<Void> original,
                                                             @Local final BranchBlock branchBlock) {
        // Only the amount argument is replaced. The volume object and branchIndex reach the
        // original call unchanged.
        original.call(volume, BranchVolume.of(branchBlock, amount), branchIndex);
    }
}
