/*
 * Exposes three private static helpers of SubLevelHarvest as static interface methods: computing
 * wood drops for a branch, building a branch's volume from its radius, and removing trunk shells
 * around a position. The prefixed names keep these methods apart from the target's own members.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;

import dev.dynamictreephysics.fell.SubLevelHarvest;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes private helpers of {@code SubLevelHarvest}.
 */
@Mixin(value = SubLevelHarvest.class, remap = false)
public interface SubLevelHarvestAccessor {

    @Invoker("woodFrom")
    static List<ItemStack> dynamic_tree_physics_patches$woodFrom(ServerLevel level, SubLevel sub, Species species,
                                    BranchBlock branch, int radius, NetVolumeNode.Volume volumeMap,
                                    ItemStack stack) {
        // Mixin swaps in a call to the target for each of these bodies; the throw only fires if
        // the invoker was not applied.
        throw new AssertionError();
    }

    @Invoker("volumeOf")
    static NetVolumeNode.Volume dynamic_tree_physics_patches$volumeOf(BranchBlock branch, int radius) {
        throw new AssertionError();
    }

    @Invoker("removeTrunkShells")
    static void dynamic_tree_physics_patches$removeTrunkShells(Level world, BlockPos pos, BlockState state, int radius) {
        throw new AssertionError();
    }
}
