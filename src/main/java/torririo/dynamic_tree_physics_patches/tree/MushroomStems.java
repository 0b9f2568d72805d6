/*
 * Gives Silk Touch stem breaks their own drop list: one decision method checks the tool and block,
 * then returns the branch's primitive log as the replacement drop.
 */
package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.utility.ItemUtils;

import java.util.List;

import torririo.dynamic_tree_physics_patches.compat.dtplus.DtPlus;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;

import org.jetbrains.annotations.Nullable;

/**
 * Silk Touch on a mushroom stem drops the stem's primitive log; {@code null} leaves the usual drops.
 */
public final class MushroomStems {
    private MushroomStems() {}

    @Nullable
    public static List<ItemStack> silkTouched(ServerLevel level, BranchBlock branch, int radius, ItemStack tool) {
        // The cheap empty-tool and stem checks run before the enchantment level is read from the
        // registry.
        if (!tool.isEmpty()
                && DtPlus.isMushroomStem(branch)
                && ItemUtils.getEnchantmentLevel(Enchantments.SILK_TOUCH, tool, level.registryAccess()) > 0) {
            // If the branch has no primitive log, the empty Optional becomes null, so even a Silk
            // Touched stem falls back to its usual drops.
            return branch.getPrimitiveLog()
                    .map(item -> List.of(new ItemStack(item)))
                    .orElse(null);
        }
        return null;
    }
}
