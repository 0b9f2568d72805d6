// Stand-in for Create's BlockBreakingKineticBlockEntity: what a breaking machine may break.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockBreakingKineticBlockEntity {
    /** Air and unbreakable blocks (hardness below 0) can't be broken. */
    public static boolean isBreakable(BlockState stateToBreak, float blockHardness) {
        return !stateToBreak.isAir() && blockHardness >= 0;
    }
}
