// Stand-in for Create's Dynamic Trees compat: a saw cutting a dynamic tree takes the branches above the cut.
package com.simibubi.create.compat.dynamictrees;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.TreeHelper;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class DynamicTree {
    private BlockPos startCutPos;

    public DynamicTree(BlockPos startCutPos) { this.startCutPos = startCutPos; }

    public static boolean isDynamicBranch(Block block) { return TreeHelper.isBranch(block); }

    public void destroyBlocks(Level level, ItemStack toDamage, Player player, BiConsumer<BlockPos, ItemStack> drop) {
        BranchBlock branch = TreeHelper.getBranch(level.getBlockState(startCutPos));
        if (branch == null) return;
        BranchDestructionData data = branch.destroyBranchFromNode(level, startCutPos, Direction.DOWN, false, player);
        for (ItemStack stack : data.species.getBranchesDrops(level, data.woodVolume)) drop.accept(startCutPos, stack);
    }
}
