// Stand-in for Dynamic Tree Physics' TreeSplit: a piece whose wood no longer holds together splits. Its wood
// is flood-filled into connected parts, the loose blocks left over are collected (leaves join the wood they
// touch, anything else stays a part of its own); the biggest part stays, thin debris breaks into drops and
// the others are assembled as new sub-levels.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeSplit {
    public static void split(ServerLevel level, SubLevel sub) {
        BoundingBox3ic bounds = sub.getPlot().getBoundingBox();
        List<BlockPos> contents = new ArrayList<>();
        for (BlockPos pos : TreeUtil.plotIterator(sub)) if (!level.getBlockState(pos).isAir()) contents.add(pos);
        Long2IntOpenHashMap dsu = new Long2IntOpenHashMap();
        List<List<BlockPos>> comps = new ArrayList<>();
        for (BlockPos pos : contents) {
            if (isWood(level.getBlockState(pos).getBlock()) && !dsu.containsKey(pos.asLong())) {
                comps.add(flood(pos, comps.size(), dsu, bounds, at -> isWood(level.getBlockState(at).getBlock())));
            }
        }
        collectOrphans(level, bounds, contents, dsu, comps);
        if (comps.size() < 2) return;
        List<BlockPos> stays = comps.get(0);
        for (List<BlockPos> comp : comps) if (comp.size() > stays.size()) stays = comp;
        for (List<BlockPos> comp : comps) {
            if (comp == stays) continue;
            if (isDebris(comp, level::getBlockState)) {
                for (BlockPos pos : comp) level.destroyBlock(pos, true);
            } else {
                SubLevelAssemblyHelper.assembleBlocks(level, comp.get(0), comp, BoundingBox3i.around(comp));
            }
        }
    }

    private static void collectOrphans(ServerLevel level, BoundingBox3ic bounds, List<BlockPos> contents,
                                       Long2IntOpenHashMap dsu, List<List<BlockPos>> comps) {
        for (BlockPos pos : contents) {
            if (dsu.containsKey(pos.asLong())) continue;
            List<BlockPos> loose = flood(pos, comps.size(), dsu, bounds, at -> !level.getBlockState(at).isAir() && !isWood(level.getBlockState(at).getBlock()));
            int owner = -1;
            for (BlockPos at : loose) {
                if (!TreeUtil.isLeaf(level.getBlockState(at))) continue;
                for (Direction dir : Direction.values()) {
                    int id = dsu.getOrDefault(at.relative(dir).asLong(), -1);
                    if (id >= 0 && id < comps.size()) owner = id;
                }
            }
            if (owner < 0) {
                comps.add(loose);
            } else {
                for (BlockPos at : loose) dsu.put(at.asLong(), owner);
                comps.get(owner).addAll(loose);
            }
        }
    }

    private static List<BlockPos> flood(BlockPos start, int id, Long2IntOpenHashMap dsu, BoundingBox3ic bounds, Predicate<BlockPos> joins) {
        List<BlockPos> comp = new ArrayList<>();
        Deque<BlockPos> todo = new ArrayDeque<>(List.of(start));
        dsu.put(start.asLong(), id);
        while (!todo.isEmpty()) {
            BlockPos pos = todo.poll();
            comp.add(pos);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (((BoundingBox3i) bounds).contains(next) && !dsu.containsKey(next.asLong()) && joins.test(next)) {
                    dsu.put(next.asLong(), id);
                    todo.add(next);
                }
            }
        }
        return comp;
    }

    /** Felling keeps only wood and the leaves it holds; anything else that was attached stays behind. */
    public static void pruneDetached(Map<BlockPos, BlockState> side) {
        Map<BlockPos, BlockState> kept = new HashMap<>();
        Deque<BlockPos> todo = new ArrayDeque<>();
        side.forEach((pos, state) -> {
            if (isWood(state.getBlock())) {
                kept.put(pos, state);
                todo.add(pos);
            }
        });
        while (!todo.isEmpty()) {
            BlockPos pos = todo.poll();
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                BlockState state = side.get(next);
                if (state != null && !kept.containsKey(next) && TreeUtil.isLeaf(state)) {
                    kept.put(next, state);
                    todo.add(next);
                }
            }
        }
        side.keySet().retainAll(kept.keySet());
    }

    /** A part is debris when all of its wood is thinner than its family's trunk. */
    public static boolean isDebris(Iterable<BlockPos> piece, Function<BlockPos, BlockState> states) {
        for (BlockPos pos : piece) {
            BlockState state = states.apply(pos);
            if (state != null && state.getBlock() instanceof BranchBlock branch
                    && branch.getRadius(state) >= branch.getFamily().getPrimaryThickness()) return false;
        }
        return true;
    }

    public static void retireIfEmpty(ServerLevel level, SubLevel piece) {
        for (BlockPos pos : TreeUtil.plotIterator(piece)) if (!level.getBlockState(pos).isAir()) return;
        piece.remove();
    }

    private static boolean isWood(Block block) {
        return block instanceof BranchBlock || block instanceof TrunkShellBlock;
    }

    private TreeSplit() {}
}
