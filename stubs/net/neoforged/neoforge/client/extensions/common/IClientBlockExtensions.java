// Stand-in for NeoForge's IClientBlockExtensions: a block's client-side particle hooks, registered
// through RegisterClientExtensionsEvent; true means the block drew its own particles.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

public interface IClientBlockExtensions {
    IClientBlockExtensions DEFAULT = new IClientBlockExtensions() {};

    /**
     * This stub keeps registrations in this public map on the interface; NeoForge keeps them
     * elsewhere and has no such field.
     */
    Map<Block, IClientBlockExtensions> REGISTERED = new ConcurrentHashMap<>();

    default boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) { return false; }

    default boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) { return false; }

    static IClientBlockExtensions of(BlockState state) {
        return REGISTERED.getOrDefault(state.getBlock(), DEFAULT);
    }
}
