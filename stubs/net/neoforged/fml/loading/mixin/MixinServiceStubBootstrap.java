// Stand-in for FML's Mixin service bootstrap: names the stand-in service.
package net.neoforged.fml.loading.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinServiceStubBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "FML stand-in"; }
    @Override public String getServiceClassName() { return MixinServiceStub.class.getName(); }
    @Override public void bootstrap() {}
}
