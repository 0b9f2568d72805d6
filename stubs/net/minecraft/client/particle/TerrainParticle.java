// Stand-in for Minecraft's TerrainParticle: a particle textured from a block state.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainParticle extends Particle {
    public final BlockState state;
    public final BlockPos pos;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                           BlockState state, BlockPos pos) {
        // The velocity arguments are ignored here; Minecraft's constructor uses them.
        super(x, y, z);
        this.state = state;
        this.pos = pos;
    }
}
