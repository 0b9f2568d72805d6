// Stand-in for Dynamic Tree Physics' server config.
package dev.dynamictreephysics;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class DTPConfig {
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.BooleanValue KEEP_LEAVES;
    public static final ModConfigSpec.BooleanValue DROP_WOOD_AT_STUMP;
    public static final ModConfigSpec.BooleanValue DROP_LEAVES_AT_STUMP;
    public static final ModConfigSpec.BooleanValue DROP_CUT_BLOCK;
    public static final ModConfigSpec.IntValue IMPACT_BREAK_PERCENT;
    public static final ModConfigSpec.DoubleValue IMPACT_MIN_CRASH_SPEED;
    public static final ModConfigSpec.IntValue FLIMSY_BRANCH_RADIUS;
    public static final ModConfigSpec.IntValue TRUNK_MIN_RADIUS;
    public static final ModConfigSpec.BooleanValue PROTECT_TREE_BASE;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("felling");
        ENABLED = b.comment("Fell dynamic trees with physics.").define("enabled", true);
        KEEP_LEAVES = b.comment("Felled trees keep their leaves.").define("keep_leaves", true);
        DROP_WOOD_AT_STUMP = b.comment("A felled tree's wood drops at the stump.").define("drop_wood_at_stump", false);
        DROP_LEAVES_AT_STUMP = b.comment("A felled tree's leaf drops appear at the stump.").define("drop_leaves_at_stump", false);
        DROP_CUT_BLOCK = b.comment("The cut block drops as an item.").define("drop_cut_block", true);
        PROTECT_TREE_BASE = b.comment("The bottom block of a tree can't be broken.").define("protect_tree_base", false);
        b.pop();
        b.push("impact");
        IMPACT_BREAK_PERCENT = b.comment("Chance per landing that a part near the hit breaks.").defineInRange("break_percent", 25, 0, 100);
        IMPACT_MIN_CRASH_SPEED = b.comment("How hard (m/s) a hit must be to break anything.").defineInRange("min_crash_speed", 2.0, 0.0, 100.0);
        FLIMSY_BRANCH_RADIUS = b.comment("Branches up to this radius break as easily as leaves.").defineInRange("flimsy_branch_radius", 3, 1, 8);
        TRUNK_MIN_RADIUS = b.comment("Branches this thick count as trunk.").defineInRange("trunk_min_radius", 5, 1, 8);
        b.pop();
        SPEC = b.build();
    }

    private DTPConfig() {}
}
