// Stand-in for Minecraft's BuiltInRegistries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Empty here, while Minecraft's item registry holds every vanilla item.
     */
    public static final Registry<Item> ITEM = new Registry<>();

    private BuiltInRegistries() {}
}
