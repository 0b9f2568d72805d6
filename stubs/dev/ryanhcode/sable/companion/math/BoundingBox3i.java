// Stand-in for Sable's BoundingBox3i: an integer box, both corners inclusive.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
    /** The smallest box holding every position. */
    public static BoundingBox3i around(Iterable<BlockPos> positions) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (BlockPos pos : positions) {
            box[0] = Math.min(box[0], pos.getX()); box[1] = Math.min(box[1], pos.getY()); box[2] = Math.min(box[2], pos.getZ());
            box[3] = Math.max(box[3], pos.getX()); box[4] = Math.max(box[4], pos.getY()); box[5] = Math.max(box[5], pos.getZ());
        }
        return new BoundingBox3i(box[0], box[1], box[2], box[3], box[4], box[5]);
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }
}
