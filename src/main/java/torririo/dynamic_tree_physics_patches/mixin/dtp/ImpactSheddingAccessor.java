/*
 * Gives other code a static handle to the private breakWood method of ImpactShedding, so one piece
 * of wood can be broken from a level, sub-level, species and hit position.
 */
package torririo.dynamic_tree_physics_patches.mixin.dtp;

import com.dtteam.dynamictrees.tree.species.Species;

import dev.dynamictreephysics.fell.ImpactShedding;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Dynamic Tree Physics's private wood breaker.
 */
@Mixin(value = ImpactShedding.class, remap = false)
public interface ImpactSheddingAccessor {

    @Invoker("breakWood")
    static void dynamic_tree_physics_patches$breakWood(ServerLevel level, SubLevel subLevel, Species species, BlockPos hit) {
        // Mixin replaces this body with a call to the target method, so the throw only runs if the
        // invoker was never applied.
        throw new AssertionError();
    }
}
