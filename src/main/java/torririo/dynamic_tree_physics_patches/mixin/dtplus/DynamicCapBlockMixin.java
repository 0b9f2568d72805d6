package torririo.dynamic_tree_physics_patches.mixin.dtplus;

import com.dtteam.dynamictreesplus.block.mushroom.DynamicCapBlock;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.block.BlockWithSubLevelCollisionCallback;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import torririo.dynamic_tree_physics_patches.tree.CapCallback;

/**
 * Cap blocks that sit inside a Sub-Level, i.e. in a fallen piece, skip their {@code tick} entirely,
 * so they never decay there. Caps also hand Sable their collision callback, {@link CapCallback}.
 */
@Mixin(value = DynamicCapBlock.class, remap = false)
public class DynamicCapBlockMixin implements BlockWithSubLevelCollisionCallback {

    @Override
    public BlockSubLevelCollisionCallback sable$getCallback() {
        return CapCallback.INSTANCE;
    }

    /**
     * Runs at the head of tick, so cancelling skips the whole tick, decay included.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$noDecayInFallenPieces(BlockState state, ServerLevel level,
                                                                    BlockPos pos, RandomSource random, CallbackInfo ci) {
        // A non-null containing Sub-Level means a fallen piece; caps outside any Sub-Level tick as
        // usual.
        if (Sable.HELPER.getContaining(level, pos) != null) ci.cancel();
    }
}
