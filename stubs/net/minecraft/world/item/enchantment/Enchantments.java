// Stand-in for Minecraft's Enchantments keys.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = new ResourceKey<>(ResourceLocation.withDefaultNamespace("silk_touch"));

    private Enchantments() {}
}
