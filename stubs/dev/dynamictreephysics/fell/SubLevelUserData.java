// Stand-in for Dynamic Tree Physics' per-piece data: a piece without Dynamic Trees branches never sheds.
package dev.dynamictreephysics.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;

public final class SubLevelUserData {
    public static boolean neverSheds(SubLevel piece) {
        for (BlockPos pos : TreeUtil.plotIterator(piece)) {
            if (piece.getLevel().getBlockState(pos).getBlock() instanceof BranchBlock) return false;
        }
        return true;
    }

    private SubLevelUserData() {}
}
