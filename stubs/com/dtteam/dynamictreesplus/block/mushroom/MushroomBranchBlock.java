// Stand-in for Dynamic Trees Plus' MushroomBranchBlock: a mushroom stem.
package com.dtteam.dynamictreesplus.block.mushroom;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.family.Family;

public class MushroomBranchBlock extends BranchBlock {
    public MushroomBranchBlock(String name, Family family) { super(name, family); }
}
