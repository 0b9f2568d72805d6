// Stand-in for Sable's assembly helper: moves blocks out of the level into a new sub-level's plot.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelAssemblyHelper {
    /** Plots are laid out along x, this far apart, far from the level's own blocks. */
    private static final int PLOT_SPACING = 4096;
    private static int plots;

    public static synchronized ServerSubLevel assembleBlocks(ServerLevel level, BlockPos center, Iterable<BlockPos> blocks, BoundingBox3ic bounds) {
        BlockPos origin = new BlockPos(1_000_000 + PLOT_SPACING * ++plots, 0, 0);
        Map<BlockPos, BlockState> moved = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            moved.put(pos.offset(-center.getX(), -center.getY(), -center.getZ()).offset(origin), state);
            level.removeBlock(pos, false);
        }
        if (moved.isEmpty()) return null;
        moved.forEach((pos, state) -> level.setBlock(pos, state, Block.UPDATE_ALL));
        ServerSubLevel subLevel = new ServerSubLevel(level, new LevelPlot(BoundingBox3i.around(new ArrayList<>(moved.keySet()))));
        Sable.HELPER.add(subLevel);
        return subLevel;
    }

    private SubLevelAssemblyHelper() {}
}
