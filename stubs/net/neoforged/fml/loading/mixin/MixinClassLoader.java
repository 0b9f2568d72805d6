// Stand-in for FML's mixin launch: the JVM's system class loader, defining the classes found in class
// folders (the mod, the stand-in hosts, tests) through Mixin's transformer. Jars and this package stay
// with the parent loader.
package net.neoforged.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinClassLoader extends ClassLoader {
    private static final String OWN = MixinClassLoader.class.getPackageName() + ".";

    static {
        registerAsParallelCapable();
    }

    IMixinTransformer transformer;
    private boolean booted;

    public MixinClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL url = name.startsWith(OWN) ? null : getParent().getResource(name.replace('.', '/') + ".class");
                if (url == null || !"file".equals(url.getProtocol())) return super.loadClass(name, resolve);
                boot();
                byte[] bytes = read(url);
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Synthetic classes that Mixin makes up (no class file behind them).
        byte[] bytes = transformer == null ? null : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    byte[] read(URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(url.toString(), e);
        }
    }

    private synchronized void boot() {
        if (booted) return;
        booted = true;
        MixinLaunch.boot();
    }
}
