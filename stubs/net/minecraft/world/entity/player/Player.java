// Stand-in for Minecraft's Player: a living entity with a look direction.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public class Player extends LivingEntity {
    /** Where the player looks. */
    public final Vector3d look = new Vector3d(0, 0, 1);

    public Player(Level level, double x, double y, double z) { super(level, x, y, z); }
}
