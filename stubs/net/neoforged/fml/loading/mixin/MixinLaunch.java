// Stand-in for FML's mixin launch: starts Mixin and MixinExtras with the mixin configs that the mods'
// neoforge.mods.toml files name, and runs the launch: "--mods a,b" first tells the loading mod list
// which optional mods are present, then the host (FMLLauncher) runs through the system class loader.
package net.neoforged.fml.loading.mixin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinLaunch {
    public static void main(String[] args) throws Throwable {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--mods")) System.setProperty("fml.mods", args[i + 1]);
        }
        Class<?> host = Class.forName("net.neoforged.fml.loading.FMLLauncher", true, ClassLoader.getSystemClassLoader());
        host.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    static void boot() {
        // The event bus logs through log4j's API, which has no logger behind it here.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        try {
            MixinBootstrap.init();
            MixinExtrasBootstrap.init();
            for (Config toml : modsTomls()) {
                List<Config> mixins = toml.getOrElse("mixins", List.of());
                for (Config mixin : mixins) Mixins.addConfiguration(mixin.get("config"));
            }
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.INIT);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException("Mixin failed to start", e);
        }
    }

    /** Every neoforge.mods.toml on the class path, parsed; read by the mixin start and the loading mod list. */
    public static List<Config> modsTomls() {
        final List<Config> found = new ArrayList<>();
        try {
            Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    found.add(new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private MixinLaunch() {}
}
