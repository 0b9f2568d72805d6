package torririo.dynamic_tree_physics_patches.client;

import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.registry.DTRegistries;

import torririo.dynamic_tree_physics_patches.Patches;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Hit and destroy particles for a {@link TrunkShellBlock}, drawn from the block its muse
 * ({@link TrunkShellBlock#getMuse}) stands for instead of the shell itself.
 */
public final class ShellParticles implements IClientBlockExtensions {
    /**
     * One stateless instance serves every trunk shell; the private constructor keeps it the only
     * one.
     */
    private static final ShellParticles INSTANCE = new ShellParticles();
    // the last shell whose muse was resolved, used when the muse can no longer be looked up
    @Nullable private static BlockPos lastShell;
    /**
     * Static, so only one shell is remembered for the whole client, and each successful lookup
     * anywhere replaces it.
     */
    @Nullable private static TrunkShellBlock.ShellMuse lastMuse;

    /**
     * Registers these particle effects for the trunk shell block.
     *
     * @param event the client extensions registration event
     */
    public static void register(final RegisterClientExtensionsEvent event) {
        // another mod may already have registered extensions for the shell; that only costs the particles
        try {
            event.registerBlock(INSTANCE, DTRegistries.TRUNK_SHELL.get());
        } catch (final RuntimeException exception) {
            Patches.LOGGER.warn("[Dynamic Tree Physics Patches] trunk shells already have client extensions; leaving their particles alone", exception);
        }
    }

    private ShellParticles() {}

    @Override
    public boolean addHitEffects(final BlockState state, final Level level, final HitResult target, final ParticleEngine manager) {
        if (target instanceof BlockHitResult hit && level instanceof ClientLevel client) {
            final @Nullable TrunkShellBlock.ShellMuse muse = museOf(state, level, hit.getBlockPos());
            if (muse != null) crack(client, manager, hit.getBlockPos(), hit.getDirection(), muse);
        }
        // Returning true marks the hit effects as handled, so the shell's own particles never
        // appear; with no muse found, nothing is drawn.
        return true;
    }

    @Override
    public boolean addDestroyEffects(final BlockState state, final Level level, final BlockPos pos, final ParticleEngine manager) {
        if (level instanceof ClientLevel client) {
            // if the muse can no longer be resolved here, fall back to the one last seen at this position
            @Nullable TrunkShellBlock.ShellMuse muse = museOf(state, level, pos);
            // With nothing remembered, lastShell is null and equals is false, so the fallback is
            // skipped.
            if (muse == null && pos.equals(lastShell)) muse = lastMuse;
            if (muse != null) {
                // a 4x4x4 grid of particles, each moving outward from the block centre
                for (int x = 0; x < 4; x++) for (int y = 0; y < 4; y++) for (int z = 0; z < 4; z++) {
                    // Cell centres sit at 0.125, 0.375, 0.625 and 0.875, giving speeds from -0.375
                    // to 0.375 per axis; 64 particles in all.
                    final double dx = (x + 0.5D) / 4.0D;
                    final double dy = (y + 0.5D) / 4.0D;
                    final double dz = (z + 0.5D) / 4.0D;
                    manager.add(new TerrainParticle(client, pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz, dx - 0.5D, dy - 0.5D, dz - 0.5D, muse.state(), muse.pos()));
                }
            }
        }
        // As with hits, true suppresses the shell's own destroy particles even when no muse is
        // known.
        return true;
    }

    /** This shell's muse, remembered along with its position when found. */
    private static @Nullable TrunkShellBlock.ShellMuse museOf(final BlockState state, final Level level, final BlockPos pos) {
        if (state.getBlock() instanceof TrunkShellBlock shell) {
            final @Nullable TrunkShellBlock.ShellMuse muse = shell.getMuse(level, state, pos);
            if (muse != null) {
                // Copied because the caller's position may be a mutable one that later changes,
                // which would break the equals check on destroy.
                lastShell = pos.immutable();
                lastMuse = muse;
            }
            return muse;
        }
        return null;
    }

    /** Spawns a single small particle on the face that was hit. */
    private static void crack(final ClientLevel level, final ParticleEngine manager, final BlockPos pos, final Direction side, final TrunkShellBlock.ShellMuse muse) {
        final RandomSource random = level.getRandom();
        // Each axis lands between 0.1 and 0.9 into the block; for example, a roll of 0.5 gives
        // 0.5.
        double x = pos.getX() + (random.nextDouble() * 0.8D) + 0.1D;
        double y = pos.getY() + (random.nextDouble() * 0.8D) + 0.1D;
        double z = pos.getZ() + (random.nextDouble() * 0.8D) + 0.1D;
        // each side pins one coordinate just outside the block
        switch (side) {
            case DOWN -> y = pos.getY() - 0.1D;
            case UP -> y = pos.getY() + 1.1D;
            case NORTH -> z = pos.getZ() - 0.1D;
            case SOUTH -> z = pos.getZ() + 1.1D;
            case WEST -> x = pos.getX() - 0.1D;
            case EAST -> x = pos.getX() + 1.1D;
        }
        // Motionless, with the same power and scale as the vanilla block-crack particle.
        manager.add(new TerrainParticle(level, x, y, z, 0.0D, 0.0D, 0.0D, muse.state(), muse.pos()).setPower(0.2F).scale(0.6F));
    }
}
