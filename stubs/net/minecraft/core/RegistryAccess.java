// Stand-in for Minecraft's RegistryAccess: the level's handle to its registries.
package net.minecraft.core;

public class RegistryAccess {
}
