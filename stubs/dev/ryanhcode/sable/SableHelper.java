// Stand-in for Sable's helper: the live sub-levels of each level, found by the plot that holds a position.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class SableHelper {
    private final Map<Level, List<SubLevel>> subLevels = new WeakHashMap<>();

    public synchronized void add(SubLevel subLevel) {
        subLevels.computeIfAbsent(subLevel.getLevel(), level -> new ArrayList<>()).add(subLevel);
    }

    public synchronized List<SubLevel> all(Level level) {
        List<SubLevel> live = subLevels.getOrDefault(level, new ArrayList<>());
        live.removeIf(SubLevel::isRemoved);
        return List.copyOf(live);
    }

    public SubLevel getContaining(Level level, BlockPos pos) {
        for (SubLevel subLevel : all(level)) {
            if (subLevel.getPlot().getBoundingBox().contains(pos)) return subLevel;
        }
        return null;
    }

    public SubLevel get(Level level, UUID id) {
        for (SubLevel subLevel : all(level)) {
            if (subLevel.getUniqueId().equals(id)) return subLevel;
        }
        return null;
    }
}
