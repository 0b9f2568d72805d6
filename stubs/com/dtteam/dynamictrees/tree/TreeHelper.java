// Stand-in for Dynamic Trees' TreeHelper.
package com.dtteam.dynamictrees.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeHelper {
    public static boolean isBranch(Block block) { return block instanceof BranchBlock; }

    public static BranchBlock getBranch(BlockState state) {
        return state.getBlock() instanceof BranchBlock branch ? branch : null;
    }

    private TreeHelper() {}
}
