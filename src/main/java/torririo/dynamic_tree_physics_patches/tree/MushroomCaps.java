package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.dynamictreephysics.fell.TreeSplit;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import torririo.dynamic_tree_physics_patches.Config;
import torririo.dynamic_tree_physics_patches.Patches;
import torririo.dynamic_tree_physics_patches.compat.dtplus.DtPlus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mushroom caps: kept with their stem when a mushroom splits, snapped off on a hard landing,
 * or broken into up to four pieces on a harder one.
 */
@SuppressWarnings("UnstableApiUsage")
public final class MushroomCaps {
    /** A cap smaller than this never shatters. */
    private static final int MIN_SHATTER = 8;

    /** Portion of a stem's weight one cap piece carries. */
    private static final double CAP_PART = 0.25;

    /**
     * ATTACH joins caps to their stem's piece, DETACH leaves pieces as flood-filled, and SHATTER
     * quarters the caps that no piece holds.
     */
    private enum Mode { ATTACH, DETACH, SHATTER }

    /**
     * Hardest impact per sub-level since the last process; merging with max keeps only the
     * strongest of several hits.
     */
    private static final Map<ServerSubLevel, Double> HARDEST_HIT = new ConcurrentHashMap<>();

    /** How the split in flight treats caps; reset to ATTACH after each forced split. */
    private static Mode mode = Mode.ATTACH;

    private MushroomCaps() {
    }

    public static boolean isCap(BlockState state) {
        return DtPlus.isCap(state.getBlock());
    }

