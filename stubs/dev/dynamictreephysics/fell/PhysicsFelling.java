// Stand-in for Dynamic Tree Physics' PhysicsFelling: a cut tree comes down as a Sable sub-level instead
// of Dynamic Trees' falling animation. Everything attached from the cut up is taken, pruned to the tree,
// assembled into a piece, handed to Tree Physics, and its wood payout assigned.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.farcr.treephysics.api.manager.ServerTreeManager;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class PhysicsFelling {
    private static final int MAX_BLOCKS = 4096;

    public static ServerSubLevel fell(ServerLevel level, BlockPos cutPos) {
        if (!(level.getBlockState(cutPos).getBlock() instanceof BranchBlock cut)) return null;
        Map<BlockPos, BlockState> side = new LinkedHashMap<>();
        Deque<BlockPos> todo = new ArrayDeque<>(List.of(cutPos));
        side.put(cutPos, level.getBlockState(cutPos));
        while (!todo.isEmpty() && side.size() < MAX_BLOCKS) {
            BlockPos pos = todo.poll();
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                BlockState state = level.getBlockState(next);
                if (next.getY() >= cutPos.getY() && !state.isAir() && !side.containsKey(next)) {
                    side.put(next, state);
                    todo.add(next);
                }
            }
        }
        TreeSplit.pruneDetached(side);
        NetVolumeNode volume = new NetVolumeNode();
        side.forEach((pos, state) -> volume.run(level, state, pos));
        List<ItemStack> drops = SubLevelSpecies.of(null, cut).getBranchesDrops(level, volume.getVolume());
        ServerSubLevel piece = SubLevelAssemblyHelper.assembleBlocks(level, cutPos, new ArrayList<>(side.keySet()), BoundingBox3i.around(side.keySet()));
        if (piece == null) return null;
        Map<BlockPos, BlockState> remains = new HashMap<>();
        for (BlockPos pos : com.farcr.treephysics.api.util.TreeUtil.plotIterator(piece)) {
            if (!level.getBlockState(pos).isAir()) remains.put(pos, level.getBlockState(pos));
        }
        ServerTreeManager.get(level).addTree(piece);
        WoodPayout.assign(piece, drops, remains, true);
        return piece;
    }

    private PhysicsFelling() {}
}
