// Stand-in for NeoForge's ConfigurationScreen: lists each section and value of the mod's configs by its
// title, looked up in the mod's en_us lang file (a missing entry shows as its raw key).
package net.neoforged.neoforge.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /**
     * Texts are gathered as plain strings; NeoForge's screen builds widgets instead.
     */
    public final List<String> lines = new ArrayList<>();

    /**
     * parent is ignored, unlike NeoForge, which returns to it on close.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        String prefix = container.getModId() + ".configuration.";
        Map<String, String> lang = lang(container.getModId());
        lines.add(lang.getOrDefault(prefix + "title", prefix + "title"));
        for (ModConfig config : container.getConfigs()) {
            ModConfigSpec spec = config.getSpec();
            for (List<String> section : spec.getSections().keySet()) {
                String key = prefix + section.get(section.size() - 1);
                lines.add(lang.getOrDefault(key, key));
            }
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                String key = value.getTranslationKey() != null ? value.getTranslationKey() : prefix + value.getPath().get(value.getPath().size() - 1);
                lines.add(lang.getOrDefault(key, key));
            }
        }
    }

    private static Map<String, String> lang(String modId) {
        Map<String, String> lang = new HashMap<>();
        // Only en_us from the system class path is read, not the game's active language.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return lang;
            Matcher entry = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (entry.find()) lang.put(entry.group(1), entry.group(2));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lang;
    }
}
