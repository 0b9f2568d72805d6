// Stand-in for Minecraft's ParticleEngine: keeps the particles added, and asks a block's client
// extensions before drawing its hit and destroy particles.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

public class ParticleEngine {
    private final ClientLevel level;
    public final List<Particle> particles = new ArrayList<>();

    public ParticleEngine(ClientLevel level) { this.level = level; }

    public void add(Particle particle) { particles.add(particle); }

    public void destroy(BlockPos pos, BlockState state) {
        if (!IClientBlockExtensions.of(state).addDestroyEffects(state, level, pos, this)) plain(pos, state);
    }

    public void crack(BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        if (!IClientBlockExtensions.of(state).addHitEffects(state, level, new BlockHitResult(pos, side), this)) plain(pos, state);
    }

    /** The block's own particle, drawn when no extension handled the effect. */
    private void plain(BlockPos pos, BlockState state) {
        add(new TerrainParticle(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 0, 0, 0, state, pos));
    }
}
