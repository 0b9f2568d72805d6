/*
 * Changes what breaking a branch on a felled sub-level yields. Instead of decrementing the tree's
 * log count, the tree is recounted. Wood drops come from the piece's WoodBank sized by
 * BranchVolume, with silk-touched mushroom stems and creaking hearts handled as special cases.
 * When the bank gives null, the original woodFrom runs and a return hook adds heart drops.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;
import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dynamictreephysics.fell.SubLevelHarvest;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import torririo.dynamic_tree_physics_patches.compat.dtvanillabackport.CreakingHearts;
import torririo.dynamic_tree_physics_patches.tree.BranchVolume;
import torririo.dynamic_tree_physics_patches.tree.MushroomStems;
import torririo.dynamic_tree_physics_patches.tree.WoodBank;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SubLevelHarvest.class, remap = false)
public class SubLevelHarvestMixin {

    /** Recounts the tree's wood instead of decrementing its log count. */
    @WrapOperation(method = "breakBranch", at = @At(value = "INVOKE",
            target = "Lcom/farcr/treephysics/api/manager/ServerTreeManager;decrementLogs(Ldev/ryanhcode/sable/sublevel/SubLevel;)V"))
    private static void recountWood(ServerTreeManager manager, SubLevel sub, Operation<Void> decrement) {
        // decrementLogs is never called; the manager's updateTree runs on the sub-level in its
        // place.
        manager.updateTree(sub);
    }

    /** Draws the drops from the piece's wood bank; on {@code null} the original drops are used.
     *  Silk-touched mushroom stems still draw from the bank but drop themselves. */
    @Inject(method = "woodFrom", at = @At("HEAD"), cancellable = true)
    private static void payByWood(ServerLevel level, SubLevel sub, Species species, BranchBlock branch,
                                  int radius, NetVolumeNode.Volume volumeNodes, ItemStack stack,
                                  CallbackInfoReturnable<List<ItemStack>> cir) {
        List<ItemStack> edible = MushroomStems.silkTouched(level, branch, radius, stack);
        if (edible != null) {
            // The bank is still drawn by the branch's volume, radius squared times 64 unless
            // BranchVolume gives another amount (radius 3 gives 576), but the bank's drops are
            // discarded in favour of the stem's own.
            WoodBank.draw(sub, BranchVolume.of(branch, radius * radius * 64));
            cir.setReturnValue(edible);
            return;
        }

        List<ItemStack> drops =
                WoodBank.draw(sub, BranchVolume.of(branch, radius * radius * 64));
        // Setting a return value cancels woodFrom here, so the RETURN hook below does not run and
        // heart drops are added only once, ahead of the bank's drops.
        if (drops != null && CreakingHearts.isHeart(branch)) {
            List<ItemStack> all = new ArrayList<>(CreakingHearts.heartDrops(level, stack));
            all.addAll(drops);
            cir.setReturnValue(all);
        } else if (drops != null) {
            // With null drops nothing is set, so the original woodFrom runs and heartDrops handles
            // any heart.
            cir.setReturnValue(drops);
        }
    }

    /** Adds creaking heart drops in front of the original drops. */
    @Inject(method = "woodFrom", at = @At("RETURN"), cancellable = true)
    private static void heartDrops(ServerLevel level, SubLevel sub, Species species, BranchBlock branch,
                                   int radius, NetVolumeNode.Volume volumeNodes, ItemStack stack,
                                   CallbackInfoReturnable<List<ItemStack>> cir) {
        // Reached only when payByWood did not cancel; heart drops are placed first, followed by
        // the original result.
        if (CreakingHearts.isHeart(branch)) {
            List<ItemStack> all = new ArrayList<>(CreakingHearts.heartDrops(level, stack));
            all.addAll(cir.getReturnValue());
            cir.setReturnValue(all);
        }
    }
}
