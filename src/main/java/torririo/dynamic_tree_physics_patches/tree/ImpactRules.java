package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import torririo.dynamic_tree_physics_patches.Config;
import torririo.dynamic_tree_physics_patches.Patches;
import torririo.dynamic_tree_physics_patches.compat.dtplus.DtPlus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Decides which branch blocks of a felled tree an impact breaks off: limbs by a configurable
 * chance, trunks when the impact is fast enough.
 */
public final class ImpactRules {

    /**
     * One cooldown is shared by hit dedup, speed pruning and the per-subplot trunk snap.
     */
    private static final int COOLDOWN = 20; // game ticks
    /**
     * Pruning only starts at this size. If every entry is still inside the cooldown, nothing is
     * removed and the map keeps growing.
     */
    private static final int MAX_REMEMBERED = 8192;

    /** For {@link #logContact}; resets each wall-clock second. */
    private static long logSecond;
    private static int logsThisSecond;

    /**
     * Keyed by BlockPos.asLong. Each value is the game time of the last impact accepted at that
     * block.
     */
    private static final Long2LongOpenHashMap LAST_HIT = new Long2LongOpenHashMap();

    /** Fastest impact speed per block, taken by the snap and forgotten. */
    private static final Long2DoubleOpenHashMap HIT_SPEED = new Long2DoubleOpenHashMap();

    /**
     * Game time of each HIT_SPEED entry. Always removed together with it so both maps keep the
     * same keys.
     */
    private static final Long2LongOpenHashMap HIT_SPEED_AT = new Long2LongOpenHashMap();

    /** Per subplot: game time of the last trunk snap. */
    private static final Map<SubLevel, Long> TRUNK_SNAPPED = new WeakHashMap<>();

    /** Smallest network, in logs of wood, whose trunk may be snapped. */
    private static final double MIN_TRUNK_SNAP_LOGS = 2.0;

    /** Keep only the first impact per block within the cooldown window. */
    public static synchronized void keepFirstHits(
            final ServerLevel level,
            final List<BlockPos> points) {
        final long now = level.getGameTime();
        // Entries past the cooldown can no longer filter anything, so they are the ones dropped.
        if (LAST_HIT.size() >= MAX_REMEMBERED) {
            LAST_HIT.long2LongEntrySet().removeIf(entry -> now - entry.getLongValue() >= COOLDOWN);
        }
        // Mutates the caller's list, which must be modifiable. If a position appears twice in one
        // list, the first is kept and the second is dropped, because the first already stamped it
        // with now.
        points.removeIf(pos -> {
            final long key = pos.asLong();
            if (LAST_HIT.containsKey(key) && now - LAST_HIT.get(key) < COOLDOWN) return true;
            LAST_HIT.put(key, now);
            return false;
        });
    }

    public static synchronized void forgetAll() {
        LAST_HIT.clear();
        HIT_SPEED.clear();
        HIT_SPEED_AT.clear();
        TRUNK_SNAPPED.clear();
    }

    // ───────────────────── Sable-reported impacts → impact speeds ─────────────────────

    /**
     * Remember the speed of an impact at {@code pos} when it reaches the configured trunk snap
     * speed. Runs during physics stepping, where the current subplot system identifies the level.
     */
    public static void recordSpeed(final BlockPos pos, final double impactVelocity) {
        // A snap speed of 0 or less records nothing, which also disables trunk snaps, since
        // takeSpeed then always returns 0.
        if (trunkSnapSpeed() <= 0.0 || impactVelocity < trunkSnapSpeed()) return;
        final SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        // Outside physics stepping there is no level to read the time from, so the report is
        // dropped.
        if (system == null) return;
        final long now = system.getLevel().getGameTime();
        final long key = pos.asLong();
        // Locks the same monitor as the synchronized static methods.
        synchronized (ImpactRules.class) {
            if (HIT_SPEED.size() >= MAX_REMEMBERED) {
                HIT_SPEED_AT.long2LongEntrySet().removeIf(entry -> {
                    final boolean old = now - entry.getLongValue() >= COOLDOWN;
                    if (old) HIT_SPEED.remove(entry.getLongKey());
                    return old;
                });
            }
            // A speed older than two ticks is replaced rather than merged.
            if (HIT_SPEED_AT.get(key) < now - 2) HIT_SPEED.remove(key);
            // Within the two-tick window the fastest report wins. For example, 6.0 and then 4.5
            // keeps 6.0.
            HIT_SPEED.merge(key, impactVelocity, Math::max);
            HIT_SPEED_AT.put(key, now);
        }
    }

