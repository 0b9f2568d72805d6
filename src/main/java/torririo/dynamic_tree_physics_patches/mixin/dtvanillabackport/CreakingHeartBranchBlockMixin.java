/*
 * Keeps creaking hearts in fallen pieces from running their normal logic. Both entry points, the
 * scheduled block tick and the block entity ticker, first ask Sable whether the position lies
 * inside a Sub-Level. If it does, they call the shared uproot helper instead of the normal code.
 * The helper writes a new state only when the block has a {@code state} property that accepts
 * {@code uprooted} and does not already hold it.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtvanillabackport;

import com.dannykim.dtvanillabackport.block.CreakingHeartBranchBlock;

import dev.ryanhcode.sable.Sable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A creaking heart inside a Sub-Level belongs to a fallen piece. Both its block tick and its block
 * entity ticker are replaced there by switching its {@code state} property to {@code uprooted}.
 */
@Mixin(value = CreakingHeartBranchBlock.class, remap = false)
public class CreakingHeartBranchBlockMixin {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$uprootWhenFallen(BlockState state, ServerLevel level, BlockPos pos,
                                                               RandomSource random, CallbackInfo ci) {
        // Outside a Sub-Level the method returns without cancelling, so the original tick runs
        // unchanged.
        if (Sable.HELPER.getContaining(level, pos) == null) return;
        // The tick is cancelled before uprooting, so the original tick never sees the block in a
        // fallen piece.
        ci.cancel();
        dynamic_tree_physics_patches$uproot(level, pos, state);
    }

    /**
     * This runs at RETURN so that it can wrap whatever ticker the original method chose for this
     * state and type.
     */
    @Inject(method = "getTicker", at = @At("RETURN"), cancellable = true)
    private <T extends BlockEntity> void dynamic_tree_physics_patches$uprootOnTick(Level level, BlockState state,
                                                                                   BlockEntityType<T> type,
                                                                                   CallbackInfoReturnable<BlockEntityTicker<T>> cir) {
        BlockEntityTicker<T> ticker = cir.getReturnValue();
        // A null ticker is left as null, so no ticker is added for states that had none.
        if (ticker == null) return;
        cir.setReturnValue((tickLevel, pos, tickState, blockEntity) -> {
            // The test runs on every tick, not once when the ticker is made, so the same ticker
            // changes behaviour as soon as the position is inside a Sub-Level. Client levels fail
            // the ServerLevel check and always run the original ticker.
            if (tickLevel instanceof ServerLevel server && Sable.HELPER.getContaining(server, pos) != null) {
                dynamic_tree_physics_patches$uproot(server, pos, tickState);
            } else {
                ticker.tick(tickLevel, pos, tickState, blockEntity);
            }
        });
    }

    /** Sets the block's {@code state} property to {@code uprooted}, if it has one and isn't there yet. */
    private static void dynamic_tree_physics_patches$uproot(ServerLevel level, BlockPos pos, BlockState state) {
        // Looks the property up by name, so any block with a property called {@code state} is
        // handled. The lookup gives null when there is none.
        Property<?> property = state.getBlock().getStateDefinition().getProperty("state");
        if (property == null) return;
        BlockState uprooted = dynamic_tree_physics_patches$withValue(state, property, "uprooted");
        // The helper returns the same instance when nothing changes. This identity check skips a
        // redundant setBlock and its neighbour and client updates.
        if (uprooted != state) level.setBlock(pos, uprooted, Block.UPDATE_ALL);
    }

    private static <T extends Comparable<T>> BlockState dynamic_tree_physics_patches$withValue(BlockState state,
                                                                                               Property<T> property,
                                                                                               String name) {
        // getValue parses the name and is empty when {@code uprooted} is not a valid value. The
        // filter drops a value equal to the current one. Both cases fall back to the unchanged
        // state.
        return property.getValue(name)
                .filter(value -> !value.equals(state.getValue(property)))
                .map(value -> state.setValue(property, value))
                .orElse(state);
    }
}
