package torririo.dynamic_tree_physics_patches;

import com.farcr.treephysics.index.TreePhysicsConfig;

import dev.dynamictreephysics.DTPConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Whole-configuration presets over both configs this mod touches: Dynamic Tree
 * Physics' felling options (how a felled tree drops, the stump, impact
 * breakage) and Tree Physics' despawn options (what happens to pieces that
 * come to rest).
 *
 * <p>Only fields listed with {@link Overrides#set} are touched; this mod's own
 * {@link Config} and unrelated options keep their values, and a preset can be
 * applied many times. Tree Physics' config is shared by all worlds.
 */
public enum Preset {
    /** Leave both configs alone; applying this changes nothing. */
    CUSTOM(o -> {}),

    /**
     * Dynamic Trees felling: physics stands in for the animation, the tree's
     * drops all appear at the stump, and the base of a tree can be cut.
     */
    DYNAMIC_TREES(o -> o.set(DTPConfig.ENABLED, true)
            .set(DTPConfig.KEEP_LEAVES, true)
            .set(DTPConfig.DROP_WOOD_AT_STUMP, true)
            .set(DTPConfig.DROP_LEAVES_AT_STUMP, true)
            .set(DTPConfig.DROP_CUT_BLOCK, false)
            .set(DTPConfig.IMPACT_BREAK_PERCENT, 0)
            .set(DTPConfig.PROTECT_TREE_BASE, false)
            .set(TreePhysicsConfig.DESPAWN_TIME, -1)
            .set(TreePhysicsConfig.DESPAWN_BEHAVIOR,
                    TreePhysicsConfig.DespawnBehavior.DESPAWN_ALL)
            .set(TreePhysicsConfig.DROP_ITEMS_ON_DESPAWN, false)),

    /**
     * Dynamic Tree Physics as intended: twigs and foliage break off on impact,
     * the heavy sections stay where they fall until you chop them for logs.
     */
    TREE_PHYSICS(o -> o.set(DTPConfig.ENABLED, true)
            .set(DTPConfig.KEEP_LEAVES, true)
            .set(DTPConfig.DROP_WOOD_AT_STUMP, false)
            .set(DTPConfig.DROP_LEAVES_AT_STUMP, false)
            .set(DTPConfig.DROP_CUT_BLOCK, false)
            .set(DTPConfig.IMPACT_BREAK_PERCENT, 50)
            .set(DTPConfig.IMPACT_MIN_CRASH_SPEED, 0.0D)
            .set(DTPConfig.FLIMSY_BRANCH_RADIUS, 5)
            .set(DTPConfig.TRUNK_MIN_RADIUS, 6)
            .set(DTPConfig.PROTECT_TREE_BASE, true)
            .set(TreePhysicsConfig.DESPAWN_TIME, -1)
            .set(TreePhysicsConfig.DESPAWN_BEHAVIOR,
                    TreePhysicsConfig.DespawnBehavior.DESPAWN_SMALL)
            .set(TreePhysicsConfig.SMALL_TREE_MAXIMUM, 1)
            .set(TreePhysicsConfig.DROP_ITEMS_ON_DESPAWN, true)
            .set(TreePhysicsConfig.AXES_PUSH_TREES, false));

    /**
     * The same consumer both writes and diffs, so each preset lists its fields in one place.
     */
    private final Consumer<Overrides> values;

    Preset(Consumer<Overrides> values) {
        this.values = values;
    }

    /** Writes the preset over both configs and saves them (no-op for CUSTOM or before load). */
    public void apply() {
        // CUSTOM never writes, and nothing can be read or set until both specs are loaded.
        if (this == CUSTOM || !loaded()) return;
        Overrides target = new Overrides(true);
        values.accept(target);
        // Nothing changed: skip the save and the log, so applying an already-matching preset costs
        // nothing.
        if (target.differ.isEmpty()) return;

        // Both files are saved even if only one had changes.
        DTPConfig.SPEC.save();
        TreePhysicsConfig.SPEC.save();
        Patches.LOGGER.info("[Dynamic Tree Physics Patches] applied the {} preset: {}",
                name(), String.join(", ", target.differ));
    }

    /** Fields this preset would change from their current values. */
    public List<String> differences() {
        // Diff mode records current values, so entries read "path=current", which PresetSync logs
        // as drift.
        Overrides target = new Overrides(false);
        values.accept(target);
        return target.differ;
    }

    /** The preset whose values the current configs match, or CUSTOM. */
    public static Preset matching() {
        // Checked in declaration order and the first full match wins; the two presets disagree on
        // DROP_WOOD_AT_STUMP, so at most one can match.
        for (Preset preset : values()) {
            // CUSTOM is skipped because its empty consumer would always report no differences.
            if (preset != CUSTOM && preset.differences().isEmpty()) return preset;
        }
        return CUSTOM;
    }

    public static boolean loaded() {
        return DTPConfig.SPEC.isLoaded() && TreePhysicsConfig.SPEC.isLoaded();
    }

    /**
     * The one place a preset names its values: used either to write them
     * (records what actually changed) or to diff against the current configs.
     */
    static final class Overrides {
        private final boolean write;
        private final List<String> differ = new ArrayList<>();

        Overrides(boolean write) {
            this.write = write;
        }

        <T> Overrides set(ModConfigSpec.ConfigValue<T> value, T target) {
            T current = value.get();
            // Called as target.equals, so target must be non-null; boxed values compare by value.
            if (!target.equals(current)) {
                // Write mode logs the new value and diff mode the current one, matching what each
                // caller reports.
                differ.add(String.join(".", value.getPath()) + "="
                        + (write ? target : current));
                if (write) value.set(target);
            }
            return this;
        }
    }
}
