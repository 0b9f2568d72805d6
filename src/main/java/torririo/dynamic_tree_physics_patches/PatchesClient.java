package torririo.dynamic_tree_physics_patches;

import torririo.dynamic_tree_physics_patches.client.ShellParticles;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only registrations, kept apart from {@link Patches} so they are only
 * loaded on the client.
 */
final class PatchesClient {
    /**
     * Called only from Patches on the client: adds the in-game config screen and ShellParticles'
     * client extensions.
     */
    static void register(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        container.getEventBus().addListener(RegisterClientExtensionsEvent.class, ShellParticles::register);
    }

    private PatchesClient() {}
}
