// Stand-in for Minecraft's ItemStack: an item, a count and its enchantments.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    public final Map<ResourceKey<Enchantment>, Integer> enchantments = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /**
     * Gives null for an empty stack, unlike Minecraft, which returns air.
     */
    public Item getItem() { return item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean isEmpty() { return item == null || count <= 0; }

    @Override public String toString() { return count + " " + (item == null ? "air" : item.name()); }
}
