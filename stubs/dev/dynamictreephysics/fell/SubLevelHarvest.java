// Stand-in for Dynamic Tree Physics' SubLevelHarvest: chopping a branch of a fallen piece pays its wood, unless it dropped at the stump.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;
import com.farcr.treephysics.api.manager.ServerTreeManager;

import dev.dynamictreephysics.DTPConfig;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelHarvest {
    /** Breaks a branch in a fallen piece and pays its wood; false when the branch is not in one. */
    public static boolean breakBranch(BranchBlock branch, BlockState state, Level level, BlockPos pos, ItemStack tool) {
        if (!(level instanceof ServerLevel server)) return false;
        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        if (sub == null) return false;
        int radius = branch.getRadius(state);
        List<ItemStack> drops = woodFrom(server, sub, SubLevelSpecies.of(sub, branch), branch, radius, volumeOf(branch, radius),
                tool == null ? ItemStack.EMPTY : tool);
        DynamicTrees.DestroyMode previous = BranchBlock.destroyMode;
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.HARVEST;
        try {
            level.removeBlock(pos, false);
            removeTrunkShells(level, pos, state, radius);
        } finally {
            BranchBlock.destroyMode = previous;
        }
        for (ItemStack stack : drops) FallingTreeEntity.spawnItemAsEntity(level, pos, stack);
        ServerTreeManager.get(server).decrementLogs(sub);
        TreeSplit.split(server, sub);
        TreeSplit.retireIfEmpty(server, sub);
        return true;
    }

    static List<ItemStack> woodFrom(ServerLevel level, SubLevel sub, Species species, BranchBlock branch, int radius,
                                    NetVolumeNode.Volume volume, ItemStack tool) {
        // With drop_wood_at_stump the wood was paid when the tree fell (WoodPayout).
        return DTPConfig.DROP_WOOD_AT_STUMP.get() ? List.of() : species.getBranchesDrops(level, volume);
    }

    static NetVolumeNode.Volume volumeOf(BranchBlock branch, int radius) {
        NetVolumeNode.Volume volume = new NetVolumeNode.Volume();
        volume.addVolume(radius * radius * 64, branch.getFamily().getBranchBlockIndex(branch));
        return volume;
    }

    /** A branch thicker than a block takes the shells around it along. */
    static void removeTrunkShells(Level level, BlockPos pos, BlockState state, int radius) {
        if (radius <= 8) return;
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            BlockPos at = pos.offset(dx, 0, dz);
            if (level.getBlockState(at).getBlock() instanceof TrunkShellBlock) level.removeBlock(at, false);
        }
    }

    private SubLevelHarvest() {}
}
