// Stand-in for Dynamic Tree Physics' ImpactShedding: contacts reported while Sable steps are gathered per
// piece, and each tick every piece that was hit settles: leaves near a hit break by chance, and wood by
// chance less its toughness, after which the piece splits where it broke.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.species.Species;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.dynamictreephysics.DTPConfig;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class ImpactShedding {
    private static final Map<ServerSubLevel, List<BlockPos>> PENDING = new LinkedHashMap<>();

    public static void onImpact(BlockPos pos, BlockPos joinPos, double gain) {
        SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        if (system == null || gain < DTPConfig.IMPACT_MIN_CRASH_SPEED.get()) return;
        if (Sable.HELPER.getContaining(system.getLevel(), pos) instanceof ServerSubLevel piece) {
            synchronized (PENDING) {
                PENDING.computeIfAbsent(piece, p -> new ArrayList<>()).add(pos);
            }
        }
    }

    public static void tick() {
        Map<ServerSubLevel, List<BlockPos>> hits;
        synchronized (PENDING) {
            hits = new LinkedHashMap<>(PENDING);
            PENDING.clear();
        }
        hits.forEach((piece, points) -> {
            if (!piece.isRemoved()) settle(piece.getLevel(), piece, points);
        });
    }

    static void settle(ServerLevel level, ServerSubLevel craft, List<BlockPos> points) {
        if (!DTPConfig.ENABLED.get()) return;
        final double fragility = DTPConfig.IMPACT_BREAK_PERCENT.get() / 100.0;
        boolean broke = false;
        for (BlockPos hit : points) {
            for (Direction dir : Direction.values()) {
                BlockPos near = hit.relative(dir);
                if (TreeUtil.isLeaf(level.getBlockState(near)) && breaks(level, fragility, 0.0)) level.destroyBlock(near, true);
            }
            BlockState state = level.getBlockState(hit);
            if (state.getBlock() instanceof BranchBlock branch
                    && breaks(level, fragility, toughness(branch.getRadius(state)))) {
                breakWood(level, craft, SubLevelSpecies.of(craft, branch), hit);
                broke = true;
            }
        }
        if (broke) {
            TreeSplit.split(level, craft);
            TreeSplit.retireIfEmpty(level, craft);
        }
    }

    private static boolean breaks(ServerLevel level, double fragility, double toughness) {
        return level.getRandom().nextDouble() < fragility - toughness;
    }

    /** Branches up to flimsy_branch_radius are no tougher than leaves; each radius beyond takes a tenth off. */
    private static double toughness(int radius) {
        return Math.max(0, radius - DTPConfig.FLIMSY_BRANCH_RADIUS.get()) / 10.0;
    }

    private static void breakWood(ServerLevel level, SubLevel subLevel, Species species, BlockPos hit) {
        BlockState state = level.getBlockState(hit);
        if (!(state.getBlock() instanceof BranchBlock branch)) return;
        int radius = branch.getRadius(state);
        List<ItemStack> drops = SubLevelHarvest.woodFrom(level, subLevel, species, branch, radius,
                SubLevelHarvest.volumeOf(branch, radius), ItemStack.EMPTY);
        level.removeBlock(hit, false);
        SubLevelHarvest.removeTrunkShells(level, hit, state, radius);
        for (ItemStack stack : drops) com.dtteam.dynamictrees.entity.FallingTreeEntity.spawnItemAsEntity(level, hit, stack);
    }

    private ImpactShedding() {}
}
