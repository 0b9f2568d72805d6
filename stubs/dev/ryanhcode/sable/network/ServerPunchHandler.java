// Stand-in for Sable's server handling of a player punching a sub-level: a shove along the player's look.
package dev.ryanhcode.sable.network;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3d;

public final class ServerPunchHandler {
    public static final double PUNCH_STRENGTH = 2.0;

    public static void handlePunch(Player player, BlockPos pos) {
        final SubLevel subLevel = Sable.HELPER.getContaining(player.level, pos);
        if (subLevel == null) return;
        subLevel.applyImpulse(new Vector3d(player.look).normalize().mul(PUNCH_STRENGTH));
    }

    private ServerPunchHandler() {}
}
