/*
 * Wraps Sable's applyImpulse call inside handlePunch so a punched fallen tree is shoved less or
 * more than other Sub-Levels. A Sub-Level counts as a fallen tree only when it sits in a server
 * level and Tree Physics' tree manager has it. Only then is the impulse scaled by the configured
 * multiplier before the original call runs.
 */
package torririo.dynamic_tree_physics_patches.mixin.sable;

import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.network.ServerPunchHandler;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import torririo.dynamic_tree_physics_patches.Config;

/**
 * Scales the shove that a player's punch gives a fallen tree by {@code player.push_multiplier};
 * other Sub-Levels keep Sable's punch.
 */
@Mixin(value = ServerPunchHandler.class, remap = false)
public class ServerPunchHandlerMixin {

    @WrapOperation(
                    method = "handlePunch",
                    at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/sublevel/SubLevel;applyImpulse(Lorg/joml/Vector3d;)V"))
    private static void dynamic_tree_physics_patches$scalePush(final SubLevel subLevel, final Vector3d impulse, final Operation<Void> original) {
        // Only Sub-Levels that Tree Physics tracks are fallen trees.
        if (subLevel.getLevel() instanceof ServerLevel level && ServerTreeManager.get(level).getTree(subLevel) != null) {
            // Before the server config is loaded, the spec's default is used, so early punches are
            // still scaled.
            final double multiplier = Config.SPEC.isLoaded() ? Config.PLAYER_PUSH_MULTIPLIER.get()
                    : Config.PLAYER_PUSH_MULTIPLIER.getDefault();
            // mul scales the vector in place, so the same object goes on to the original call;
            // with a multiplier of 0.2, a punch of strength S leaves the tree moving at 0.2 × S.
            impulse.mul(multiplier);
        }
        // Runs in every case, so a Sub-Level that is not a tree keeps Sable's full impulse.
        original.call(subLevel, impulse);
    }
}
