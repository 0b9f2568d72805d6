// Stand-in for Create's SawBlockEntity: a placed saw.
package com.simibubi.create.content.kinetics.saw;

import com.simibubi.create.content.kinetics.base.BlockBreakingKineticBlockEntity;

import net.minecraft.world.level.block.state.BlockState;

public class SawBlockEntity extends BlockBreakingKineticBlockEntity {
    /**
     * Any breakable block passes in this stub, while Create's saw also requires a block it can
     * saw, such as a log.
     */
    public boolean canBreak(BlockState stateToBreak, float blockHardness) {
        return isBreakable(stateToBreak, blockHardness);
    }
}
