/*
 * Adjusts the volume SubLevelHarvest.volumeOf reports for a branch so it agrees with BranchVolume,
 * the same measure payByWood uses to draw from the wood bank.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;

import dev.dynamictreephysics.fell.SubLevelHarvest;

import torririo.dynamic_tree_physics_patches.tree.BranchVolume;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SubLevelHarvest.class, remap = false)
public class SubLevelHarvestVolumeMixin {

    /** Replaces the volume when {@link BranchVolume} gives a branch a different
     *  volume than its plain cross-section; otherwise the original is kept. */
    @Inject(method = "volumeOf", at = @At("RETURN"), cancellable = true)
    private static void cactusSegment(BranchBlock branch, int radius,
                                      CallbackInfoReturnable<NetVolumeNode.Volume> cir) {
        // The default is the plain cross-section, radius squared times 64: at radius 2 that is
        // 256. If BranchVolume returns 256 the original volume stands, while any other value, say
        // 320, is put in a fresh volume holding only that amount at the branch's family index.
        int raw = BranchVolume.of(branch, radius * radius * 64);
        int axial = radius * radius * 64;
        if (raw != axial) {
            NetVolumeNode.Volume volume = new NetVolumeNode.Volume();
            volume.addVolume(raw, branch.getFamily().getBranchBlockIndex(branch));
            cir.setReturnValue(volume);
        }
    }
}
