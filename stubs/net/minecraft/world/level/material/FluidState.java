// Stand-in for Minecraft's FluidState; the stand-in level holds no fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public BlockState createLegacyBlock() { return Blocks.AIR.defaultBlockState(); }
}
