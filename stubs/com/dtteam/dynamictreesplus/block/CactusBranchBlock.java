// Stand-in for Dynamic Trees Plus' CactusBranchBlock: a cactus segment.
package com.dtteam.dynamictreesplus.block;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.family.Family;

public class CactusBranchBlock extends BranchBlock {
    public CactusBranchBlock(String name, Family family) { super(name, family); }
}
