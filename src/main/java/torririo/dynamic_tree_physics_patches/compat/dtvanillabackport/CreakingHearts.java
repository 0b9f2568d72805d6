package torririo.dynamic_tree_physics_patches.compat.dtvanillabackport;

import com.dannykim.dtvanillabackport.block.CreakingHeartBranchBlock;
import com.dtteam.dynamictrees.utility.ItemUtils;

import java.util.List;

import torririo.dynamic_tree_physics_patches.ModIds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;

/**
 * Recognizes Dynamic Trees Vanilla Backport's Creaking Heart branch.
 */
public final class CreakingHearts {

    private static final boolean LOADED = ModIds.isLoaded("dtvanillabackport");

    public static boolean isHeart(final Block block) {
        // Classes is only touched when the mod is loaded
        return LOADED && Classes.isHeart(block);
    }

    /**
     * Drops of a broken heart: the heart itself with Silk Touch, otherwise one to three resin clumps.
     */
    public static List<ItemStack> heartDrops(final ServerLevel level, final ItemStack tool) {
        // An empty tool skips the enchantment lookup and counts as having no Silk Touch.
        final boolean touched = !tool.isEmpty()
                && ItemUtils.getEnchantmentLevel(Enchantments.SILK_TOUCH, tool, level.registryAccess()) > 0;
        // Both ids are in the default minecraft namespace.
        final ResourceLocation id = ResourceLocation.withDefaultNamespace(touched ? "creaking_heart" : "resin_clump");
        // nextInt(3) yields 0 to 2, so the clump count is 1 to 3.
        final int count = touched ? 1 : 1 + level.getRandom().nextInt(3);

        // If no item has that id, the drop list is empty rather than an error.
        return BuiltInRegistries.ITEM.getOptional(id).<List<ItemStack>>map(it -> List.of(new ItemStack(it, count))).orElse(
                List.of()
        );
    }

    private CreakingHearts() {}

    /** The one place that names the mod's classes. */
    private static final class Classes {

        static boolean isHeart(final Block block) {
            return block instanceof CreakingHeartBranchBlock;
        }
    }
}
