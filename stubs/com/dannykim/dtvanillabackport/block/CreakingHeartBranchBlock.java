// Stand-in for Dynamic Trees Vanilla Backport's CreakingHeartBranchBlock: a branch holding a creaking
// heart, awake at night and dormant by day, from its block tick and its block entity's ticker.
package com.dannykim.dtvanillabackport.block;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.family.Family;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class CreakingHeartBranchBlock extends BranchBlock {
    public enum HeartState { DORMANT, AWAKE, UPROOTED }

    public static final EnumProperty<HeartState> STATE = EnumProperty.create("state", HeartState.class);

    public CreakingHeartBranchBlock(String name, Family family) { super(name, family, STATE); }

    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        update(level, pos, state);
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> update(tickLevel, pos, tickState);
    }

    private static void update(Level level, BlockPos pos, BlockState state) {
        if (state.getValue(STATE) == HeartState.UPROOTED) return;
        HeartState wanted = level.getGameTime() % 24000 >= 13000 ? HeartState.AWAKE : HeartState.DORMANT;
        if (state.getValue(STATE) != wanted) level.setBlock(pos, state.setValue(STATE, wanted), Block.UPDATE_ALL);
    }
}
