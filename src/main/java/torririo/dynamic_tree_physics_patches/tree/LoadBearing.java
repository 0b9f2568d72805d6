package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.dynamictreephysics.DTPConfig;
import dev.dynamictreephysics.fell.SubLevelSpecies;
import dev.dynamictreephysics.fell.SubLevelUserData;
import dev.dynamictreephysics.fell.TreeSplit;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import torririo.dynamic_tree_physics_patches.Config;
import torririo.dynamic_tree_physics_patches.Patches;
import torririo.dynamic_tree_physics_patches.compat.dtplus.DtPlus;
import torririo.dynamic_tree_physics_patches.compat.dtvanillabackport.CreakingHearts;
import torririo.dynamic_tree_physics_patches.mixin.dtp.ImpactSheddingAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A fallen tree resting on branches shares its weight among them; a branch loaded beyond
 * what its radius can hold snaps, and the tree is split there.
 */
@SuppressWarnings("UnstableApiUsage")
public final class LoadBearing {
    /** How often, in ticks, the gathered contacts are weighed. */
    private static final int WINDOW = 10;

    /** Once weighed without breaking, a piece isn't weighed again for this long. */
    private static final int STABLE = 100;

    /** Upper bound on contacts gathered between two weighings. */
    private static final int MAX_CONTACTS = 4096;

    /** Packed positions of branches touched during physics steps. */
    private static final LongOpenHashSet CONTACTS = new LongOpenHashSet();

    /** The level the gathered contacts belong to; they only make sense against one world. */
    private static ServerLevel contactLevel;

    /** How many of the most overloaded branches are tried before giving up. */
    private static final int MAX_TRIES = 4;

    /**
     * Game time before which a piece is not weighed again. Weak keys let a discarded piece leave
     * the map without being removed explicitly.
     */
    private static final Map<ServerSubLevel, Long> NEXT_CHECK = new WeakHashMap<>();

    /** Branch radius at which the configured strength applies unscaled. */
    private static final double REFERENCE_RADIUS = 4;

    /** Remember a branch being touched by something that's falling onto it. */
    public static void record(BlockPos pos) {
        // Contacts only count while a physics system is stepping; with strength at zero or below,
        // nothing is gathered.
        if (strength() <= 0) return;
        var system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
        if (system == null) return;

        synchronized (CONTACTS) {
            if (contactLevel != system.getLevel()) {
                // While contacts from another level are still pending, new ones are dropped rather
                // than mixed in. The level switches only once the set has been emptied.
                if (contactLevel != null && !CONTACTS.isEmpty()) return;
                contactLevel = system.getLevel(); // contacts from several dimensions make no sense together
            }
            // Past MAX_CONTACTS, further contacts are dropped until the next weighing drains the
            // set.
            if (CONTACTS.size() < MAX_CONTACTS) CONTACTS.add(pos.asLong());
        }
    }

