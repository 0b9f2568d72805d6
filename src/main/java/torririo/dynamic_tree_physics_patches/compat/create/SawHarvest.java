package torririo.dynamic_tree_physics_patches.compat.create;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.tree.TreeHelper;
import com.dtteam.dynamictrees.tree.species.Species;
import com.farcr.treephysics.index.TreePhysicsConfig;

import dev.dynamictreephysics.fell.SubLevelHarvest;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Create's saw, and the dynamic trees it cuts.
 */
public final class SawHarvest {

    /** Whether this harvest applies: only when Tree Physics' own saw felling option is off (its default if the config is not loaded). */
    public static boolean enabled() {
        // The result is the inverse of Tree Physics' option, so exactly one of the two saw felling
        // paths is active.
        return !(TreePhysicsConfig.SPEC.isLoaded() ? TreePhysicsConfig.CREATE_SAWS_FELL_TREES.get() : TreePhysicsConfig.CREATE_SAWS_FELL_TREES.getDefault());
    }

    /**
     * Whether the saw should treat this block as part of a tree, gated by {@link #enabled()}.
     */
    public static boolean applies(final Block block) {
        return enabled() && isTreePart(block);
    }

    /** Is this block a branch, or a trunk shell. */
    public static boolean isTreePart(final Block block) {
        return TreeHelper.isBranch(block) || block instanceof TrunkShellBlock;
    }

    /**
     * Fells the tree from the cut position. A trunk shell is resolved to its muse first; if
     * {@link SubLevelHarvest} takes the branch, nothing else is done, otherwise the branch is
     * destroyed in place and its leaf and wood drops are handed to {@code drop}.
     */
    public static void harvest(final Level level, final BlockPos cutPos, final BiConsumer<BlockPos, ItemStack> drop) {
        // Only the server changes blocks; on the client nothing is felled or dropped.
        if (level.isClientSide) return;
        BlockPos at = cutPos;
        BlockState state = level.getBlockState(at);
        // a shell is cut as the branch it stands for
        if (state.getBlock() instanceof TrunkShellBlock shell) {
            final @Nullable TrunkShellBlock.ShellMuse muse = shell.getMuse(level, state, at);
            // A shell with no resolvable muse is left standing and drops nothing.
            if (muse == null) return;
            at = muse.pos();
            state = muse.state();
        }
        final @Nullable BranchBlock branch = TreeHelper.getBranch(state);
        if (branch == null) return;
        // True means the sub-level harvest has taken the branch, so no particles or drops are
        // added here and nothing is doubled.
        if (SubLevelHarvest.breakBranch(branch, state, level, at, null)) return;
        // Sent before destruction, using the state read before the branch is removed.
        level.levelEvent(null, LevelEvent.PARTICLES_DESTROY_BLOCK, at, Block.getId(state));
        final BranchDestructionData data = branch.destroyBranchFromNode(level, at, Direction.DOWN, false, null);
        // leaf drops at their own offsets, wood drops at the cut
        for (final BranchBlock.ItemStackPos leaf : data.leavesDrops) drop.accept(at.offset(leaf.pos), leaf.stack);
        // With no species recorded, the family's common species decides the wood drops, so logs
        // still fall.
        final Species species = data.species != Species.NULL_SPECIES ? data.species : branch.getFamily().getCommonSpecies();
        for (final ItemStack log : species.getBranchesDrops(level, data.woodVolume)) drop.accept(at, log);
    }

    private SawHarvest() {}
}
