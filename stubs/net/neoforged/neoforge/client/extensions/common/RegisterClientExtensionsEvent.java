// Stand-in for NeoForge's RegisterClientExtensionsEvent: registers blocks' client extensions, one per block.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's event, this stub does not implement IModBusEvent.
 */
public class RegisterClientExtensionsEvent extends Event {
    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            if (IClientBlockExtensions.REGISTERED.putIfAbsent(block, extensions) != null) {
                throw new IllegalStateException("Duplicate client extensions registration for " + block);
            }
        }
    }
}
