// Stand-in for Dynamic Trees' BranchBlock: a branch of radius 1 to 24 (8 is a full block; thicker trunks
// are wrapped in trunk shells) that connects to the branches around it.
package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.TreeHelper;
import com.dtteam.dynamictrees.tree.family.Family;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class BranchBlock extends Block {
    public static final IntegerProperty RADIUS = IntegerProperty.create("radius", 1, 24);
    public static DynamicTrees.DestroyMode destroyMode = DynamicTrees.DestroyMode.SLOPPY;

    private final Family family;

    public BranchBlock(String name, Family family, Property<?>... more) {
        super(name, withRadius(more));
        this.family = family;
        family.addBranch(this);
    }

    private static Property<?>[] withRadius(Property<?>[] more) {
        List<Property<?>> all = new ArrayList<>(List.of(more));
        all.add(0, RADIUS);
        return all.toArray(Property<?>[]::new);
    }

    public Family getFamily() { return family; }
    public Optional<Item> getPrimitiveLog() { return Optional.ofNullable(family.getPrimitiveLog()); }
    public int getRadius(BlockState state) { return state.getValue(RADIUS); }

    public BlockState withRadius(int radius) { return defaultBlockState().setValue(RADIUS, radius); }

    /** The radius of the branch on each side, by Direction.get3DDataValue(); 0 where none connects. */
    public Connections getConnectionData(Level level, BlockPos pos, BlockState state) {
        int[] radii = new int[6];
        for (Direction dir : Direction.values()) {
            BlockState next = level.getBlockState(pos.relative(dir));
            // Any neighbouring branch block gives its radius here. Dynamic Trees itself asks each
            // neighbour for its connection radius, which can be 0 where branches do not join.
            if (next.getBlock() instanceof BranchBlock branch) radii[dir.get3DDataValue()] = branch.getRadius(next);
        }
        return new Connections(radii);
    }

    /** Removes the branch at the node and all the branches connected beyond it (away from fromDir). */
    public BranchDestructionData destroyBranchFromNode(Level level, BlockPos cutPos, Direction toward, boolean wholeTree, LivingEntity entity) {
        // The entity is ignored and the leaves-drop list stays empty in this stub. Dynamic Trees'
        // own version also destroys the leaves around the removed branches and collects their
        // drops.
        BlockState cut = level.getBlockState(cutPos);
        getRadius(cut);
        Set<BlockPos> seen = new HashSet<>(List.of(cutPos));
        Deque<BlockPos> todo = new ArrayDeque<>(seen);
        NetVolumeNode volume = new NetVolumeNode();
        List<BlockPos> removed = new ArrayList<>();
        while (!todo.isEmpty()) {
            BlockPos pos = todo.poll();
            volume.run(level, level.getBlockState(pos), pos);
            removed.add(pos);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (!wholeTree && next.equals(cutPos.relative(toward))) continue;
                if (TreeHelper.isBranch(level.getBlockState(next).getBlock()) && seen.add(next)) todo.add(next);
            }
        }
        for (BlockPos pos : removed) level.removeBlock(pos, false);
        return new BranchDestructionData(family.getCommonSpecies(), removed.size(), new ArrayList<>(), volume.getVolume());
    }

    /** A break that happens after the player's: the tree above the cut comes down as a falling tree. */
    public void futureBreak(BlockState state, Level level, BlockPos cutPos, LivingEntity entity) {
        BranchDestructionData data = destroyBranchFromNode(level, cutPos, Direction.DOWN, false, entity);
        FallingTreeEntity.dropTree(level, data, data.species.getBranchesDrops(level, data.woodVolume), FallingTreeEntity.DestroyType.HARVEST);
    }

    public record Connections(int[] radii) {
        public int[] getAllRadii() { return radii; }
    }

    public static class ItemStackPos {
        public final BlockPos pos;
        public final ItemStack stack;

        public ItemStackPos(BlockPos pos, ItemStack stack) {
            this.pos = pos;
            this.stack = stack;
        }
    }
}
