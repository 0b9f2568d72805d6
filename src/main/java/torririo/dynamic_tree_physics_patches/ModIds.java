package torririo.dynamic_tree_physics_patches;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.LoadingModList;

/** Whether an optional mod is present, once mods are loaded or while Mixin starts. */
public final class ModIds {
    /** After mods are loaded: asks NeoForge's mod list. */
    public static boolean isLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    /**
     * While Mixin starts, before any mod is loaded and before the mod list exists: asks FML's
     * loading-time mod list.
     */
    public static boolean isPresentEarly(String modId) {
        return LoadingModList.get().getModFileById(modId) != null;
    }

    private ModIds() {}
}
