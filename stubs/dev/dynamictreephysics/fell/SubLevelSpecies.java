// Stand-in for Dynamic Tree Physics' SubLevelSpecies: the species a fallen piece's branch belongs to.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.species.Species;

import dev.ryanhcode.sable.sublevel.SubLevel;

public final class SubLevelSpecies {
    public static Species of(SubLevel subLevel, BranchBlock branch) {
        return branch.getFamily().getCommonSpecies();
    }

    private SubLevelSpecies() {}
}
