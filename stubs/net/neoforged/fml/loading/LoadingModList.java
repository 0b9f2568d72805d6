// Stand-in for FML's LoadingModList: the mods found before any is loaded. Each neoforge.mods.toml on the
// class path brings its mod and its required dependencies; an optional dependency is present when the
// launch names it in -Dfml.mods (comma separated).
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.neoforged.fml.loading.mixin.MixinLaunch;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;

public final class LoadingModList {
    private static LoadingModList instance;

    private final Map<String, ModFileInfo> mods = new HashMap<>();

    public static synchronized LoadingModList get() {
        if (instance == null) instance = new LoadingModList();
        return instance;
    }

    private LoadingModList() {
        Set<String> named = Arrays.stream(System.getProperty("fml.mods", "").split(","))
                .map(String::trim).filter(id -> !id.isEmpty()).collect(Collectors.toSet());
        for (Config toml : MixinLaunch.modsTomls()) {
            for (Config mod : toml.<List<Config>>getOrElse("mods", List.of())) {
                add(mod.get("modId"));
                for (Config dependency : toml.<List<Config>>getOrElse(List.of("dependencies", mod.get("modId")), List.of())) {
                    String id = dependency.get("modId");
                    if ("required".equals(dependency.get("type")) || named.contains(id)) add(id);
                }
            }
        }
    }

    private void add(String modId) { mods.put(modId, new ModFileInfo(modId)); }

    public ModFileInfo getModFileById(String modId) { return mods.get(modId); }
}
