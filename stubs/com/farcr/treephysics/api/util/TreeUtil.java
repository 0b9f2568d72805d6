// Stand-in for Tree Physics' TreeUtil: what counts as log and leaf, and a sub-level's plot positions.
package com.farcr.treephysics.api.util;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class TreeUtil {
    public static Iterable<BlockPos> plotIterator(SubLevel subLevel) {
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        List<BlockPos> all = new ArrayList<>();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++) all.add(new BlockPos(x, y, z));
        return all;
    }

    public static boolean isLog(BlockState state) {
        return state.getBlock() instanceof BranchBlock || state.getBlock().getName().getString().endsWith("_log");
    }

    public static boolean isLeaf(BlockState state) {
        return state.getBlock().getName().getString().endsWith("leaves");
    }

    /** A log's axis property, Y for blocks without one. */
    public static Direction.Axis getLogAxis(BlockState state) {
        Property<?> axis = state.getBlock().getStateDefinition().getProperty("axis");
        return axis == null ? Direction.Axis.Y : (Direction.Axis) state.getValue((Property) axis);
    }

    private TreeUtil() {}
}
