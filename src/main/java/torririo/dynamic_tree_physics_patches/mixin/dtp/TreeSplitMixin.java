/*
 * Hooks TreeSplit.split so that WoodSplit and WoodBank follow a tree being cut into pieces. Both
 * are started at the head of split, told about each piece as it is assembled, and ended when split
 * returns, after which the original tree is refreshed if it survived. Each new piece is also
 * registered with ServerTreeManager as split from its parent. During the split, mushroom caps are
 * assigned before orphans are collected, and the debris test keeps cap-bearing pieces and counts
 * every family as one block thick.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.dtteam.dynamictrees.tree.family.Family;
import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.dynamictreephysics.fell.TreeSplit;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.List;
import java.util.function.Function;

import torririo.dynamic_tree_physics_patches.tree.MushroomCaps;
import torririo.dynamic_tree_physics_patches.tree.WoodBank;
import torririo.dynamic_tree_physics_patches.tree.WoodSplit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TreeSplit.class, remap = false)
public class TreeSplitMixin {

    /** Starts split tracking for the wood split and the wood bank. */
    @Inject(method = "split", at = @At("HEAD"))
    private static void beginSplit(ServerLevel level, SubLevel sub, CallbackInfo ci) {
        // Both trackers must start before assembleBlocks is reached, since registerPiece reports
        // each new piece to them.
        WoodSplit.begin(level, sub);
        WoodBank.beginSplit(sub);
    }

    @WrapOperation(method = "split", at = @At(value = "INVOKE",
            target = "Ldev/ryanhcode/sable/api/SubLevelAssemblyHelper;assembleBlocks(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Ljava/lang/Iterable;Ldev/ryanhcode/sable/companion/math/BoundingBox3ic;)Ldev/ryanhcode/sable/sublevel/ServerSubLevel;"))
    private static ServerSubLevel registerPiece(ServerLevel level, BlockPos center, Iterable<BlockPos> blocks,
                                                BoundingBox3ic bounds, Operation<ServerSubLevel> assemble,
                                                @Local(argsOnly = true) SubLevel parent) {
        // The original assembly still builds the piece; parent is split's own sub-level argument,
        // taken from the method's parameters.
        ServerSubLevel piece = assemble.call(level, center, blocks, bounds);
        // A null piece is returned as is and is neither registered nor reported to either tracker.
        if (piece != null) {
            // Register the new piece as split from its parent.
            ServerTreeManager.get(level).setSplitFrom(parent, piece);
            WoodSplit.piece(piece);
            WoodBank.piece(piece);
        }
        return piece;
    }

    @Inject(method = "collectOrphans", at = @At("HEAD"))
    private static void assignCaps(ServerLevel level, BoundingBox3ic bounds, List<BlockPos> piece,
                                   Long2IntOpenHashMap dsu, List<List<BlockPos>> comps,
                                   CallbackInfo ci) {
        // Runs before the original collectOrphans, with the same bounds, piece, dsu map and
        // component list.
        MushroomCaps.assignCaps(level, bounds, piece, dsu, comps);
    }

    /** The debris test treats every family as one block thick. */
    @WrapOperation(method = "isDebris(Ljava/lang/Iterable;Ljava/util/function/Function;)Z",
            at = @At(value = "INVOKE",
                    target = "Lcom/dtteam/dynamictrees/tree/family/Family;getPrimaryThickness()I"))
    private static int twigsAreThin(Family family,
                                    Operation<Integer> thickness) {
        // Every family reports thickness 1 to isDebris, whatever its primary thickness; this only
        // runs for pieces that capsArentDebris has not already decided.
        return 1;
    }

    /** A piece holding a mushroom cap is never debris (see {@link MushroomCaps#hasCap}). */
    @Inject(method = "isDebris(Ljava/lang/Iterable;Ljava/util/function/Function;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void capsArentDebris(Iterable<BlockPos> piece, Function<BlockPos, BlockState> states,
                                        CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels isDebris, so a piece with a cap is kept without the
        // thickness check; otherwise the original test runs.
        if (MushroomCaps.hasCap(piece, states)) cir.setReturnValue(false);
    }

    /** Ends split tracking and refreshes the original tree if it still exists. */
    @Inject(method = "split", at = @At("RETURN"))
    private static void endSplit(ServerLevel level, SubLevel original, CallbackInfo ci) {
        // The trackers are ended before the refresh, and updateTree is skipped when the original
        // sub-level was removed during the split.
        WoodSplit.end(level);
        WoodBank.endSplit(level);
        if (!original.isRemoved()) ServerTreeManager.get(level).updateTree(original);
    }
}
