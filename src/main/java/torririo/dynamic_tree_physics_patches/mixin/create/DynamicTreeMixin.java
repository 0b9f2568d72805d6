package torririo.dynamic_tree_physics_patches.mixin.create;

import com.simibubi.create.compat.dynamictrees.DynamicTree;

import java.util.function.BiConsumer;

import torririo.dynamic_tree_physics_patches.compat.create.SawHarvest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes Create's Dynamic Trees compat treat trunk shells as branches and fell through
 * {@link SawHarvest}.
 */
@Mixin(value = DynamicTree.class, remap = false)
public class DynamicTreeMixin {

    // private in Create; only read here
    @Shadow private BlockPos startCutPos;

    /**
     * Reports every tree part as a dynamic branch when {@link SawHarvest#applies} says so.
     */
    @Inject(method = "isDynamicBranch", at = @At("HEAD"), cancellable = true)
    private static void dynamic_tree_physics_patches$isDynamicBranch(final Block block, final CallbackInfoReturnable<Boolean> cir) {
        // Only ever forces true, for shells as well as branches; otherwise Create's own check runs
        // unchanged.
        if (SawHarvest.applies(block)) cir.setReturnValue(true);
    }

    /** Replaces Create's harvest with {@link SawHarvest#harvest} while {@link SawHarvest#enabled} says so. */
    @Inject(method = "destroyBlocks(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;Ljava/util/function/BiConsumer;)V", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$destroyBlocks(final Level level, final ItemStack toDamage, final Player player, final BiConsumer<BlockPos, ItemStack> drop, final CallbackInfo ci) {
        // With Tree Physics' saw felling on, Create's own felling runs unchanged.
        if (!SawHarvest.enabled()) return;
        // The cut position may be a shell; harvest resolves it to its muse.
        SawHarvest.harvest(level, this.startCutPos, drop);
        // Otherwise cancelled, so Create's own felling never runs here, even when harvest
        // returns early; the tool and player go unused.
        ci.cancel();
    }
}
