// Stand-in for FML's ModFileInfo: a mod found at loading time.
package net.neoforged.fml.loading.moddiscovery;

public record ModFileInfo(String modId) {}
