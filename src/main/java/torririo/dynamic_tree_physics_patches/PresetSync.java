package torririo.dynamic_tree_physics_patches;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

/**
 * Connects {@link Config#PRESET} to the two configs it drives.
 *
 * <p>Only acts when the chosen preset changes or the configs stop matching it,
 * so it doesn't fight hand-editing of Dynamic Tree Physics' and Tree Physics'
 * files. Two rules: a newly chosen preset writes its values out, and configs
 * that no longer match the chosen preset switch it to CUSTOM (or to the preset
 * they now match). The last preset seen is kept in a file in each world.
 */
public final class PresetSync {
    /**
     * 100 ticks, 5 seconds at 20 ticks a second.
     */
    private static final int CHECK_EVERY = 100;
    /**
     * One file in each world's root holding the last preset's enum name.
     */
    private static final String STATE = Patches.MODID + "-preset.txt";

    private PresetSync() {}

    @Nullable
    private static MinecraftServer server;

    public static void start(MinecraftServer started) {
        server = started;
        sync();
    }

    public static void stop() {
        server = null;
    }

    public static void tick(MinecraftServer running) {
        if (running.getTickCount() % CHECK_EVERY == 0) sync();
    }

    /** Writes the chosen preset to the configs (applies only on change). */
    public static synchronized void sync() {
        if (server == null || !Config.SPEC.isLoaded() || !Preset.loaded()) return;

        Preset chosen = Config.PRESET.get();
        // Null when there is no file or it can't be read, so any non-CUSTOM choice counts as new
        // and is applied, as on a world's first start.
        Preset last = readState();

        // A changed preset writes its values over the configs.
        if (chosen != Preset.CUSTOM && chosen != last) {
            chosen.apply();
            writeState(chosen);
            // Skip the drift check this round: the configs were just written to match.
            return;
        }
        // Any drift from the chosen preset switches this to CUSTOM (or to
        // whatever preset the current values now match, e.g. the other one).
        if (chosen != Preset.CUSTOM) {
            List<String> drift = chosen.differences();
            if (!drift.isEmpty()) {
                Preset actual = Preset.matching();
                Patches.LOGGER.info(
                        "[Dynamic Tree Physics Patches] settings no longer match the {} preset ({});"
                                + " preset is now {}",
                        chosen.name(), String.join(", ", drift), actual.name());
                // The state is written before PRESET is changed and saved, so a sync set off by
                // that save already sees chosen == last and does not apply again.
                writeState(actual);
                Config.PRESET.set(actual);
                Config.SPEC.save();
                return;
            }
        }
        // Remember the chosen preset (e.g. a switch to CUSTOM) as the last one.
        if (chosen != last) writeState(chosen);
    }

    @Nullable
    private static Preset readState() {
        try {
            Path file = server.getWorldPath(LevelResource.ROOT).resolve(STATE);
            // trim tolerates a trailing newline from hand edits; an unknown name throws
            // IllegalArgumentException and is treated like no file.
            return Files.exists(file)
                    ? Preset.valueOf(Files.readString(file).trim()) : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A failed write is only logged; the next sync reads the old state, applies again (writing
     * nothing if the values already match) and retries the write.
     */
    private static void writeState(Preset preset) {
        try {
            Files.writeString(server.getWorldPath(LevelResource.ROOT).resolve(STATE),
                    preset.name());
        } catch (IOException e) {
            Patches.LOGGER.warn("[Dynamic Tree Physics Patches] couldn't save the applied preset", e);
        }
    }
}
