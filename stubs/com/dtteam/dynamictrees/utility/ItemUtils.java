// Stand-in for Dynamic Trees' ItemUtils.
package com.dtteam.dynamictrees.utility;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemUtils {
    public static int getEnchantmentLevel(ResourceKey<Enchantment> enchantment, ItemStack stack, RegistryAccess registries) {
        // This stub ignores the registries and reads the level straight off the stack, whereas
        // Minecraft reads an item's enchantment level through the enchantment's holder, looked up
        // in that registry.
        return stack.enchantments.getOrDefault(enchantment, 0);
    }

    private ItemUtils() {}
}
