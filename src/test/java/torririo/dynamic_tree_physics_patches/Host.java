package torririo.dynamic_tree_physics_patches;

import com.dannykim.dtvanillabackport.block.CreakingHeartBranchBlock;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.family.Family;
import com.dtteam.dynamictreesplus.block.CactusBranchBlock;
import com.dtteam.dynamictreesplus.block.mushroom.DynamicCapBlock;
import com.dtteam.dynamictreesplus.block.mushroom.MushroomBranchBlock;
import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.index.TreePhysicsConfig;

import dev.dynamictreephysics.DTPConfig;
import dev.dynamictreephysics.fell.ImpactShedding;
import dev.dynamictreephysics.fell.PhysicsFelling;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLLauncher;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.joml.Vector3d;

/** Loads the mod once per test JVM as the launch does (client side, so the client jobs are there too) and builds trees. */
final class Host {
    static final Path WORLD = Path.of("target/test-run/world");
    static final ModContainer MOD;
    static final Item OAK_LOG = item("oak_log"), STEM_ITEM = item("mushroom_stem"), CACTUS_ITEM = item("cactus"), PALE_LOG = item("pale_oak_log");
    static final Family OAK = new Family(OAK_LOG, 8), MUSHROOM = new Family(STEM_ITEM, 8), CACTUS = new Family(CACTUS_ITEM, 4), PALE_OAK = new Family(PALE_LOG, 8);
    static final BranchBlock BRANCH = new BranchBlock("oak_branch", OAK);
    static final MushroomBranchBlock STEM = new MushroomBranchBlock("mushroom_stem", MUSHROOM);
    static final CactusBranchBlock CACTUS_BRANCH = new CactusBranchBlock("cactus_branch", CACTUS);
    static final CreakingHeartBranchBlock HEART = new CreakingHeartBranchBlock("creaking_heart_branch", PALE_OAK);
    static final Block LEAVES = new Block("oak_leaves");
    static final DynamicCapBlock CAP = new DynamicCapBlock("red_mushroom_cap");
    private static long clock;

    static {
        item("resin_clump");
        item("creaking_heart");
        try {
            MOD = FMLLauncher.loadMods(Dist.CLIENT).stream().filter(c -> c.getModId().equals(Patches.MODID)).findFirst().orElseThrow();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        FMLLauncher.startServer(WORLD);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(name));
    }

    /** Every config value back to its default, then the TREE_PHYSICS preset over the patched mods' configs and in the world's state, as a new world gets. */
    @SuppressWarnings("unchecked")
    static void reset() {
        for (ModConfigSpec spec : new ModConfigSpec[] {Config.SPEC, DTPConfig.SPEC, TreePhysicsConfig.SPEC}) {
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) ((ModConfigSpec.ConfigValue<Object>) value).set(value.getDefault());
        }
        Preset.TREE_PHYSICS.apply();
        Config.SPEC.save();
        try {
            Files.writeString(WORLD.resolve(Patches.MODID + "-preset.txt"), Preset.TREE_PHYSICS.name());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The launch reloads the files just saved.
        FMLLauncher.tick();
    }

    /** A fresh level of the running server, its clock far from any other's. */
    static ServerLevel level() {
        clock += 1_000_000;
        final long start = clock;
        return new ServerLevel(FMLLauncher.level().getServer(), start) {{ gameTime = start; }};
    }

    static void put(Level level, BlockState state, int x, int y, int z) {
        level.setBlock(new BlockPos(x, y, z), state, 3);
    }

    static BlockState branch(BranchBlock block, int radius) {
        return block.withRadius(radius);
    }

    /** A trunk of radius 8 from y 0 to 7 at x = z = 0, a radius-2 limb east from y 4 (x 1..3) and leaves round its tip. */
    static ServerSubLevel felledTree(ServerLevel level) {
        for (int y = 0; y < 8; y++) put(level, branch(BRANCH, 8), 0, y, 0);
        for (int x = 1; x <= 3; x++) put(level, branch(BRANCH, 2), x, 4, 0);
        put(level, LEAVES.defaultBlockState(), 4, 4, 0);
        put(level, LEAVES.defaultBlockState(), 3, 5, 0);
        return PhysicsFelling.fell(level, new BlockPos(0, 0, 0));
    }

    /** A piece assembled straight from these blocks, laid out along y from 0, and handed to Tree Physics. */
    static ServerSubLevel piece(ServerLevel level, BlockState... states) {
        final List<BlockPos> blocks = new ArrayList<>();
        for (int y = 0; y < states.length; y++) {
            blocks.add(new BlockPos(0, y, 0));
            level.setBlock(blocks.get(y), states[y], 3);
        }
        final ServerSubLevel piece = SubLevelAssemblyHelper.assembleBlocks(level, blocks.get(0), blocks, BoundingBox3i.around(blocks));
        ServerTreeManager.get(level).addTree(piece);
        return piece;
    }

    /** Where a block built at (x, y, z), with the cut at the origin, lies in its felled piece's plot. */
    static BlockPos moved(SubLevel piece, int x, int y, int z) {
        final int minX = piece.getPlot().getBoundingBox().minX();
        final long origin = 1_000_000 + Math.round((minX - 1_000_000) / 4096.0) * 4096;
        return new BlockPos((int) origin + x, y, z);
    }

    /** Contacts reported while Sable steps, as Dynamic Tree Physics hears them. */
    static void contact(ServerLevel level, double speed, BlockPos... points) {
        new SubLevelPhysicsSystem(level).step(() -> {
            for (BlockPos pos : points) ImpactShedding.onImpact(pos, null, speed);
        });
    }

    /** Sable's collision of a block, handed to the block's own callback. */
    static void collide(ServerLevel level, BlockPos pos, double speed) {
        final SubLevelPhysicsSystem system = new SubLevelPhysicsSystem(level);
        system.step(() -> system.collide(pos, null, new Vector3d(), speed));
    }

    /** Items of this name dropped into the level so far. */
    static int dropped(Level level, Item item) {
        return level.entities.stream().filter(e -> e instanceof ItemEntity i && i.stack.getItem() == item)
                .mapToInt(e -> ((ItemEntity) e).stack.getCount()).sum();
    }

    private Host() {}
}
