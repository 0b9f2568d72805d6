/*
 * Replaces TreeData's recount with one pass over the Sub-Level plot. The pass counts logs by axis,
 * marks leaves, and tallies wood. The stored log count becomes the wood volume rounded up, or the
 * plain log count when no volume is known.
 */
package torririo.dynamic_tree_physics_patches.mixin.treephysics;

import com.farcr.treephysics.api.manager.TreeData;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.sublevel.SubLevel;

import torririo.dynamic_tree_physics_patches.tree.WoodVolume;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TreeData.class, remap = false)
public class TreeDataMixin {

    //one pass over the plot, and wood in place of blocks
    @Inject(method = "updateTreeData", at = @At("HEAD"), cancellable = true)
    private void dynamic_tree_physics_patches$recountInOnePass(final Level level, final CallbackInfo ci) {
        // Always cancelled, so the original recount never runs.
        ci.cancel();

        TreeData treeData = (TreeData)(Object)this;

        SubLevel subLevel = treeData.getSubLevel(level);
        // Without a Sub-Level, every field keeps its old value.
        if (subLevel == null) return;

        int logs = 0, horizontal = 0, vertical = 0;
        WoodVolume.Tally wood = new WoodVolume.Tally();

        for (BlockPos localPos : TreeUtil.plotIterator(subLevel)) {
            BlockState state = level.getBlockState(localPos);

            if (TreeUtil.isLog(state)) {
                logs++;
                if (TreeUtil.getLogAxis(state) == Direction.Axis.Y) vertical++;
                else horizontal++;
            }
            else if (TreeUtil.isLeaf(state)) {
                // This is only ever set to true, never back to false.
                treeData.hasLeaves = true;
            }

            // Every block state goes into the tally, whether or not it is a log.
            wood.add(state);
        }

        double volume = wood.wood();
        //wood volume rounded up; the plain log count when no volume is known
        treeData.logs = volume >= 0 ? (int)Math.ceil(volume) : logs;
        // A tie, including zero logs, makes the piece not a branch.
        treeData.isBranch = horizontal > vertical;
    }
}
