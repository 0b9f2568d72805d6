/*
 * Mod entrypoint whose constructor registers Config as a server config and adds client-only setup
 * on clients. It also hooks server start, every server tick, server stop and config reloads to
 * PresetSync, so the chosen preset is applied and checked for the whole life of the server.
 */
package torririo.dynamic_tree_physics_patches;

import com.mojang.logging.LogUtils;

import torririo.dynamic_tree_physics_patches.tree.ImpactRules;
import torririo.dynamic_tree_physics_patches.tree.LoadBearing;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/** Common entrypoint: registers the config and the server listeners that keep the preset in sync. */
@Mod(Patches.MODID)
public class Patches {
    public static final String MODID = "dynamic_tree_physics_patches";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Patches(IEventBus modBus, ModContainer container) {
        // SERVER type loads values per world once its server starts, which is why PresetSync.sync
        // checks Config.SPEC.isLoaded first.
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        // PatchesClient is only reached behind this check, so its screen classes are not loaded on
        // a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PatchesClient.register(container);
        }

        NeoForge.EVENT_BUS.addListener(ServerAboutToStartEvent.class, event -> PresetSync.start(event.getServer()));
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> PresetSync.tick(event.getServer()));
        // PresetSync.stop clears the stored server, so any later sync returns at once.
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> {
            PresetSync.stop();
            ImpactRules.forgetAll();
            LoadBearing.forgetAll();
        });
        modBus.addListener(ModConfigEvent.Reloading.class, event -> {
            // Reloads of other config specs are ignored.
            if (event.getConfig().getSpec() == Config.SPEC) {
                PresetSync.sync();
            }
        });

        LOGGER.info(
                "[Dynamic Tree Physics Patches] loaded (Create: {}, Dynamic Trees Plus: {}).",
                ModIds.isLoaded("create") ? "present" : "absent",
                ModIds.isLoaded("dynamictreesplus") ? "present" : "absent");
    }
}
