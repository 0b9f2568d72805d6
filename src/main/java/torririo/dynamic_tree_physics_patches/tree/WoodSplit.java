package torririo.dynamic_tree_physics_patches.tree;

import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * The split under way in each level: its parent, the pieces assembled from it, and, once it ends, the
 * wood each of them holds, which WoodBank shares the parent's balance by.
 */
public final class WoodSplit {
    private static final class Split {
        private final SubLevel parent;
        private final List<ServerSubLevel> pieces = new ArrayList<>();

        private Split(SubLevel parent) {
            this.parent = parent;
        }
    }

    /** Weak keys, and each entry only lives from begin to end (or to the bank's read), so nothing is kept alive. */
    private static final Map<ServerLevel, Split> UNDER_WAY = new WeakHashMap<>();
    private static final Map<ServerLevel, Map<SubLevel, Double>> MEASURED = new WeakHashMap<>();

    public static synchronized void begin(ServerLevel level, SubLevel sub) {
        UNDER_WAY.put(level, new Split(sub));
        MEASURED.remove(level);
    }

    public static synchronized void piece(ServerSubLevel piece) {
        final Split split = UNDER_WAY.get(piece.getLevel());
        if (split != null) split.pieces.add(piece);
    }

    /** Measures the parent (if it still exists) and every piece; a split that made no piece measures nothing, so the parent's account stays. */
    public static synchronized void end(ServerLevel level) {
        final Split split = UNDER_WAY.remove(level);
        if (split == null || split.pieces.isEmpty()) return;
        final Map<SubLevel, Double> wood = new LinkedHashMap<>();
        if (!split.parent.isRemoved()) wood.put(split.parent, woodOf(level, split.parent));
        for (ServerSubLevel piece : split.pieces) wood.put(piece, woodOf(level, piece));
        MEASURED.put(level, wood);
    }

    /** The wood (in logs) of each part of the split that just ended in this level, once; empty if none. */
    static synchronized Map<SubLevel, Double> measured(ServerLevel level) {
        final Map<SubLevel, Double> wood = MEASURED.remove(level);
        return wood == null ? Map.of() : wood;
    }

    private static double woodOf(ServerLevel level, SubLevel sub) {
        final WoodVolume.Tally tally = new WoodVolume.Tally();
        for (BlockPos pos : TreeUtil.plotIterator(sub)) tally.add(level.getBlockState(pos));
        return Math.max(0.0, tally.wood());
    }

    private WoodSplit() {}
}
