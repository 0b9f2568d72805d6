/*
 * Stops a falling tree entity from being made when there is nothing to drop: the destruction data
 * is null or counts zero branches.
 */
package torririo.dynamic_tree_physics_patches.mixin.dynamictrees;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * No falling tree entity is created when the destruction data is missing or holds no branches.
 */
@Mixin(value = FallingTreeEntity.class, remap = false)
public class FallingTreeEntityMixin {

    @Inject(method = "dropTree", at = @At("HEAD"), cancellable = true)
    private static void dynamic_tree_physics_patches$skipEmpty(Level level, BranchDestructionData destroyData,
                                                               List<ItemStack> woodDropList,
                                                               FallingTreeEntity.DestroyType destroyType,
                                                               CallbackInfoReturnable<FallingTreeEntity> cir) {
        // The null test comes first, so getNumBranches is never called on null. Setting a return
        // value on a cancellable HEAD injection ends the method at once, and callers receive null
        // instead of an entity.
        if (destroyData == null || destroyData.getNumBranches() == 0) cir.setReturnValue(null);
    }
}
