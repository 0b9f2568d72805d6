// Stand-in for FML's ModContainer: a mod's event bus, its registered configs and extension points.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }
    public IEventBus getEventBus() { return eventBus; }
    public List<ModConfig> getConfigs() { return configs; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // This only records the config; nothing loads its file until FMLLauncher.startServer reads
        // getConfigs.
        configs.add(new ModConfig(type, spec, modId));
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensions.get(point)));
    }
}
