// Stand-in for Sable's plot: the region of the level that holds a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;

public record LevelPlot(BoundingBox3i box) {
    public BoundingBox3i getBoundingBox() { return box; }
}