    private static synchronized double takeSpeed(final BlockPos pos, final long now) {
        final long key = pos.asLong();
        if (!HIT_SPEED.containsKey(key)) return 0.0;
        final double speed = HIT_SPEED.remove(key);
        // Both entries are removed, so a speed is used at most once. A report at tick 100 still
        // counts through tick 102.
        return now - HIT_SPEED_AT.remove(key) <= 2 ? speed : 0.0; // stale reports do not count
    }

    // ───────────────────── Physics-impact knockoffs (configurable chance) ─────────────────────

    /**
     * Break a limb off {@code hit}'s branch network by a configurable chance, or snap the trunk when
     * no limb qualifies and a fast enough impact was recorded there. Cacti and mushroom stems never
     * snap.
     */
    public static void snapLimb(
            final ServerLevel level,
            final SubLevel subLevel,
            final BlockPos hit,
            final Consumer<BlockPos> snap) {
        final Block hitBlock = level.getBlockState(hit).getBlock();
        // Checked before the network flood so these blocks cost no traversal.
        if (DtPlus.isCactus(hitBlock) || DtPlus.isMushroomStem(hitBlock)) {
            if (debug()) {
                Patches.LOGGER.info(
                        "[Dynamic Tree Physics Patches] impact at {} in {}: {}, nothing snaps",
                        hit, subLevel.getUniqueId(), DtPlus.isCactus(hitBlock) ? "cactus" : "mushroom stem");
            }
            return;
        }
        // The speed is consumed even when a limb snaps instead, so it never carries over to a
        // later impact.
        final double speed = takeSpeed(hit, level.getGameTime());
        final Network net = Network.from(level, subLevel, hit);
        final List<BlockPos> limb = net == null ? List.of() : net.limbPath();
        // Trunks only snap when no limb qualifies. A limb impact ignores the speed.
        if (limb.isEmpty() && net != null && speed > 0.0) {
            snapTrunk(level, subLevel, net, speed, snap);
            return;
        }
        final double chance = Config.SPEC.isLoaded()
                ? Config.LIMB_SNAP_CHANCE.get()
                : Config.LIMB_SNAP_CHANCE.getDefault();
        // Since nextDouble is in [0, 1), a chance of 0 or less never snaps and a chance of 1 or
        // more always does.
        final boolean snaps = !limb.isEmpty() && level.getRandom().nextDouble() < chance;
        if (debug()) {
            Patches.LOGGER.info(
                    "[Dynamic Tree Physics Patches] impact at {} in {}: {}",
                    hit,
                    subLevel.getUniqueId(),
                    limb.isEmpty()
                            ? "trunk hit, nothing snaps"
                            : !snaps
                                    ? "limb of " + limb.size() + " block(s) held (lost its snap roll)"
                                    : "limb of " + limb.size() + " block(s), snapping at "
                                            + limb.get(limb.size() - 1)
                                            + (limb.size() >= 3 ? " and " + limb.get((limb.size() - 1) / 2) : ""));
        }
        if (!snaps) return;
        // Break at the limb's outer joint and, for longer limbs, at its midpoint too.
        final int joint = limb.size() - 1;
        // For example, a five-block limb breaks at index 4 and index 2, while a two-block limb
        // breaks only at index 1.
        snap.accept(limb.get(joint));
        if (joint >= 2) {
            snap.accept(limb.get(joint / 2));
        }
    }

    /** Snap the trunk at the point {@link Network#trunkBreak} picks, at most once per cooldown per subplot. */
    private static void snapTrunk(
            final ServerLevel level,
            final SubLevel subLevel,
            final Network net,
            final double speed,
            final Consumer<BlockPos> snap) {
        final long now = level.getGameTime();
        synchronized (ImpactRules.class) {
            final Long last = TRUNK_SNAPPED.get(subLevel);
            // Only the first trunk snap in a subplot within the cooldown goes through.
            if (last != null && now - last < COOLDOWN) return;
        }
        final BlockPos at = net.trunkBreak();
        if (debug()) {
            Patches.LOGGER.info(
                    "[Dynamic Tree Physics Patches] impact at {} in {}: trunk hit at {} m/s, {}",
                    net.order.get(0),
                    subLevel.getUniqueId(),
                    String.format("%.2f", speed),
                    at == null ? "too small to snap" : "snapping at " + at);
        }
        if (at == null) return;
        synchronized (ImpactRules.class) {
            // Stamped only when a snap point exists, so a network too small to snap does not start
            // the cooldown.
            TRUNK_SNAPPED.put(subLevel, now);
        }
        snap.accept(at);
    }

