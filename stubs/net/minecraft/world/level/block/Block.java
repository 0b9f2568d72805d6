// Stand-in for Minecraft's Block: a named block with its state properties, hardness and dropped item.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    /** setBlock flags: neighbours are notified and clients get the change. */
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> IDS = new ArrayList<>();

    private final String name;
    private final StateDefinition stateDefinition;
    private final BlockState defaultState;
    public float hardness = 2.0F;
    public Item drop;

    public Block(String name, Property<?>... properties) {
        this.name = name;
        this.stateDefinition = new StateDefinition(properties);
        this.defaultState = new BlockState(this, stateDefinition.defaults());
    }

    public BlockState defaultBlockState() { return defaultState; }
    public StateDefinition getStateDefinition() { return stateDefinition; }
    public Component getName() { return Component.literal(name); }

    public List<ItemStack> getDrops(BlockState state) {
        return drop == null ? List.of() : List.of(new ItemStack(drop));
    }

    /**
     * Ids here follow the order of first query, from zero, unlike Minecraft, which reads them from
     * its block state registry.
     */
    public static synchronized int getId(BlockState state) {
        int id = IDS.indexOf(state);
        if (id < 0) { IDS.add(state); id = IDS.size() - 1; }
        return id;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity) {
        for (ItemStack stack : state.getBlock().getDrops(state)) {
            // Drops land at the exact block centre; Minecraft offsets them randomly.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    @Override public String toString() { return "Block{" + name + "}"; }
}
