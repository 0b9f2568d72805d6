/*
 * Wraps two steps of PhysicsFelling.fell: the pruning of detached blocks, so mushroom caps it
 * removed can be put back, and the wood payout, after which WoodBank receives the same piece,
 * drops, remaining blocks and root flag.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dynamictreephysics.fell.PhysicsFelling;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torririo.dynamic_tree_physics_patches.tree.MushroomCaps;
import torririo.dynamic_tree_physics_patches.tree.WoodBank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = PhysicsFelling.class, remap = false)
public class PhysicsFellingMixin {

    /** Restores the mushroom caps that pruning removed, using a copy taken before it. */
    @WrapOperation(method = "fell", at = @At(value = "INVOKE",
            target = "Ldev/dynamictreephysics/fell/TreeSplit;pruneDetached(Ljava/util/Map;)V"))
    private static void keepCaps(Map<BlockPos, BlockState> side, Operation<Void> prune) {
        // A copy taken before pruning lets restoreCaps compare the blocks before and after;
        // without it the removed entries could no longer be read from side.
        var before = new HashMap<>(side);
        prune.call(side);
        MushroomCaps.restoreCaps(before, side);
    }

    @WrapOperation(method = "fell", at = @At(value = "INVOKE",
            target = "Ldev/dynamictreephysics/fell/WoodPayout;assign(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Ljava/util/List;Ljava/util/Map;Z)V"))
    private static void bankByWood(ServerSubLevel piece, List<ItemStack> drops,
                                   Map<BlockPos, BlockState> remains, boolean root,
                                   Operation<Void> assign) {
        // The original assignment runs first, so WoodBank sees drops and remains as the original
        // left them.
        assign.call(piece, drops, remains, root);
        WoodBank.assign(piece, drops, remains, root);
    }
}
