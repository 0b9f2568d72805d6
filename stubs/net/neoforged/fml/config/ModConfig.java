// Stand-in for FML's ModConfig: a registered config spec, its type and file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase() + ".toml";
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
