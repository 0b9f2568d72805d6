// Stand-in for Dynamic Trees Plus' DynamicCapBlock: a mushroom cap block, which decays on its random
// tick once no stem holds it (through the cap blocks it touches).
package com.dtteam.dynamictreesplus.block.mushroom;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DynamicCapBlock extends Block {
    private static final int REACH = 64;

    public DynamicCapBlock(String name) { super(name); }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> todo = new ArrayDeque<>();
        todo.add(pos);
        seen.add(pos);
        while (!todo.isEmpty() && seen.size() < REACH) {
            BlockPos at = todo.poll();
            for (Direction dir : Direction.values()) {
                BlockPos next = at.relative(dir);
                Block block = level.getBlockState(next).getBlock();
                if (block instanceof MushroomBranchBlock) return;
                if ((block instanceof DynamicCapBlock || block instanceof DynamicCapCenterBlock) && seen.add(next)) todo.add(next);
            }
        }
        level.destroyBlock(pos, true);
    }
}
