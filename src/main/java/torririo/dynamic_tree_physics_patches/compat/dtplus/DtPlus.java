package torririo.dynamic_tree_physics_patches.compat.dtplus;

import com.dtteam.dynamictreesplus.block.CactusBranchBlock;
import com.dtteam.dynamictreesplus.block.mushroom.DynamicCapBlock;
import com.dtteam.dynamictreesplus.block.mushroom.DynamicCapCenterBlock;
import com.dtteam.dynamictreesplus.block.mushroom.MushroomBranchBlock;

import torririo.dynamic_tree_physics_patches.ModIds;

import net.minecraft.world.level.block.Block;

/**
 * Recognizes Dynamic Trees Plus's cactus, mushroom cap and mushroom stem blocks.
 */
public final class DtPlus {

    /**
     * Read once when the class initialises. When it is false, && short-circuits and Classes is
     * never loaded.
     */
    private static final boolean LOADED = ModIds.isLoaded("dynamictreesplus");

    // Classes is only touched when the mod is loaded, so its classes are never resolved otherwise
    public static boolean isCactus(final Block block) {
        return LOADED && Classes.isCactus(block);
    }

    public static boolean isCap(final Block block) {
        return LOADED && Classes.isCap(block);
    }

    public static boolean isMushroomStem(final Block block) {
        return LOADED && Classes.isMushroomStem(block);
    }

    private DtPlus() {}

    /** The one place that names the mod's classes. */
    private static final class Classes {

        static boolean isCactus(final Block block) {
            return block instanceof CactusBranchBlock;
        }

        static boolean isCap(final Block block) {
            // Both cap kinds count, including the centre block.
            return block instanceof DynamicCapBlock || block instanceof DynamicCapCenterBlock;
        }

        static boolean isMushroomStem(final Block block) {
            return block instanceof MushroomBranchBlock;
        }
    }
}
