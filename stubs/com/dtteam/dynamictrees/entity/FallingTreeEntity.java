// Stand-in for Dynamic Trees' FallingTreeEntity: the animated falling tree, and its item spawning.
package com.dtteam.dynamictrees.entity;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FallingTreeEntity extends Entity {
    public enum DestroyType { VOID, HARVEST, BLAST, FIRE, ROOT }

    public final BranchDestructionData data;
    public final List<ItemStack> drops;

    private FallingTreeEntity(Level level, BranchDestructionData data, List<ItemStack> drops) {
        super(level, 0, 0, 0);
        this.data = data;
        this.drops = drops;
    }

    public static FallingTreeEntity dropTree(Level level, BranchDestructionData destroyData, List<ItemStack> woodDropList, DestroyType destroyType) {
        // The destroy type is ignored in this stub; Dynamic Trees uses it to choose how the tree
        // falls.
        FallingTreeEntity entity = new FallingTreeEntity(level, destroyData, woodDropList);
        level.addFreshEntity(entity);
        return entity;
    }

    public static ItemEntity spawnItemAsEntity(Level level, BlockPos pos, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        level.addFreshEntity(entity);
        return entity;
    }
}