    /**
     * Adds to the snapshot every cap block from {@code before} that connects to the snapshot's
     * branches, directly or through other caps.
     */
    public static void restoreCaps(Map<BlockPos, BlockState> before,
                                   Map<BlockPos, BlockState> snapshot) {
        // Only branches seed the search. A cap is added only through a chain of face-adjacent caps
        // that leads back to a branch.
        Deque<BlockPos> frontier = new ArrayDeque<>();
        for (var entry : snapshot.entrySet()) {
            if (entry.getValue().getBlock() instanceof BranchBlock) frontier.add(entry.getKey());
        }

        while (!frontier.isEmpty()) {
            BlockPos pos = frontier.poll();
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                BlockState state = before.get(neighbor);
                // Skipping positions already in the snapshot stops caps from being queued twice
                // and lets the loop end.
                if (state != null && isCap(state) && !snapshot.containsKey(neighbor)) {
                    snapshot.put(neighbor, state);
                    frontier.add(neighbor);
                }
            }
        }
    }

    /** Remember the hardest impact on a mushroom's cap or stem. */
    public static void recordHit(BlockPos pos, double impactVelocity) {
        // Hits below the detach speed are ignored before any block lookup.
        if (impactVelocity < detachSpeed()) return;

        var system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        if (system == null) return;
        ServerLevel level = system.getLevel();

        BlockState state = level.getBlockState(pos);
        if (!isCap(state) && !DtPlus.isMushroomStem(state.getBlock())) return;

        if (Sable.HELPER.getContaining(level, pos) instanceof ServerSubLevel subLevel) {
            HARDEST_HIT.merge(subLevel, impactVelocity, Math::max);
        }
    }

    /**
     * Re-splits every mushroom that was hit hard enough: its cap snaps off, or breaks up
     * when the hit reached the shatter speed and the cap is large enough.
     */
    public static void process() {
        if (HARDEST_HIT.isEmpty()) return;

        // Iterating a copy lets entries be removed while looping. A null from remove means the
        // entry is already gone.
        for (ServerSubLevel subLevel : List.copyOf(HARDEST_HIT.keySet())) {
            Double speed = HARDEST_HIT.remove(subLevel);
            if (speed == null || subLevel.isRemoved()) continue;

            ServerLevel level = subLevel.getLevel();
            int caps = 0;
            int branches = 0;
            for (BlockPos pos : TreeUtil.plotIterator(subLevel)) {
                BlockState state = level.getBlockState(pos);
                if (isCap(state)) {
                    caps++;
                } else if (state.getBlock() instanceof BranchBlock) {
                    branches++;
                }
            }
            // Shattering needs both the shatter speed and at least 8 cap blocks; otherwise even a
            // very hard hit only detaches the cap.
            Mode wanted = speed >= shatterSpeed() && caps >= MIN_SHATTER ? Mode.SHATTER : Mode.DETACH;
            // Nothing to do without caps, and snapping a cap off needs a stem to leave behind.
            if (caps == 0 || wanted == Mode.DETACH && branches == 0) continue;

            if (ImpactRules.debug()) Patches.LOGGER.info(
                    "[Dynamic Tree Physics Patches] mushroom {} landed at {} m/s: {} its cap ({} cap blocks)",
                    subLevel.getUniqueId(), String.format("%.2f", speed),
                    wanted == Mode.SHATTER ? "breaking up" : "snapping off", caps);

            // The splitter reads the mode through assignCaps during this split. The finally block
            // restores ATTACH, so ordinary splits keep caps on their stems.
            mode = wanted;
            try {
                TreeSplit.split(level, subLevel);
            } finally {
                mode = Mode.ATTACH;
            }
        }
    }

    /** Splitter hook: apply the current mode to the fresh assignment. */
    public static void assignCaps(ServerLevel level, BoundingBox3ic plot, List<BlockPos> contents,
                                  Long2IntOpenHashMap owner, List<List<BlockPos>> pieces) {
        // Mutates owner and pieces in place. New pieces are only ever appended, so existing piece
        // ids stay valid.
        switch (mode) {
            case ATTACH -> attach(level, plot, owner, pieces);
            case SHATTER -> quarter(level, contents, owner, pieces);
            case DETACH -> { /* pieces drop exactly as flood-filled */ }
        }
    }

    /** Absorb adjacent caps into their stem piece. */
    private static void attach(ServerLevel level, BoundingBox3ic plot,
                               Long2IntOpenHashMap owner, List<List<BlockPos>> pieces) {
        // Breadth-first search from every branch of every piece. A cap goes to whichever stem's
        // search reaches it first.
        Deque<BlockPos> frontier = new ArrayDeque<>();
        for (int id = 0; id < pieces.size(); id++) {
            for (BlockPos pos : pieces.get(id)) {
                if (level.getBlockState(pos).getBlock() instanceof BranchBlock) frontier.add(pos);
            }
        }

        while (!frontier.isEmpty()) {
            BlockPos pos = frontier.poll();
            int id = owner.get(pos.asLong());
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = pos.relative(direction);
                // Caps are claimed only inside the plot and only while unowned, so each is
                // assigned once.
                if (!inside(plot, neighbor) || owner.containsKey(neighbor.asLong())) continue;
                if (!isCap(level.getBlockState(neighbor))) continue;
                owner.put(neighbor.asLong(), id);
                pieces.get(id).add(neighbor);
                frontier.add(neighbor);
            }
        }
    }

    /** Split the caps no piece holds into up to four pieces around their own centroid. */
    private static void quarter(ServerLevel level, List<BlockPos> contents,
                               Long2IntOpenHashMap owner, List<List<BlockPos>> pieces) {
        // Only caps that no piece holds yet are quartered; stems and already-claimed caps keep
        // their piece.
        List<BlockPos> loose = new ArrayList<>();
        // Centroid of the block centers.
        double cx = 0;
        double cz = 0;
        for (BlockPos pos : contents) {
            if (owner.containsKey(pos.asLong())) continue; // already claimed by a piece
            if (!isCap(level.getBlockState(pos))) continue;
            loose.add(pos);
            cx += pos.getX() + 0.5;
            cz += pos.getZ() + 0.5;
        }
        if (loose.isEmpty()) return;
        cx /= loose.size();
        cz /= loose.size();

        int[] quarterId = {-1, -1, -1, -1}; // west+north, east+north, west+south, east+south
        for (BlockPos pos : loose) {
            // Bit 1 is east of the centroid, bit 2 south. Caps at x = 9, 10, 11 give cx = 10.5; x
            // = 10 is not below it, so it goes east with x = 11.
            int q = (pos.getX() + 0.5 < cx ? 0 : 1) + (pos.getZ() + 0.5 < cz ? 0 : 2);
            // A quarter's piece is created only when its first cap arrives, so empty quarters add
            // no piece.
            if (quarterId[q] < 0) {
                quarterId[q] = pieces.size();
                pieces.add(new ArrayList<>());
            }
            owner.put(pos.asLong(), quarterId[q]);
            pieces.get(quarterId[q]).add(pos);
        }
    }

    /** Whether a piece contains any cap block. */
    public static boolean hasCap(Iterable<BlockPos> piece, Function<BlockPos, BlockState> states) {
        for (BlockPos pos : piece) {
            BlockState state = states.apply(pos);
            // Positions with no known state are skipped.
            if (state != null && isCap(state)) return true;
        }
        return false;
    }

    /** Fraction of a stem's weight one cap piece carries. */
    static double capPart() {
        return CAP_PART;
    }

    private static double detachSpeed() {
        return Config.SPEC.isLoaded() ? Config.CAP_DETACH_SPEED.get() : Config.CAP_DETACH_SPEED.getDefault();
    }

    private static double shatterSpeed() {
        return Config.SPEC.isLoaded() ? Config.CAP_SHATTER_SPEED.get() : Config.CAP_SHATTER_SPEED.getDefault();
    }

    private static boolean inside(BoundingBox3ic plot, BlockPos pos) {
        // Bounds are inclusive on every axis.
        return pos.getX() >= plot.minX() && pos.getX() <= plot.maxX()
                && pos.getY() >= plot.minY() && pos.getY() <= plot.maxY()
                && pos.getZ() >= plot.minZ() && pos.getZ() <= plot.maxZ();
    }
}
