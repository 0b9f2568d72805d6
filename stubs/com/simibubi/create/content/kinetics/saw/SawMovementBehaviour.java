// Stand-in for Create's SawMovementBehaviour: a saw on a moving contraption.
package com.simibubi.create.content.kinetics.saw;

import com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SawMovementBehaviour {
    /**
     * Any breakable block passes in this stub, while Create's moving saw also requires a block it
     * can saw, such as a log.
     */
    public boolean canBreak(Level level, BlockPos breakingPos, BlockState state) {
        return BlockBreakingKineticBlockEntity.isBreakable(state, state.getDestroySpeed(level, breakingPos));
    }
}