    /**
     * Drains the gathered contacts only on game ticks that are a multiple of WINDOW; on other
     * ticks they keep accumulating.
     */
    public static void process() {
        ServerLevel level;
        long[] contacts;
        synchronized (CONTACTS) {
            level = contactLevel;
            // A window is empty most of the time; take it and stop, before touching the config.
            if (level == null || CONTACTS.isEmpty()) return;
            if (level.getGameTime() % WINDOW != 0) return;
            contacts = CONTACTS.toLongArray();
            CONTACTS.clear();
            // Clearing the level lets the next contact claim any level.
            contactLevel = null;
        }

        double strength = strength();
        // The contacts were already taken, so when the feature is off they are discarded, not kept
        // for later.
        if (strength <= 0 || !DTPConfig.ENABLED.get() || DTPConfig.IMPACT_BREAK_PERCENT.get() <= 0) return;

        long now = level.getGameTime();

        Map<ServerSubLevel, List<BlockPos>> byPiece = new HashMap<>();
        for (long packed : contacts) {
            BlockPos pos = BlockPos.of(packed);
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BranchBlock branch)) continue;
            if (DtPlus.isCactus(branch) || DtPlus.isMushroomStem(branch)) continue;
            if (!(Sable.HELPER.getContaining(level, pos) instanceof ServerSubLevel piece)) continue;
            if (piece.isRemoved() || SubLevelUserData.neverSheds(piece)) continue;
            Long next = NEXT_CHECK.get(piece);
            // Contacts on a piece still cooling down are discarded for this window.
            if (next == null || now >= next) byPiece.computeIfAbsent(piece, p -> new ArrayList<>()).add(pos);
        }

        byPiece.forEach((piece, points) -> {
            try {
                boolean broke = weigh(level, piece, points, strength);
                // A piece that snapped is weighed again after 10 ticks, a stable one after 100. If
                // weighing throws, no time is stored, so the piece is tried again at the next
                // window.
                NEXT_CHECK.put(piece, now + (broke ? WINDOW : STABLE));
            } catch (Throwable t) {
                Patches.LOGGER.error("[Dynamic Tree Physics Patches] failed to weigh a fallen tree's supports", t);
            }
        });
    }

    /** @return whether something snapped, so the piece is worth weighing again soon. */
    private static boolean weigh(ServerLevel level, ServerSubLevel piece, List<BlockPos> points, double strength) {
        var whole = ImpactRules.Network.from(level, piece, points.get(0));
        if (whole == null) return false;

        // The whole network is measured from the first contact and split evenly, e.g. a total of
        // 12 over 3 contacts gives a share of 4.
        double share = whole.total() / points.size();

        // Each contact carries an equal share of the piece; a branch holds strength times
        // the cube of its radius relative to the reference. Overloaded contacts are tried
        // from the most overloaded down.
        List<BlockPos> overloaded = new ArrayList<>();
        Map<BlockPos, Double> ratios = new HashMap<>();
        for (BlockPos pos : points) {
            var state = level.getBlockState(pos);
            double r = ((BranchBlock) state.getBlock()).getRadius(state) / REFERENCE_RADIUS;
            // For example, strength 8 and radius 2 give r = 0.5 and a capacity of 8 × 0.125 = 1,
            // so a share of 4 is a ratio of 4. At radius 4 the same branch would hold 8.
            double ratio = share / (strength * r * r * r);
            if (ratio > 1) {
                overloaded.add(pos);
                ratios.put(pos, ratio);
            }
        }
        overloaded.sort((p1, p2) -> Double.compare(ratios.get(p2), ratios.get(p1)));

        BlockPos worst = null;
        BlockPos breakAt = null;
        // At most MAX_TRIES candidates are tried. A limb whose path is empty or ends at a creaking
        // heart is skipped for the next one.
        for (int i = 0; i < overloaded.size() && i < MAX_TRIES; i++) {
            var net = ImpactRules.Network.from(level, piece, overloaded.get(i));
            var limb = net == null ? List.<BlockPos>of() : net.limbPath();
            // The limb snaps at the end of its path, unless that block is a creaking heart.
            if (limb.isEmpty()) continue;
            if (CreakingHearts.isHeart(level.getBlockState(limb.get(limb.size() - 1)).getBlock())) continue;
            worst = overloaded.get(i);
            breakAt = limb.get(limb.size() - 1);
            break;
        }
        // With no breakable limb, the piece counts as stable.
        if (breakAt == null) return false;

        if (ImpactRules.debug()) Patches.LOGGER.info(
                "[Dynamic Tree Physics Patches] {} rests on {} branch(es), {} logs each: {} gives way ({}x its strength), snapping at {}",
                piece.getUniqueId(), points.size(), String.format("%.2f", share), worst,
                String.format("%.1f", ratios.get(worst)), breakAt);

        // Only the limb drops; IGNORE stays scoped to this break.
        var previous = BranchBlock.destroyMode;
        // destroyMode is static. The finally block restores it even if breaking throws or returns
        // early.
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;
        try {
            var state = level.getBlockState(breakAt);
            // The block at the limb's end may no longer be a branch; nothing breaks and nothing is
            // split.
            if (!(state.getBlock() instanceof BranchBlock broken)) return false;
            ImpactSheddingAccessor.dynamic_tree_physics_patches$breakWood(level, piece,
                    SubLevelSpecies.of(piece, broken), breakAt);
        } finally {
            BranchBlock.destroyMode = previous;
        }

        // The split runs only after the limb is gone, so the gap divides the piece. A piece left
        // empty is then retired.
        TreeSplit.split(level, piece);
        TreeSplit.retireIfEmpty(level, piece);
        return true;
    }

    /**
     * Drops pending contacts and all cooldowns.
     */
    public static void forgetAll() {
        synchronized (CONTACTS) {
            CONTACTS.clear();
            contactLevel = null;
        }
        NEXT_CHECK.clear();
    }

    private static double strength() {
        // Falls back to the default until the config is loaded.
        return Config.SPEC.isLoaded() ? Config.BRANCH_STRENGTH.get() : Config.BRANCH_STRENGTH.getDefault();
    }

    private LoadBearing() {
    }
}
