// Stand-in for Minecraft's Level: a map of blocks, game time, a random source, entities and recorded level events.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Level {
    /** One recorded levelEvent call. */
    public record Event(int type, BlockPos pos, int data) {}

    public final boolean isClientSide;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final RandomSource random;
    private final RegistryAccess registries = new RegistryAccess();
    protected long gameTime;
    public final List<Entity> entities = new ArrayList<>();
    public final List<Event> events = new ArrayList<>();

    public Level(boolean clientSide, long seed) {
        this.isClientSide = clientSide;
        this.random = RandomSource.create(seed);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Flags are ignored and no neighbours or clients are told; unlike Minecraft, setting the state
     * already there still returns true.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) return blocks.remove(pos.asLong()) != null;
        blocks.put(pos.asLong(), state);
        return true;
    }

    /**
     * The moving flag is ignored here.
     */
    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(null, 2001, pos, Block.getId(state));
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Only recorded in events; Minecraft plays it or sends it to players.
     */
    public void levelEvent(Object player, int type, BlockPos pos, int data) { events.add(new Event(type, pos, data)); }
    public void addFreshEntity(Entity entity) { entities.add(entity); }
    /**
     * Always null here, unlike Minecraft.
     */
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }
    public FluidState getFluidState(BlockPos pos) { return FluidState.EMPTY; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return registries; }
}
