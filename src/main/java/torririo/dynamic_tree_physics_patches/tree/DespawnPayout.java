package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;

import dev.dynamictreephysics.fell.SubLevelSpecies;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import torririo.dynamic_tree_physics_patches.mixin.dtp.SubLevelHarvestAccessor;
import torririo.dynamic_tree_physics_patches.perf.QuietBreaks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a despawning tree block leaves behind: branches drop their wood as falling-tree items,
 * trunk shells just disappear.
 */
public final class DespawnPayout {

    /**
     * Take one block out of a subplot without touching the world around it. Returns false for
     * blocks that do not belong to a tree, so the caller can handle anything else.
     */
    public static boolean breakBlock(
            final ServerLevel level, final SubLevel subLevel, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);

        // Shells are checked first. They are not BranchBlocks, so the branch path below would
        // reject them.
        if (state.getBlock() instanceof TrunkShellBlock) {
            removeQuietly(level, pos); // wrapper around the branch; no wood of its own
            return true;
        }
        if (!(state.getBlock() instanceof BranchBlock branch)) {
            return false;
        }

        final int radius = branch.getRadius(state);
        // Volume, species and drops are all worked out while the branch is still in the world,
        // before it is removed below.
        final NetVolumeNode.Volume volume = SubLevelHarvestAccessor.dynamic_tree_physics_patches$volumeOf(branch, radius);
        final Species species = SubLevelSpecies.of(subLevel, branch);
        final List<ItemStack> drops = SubLevelHarvestAccessor.dynamic_tree_physics_patches$woodFrom(
                level, subLevel, species, branch, radius, volume, ItemStack.EMPTY);

        // This shares the per-tick effect budget, so once the budget is spent the block still
        // breaks, just silently.
        if (QuietBreaks.allowEffects(level)) {
            level.levelEvent(null, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state)); // block-break particles and sound
        }

        // destroyMode is a global static. It is restored in the finally block even if removal
        // throws, so later breaks anywhere still drop normally.
        final DynamicTrees.DestroyMode previous = BranchBlock.destroyMode;
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE; // the wood is dropped below instead
        try {
            level.removeBlock(pos, false);
            // Shells around a thick branch are removed along with it.
            SubLevelHarvestAccessor.dynamic_tree_physics_patches$removeTrunkShells(level, pos, state, radius);
        } finally {
            BranchBlock.destroyMode = previous;
        }

        for (final ItemStack stack : drops) {
            FallingTreeEntity.spawnItemAsEntity(level, pos, stack);
        }
        return true;
    }

    /**
     * Removes the block under IGNORE so that no branch drop logic runs.
     */
    private static void removeQuietly(final ServerLevel level, final BlockPos pos) {
        final DynamicTrees.DestroyMode previous = BranchBlock.destroyMode;
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;
        try {
            level.removeBlock(pos, false);
        } finally {
            BranchBlock.destroyMode = previous;
        }
    }

    private DespawnPayout() {}
}
