// Stand-in for Minecraft's block state Property: a name and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }
    public abstract List<T> getPossibleValues();

    public Optional<T> getValue(String value) {
        return getPossibleValues().stream().filter(v -> serialize(v).equals(value)).findFirst();
    }

    protected String serialize(T value) { return String.valueOf(value); }
}
