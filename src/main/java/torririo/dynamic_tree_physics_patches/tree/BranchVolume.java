package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import torririo.dynamic_tree_physics_patches.Config;
import torririo.dynamic_tree_physics_patches.compat.dtplus.DtPlus;

/**
 * Wood a branch is worth for the harvest model. Cactus segments are worth a configured fraction of
 * a full log; every other branch keeps the volume it was given.
 */
public final class BranchVolume {

    /**
     * One full log is 4096 volume units.
     */
    private static final int PER_LOG = 64 * 64;

    /** A single branch's volume, or {@code fallback} for anything that is not a cactus. */
    public static int of(BranchBlock branch, int fallback) {
        if (!DtPlus.isCactus(branch)) {
            return fallback;
        }
        final double perSegment = Config.SPEC.isLoaded()
                ? Config.CACTUS_PER_SEGMENT.get()
                : Config.CACTUS_PER_SEGMENT.getDefault();
        // Rounded to the nearest unit. For example, a per-segment value of 0.25 gives 1024.
        return (int) Math.round(PER_LOG * perSegment);
    }

    private BranchVolume() {}
}