    /**
     * A branch network as a flat order (index 0 = the hit block, every parent before its children)
     * with wood totals precomputed. The flood is bounded by the subplot's plot.
     */
    record Network(
            List<BlockPos> order,
            List<Integer> radius,
            double[] wood,
            double[] beyond,
            int[] heaviestChild,
            double total) {

        @Nullable
        static Network from(
                final ServerLevel level, final SubLevel subLevel, final BlockPos hit) {
            if (!(level.getBlockState(hit).getBlock() instanceof BranchBlock)) return null; // not a branch
            // Blocks outside the plot are never queued, which bounds the flood.
            final BoundingBox3ic plot = subLevel.getPlot().getBoundingBox();
            final List<BlockPos> order = new ArrayList<>();
            final List<Integer> parent = new ArrayList<>();
            final List<Double> woodList = new ArrayList<>();
            final List<Integer> radius = new ArrayList<>();
            final Long2IntOpenHashMap index = new Long2IntOpenHashMap();
            // -1 marks a position not yet visited.
            index.defaultReturnValue(-1);

            index.put(hit.asLong(), 0);
            order.add(hit);
            parent.add(-1);

            // Breadth-first: the list grows while it is walked, and every parent gets a lower
            // index than its children. The cast is safe because only BranchBlocks are ever queued.
            for (int i = 0; i < order.size(); i++) {
                final BlockPos pos = order.get(i);
                final BlockState state = level.getBlockState(pos);
                final BranchBlock branch = (BranchBlock) state.getBlock();
                final int r = branch.getRadius(state);
                radius.add(r);
                // Wood grows with the square of the radius. Radius 8 gives 1.0 log and radius 1
                // gives 1/64.
                woodList.add(r * r / 64.0);
                final int[] radii = branch.getConnectionData(level, pos, state).getAllRadii();
                for (final Direction dir : Direction.values()) {
                    final BlockPos next = pos.relative(dir);
                    // Only sides with a connection radius above 0 are followed.
                    if (radii[dir.get3DDataValue()] <= 0) continue;
                    if (!inside(plot, next)) continue;
                    if (index.get(next.asLong()) >= 0) continue;
                    if (!(level.getBlockState(next).getBlock() instanceof BranchBlock)) continue;
                    index.put(next.asLong(), order.size());
                    order.add(next);
                    parent.add(i);
                }
            }

            final int n = order.size();
            final double[] wood = new double[n];
            final double[] beyond = new double[n];
            final int[] heaviestChild = new int[n];
            Arrays.fill(heaviestChild, -1);
            // Discovery order lists parents first, so accumulate in reverse.
            for (int i = n - 1; i >= 0; i--) {
                wood[i] = woodList.get(i);
                // Adds to what the children have already pushed up, since they have higher indices
                // and are handled first.
                beyond[i] += wood[i];
                final int p = parent.get(i);
                if (p >= 0) {
                    beyond[p] += beyond[i];
                    // Children are visited in reverse, so the first-discovered comes last and
                    // takes ties with >=.
                    if (heaviestChild[p] < 0 || beyond[i] >= beyond[heaviestChild[p]]) heaviestChild[p] = i;
                }
            }
            return new Network(order, radius, wood, beyond, heaviestChild, beyond[0]);
        }

        /** Wood attached to a node other than itself and its heaviest child's subtree. */
        double loose(final int at) {
            final int core = heaviestChild[at];
            // Everything reached through the parent or lighter children. For example, a total of
            // 10 with 0.25 own wood and an 8.0 heaviest subtree leaves 1.75 loose.
            return total - wood[at] - (core >= 0 ? beyond[core] : 0.0);
        }

        /**
         * The limb to break off, or empty. Walks the heaviest-child chain from the hit while the
         * wood hanging off each node stays within the configured share and below the chain's own
         * wood; the walk only counts as a limb if it ends where a thicker branch continues.
         */
        List<BlockPos> limbPath() {
            final double maxShare = Config.SPEC.isLoaded()
                    ? Config.MAX_SHED_FRACTION.get()
                    : Config.MAX_SHED_FRACTION.getDefault();
            final List<BlockPos> path = new ArrayList<>();
            int joint = -1;
            int at = 0;
            while (at >= 0) {
                final int core = heaviestChild[at];
                final double coreWood = core >= 0 ? beyond[core] : 0.0;
                final double loose = loose(at);
                // The walk stops at the first node that fails. If the hit itself fails, joint
                // stays -1 and no limb is returned.
                if (loose > maxShare * total || loose > coreWood) {
                    break;
                }
                path.add(order.get(at));
                joint = at;
                at = core;
            }
            // The chain must end at a thicker child. If it reaches a tip or the next branch is no
            // thicker, there is no limb.
            if (joint >= 0 && heaviestChild[joint] >= 0
                    && radius.get(heaviestChild[joint]) > radius.get(joint)) {
                return path;
            }
            return List.of();
        }

        /**
         * The block at which to snap the trunk, or null when the network is too small or no split
         * point with wood on both sides exists.
         */
        @Nullable
        BlockPos trunkBreak() {
            // For scale, eight radius-4 blocks add up to exactly 2.0 logs.
            if (total < MIN_TRUNK_SNAP_LOGS) return null;
            // A hit node whose side branches carry a quarter of the wood breaks right there.
            if (heaviestChild[0] >= 0 && loose(0) >= 0.25 * total) return order.get(0);
            int at = 0; // follow the heaviest child while it carries more than half the wood
            // Subtree wood only shrinks along the chain, so this stops at the first node whose
            // heaviest child holds half the wood or less.
            while (heaviestChild[at] >= 0 && beyond[heaviestChild[at]] > total / 2.0) {
                at = heaviestChild[at];
            }
            final int next = heaviestChild[at];
            // Picks whichever subtree is closer to half. With a total of 10, a node at 6 and its
            // child at 4.5, the child wins (0.5 against 1.0).
            if (next >= 0 && Math.abs(beyond[next] - total / 2.0) < Math.abs(beyond[at] - total / 2.0)) {
                at = next;
            }
            // Splitting at the hit or at a tip would leave no wood on one side.
            return at == 0 || heaviestChild[at] < 0 ? null : order.get(at);
        }
    }

