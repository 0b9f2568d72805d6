// Stand-in for Minecraft's registries: values looked up by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();

    /**
     * A repeated id silently replaces the old value here; Minecraft's registries reject
     * duplicates.
     */
    public T register(ResourceLocation id, T value) { byId.put(id, value); return value; }
    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
}
