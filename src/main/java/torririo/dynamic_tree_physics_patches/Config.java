/*
 * Declares the server configuration as one NeoForge ModConfigSpec, built once in the static
 * initializer. Each public field is a live handle into that spec. Each handle is defined between a
 * push and its pop, so it lands in a named section (preset, impact, mushroom, player, wood,
 * despawn, performance, debug) of the saved file. SPEC is assembled last, and Patches registers it
 * as a SERVER config, so values can only be read once a world's server config has loaded. PRESET
 * is the only value this mod also writes back: PresetSync changes it when the other two configs
 * drift from the chosen preset.
 */
package torririo.dynamic_tree_physics_patches;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config for how falling trees interact with the world: presets, impact
 * breakage, mushrooms, player pushes, wood accounting, despawning, performance
 * and debugging.
 */
public final class Config {
    /**
     * PresetSync reads this on every sync, and may set it to CUSTOM or to whichever preset the
     * current values match, then save SPEC, so its stored value can change without a manual edit.
     */
    public static final ModConfigSpec.EnumValue<Preset> PRESET;
    // --- what a falling tree loses when it crashes ------------------------
    public static final ModConfigSpec.DoubleValue MAX_SHED_FRACTION;
    /**
     * Probability per limb per landing, kept within 0 to 1; at the default 0.9, about nine limbs
     * in ten that hit will snap.
     */
    public static final ModConfigSpec.DoubleValue LIMB_SNAP_CHANCE;
    /**
     * Compared in m/s with the hit speed; by its description a 10-block drop lands near 14 m/s, so
     * the default 16 spares trunks from that height, and 0 turns trunk snapping off rather than
     * making every hit snap.
     */
    public static final ModConfigSpec.DoubleValue TRUNK_SNAP_SPEED;
    /**
     * Logs' worth a radius-4 limb supports; with strength scaling as radius cubed, the default 2.0
     * gives a radius-8 limb 2 × 2³ = 16 logs and a radius-2 twig 2 × (1/2)³ = 0.25 logs.
     */
    public static final ModConfigSpec.DoubleValue BRANCH_STRENGTH;

    // --- players and fallen trees -------------------------------------------
    public static final ModConfigSpec.DoubleValue PLAYER_PUSH_MULTIPLIER;

    // --- dynamic trees plus: mushrooms ------------------------------------
    public static final ModConfigSpec.DoubleValue CAP_DETACH_SPEED;
    /**
     * Nothing in the spec keeps this above CAP_DETACH_SPEED; with the defaults, a cap landing
     * between 4 and 9 m/s comes off without breaking into quarters.
     */
    public static final ModConfigSpec.DoubleValue CAP_SHATTER_SPEED;
    /**
     * Ticks per cap block in the piece, so lifetime grows with size: at 600, a three-block piece
     * lasts 1800 ticks, which is 90 seconds at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue CAP_PIECE_TICKS;

    // --- wood accounting -----------------------------------------------------
    public static final ModConfigSpec.BooleanValue KEEP_WHOLE_LOGS_ON_SPLIT;
    /**
     * Per its description it only affects trees felled after it is switched on, so toggling it
     * mid-game leaves trees already down on the rule they started with.
     */
    public static final ModConfigSpec.BooleanValue LOGS_FOLLOW_WOOD;
    /**
     * Cactus blocks per segment, at most 1.0: at 0.5 a ten-segment cactus is worth 5 blocks.
     */
    public static final ModConfigSpec.DoubleValue CACTUS_PER_SEGMENT;

    // --- performance ----------------------------------------------------------
    public static final ModConfigSpec.IntValue BREAK_EFFECTS_PER_TICK;
    /**
     * Capped at 10 blocks per second; with the default 1.0, the contacts of pieces lying still are
     * filtered out before the block and sub-level lookups they would cost.
     */
    public static final ModConfigSpec.DoubleValue MIN_CONTACT_SPEED;

