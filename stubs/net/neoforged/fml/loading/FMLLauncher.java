// Stand-in for FML's launch and the game's server loop, as far as this mod needs them: constructs each
// @Mod class with a real event bus, loads configs per world, posts the server events and ticks.
// Arguments: --world DIR, --ticks N, --client, --mods a,b (read by MixinLaunch), --main CLASS [args...].
package net.neoforged.fml.loading;

import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.index.TreePhysicsConfig;

import dev.dynamictreephysics.DTPConfig;
import dev.dynamictreephysics.fell.ImpactShedding;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FMLLauncher {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<Watched> CONFIGS = new ArrayList<>();
    private static MinecraftServer server;
    private static ServerLevel level;

    public static void main(String[] args) throws Exception {
        Path world = Path.of("run/world");
        int ticks = 0;
        Dist dist = Dist.DEDICATED_SERVER;
        String main = null;
        String[] rest = new String[0];
        for (int i = 0; i < args.length && main == null; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                case "--client" -> dist = Dist.CLIENT;
                case "--mods" -> i++;
                case "--main" -> {
                    main = args[++i];
                    rest = Arrays.copyOfRange(args, i + 1, args.length);
                }
                default -> throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        loadMods(dist);
        startServer(world);
        if (main != null) {
            Class.forName(main, true, ClassLoader.getSystemClassLoader()).getMethod("main", String[].class).invoke(null, (Object) rest);
        }
        // Ticks run back to back with no 50 ms pacing, unlike the game's 20 per second.
        for (int i = 0; i < ticks; i++) tick();
        stopServer();
    }

    /** Constructs the @Mod class of every mod on the class path that has one, as FML does. */
    public static synchronized List<ModContainer> loadMods(Dist dist) throws Exception {
        if (!MODS.isEmpty()) return MODS;
        FMLEnvironment.dist = dist;
        Enumeration<URL> tomls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            Path root = rootOf(tomls.nextElement());
            if (root == null) continue;
            for (Class<?> type : modClasses(root)) {
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(type.getAnnotation(Mod.class).value(), modBus);
                // Only an (IEventBus, ModContainer) constructor is accepted here; FML also allows
                // other parameter sets, such as one taking a Dist.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                if (dist == Dist.CLIENT) modBus.post(new RegisterClientExtensionsEvent());
                MODS.add(container);
            }
        }
        return MODS;
    }

    /** The config screen that a mod registered, as the mods list opens it. */
    public static Screen openConfigScreen(ModContainer container) {
        // createScreen gets a null parent screen here, where the mods list passes itself.
        return container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
    }

    /** Loads the world's configs (written with defaults when missing) and posts ServerAboutToStartEvent. */
    public static synchronized ServerLevel startServer(Path world) {
        server = new MinecraftServer(world);
        level = new ServerLevel(server, world.toAbsolutePath().toString().hashCode());
        CONFIGS.clear();
        for (ModContainer container : MODS) {
            for (ModConfig config : container.getConfigs()) {
                Path dir = config.getType() == ModConfig.Type.SERVER ? world.resolve("serverconfig") : configDir(world);
                watch(config.getSpec(), dir.resolve(config.getFileName()), config, container);
            }
        }
        // The patched mods' own configs: Dynamic Tree Physics' per world, Tree Physics' for the game.
        watch(DTPConfig.SPEC, world.resolve("serverconfig/dynamictreephysics-server.toml"), null, null);
        watch(TreePhysicsConfig.SPEC, configDir(world).resolve("treephysics-common.toml"), null, null);
        // Only this start event is posted; the game also posts ServerStartingEvent and
        // ServerStartedEvent after it.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        return level;
    }

    /** One server tick: the level, Tree Physics' trees, Dynamic Tree Physics' impacts, then the tick event. */
    public static synchronized void tick() {
        server.tickServer();
        level.tick();
        ServerTreeManager.get(level).tick();
        ImpactShedding.tick();
        // Only the Post tick event is posted; NeoForge also posts ServerTickEvent.Pre before the
        // server tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        // Edits are found by polling modification times once per tick; NeoForge watches the config
        // files instead.
        for (Watched watched : CONFIGS) watched.reloadIfChanged();
    }

    public static synchronized void stopServer() {
        // No ServerStoppingEvent comes first, as it does in the game.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public static ServerLevel level() { return level; }

    private static Path configDir(Path world) {
        Path parent = world.toAbsolutePath().getParent();
        return (parent == null ? world : parent).resolve("config");
    }

    private static void watch(ModConfigSpec spec, Path file, ModConfig config, ModContainer container) {
        spec.load(file);
        CONFIGS.add(new Watched(spec, file, config, container, modified(file)));
    }

    private static FileTime modified(Path file) {
        try {
            return Files.getLastModifiedTime(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path rootOf(URL toml) throws URISyntaxException {
        if (!"file".equals(toml.getProtocol())) return null;
        return Path.of(toml.toURI()).getParent().getParent();
    }

    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(f -> f.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            // Only classes naming the @Mod annotation are loaded to look at it.
            if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, true, ClassLoader.getSystemClassLoader());
            if (type.isAnnotationPresent(Mod.class)) found.add(type);
        }
        return found;
    }

    /** A loaded config file; an edit reloads the spec and, for a mod's own config, posts Reloading on its bus. */
    private static final class Watched {
        private final ModConfigSpec spec;
        private final Path file;
        private final ModConfig config;
        private final ModContainer container;
        private FileTime seen;

        private Watched(ModConfigSpec spec, Path file, ModConfig config, ModContainer container, FileTime seen) {
            this.spec = spec;
            this.file = file;
            this.config = config;
            this.container = container;
            this.seen = seen;
        }

        private void reloadIfChanged() {
            FileTime now = modified(file);
            if (now.equals(seen)) return;
            spec.load(file);
            seen = modified(file);
            if (container != null) container.getEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    private FMLLauncher() {}
}
