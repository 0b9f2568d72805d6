// Stand-in for Dynamic Trees' Family: a kind of tree, its branch blocks, log item and common species.
package com.dtteam.dynamictrees.tree.family;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;

public class Family {
    private final Item primitiveLog;
    private final int primaryThickness;
    private final List<BranchBlock> branches = new ArrayList<>();
    private final Species commonSpecies = new Species(this);

    public Family(Item primitiveLog, int primaryThickness) {
        this.primitiveLog = primitiveLog;
        this.primaryThickness = primaryThickness;
    }

    public void addBranch(BranchBlock branch) { branches.add(branch); }
    public Item getPrimitiveLog() { return primitiveLog; }
    public int getPrimaryThickness() { return primaryThickness; }
    public int getBranchBlockIndex(BranchBlock branch) { return Math.max(0, branches.indexOf(branch)); }
    public Species getCommonSpecies() { return commonSpecies; }
}
