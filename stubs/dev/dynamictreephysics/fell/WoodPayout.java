// Stand-in for Dynamic Tree Physics' WoodPayout: with drop_wood_at_stump, a felled tree's wood drops at
// once where it stood (the middle of its first piece); otherwise each branch pays as it is chopped.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;

import dev.dynamictreephysics.DTPConfig;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class WoodPayout {
    public static void assign(ServerSubLevel piece, List<ItemStack> drops, Map<BlockPos, BlockState> remains, boolean root) {
        if (!root || !DTPConfig.DROP_WOOD_AT_STUMP.get()) return;
        BoundingBox3ic box = piece.getPlot().getBoundingBox();
        BlockPos middle = new BlockPos((box.minX() + box.maxX()) / 2, box.minY(), (box.minZ() + box.maxZ()) / 2);
        for (ItemStack stack : drops) FallingTreeEntity.spawnItemAsEntity(piece.getLevel(), middle, stack);
    }

    private WoodPayout() {}
}
