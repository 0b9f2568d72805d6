/*
 * Reshapes how felled trees shed wood and leaves when they hit something. Each contact first
 * reaches onImpact, where it is recorded for load bearing and, if fast enough, for impact rules
 * and mushroom caps; those records are then processed at the end of each tick. When a landing
 * settles, the impact points are filtered first and toughness and the second break test are
 * neutralised. Each wood break then goes through ImpactRules.snapLimb, while block breaks may be
 * silenced by QuietBreaks.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.dtteam.dynamictrees.tree.species.Species;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.dynamictreephysics.fell.ImpactShedding;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import torririo.dynamic_tree_physics_patches.Config;
import torririo.dynamic_tree_physics_patches.Patches;
import torririo.dynamic_tree_physics_patches.compat.dtvanillabackport.CreakingHearts;
import torririo.dynamic_tree_physics_patches.perf.QuietBreaks;
import torririo.dynamic_tree_physics_patches.tree.ImpactRules;
import torririo.dynamic_tree_physics_patches.tree.LoadBearing;
import torririo.dynamic_tree_physics_patches.tree.MushroomCaps;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ImpactShedding.class, remap = false)
public class ImpactSheddingMixin {

    @Inject(method = "onImpact", at = @At("HEAD"), cancellable = true)
    private static void logContact(BlockPos pos, @Nullable BlockPos joinPos, double gain, CallbackInfo ci) {
        // Load-bearing records every contact, even those below the speed floor.
        LoadBearing.record(pos);
        // Cancelling also stops the original onImpact, so a contact with gain below the configured
        // floor (say 0.3 against a floor of 0.5) reaches only LoadBearing and none of the records
        // below.
        if (gain < Config.MIN_CONTACT_SPEED.get()) { ci.cancel(); return; }
        ImpactRules.logContact(pos, joinPos, gain);
        ImpactRules.recordSpeed(pos, gain);
        MushroomCaps.recordHit(pos, gain);
    }

    /** Processes the hits gathered during this tick. */
    @Inject(method = "tick", at = @At("RETURN"))
    private static void capImpacts(CallbackInfo ci) {
        // Runs after the original tick has finished, with caps handled before load bearing in the
        // same tick.
        MushroomCaps.process();
        LoadBearing.process();
    }

    /** Filters the impact points before settling and logs them in debug mode. */
    @Inject(method = "settle", at = @At("HEAD"))
    private static void oncePerLanding(ServerLevel level, ServerSubLevel craft,
                                       List<BlockPos> points, CallbackInfo ci) {
        // points is the same list the original settle goes on to use, so any point keepFirstHits
        // removes from it is not settled, and the debug log reports the count after filtering.
        ImpactRules.keepFirstHits(level, points);
        if (ImpactRules.debug() && !points.isEmpty()) {
            Patches.LOGGER.info("[Dynamic Tree Physics Patches] {} impact(s) reached Dynamic Tree Physics for {}: {}",
                    points.size(), craft.getUniqueId(), points);
        }
    }

    /** Toughness is zero for every radius. */
    @Inject(method = "toughness", at = @At("HEAD"), cancellable = true)
    private static void noToughness(int radius, CallbackInfoReturnable<Double> cir) {
        // Setting a return value at HEAD cancels the original, so no radius-based toughness is
        // computed and every radius yields 0.0.
        cir.setReturnValue(0.0);
    }

    /** The second break test always passes; {@link ImpactRules#snapLimb} decides what breaks. */
    @WrapOperation(method = "settle", at = @At(value = "INVOKE",
            target = "Ldev/dynamictreephysics/fell/ImpactShedding;breaks(Lnet/minecraft/server/level/ServerLevel;DD)Z",
            ordinal = 1))
    private static boolean woodRollsItsOwn(ServerLevel level, double fragility, double toughness,
                                           Operation<Boolean> breaks) {
        // The original breaks call at this site is never made, so its fragility and toughness
        // arguments are ignored; the first breaks call (ordinal 0) is left alone.
        return true;
    }

    /** Breaks without effects when {@link QuietBreaks} does not allow them. */
    @WrapOperation(method = "settle", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ServerLevel;destroyBlock(Lnet/minecraft/core/BlockPos;Z)Z"))
    private static boolean capLeafEffects(ServerLevel level, BlockPos pos, boolean drop,
                                          Operation<Boolean> destroy) {
        // Decided per break from the level: when effects are allowed the original destroyBlock
        // runs with the same drop flag, otherwise QuietBreaks destroys the block, and either
        // result goes back to settle.
        return QuietBreaks.allowEffects(level)
                ? destroy.call(level, pos, drop)
                : QuietBreaks.destroyQuietly(level, pos, drop);
    }

    /** Routes wood breaks through {@link ImpactRules#snapLimb}, skipping creaking hearts. */
    @WrapOperation(method = "settle", at = @At(value = "INVOKE",
            target = "Ldev/dynamictreephysics/fell/ImpactShedding;breakWood(Lnet/minecraft/server/level/ServerLevel;Ldev/ryanhcode/sable/sublevel/SubLevel;Lcom/dtteam/dynamictrees/tree/species/Species;Lnet/minecraft/core/BlockPos;)V"))
    private static void snapLimb(ServerLevel level, SubLevel craft, Species species, BlockPos hit,
                                 Operation<Void> breakWood) {
        // snapLimb hands back each position to break, which may differ from hit; the block state
        // is read at break time, a creaking heart there is left standing, and every other position
        // is broken with the original craft and species.
        ImpactRules.snapLimb(level, craft, hit,
                pos -> { if (!CreakingHearts.isHeart(level.getBlockState(pos).getBlock())) breakWood.call(level, craft, species, pos); });
    }
}
