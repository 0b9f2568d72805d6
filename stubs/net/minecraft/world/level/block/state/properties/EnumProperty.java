// Stand-in for Minecraft's EnumProperty; values are named by their lower-case enum names.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public class EnumProperty<E extends Enum<E>> extends Property<E> {
    private final List<E> values;

    private EnumProperty(String name, Class<E> type) {
        super(name);
        this.values = List.of(type.getEnumConstants());
    }

    public static <E extends Enum<E>> EnumProperty<E> create(String name, Class<E> type) { return new EnumProperty<>(name, type); }

    @Override public List<E> getPossibleValues() { return values; }
    /**
     * Minecraft uses getSerializedName, not the lower-cased constant name.
     */
    @Override protected String serialize(E value) { return value.name().toLowerCase(Locale.ROOT); }
}
