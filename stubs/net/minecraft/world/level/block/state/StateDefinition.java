// Stand-in for Minecraft's StateDefinition: a block's properties by name.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(Property<?>... properties) {
        for (Property<?> property : properties) this.properties.put(property.getName(), property);
    }

    public Property<?> getProperty(String name) { return properties.get(name); }

    /**
     * Each property defaults to its first value; game blocks set their defaults through
     * registerDefaultState.
     */
    public Map<Property<?>, Comparable<?>> defaults() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties.values()) values.put(property, property.getPossibleValues().get(0));
        return values;
    }
}
