// Stand-in for Tree Physics' ServerTreeManager: the fallen trees of a server level, their ages and despawning.
package com.farcr.treephysics.api.manager;

import com.farcr.treephysics.api.util.TreeUtil;
import com.farcr.treephysics.index.TreePhysicsConfig;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ServerTreeManager {
    private static final Map<ServerLevel, ServerTreeManager> MANAGERS = new WeakHashMap<>();

    private ServerLevel level;
    private final Map<UUID, TreeData> trees = new LinkedHashMap<>();
    private boolean dirty;

    private ServerTreeManager(ServerLevel level) { this.level = level; }

    public static synchronized ServerTreeManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, ServerTreeManager::new);
    }

    public TreeData getTree(SubLevel subLevel) { return trees.get(subLevel.getUniqueId()); }

    public TreeData addTree(SubLevel subLevel) {
        TreeData data = trees.computeIfAbsent(subLevel.getUniqueId(), TreeData::new);
        data.updateTreeData(level);
        setDirty(true);
        return data;
    }

    public void setSplitFrom(SubLevel parent, SubLevel piece) {
        addTree(piece).splitFrom = parent.getUniqueId();
    }

    public void updateTree(SubLevel subLevel) {
        TreeData data = getTree(subLevel);
        if (data != null) data.updateTreeData(level);
    }

    public void decrementLogs(SubLevel subLevel) {
        TreeData data = getTree(subLevel);
        if (data != null) data.logs--;
    }

    public void setDirty(boolean value) { dirty = value; }
    public boolean isDirty() { return dirty; }

    public boolean shouldDespawn(TreeData data) {
        int time = TreePhysicsConfig.DESPAWN_TIME.get();
        return switch (TreePhysicsConfig.DESPAWN_BEHAVIOR.get()) {
            case NEVER -> false;
            case DESPAWN_ALL -> time >= 0 ? data.lifeTicks >= time : data.stoppedTicks >= 20;
            case DESPAWN_SMALL -> data.logs <= TreePhysicsConfig.SMALL_TREE_MAXIMUM.get() && data.stoppedTicks >= 20
                    && data.lifeTicks >= Math.max(time, 0);
        };
    }

    /** Ages each tree (still when its sub-level isn't moving) and breaks up those due to despawn. */
    public void tick() {
        for (TreeData data : new ArrayList<>(trees.values())) {
            SubLevel subLevel = data.getSubLevel(level);
            if (subLevel == null) {
                trees.remove(data.subLevelId);
                continue;
            }
            data.lifeTicks++;
            data.stoppedTicks = subLevel.getVelocity().lengthSquared() < 1.0E-4 ? data.stoppedTicks + 1 : 0;
            setDirty(true);
            if (!shouldDespawn(data)) continue;
            boolean drop = TreePhysicsConfig.DROP_ITEMS_ON_DESPAWN.get();
            for (BlockPos pos : TreeUtil.plotIterator(subLevel)) {
                if (!level.getBlockState(pos).isAir()) level.destroyBlock(pos, drop);
            }
            subLevel.remove();
            trees.remove(data.subLevelId);
        }
    }
}
