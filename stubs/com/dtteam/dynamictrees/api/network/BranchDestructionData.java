// Stand-in for Dynamic Trees' BranchDestructionData: what a branch removal took away.
package com.dtteam.dynamictrees.api.network;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.List;

public class BranchDestructionData {
    public final Species species;
    public final List<BranchBlock.ItemStackPos> leavesDrops;
    public final NetVolumeNode.Volume woodVolume;
    private final int numBranches;

    public BranchDestructionData(Species species, int numBranches, List<BranchBlock.ItemStackPos> leavesDrops, NetVolumeNode.Volume woodVolume) {
        this.species = species;
        this.numBranches = numBranches;
        this.leavesDrops = leavesDrops;
        this.woodVolume = woodVolume;
    }

    public int getNumBranches() { return numBranches; }
}
