// Stand-in for Tree Physics' common config.
package com.farcr.treephysics.index;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class TreePhysicsConfig {
    public enum DespawnBehavior { NEVER, DESPAWN_ALL, DESPAWN_SMALL }

    public static final ModConfigSpec.IntValue DESPAWN_TIME;
    public static final ModConfigSpec.EnumValue<DespawnBehavior> DESPAWN_BEHAVIOR;
    public static final ModConfigSpec.BooleanValue DROP_ITEMS_ON_DESPAWN;
    public static final ModConfigSpec.IntValue SMALL_TREE_MAXIMUM;
    public static final ModConfigSpec.BooleanValue AXES_PUSH_TREES;
    public static final ModConfigSpec.BooleanValue CREATE_SAWS_FELL_TREES;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("trees");
        DESPAWN_TIME = b.comment("Ticks a fallen tree stays before it despawns; -1 = only when at rest.").defineInRange("despawn_time", 1200, -1, Integer.MAX_VALUE);
        DESPAWN_BEHAVIOR = b.comment("Which fallen trees despawn.").defineEnum("despawn_behavior", DespawnBehavior.DESPAWN_ALL);
        DROP_ITEMS_ON_DESPAWN = b.comment("Whether a despawning tree drops its blocks.").define("drop_items_on_despawn", true);
        SMALL_TREE_MAXIMUM = b.comment("The most logs a small tree holds.").defineInRange("small_tree_maximum", 4, 0, 1024);
        AXES_PUSH_TREES = b.comment("Whether hitting a fallen tree with an axe pushes it.").define("axes_push_trees", true);
        CREATE_SAWS_FELL_TREES = b.comment("Whether Create saws fell trees with physics.").define("create_saws_fell_trees", true);
        b.pop();
        SPEC = b.build();
    }

    private TreePhysicsConfig() {}
}
