// Stand-in for FML's FMLEnvironment: the side this launch runs, set by the launch stand-in.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