    // --- despawn --------------------------------------------------------------
    public static final ModConfigSpec.IntValue BIG_PIECE_DESPAWN_TICKS;
    /**
     * Counted from when a piece became small and applied even while it still moves, so pieces
     * bobbing in water still go; 0 falls back to despawning only at rest.
     */
    public static final ModConfigSpec.IntValue SMALL_PIECE_DESPAWN_TICKS;

    // --- debugging --------------------------------------------------------
    public static final ModConfigSpec.BooleanValue DEBUG_IMPACTS;

    /**
     * Assigned last in the static block, once every value is defined; Patches registers it, and
     * PresetSync checks its isLoaded before reading any value.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Holds only static handles, so it is never instantiated.
     */
    private Config() {}

    static {
        // Every define below goes through this one builder, so the order of push, define and pop
        // decides each value's path in the file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Presets for Dynamic Tree Physics' and Tree Physics' configs.")
                .push("preset");
        // Default TREE_PHYSICS, so in a world with no saved preset state the first sync writes
        // that preset's values over the other two configs, changing only the fields that differ.
        PRESET = b.comment(
                        "Choosing a preset writes a set of values over Dynamic Tree Physics' server config and Tree Physics'",
                        "common config. Changing any of those values by hand afterwards switches this to CUSTOM (or to the",
                        "other preset, if they now match it). Tree Physics' config is shared by every world.",
                        "  CUSTOM        = leave both configs alone. Switching back to this keeps",
                        "                  whatever the last preset wrote, as a starting point for your own tweaks.",
                        "  DYNAMIC_TREES = physics stands in for Dynamic Trees' falling animation, with Dynamic Trees'",
                        "                  result: the tree vanishes once it comes to rest and all of its drops appear",
                        "                  at the stump. The bottom block of a tree can be cut.",
                        "  TREE_PHYSICS  = Dynamic Tree Physics as intended: twigs and foliage break off on impact,",
                        "                  the heavy sections stay where they fall until you chop them for logs.",
                        "                  Pieces holding less than one log's worth of wood break up into their drops",
                        "                  once they come to rest; anything with a whole log in it stays to be chopped.")
                .translation("dynamic_tree_physics_patches.configuration.preset_choice")
                .defineEnum("preset", Preset.TREE_PHYSICS);
        // Each pop closes the section its push opened; without it the next section would nest
        // inside this one and its keys would change.
        b.pop();

        // The impact section's text points to Dynamic Tree Physics' min_crash_speed and
        // break_percent, which the TREE_PHYSICS preset sets to 0.0 and 50.
        b.comment(
                        "What a falling tree loses when it crashes.",
                        "Each block can break at most once per landing; Dynamic Tree Physics' min_crash_speed sets how hard it must hit.",
                        "Dynamic Tree Physics' break_percent is the chance per landing that a leaf near the hit breaks.",
                        "A limb that hits snaps where it joins thicker wood and again halfway out, with limb_snap_chance below.",
                        "A hit on the trunk itself breaks no wood unless it is harder than trunk_snap_speed. flimsy_branch_radius no longer makes thicker wood harder to break.")
                .push("impact");
        MAX_SHED_FRACTION =
                b.comment(
                                "The biggest a limb can be, as a share of its piece's wood, and still snap off on impact.",
                                "Anything bigger counts as the core of the tree and never breaks. 1.0 lets anything break.")
                        .translation(
                                "dynamic_tree_physics_patches.configuration.max_shed_fraction")
                        .defineInRange("max_shed_fraction", 0.25, 0.0, 1.0);
        LIMB_SNAP_CHANCE =
                b.comment(
                                "The chance that a limb snaps when it hits something (once per landing).")
                        .translation("dynamic_tree_physics_patches.configuration.limb_snap_chance")
                        .defineInRange("limb_snap_chance", 0.9, 0.0, 1.0);
        TRUNK_SNAP_SPEED =
                b.comment(
                                "How hard (m/s) the trunk itself has to hit something to snap in two, like a tree falling into a",
                                "cave or off a cliff (a 10-block drop lands at about 14 m/s). It snaps where it hit, or in the middle",
                                "if it landed on an end. Only pieces holding at least two logs' worth of wood snap. 0 = never.")
                        .translation("dynamic_tree_physics_patches.configuration.trunk_snap_speed")
                        .defineInRange("trunk_snap_speed", 16.0, 0.0, 100.0);
        BRANCH_STRENGTH =
                b.comment(
                                "Limbs also break under the weight they carry, however gently they touched down. A piece's wood is",
                                "shared between the branches it rests on, and a limb that can't hold its share snaps off where it joins",
                                "the tree. This is how many logs' worth a limb of radius 4 (half a block wide) can hold; strength goes",
                                "with radius cubed, so a twig holds almost nothing and a full-block limb 8 times as much. The trunk",
                                "never gives way under load. Higher = sturdier. 0 = off.")
                        .translation("dynamic_tree_physics_patches.configuration.branch_strength")
                        .defineInRange("branch_strength", 2.0, 0.0, 1000.0);
        b.pop();

        // These values are defined whether or not Dynamic Trees Plus is installed, so the saved
        // file always has this section.
        b.comment(
                        "Dynamic Trees Plus mushrooms. A felled mushroom keeps its cap; the stem never snaps on impact.")
                .push("mushroom");
        CAP_DETACH_SPEED =
                b.comment(
                                "How hard (m/s) a mushroom has to land for its cap to snap off the stem as a piece of its own.")
                        .translation("dynamic_tree_physics_patches.configuration.cap_detach_speed")
                        .defineInRange("cap_detach_speed", 4.0, 0.0, 100.0);
        CAP_SHATTER_SPEED =
                b.comment(
                                "How hard (m/s) a cap has to land to break into quarters (caps of 8 blocks or more).")
                        .translation("dynamic_tree_physics_patches.configuration.cap_shatter_speed")
                        .defineInRange("cap_shatter_speed", 9.0, 0.0, 100.0);
        CAP_PIECE_TICKS =
                b.comment(
                                "How long a small piece of mushroom cap stays before breaking into its drops, per cap block in it",
                                "(600 = 30 seconds a block: one block stays 30 s, four stay 2 minutes). Counted from when the piece",
                                "broke off, moving or not. Bigger cap pieces count as big pieces (despawn.big_piece_ticks).",
                                "0 = they break up as soon as they come to rest.")
                        .translation(
                                "dynamic_tree_physics_patches.configuration.cap_piece_ticks")
                        .defineInRange("cap_piece_ticks", 600, 0, Integer.MAX_VALUE);
        b.pop();

        b.comment("How players move fallen trees.").push("player");
        // Saved under the key push_multiplier, not the field's name, so the entry in the file
        // reads player.push_multiplier.
        PLAYER_PUSH_MULTIPLIER =
                b.comment(
                                "Scales the shove a fallen tree gets each time a player starts hitting it (Sable's punch),",
                                "so a tree doesn't skid away while it's being chopped. 1.0 = Sable's normal punch, 0 = no shove.",
                                "Tree Physics' axes_push_trees = false still stops axes from pushing at all.")
                        .translation("dynamic_tree_physics_patches.configuration.player_push_multiplier")
                        .defineInRange("push_multiplier", 0.2, 0.0, 1.0);
        b.pop();

        b.comment(
                        "What a tree's wood is worth, and how a fallen tree's banked wood is shared when it splits.")
                .push("wood");
        // A plain boolean with no range; defaults to true, so whole logs go to one piece unless
        // switched off.
        KEEP_WHOLE_LOGS_ON_SPLIT =
                b.comment(
                                "When a tree that still owes logs splits, give the whole logs to one piece rather than spreading fractions of them across every piece.")
                        .translation("dynamic_tree_physics_patches.configuration.keep_whole_logs_on_split")
                        .define("keep_whole_logs_on_split", true);
        LOGS_FOLLOW_WOOD =
                b.comment(
                                "Pay a fallen tree's logs from wherever its wood is: every branch you chop, snap or despawn pays its",
                                "share by volume, so a thick limb gives logs too. Off: Dynamic Tree Physics' own rule, where only",
                                "trunk-thick blocks (trunk_min_radius) ever pay logs and everything thinner pays sticks.",
                                "Applies to trees felled after it is turned on.")
                        .translation("dynamic_tree_physics_patches.configuration.logs_follow_wood")
                        .define("logs_follow_wood", true);
        CACTUS_PER_SEGMENT =
                b.comment(
                                "Cactus blocks each segment of a Dynamic Trees Plus cactus is worth when it's cut or felled.",
                                "Dynamic Trees measures by thickness, which made a whole tall cactus worth only a couple of blocks.",
                                "1.0 = one cactus block per segment, 0.5 = one per two segments.")
                        .translation("dynamic_tree_physics_patches.configuration.cactus_per_segment")
                        .defineInRange("cactus_per_segment", 1.0, 0.0, 1.0);
        b.pop();

        // Both timers below act under Tree Physics' DESPAWN_SMALL, which the TREE_PHYSICS preset
        // sets; the DYNAMIC_TREES preset switches to DESPAWN_ALL instead.
        b.comment("When fallen trees go away (with Tree Physics' despawn_behavior = DESPAWN_SMALL).")
                .push("despawn");
        BIG_PIECE_DESPAWN_TICKS =
                b.comment(
                                "Pieces too big to despawn as small ones break up into their drops this many ticks after the",
                                "tree was felled, once they're at rest, like dropped items in vanilla (6000 = 5 minutes).",
                                "Keeps a long-running world from filling up with physics bodies. 0 = they stay until chopped.")
                        .translation("dynamic_tree_physics_patches.configuration.big_piece_ticks")
                        .defineInRange("big_piece_ticks", 6000, 0, Integer.MAX_VALUE);
        SMALL_PIECE_DESPAWN_TICKS =
                b.comment(
                                "Small pieces (less than small_tree_maximum logs' worth of wood) break up into their drops this many",
                                "ticks after they became small, even if they're still moving. Tree Physics only despawns them once",
                                "they're at rest, which a piece floating in water or stuck rocking on a slope never is.",
                                "100 = 5 seconds. 0 = only once at rest.")
                        .translation("dynamic_tree_physics_patches.configuration.small_piece_ticks")
                        .defineInRange("small_piece_ticks", 100, 0, Integer.MAX_VALUE);
        b.pop();

        b.comment("Performance.").push("performance");
        // Range 0 to 1024 per tick: at the default 4, a landing that breaks 300 leaves in one tick
        // shows effects for 4 of them and breaks the other 296 silently, with the same drops.
        BREAK_EFFECTS_PER_TICK =
                b.comment(
                                "How many block breaks per tick from falling or despawning trees (and other fragile blocks",
                                "shattering on sub-levels) show their sound and particles. The rest break silently, with the",
                                "same drops. A canopy landing can break hundreds of leaves at once, which floods clients.")
                        .translation("dynamic_tree_physics_patches.configuration.break_effects_per_tick")
                        .defineInRange("break_effects_per_tick", 4, 0, 1024);
        MIN_CONTACT_SPEED =
                b.comment(
                                "Contacts slower than this (blocks per second) are dropped before Dynamic Tree Physics looks at",
                                "them. Sable reports every touching block of every tree piece each physics step, including pieces",
                                "lying still, and each report costs block and sub-level lookups. 0 lets everything through.")
                        .translation("dynamic_tree_physics_patches.configuration.min_contact_speed")
                        .defineInRange("min_contact_speed", 1.0, 0.0, 10.0);
        b.pop();

        b.comment("Troubleshooting.").push("debug");
        // Saved as debug.log_impacts, a key that differs from the field's name; off by default.
        DEBUG_IMPACTS =
                b.comment("Log every impact that gets a chance to break wood, and what it snapped.")
                        .translation("dynamic_tree_physics_patches.configuration.debug_impacts")
                        .define("log_impacts", false);
        b.pop();

        // Must come after every define so that each handle above belongs to the built spec.
        SPEC = b.build();
    }
}