    /** Dev logging (config-gated): one line per contact, capped at 20 per second. */
    public static synchronized void logContact(
            final BlockPos pos, final BlockPos otherPos, final double impactVelocity) {
        if (!debug()) return;
        // Counted in wall-clock seconds, so the cap holds whatever the tick rate.
        final long second = System.currentTimeMillis() / 1000L;
        if (second != logSecond) {
            logSecond = second;
            logsThisSecond = 0;
        }
        // From the 21st call in the same second on, nothing is logged.
        if (logsThisSecond++ >= 20) return;
        final SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        final String block = system == null
                ? "?"
                : system.getLevel().getBlockState(pos).getBlock().getName().getString();
        Patches.LOGGER.info(
                "[Dynamic Tree Physics Patches] contact reported at {} ({}) against {}, speed {}",
                pos,
                block,
                otherPos,
                String.format("%.2f", impactVelocity));
    }

    private static double trunkSnapSpeed() {
        return Config.SPEC.isLoaded()
                ? Config.TRUNK_SNAP_SPEED.get()
                : Config.TRUNK_SNAP_SPEED.getDefault();
    }

    public static boolean debug() {
        // Unlike the other settings, this stays off until the config has loaded rather than
        // falling back to its default.
        return Config.SPEC.isLoaded() && Config.DEBUG_IMPACTS.get();
    }

    private static boolean inside(final BoundingBox3ic plot, final BlockPos pos) {
        // All bounds are inclusive.
        return pos.getX() >= plot.minX() && pos.getX() <= plot.maxX()
                && pos.getY() >= plot.minY() && pos.getY() <= plot.maxY()
                && pos.getZ() >= plot.minZ() && pos.getZ() <= plot.maxZ();
    }

    private ImpactRules() {}
}
