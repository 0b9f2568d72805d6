package torririo.dynamic_tree_physics_patches.perf;

import torririo.dynamic_tree_physics_patches.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Shared block-removal helpers with a per-tick budget for break effects. */
public final class QuietBreaks {

    /**
     * Starts at Long.MIN_VALUE so that the first call always resets the counter and begins a fresh
     * tick.
     */
    private static long tick = Long.MIN_VALUE;
    private static int used;

    /** True while the shared particle/sound budget for this game tick has room left. */
    public static boolean allowEffects(ServerLevel level) {
        long now = level.getGameTime();
        if (now != tick) {
            tick = now;
            used = 0;
        }
        // Uses the spec default until the config has loaded, so calls made earlier still get a
        // budget.
        int budget = Config.SPEC.isLoaded() ? Config.BREAK_EFFECTS_PER_TICK.get()
                : Config.BREAK_EFFECTS_PER_TICK.getDefault();
        // Counts before comparing. With a budget of 5, the first five calls in a tick return true
        // and the rest return false; a budget of 0 or less never allows effects.
        return used++ < budget;
    }

    /**
     * Replace a block with its fluid (air when dry), spawning its drops first when wanted. Returns
     * false for air.
     */
    public static boolean destroyQuietly(
            final ServerLevel level, final BlockPos pos, final boolean drop) {
        final BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) {
            final BlockEntity blockEntity =
                    state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
            Block.dropResources(state, level, pos, blockEntity);
        }
        // UPDATE_ALL both notifies neighbours and sends the change to clients. A waterlogged block
        // leaves its fluid behind instead of air.
        return level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    private QuietBreaks() {}
}
