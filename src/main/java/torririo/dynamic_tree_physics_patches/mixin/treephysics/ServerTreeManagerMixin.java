/*
 * Changes Tree Physics despawning, saving and block removal for fallen pieces. The despawn hook
 * sorts each piece as big or small with a wood and cap tally, and keeps the result in a static
 * weak map keyed by TreeData. Small pieces keep their first result, so their age counts from the
 * first measurement, while big pieces are measured again every 20 ticks. The tick method's dirty
 * flag is passed on only once every 600 ticks, and its block destruction goes first through a
 * payout check and then through loud or quiet breaking.
 */
package torririo.dynamic_tree_physics_patches.mixin.treephysics;

import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.api.manager.TreeData;
import com.farcr.treephysics.api.util.TreeUtil;
import com.farcr.treephysics.index.TreePhysicsConfig;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import torririo.dynamic_tree_physics_patches.Config;
import torririo.dynamic_tree_physics_patches.perf.QuietBreaks;
import torririo.dynamic_tree_physics_patches.tree.DespawnPayout;
import torririo.dynamic_tree_physics_patches.tree.WoodVolume;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerTreeManager.class, remap = false)
public class ServerTreeManagerMixin {

    private static final int SAVE_AGE_EVERY = 600;

    /**
     * The manager's own level, used for game time and block reads.
     */
    @Shadow
    private ServerLevel level;

    //when a piece was first measured, whether it counts as small, and how many caps it holds
    private record Seen(long since, boolean small, int caps) {}

    /**
     * Static, so it is shared by every manager. Weak keys drop an entry once its TreeData is no
     * longer reachable elsewhere.
     */
    private static final Map<TreeData, Seen> SEEN = new WeakHashMap<>();

    @Inject(method = "shouldDespawn", at = @At("RETURN"), cancellable = true)
    private void dynamic_tree_physics_patches$despawnRules(TreeData data, CallbackInfoReturnable<Boolean> cir) {
        // The rules apply only in the DESPAWN_SMALL mode. Any other mode keeps Tree Physics'
        // answer.
        if (TreePhysicsConfig.DESPAWN_BEHAVIOR.get() != TreePhysicsConfig.DespawnBehavior.DESPAWN_SMALL) return;
        // Until the config spec is loaded, the default value is read.
        int bigPieceTicks = Config.SPEC.isLoaded() ? Config.BIG_PIECE_DESPAWN_TICKS.get()
                : Config.BIG_PIECE_DESPAWN_TICKS.getDefault();
        //any piece old enough that has been still for a second goes
        boolean bigPieceDue = bigPieceTicks > 0 && data.lifeTicks >= bigPieceTicks && data.stoppedTicks >= 20;
        boolean tpSaysGo = Boolean.TRUE.equals(cir.getReturnValue());
        // A big-age timeout forces despawn even when Tree Physics says no, before any measuring is
        // done.
        if (!tpSaysGo && bigPieceDue) {
            cir.setReturnValue(true);
            return;
        }
        Seen seen = seen(data);
        // Null means the piece has no Sub-Level, so the original answer stands.
        if (seen == null) return;
        if (!seen.small()) {
            //big pieces only go once they are due
            if (tpSaysGo) cir.setReturnValue(bigPieceDue);
            return;
        }
        // Age counts from the first small result, not from the piece's life ticks.
        long age = level.getGameTime() - seen.since();
        long hold;
        if (seen.caps() > 0) {
            //pieces with caps are held for a configured time per cap
            int perCap = Config.SPEC.isLoaded() ? Config.CAP_PIECE_TICKS.get()
                    : Config.CAP_PIECE_TICKS.getDefault();
            if (perCap <= 0) return;
            // For example, 200 ticks per cap and 3 caps gives a hold of 600 ticks. A cap piece
            // stays until the hold runs out, even if Tree Physics said yes.
            hold = (long) perCap * seen.caps();
        } else {
            // A small piece with no caps that Tree Physics would remove goes at once.
            if (tpSaysGo) return;
            hold = Config.SPEC.isLoaded() ? Config.SMALL_PIECE_DESPAWN_TICKS.get()
                    : Config.SMALL_PIECE_DESPAWN_TICKS.getDefault();
            if (hold <= 0) return;
        }
        cir.setReturnValue(age >= hold);
    }

    //small verdicts are kept, big ones are measured again after a second
    private Seen seen(TreeData data) {
        long now = level.getGameTime();
        Seen seen = SEEN.get(data);
        // A small result is returned as it is. A big one is reused only if it is under 20 ticks
        // old.
        if (seen != null && (seen.small() || now - seen.since() < 20)) return seen;
        int max = TreePhysicsConfig.SMALL_TREE_MAXIMUM.get();
        // A log count above the limit marks the piece big without scanning it.
        if (data.logs > max) {
            seen = new Seen(now, false, 0);
        } else {
            SubLevel subLevel = data.getSubLevel(level);
            if (subLevel == null) return null;
            WoodVolume.Tally tally = new WoodVolume.Tally();
            for (BlockPos pos : TreeUtil.plotIterator(subLevel)) {
                tally.add(level.getBlockState(pos));
            }
            double wood = tally.wood();
            // A negative wood value counts as small. The cap count is kept only from a full scan,
            // and big pieces record 0.
            seen = new Seen(now, wood < 0 || wood < max, tally.caps());
        }
        SEEN.put(data, seen);
        return seen;
    }

    @WrapOperation(
                    method = "tick",
                    at = @At(value = "INVOKE", target = "Lcom/farcr/treephysics/api/manager/ServerTreeManager;setDirty(Z)V"))
    private void dynamic_tree_physics_patches$saveAgesNowAndThen(final ServerTreeManager instance, final boolean value, final Operation<Void> original) {
        // Calls on other ticks are dropped, not delayed. At game time 1200 the call passes, and at
        // 1201 it does not.
        if (level.getGameTime() % SAVE_AGE_EVERY == 0) original.call(instance, value);
    }

    @WrapOperation(
                    method = "tick",
                    at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;destroyBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean dynamic_tree_physics_patches$payOutWood(final ServerLevel level, final BlockPos pos, final boolean drop, final Operation<Boolean> original,
                                                            @Local final SubLevel subLevel) {
        // When drops are requested and DespawnPayout handles the block, success is reported and
        // the original destroy is skipped.
        if (drop && DespawnPayout.breakBlock(level, subLevel, pos)) return true;
        if (QuietBreaks.allowEffects(level)) return original.call(level, pos, drop);
        // Otherwise the block is broken through QuietBreaks, and its boolean is returned as the
        // destroy result.
        return QuietBreaks.destroyQuietly(level, pos, drop);
    }
}
