/*
 * Checks loading, mixin gating, the config screen, trunk-shell particles, preset syncing and what
 * server stop ends. One test launches a second JVM through the mixin launcher and reads what
 * LaunchProbe prints. The rest run on the in-process host after Host.reset. The state file holds
 * the active preset's name: reset writes it, and the preset sync rewrites it when the preset
 * changes.
 */
package torririo.dynamic_tree_physics_patches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.registry.DTRegistries;

import dev.dynamictreephysics.DTPConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLLauncher;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import torririo.dynamic_tree_physics_patches.tree.ImpactRules;

/** Jobs 1 to 6: loading, mixin gating, the client side, the config, presets and server stop. */
class ModJobsTest {
    private static final Path STATE = Host.WORLD.resolve("dynamic_tree_physics_patches-preset.txt");

    @BeforeEach
    void reset() {
        Host.reset();
    }

    @Test
    void launchLoadsTheModAndGatesMixinsByThePresentMods() throws Exception {
        final Path world = Path.of("target/test-run/launch/world");
        // Setting the mixin class loader as the system class loader makes mixins apply as classes
        // load. With only create listed as present, LaunchProbe reports for each named class
        // whether it carries this mod's mixin methods.
        final Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.system.class.loader=net.neoforged.fml.loading.mixin.MixinClassLoader",
                "-cp", System.getProperty("java.class.path"), "net.neoforged.fml.loading.mixin.MixinLaunch",
                "--world", world.toString(), "--ticks", "3", "--mods", "create",
                "--main", LaunchProbe.class.getName(), "com.simibubi.create.content.kinetics.saw.SawBlockEntity",
                "com.dtteam.dynamictreesplus.block.mushroom.DynamicCapBlock", "dev.ryanhcode.sable.network.ServerPunchHandler")
                .redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes());
        // The exit code must be 0; the child's output is the failure message.
        assertEquals(0, process.waitFor(), out);
        assertTrue(out.contains("loaded (Create: present, Dynamic Trees Plus: absent)"), out);
        // Create's saw and Sable's punch handler must be patched, while the cap block stays plain
        // because Dynamic Trees Plus is absent.
        assertTrue(out.contains("SawBlockEntity patched") && out.contains("DynamicCapBlock plain") && out.contains("ServerPunchHandler patched"), out);
        assertTrue(Files.exists(world.resolve("serverconfig/dynamic_tree_physics_patches-server.toml")));
        // A fresh world gets the server config file and the TREE_PHYSICS preset recorded as its
        // state.
        assertEquals("TREE_PHYSICS", Files.readString(world.resolve("dynamic_tree_physics_patches-preset.txt")));
    }

    @Test
    void modLoadRegistersTheServerConfigAndThePluginAppliesPresentModsMixins() {
        final ModConfig config = Host.MOD.getConfigs().get(0);
        assertEquals(ModConfig.Type.SERVER, config.getType());
        assertEquals(Config.SPEC, config.getSpec());
        assertTrue(new PatchesMixinPlugin().shouldApplyMixin("x", "torririo.dynamic_tree_physics_patches.mixin.dtplus.DynamicCapBlockMixin"));
        // In the test JVM the plugin accepts both the Dynamic Trees Plus and the Tree Physics
        // mixins.
        assertTrue(new PatchesMixinPlugin().shouldApplyMixin("x", "torririo.dynamic_tree_physics_patches.mixin.treephysics.TreeDataMixin"));
    }

    @Test
    void configScreenHasATitleForEveryValueAndSection() {
        final List<String> lines = ((ConfigurationScreen) FMLLauncher.openConfigScreen(Host.MOD)).lines;
        // Expects one line for each section and each value, plus one more.
        assertEquals(1 + Config.SPEC.getSections().size() + Config.SPEC.getValues().size(), lines.size());
        // No line may fall back to the raw configuration key, so every entry has a title.
        assertTrue(lines.stream().noneMatch(line -> line.startsWith(Patches.MODID + ".configuration")), lines.toString());
    }

    @Test
    void shellParticlesDrawFromTheShellsMuse() {
        final ClientLevel level = new ClientLevel(1);
        final BlockState core = Host.branch(Host.BRANCH, 12);
        Host.put(level, core, 0, 0, 0);
        // CORE_DIR W points the shell at the radius-12 core to its west, at the origin.
        final BlockState shell = DTRegistries.TRUNK_SHELL.get().defaultBlockState().setValue(TrunkShellBlock.CORE_DIR, TrunkShellBlock.Surround.W);
        Host.put(level, shell, 1, 0, 0);
        final ParticleEngine engine = new ParticleEngine(level);
        engine.crack(new BlockPos(1, 0, 0), Direction.UP);
        engine.destroy(new BlockPos(1, 0, 0), shell);
        // One particle from the crack and 64 from the destroy.
        assertEquals(1 + 64, engine.particles.size());
        // All of them take the core's block state, not the shell's.
        assertTrue(engine.particles.stream().allMatch(p -> ((TerrainParticle) p).state == core));
    }

    @Test
    void editingTheConfigFileSyncsThePresetAtOnce() throws Exception {
        final Path file = Host.WORLD.resolve("serverconfig/dynamic_tree_physics_patches-server.toml");
        // The regex rewrites the preset line in the saved TOML by hand, as a player editing the
        // file would.
        Files.writeString(file, Files.readString(file).replaceAll("preset = \"\\w+\"", "preset = \"DYNAMIC_TREES\""));
        // A single tick is enough to reload the file, apply the preset and rewrite the state file.
        FMLLauncher.tick();
        assertEquals(Preset.DYNAMIC_TREES, Config.PRESET.get());
        assertTrue(DTPConfig.DROP_WOOD_AT_STUMP.get());
        assertEquals("DYNAMIC_TREES", Files.readString(STATE));
    }

    @Test
    void presetsApplyAndHandEditsSwitchToCustom() throws Exception {
        Config.PRESET.set(Preset.DYNAMIC_TREES);
        PresetSync.sync();
        assertEquals(0, DTPConfig.IMPACT_BREAK_PERCENT.get());
        final Path dtp = Host.WORLD.resolve("serverconfig/dynamictreephysics-server.toml");
        // A hand edit that differs from the preset's value.
        Files.writeString(dtp, Files.readString(dtp).replace("break_percent = 0", "break_percent = 30"));
        // Up to 100 ticks give the file watcher time to notice the change.
        for (int i = 0; i < 100; i++) FMLLauncher.tick();
        // The preset switches to CUSTOM, and the edited value survives rather than being reset by
        // the preset.
        assertEquals(Preset.CUSTOM, Config.PRESET.get());
        assertEquals("CUSTOM", Files.readString(STATE));
        assertEquals(30, DTPConfig.IMPACT_BREAK_PERCENT.get());
    }

    @Test
    void serverStopEndsTheSyncAndForgetsImpacts() {
        final List<BlockPos> hit = new ArrayList<>(List.of(new BlockPos(9, 9, 9)));
        // Records the first hit at this position before the server stops.
        ImpactRules.keepFirstHits(FMLLauncher.level(), hit);
        FMLLauncher.stopServer();
        try {
            ImpactRules.keepFirstHits(FMLLauncher.level(), hit);
            // The same hit is kept again after the stop, so recorded impacts were forgotten.
            assertEquals(1, hit.size());
            Config.PRESET.set(Preset.DYNAMIC_TREES);
            PresetSync.sync();
            // After the stop, syncing no longer applies the preset's values.
            assertFalse(DTPConfig.DROP_WOOD_AT_STUMP.get());
        } finally {
            // Restarts the sync on the shared server so later tests run against a started server.
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(FMLLauncher.level().getServer()));
        }
    }
}
