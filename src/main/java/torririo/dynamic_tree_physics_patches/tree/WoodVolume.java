package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import net.minecraft.world.level.block.state.BlockState;

/** A fallen tree's wood measured by volume rather than by counting log blocks. */
public final class WoodVolume {
    /** One log's worth of volume: a full-block branch (radius 8) is 8 × 8 × 64. */
    static final int PER_LOG = 64 * 64;

    /** Adds up the blocks of a plot, one at a time. */
    public static final class Tally {
        private long volume;
        private boolean known;
        private int caps;

        public void add(BlockState state) {
            if (MushroomCaps.isCap(state)) caps++;
            // Trunk shells are not branch blocks: they wrap a branch that is counted already.
            if (state.getBlock() instanceof BranchBlock branch) {
                final int radius = branch.getRadius(state);
                volume += BranchVolume.of(branch, radius * radius * 64);
                known = true;
            }
        }

        /** Whole blocks (logs) of wood; negative when no block with a known volume was added. */
        public double wood() {
            return known ? (double) volume / PER_LOG : -1.0;
        }

        public int caps() {
            return caps;
        }
    }

    private WoodVolume() {}
}
