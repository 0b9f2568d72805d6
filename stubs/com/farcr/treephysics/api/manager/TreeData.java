// Stand-in for Tree Physics' TreeData: one fallen tree (a sub-level) and what it holds.
package com.farcr.treephysics.api.manager;

import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class TreeData {
    public final UUID subLevelId;
    public UUID splitFrom;
    public int logs;
    public boolean hasLeaves;
    public boolean isBranch;
    public int lifeTicks;
    public int stoppedTicks;

    public TreeData(UUID subLevelId) { this.subLevelId = subLevelId; }

    public SubLevel getSubLevel(Level level) { return Sable.HELPER.get(level, subLevelId); }

    public void updateTreeData(Level level) {
        SubLevel subLevel = getSubLevel(level);
        if (subLevel == null) return;
        int count = 0;
        for (BlockPos pos : TreeUtil.plotIterator(subLevel)) {
            BlockState state = level.getBlockState(pos);
            if (TreeUtil.isLog(state)) count++;
            else if (TreeUtil.isLeaf(state)) hasLeaves = true;
        }
        logs = count;
    }
}
