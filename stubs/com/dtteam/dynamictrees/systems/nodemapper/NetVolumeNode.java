// Stand-in for Dynamic Trees' NetVolumeNode: sums the wood volume of the branches it visits, per branch
// kind of the family (radius squared times 64 a block; 4096 is one log).
package com.dtteam.dynamictrees.systems.nodemapper;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.TreeHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class NetVolumeNode {
    private final Volume volume = new Volume();

    public boolean run(Level level, BlockState state, BlockPos pos) {
        final BranchBlock branchBlock = TreeHelper.getBranch(state);
        if (branchBlock != null) {
            final int radius = branchBlock.getRadius(state);
            volume.addVolume(radius * radius * 64, branchBlock.getFamily().getBranchBlockIndex(branchBlock));
        }
        return false;
    }

    public Volume getVolume() { return volume; }

    public static class Volume {
        public static final int VOXELSPERLOG = 4096;

        private int[] volumes = new int[1];

        public void addVolume(int amount, int branchIndex) {
            if (branchIndex >= volumes.length) volumes = java.util.Arrays.copyOf(volumes, branchIndex + 1);
            volumes[branchIndex] += amount;
        }

        public int[] getRawVolumesArray() { return volumes; }

        public int getTotal() { return java.util.Arrays.stream(volumes).sum(); }
    }
}
