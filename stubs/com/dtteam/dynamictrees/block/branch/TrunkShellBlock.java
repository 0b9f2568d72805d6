// Stand-in for Dynamic Trees' TrunkShellBlock: the blocks that wrap a trunk thicker than a block; each
// one points to the trunk block it belongs to (its muse).
package com.dtteam.dynamictrees.block.branch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class TrunkShellBlock extends Block {
    public enum Surround {
        N(0, -1), NE(1, -1), E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1);

        final int dx, dz;

        Surround(int dx, int dz) {
            this.dx = dx;
            this.dz = dz;
        }
    }

    public static final EnumProperty<Surround> CORE_DIR = EnumProperty.create("core_dir", Surround.class);

    public TrunkShellBlock() { super("trunk_shell", CORE_DIR); }

    public ShellMuse getMuse(Level level, BlockState state, BlockPos pos) {
        Surround dir = state.getValue(CORE_DIR);
        BlockPos core = pos.offset(dir.dx, 0, dir.dz);
        BlockState museState = level.getBlockState(core);
        return museState.getBlock() instanceof BranchBlock ? new ShellMuse(museState, core) : null;
    }

    public record ShellMuse(BlockState state, BlockPos pos) {}
}
