/*
 * Checks fallen-tree behaviour with JUnit 5: limb snapping and load, mushroom caps detaching,
 * debris, splits, despawning and how wood is paid out as items. Static helpers, also used by
 * RulesTest, build felled mushrooms and columns and find the piece split off a parent through the
 * tree manager's splitFrom record. Other helpers chop branches through
 * SubLevelHarvest.breakBranch. Each test sets Config values, builds a tree through Host, triggers
 * impacts, splits, manager ticks or chops, and asserts on blocks, sub-levels, recorded log counts
 * and dropped items.
 */
package torririo.dynamic_tree_physics_patches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.dynamictreephysics.fell.ImpactShedding;
import dev.dynamictreephysics.fell.PhysicsFelling;
import dev.dynamictreephysics.fell.SubLevelHarvest;
import dev.dynamictreephysics.fell.TreeSplit;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 7 to 16: fallen trees' impacts, load, caps, debris, splits, despawning and wood. */
class TreeJobsTest {
    @BeforeEach
    void reset() {
        Host.reset();
    }

    /** The one piece split from {@code parent} in its level. */
    static SubLevel pieceOf(ServerLevel level, SubLevel parent) {
        final ServerTreeManager trees = ServerTreeManager.get(level);
        // Matches on the parent's unique id in each sub-level's tree data. If no sub-level
        // matches, orElseThrow fails the test; if several do, the first in Sable's order is
        // returned.
        return Sable.HELPER.all(level).stream().filter(s -> trees.getTree(s) != null && parent.getUniqueId().equals(trees.getTree(s).splitFrom))
                .findFirst().orElseThrow();
    }

    /** Chops every branch of a piece, top down, as a player harvesting it; the oak logs dropped so far after each chop. */
    static List<Integer> chopAll(ServerLevel level, SubLevel piece, ItemStack tool) {
        final List<BlockPos> branches = new ArrayList<>();
        for (BlockPos pos : TreeUtil.plotIterator(piece)) if (level.getBlockState(pos).getBlock() instanceof BranchBlock) branches.add(pos);
        // Y descending, then x descending, so a limb along +x is cut from its tip inward before
        // the trunk below it. List.sort is stable, so positions equal in y and x keep plot order.
        branches.sort((a, b) -> a.getY() != b.getY() ? b.getY() - a.getY() : b.getX() - a.getX());
        final List<Integer> logs = new ArrayList<>();
        for (BlockPos pos : branches) {
            chop(level, pos, tool);
            logs.add(Host.dropped(level, Host.OAK_LOG));
        }
        return logs;
    }

    static int branches(ServerLevel level, SubLevel piece) {
        int count = 0;
        // Counts only BranchBlock states in the piece's plot; leaves and caps are left out.
        for (BlockPos pos : TreeUtil.plotIterator(piece)) if (level.getBlockState(pos).getBlock() instanceof BranchBlock) count++;
        return count;
    }

    static void chop(ServerLevel level, BlockPos pos, ItemStack tool) {
        final BlockState state = level.getBlockState(pos);
        // breakBranch must report a break, so a chop the harvest code refuses fails the calling
        // test right here.
        assertTrue(SubLevelHarvest.breakBranch((BranchBlock) state.getBlock(), state, level, pos, tool));
    }

    static ServerSubLevel column(ServerLevel level, BlockState state, int height) {
        // Stacks height blocks at x 0, z 0 from y 0 up, then fells from the base and returns the
        // felled sub-level.
        for (int y = 0; y < height; y++) Host.put(level, state, 0, y, 0);
        return PhysicsFelling.fell(level, new BlockPos(0, 0, 0));
    }

    @Test
    void aLimbThatHitsSnapsWhereItJoinsTheTrunkAndBecomesAPieceOfItsOwn() {
        Config.LIMB_SNAP_CHANCE.set(1.0);
        final ServerLevel level = Host.level();
        final ServerSubLevel tree = Host.felledTree(level);
        // The 5.0 contact at the limb tip (3,4,0) must empty the joint (1,4,0) and the block after
        // it while the trunk at (0,4,0) stays. The split-off piece holds one branch.
        Host.contact(level, 5.0, Host.moved(tree, 3, 4, 0));
        ImpactShedding.tick();
        assertTrue(level.getBlockState(Host.moved(tree, 1, 4, 0)).isAir());
        assertTrue(level.getBlockState(Host.moved(tree, 2, 4, 0)).isAir());
        assertTrue(level.getBlockState(Host.moved(tree, 0, 4, 0)).getBlock() instanceof BranchBlock);
        assertEquals(1, branches(level, pieceOf(level, tree)));
    }

    @Test
    void aLimbCarryingThePieceGivesWayUnderASlowContact() {
        final ServerLevel level = Host.level();
        final ServerSubLevel tree = Host.felledTree(level);
        // Branch strength is left at its reset value here. A 0.5 contact, too slow to snap
        // anything, still makes the limb give way at its joint, and the piece split off holds two
        // branches.
        Host.contact(level, 0.5, Host.moved(tree, 3, 4, 0));
        ImpactShedding.tick();
        assertTrue(level.getBlockState(Host.moved(tree, 1, 4, 0)).isAir());
        assertEquals(2, branches(level, pieceOf(level, tree)));
    }

    /** A stem of 4 under a 3 by 3 cap, felled. */
    static ServerSubLevel mushroom(ServerLevel level) {
        for (int y = 0; y < 4; y++) Host.put(level, Host.branch(Host.STEM, 8), 0, y, 0);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) Host.put(level, Host.CAP.defaultBlockState(), x, 4, z);
        return PhysicsFelling.fell(level, new BlockPos(0, 0, 0));
    }

    @Test
    void aCapThatCollidesHardEnoughDetachesThroughSablesCallback() {
        final ServerLevel level = Host.level();
        final ServerSubLevel gentle = mushroom(level);
        assertEquals(Host.CAP, level.getBlockState(Host.moved(gentle, 1, 4, 1)).getBlock());
        // 3.9 is too gentle: the stem top and the cap corner both stay in the original sub-level.
        Host.collide(level, Host.moved(gentle, 1, 4, 1), 3.9);
        ImpactShedding.tick();
        assertEquals(gentle, Sable.HELPER.getContaining(level, Host.moved(gentle, 0, 3, 0)));
        assertEquals(gentle, Sable.HELPER.getContaining(level, Host.moved(gentle, 1, 4, 1)));

        final ServerLevel other = Host.level();
        final ServerSubLevel hard = mushroom(other);
        Host.collide(other, Host.moved(hard, 1, 4, 1), 5.0);
        ImpactShedding.tick();
        final SubLevel stem = pieceOf(other, hard);
        // At 5.0 the piece split off spans maxY − minY = 3, four blocks: the stem alone. The cap
        // stays in place in the original sub-level.
        assertTrue(stem.getPlot().getBoundingBox().maxY() - stem.getPlot().getBoundingBox().minY() == 3);
        assertEquals(Host.CAP, other.getBlockState(Host.moved(hard, 1, 4, 1)).getBlock());
    }

    @Test
    void everyFamilyCountsAsOneBlockThickForDebris() {
        final BlockState twig = Host.branch(Host.BRANCH, 1);
        final BlockPos pos = new BlockPos(0, 0, 0);
        // A lone radius-1 twig is not debris, but a lone leaves block is.
        assertEquals(false, TreeSplit.isDebris(List.of(pos), p -> twig));
        assertEquals(true, TreeSplit.isDebris(List.of(pos), p -> Host.LEAVES.defaultBlockState()));
    }

    @Test
    void aSplitRegistersItsPiecesAndRefreshesTheParent() {
        final ServerLevel level = Host.level();
        final ServerSubLevel tree = Host.felledTree(level);
        assertEquals(9, ServerTreeManager.get(level).getTree(tree).logs);
        level.removeBlock(Host.moved(tree, 0, 2, 0), false);
        TreeSplit.split(level, tree);
        // The felled tree records 9 logs. After the cut at y 2 and the split, the parent records 6
        // and the new two-block piece 2, one fewer in all with the cut block gone.
        assertEquals(6, ServerTreeManager.get(level).getTree(tree).logs);
        assertEquals(2, ServerTreeManager.get(level).getTree(pieceOf(level, tree)).logs);
    }

    @Test
    void aBigPieceDespawnsOnceDueAndPaysItsWoodAsLogs() {
        Config.BIG_PIECE_DESPAWN_TICKS.set(30);
        final ServerLevel level = Host.level();
        final ServerSubLevel tree = Host.felledTree(level);
        final ServerTreeManager trees = ServerTreeManager.get(level);
        // Only manager ticks run here, no level ticks. With a 30-tick limit the tree is still
        // registered after 29, removed on the 30th, and pays 8 logs.
        for (int i = 0; i < 29; i++) trees.tick();
        assertNotNull(trees.getTree(tree));
        trees.tick();
        assertTrue(tree.isRemoved());
        assertEquals(8, Host.dropped(level, Host.OAK_LOG));
    }

    @Test
    void treeDataCountsLogsByWoodVolume() {
        final ServerLevel level = Host.level();
        final BlockState twig = Host.branch(Host.BRANCH, 4);
        final ServerSubLevel piece = Host.piece(level, twig, twig, twig);
        // Three radius-4 twigs, each thinner than a full block, register as one log together.
        assertEquals(1, ServerTreeManager.get(level).getTree(piece).logs);
    }

    @Test
    void logsFollowWoodBranchByBranchAndAChoppedPiecePaysWhatItOwed() {
        final ServerLevel level = Host.level();
        // Chop order is three trunk blocks from y 7, the limb's three blocks from x 3 inward, then
        // the trunk from y 4 down. Each entry is the running total rounded down. A trunk block is
        // worth 8 / 8.1875 ≈ 0.977 logs, so three reach 2.93 and pay 2. The limb's 0.1875 of wood
        // is shared by its blocks, and it takes two of them to pass 3.
        final ServerSubLevel tree = Host.felledTree(level);
        // 8 logs over 8.1875 logs of wood, the fractions carried from chop to chop.
        assertEquals(List.of(0, 1, 2, 2, 3, 3, 4, 5, 6, 7, 8), chopAll(level, tree, ItemStack.EMPTY));
        // Chopping the last branch removes the emptied sub-level.
        assertTrue(tree.isRemoved());

        Config.LOGS_FOLLOW_WOOD.set(false);
        final ServerLevel off = Host.level();
        final ServerSubLevel plain = Host.felledTree(off);
        // With logs not following wood, chopping only the top trunk block pays one whole log.
        chop(off, Host.moved(plain, 0, 7, 0), ItemStack.EMPTY);
        assertEquals(1, Host.dropped(off, Host.OAK_LOG));

        // Wood dropped at the stump is paid there once, whether logs follow wood or not.
        Preset.DYNAMIC_TREES.apply();
        for (boolean follow : new boolean[] {true, false}) {
            Config.LOGS_FOLLOW_WOOD.set(follow);
            final ServerLevel stump = Host.level();
            chopAll(stump, Host.felledTree(stump), ItemStack.EMPTY);
            assertEquals(8, Host.dropped(stump, Host.OAK_LOG));
        }
    }

    @Test
    void aCactusSegmentIsWorthCactusPerSegment() {
        final ServerLevel level = Host.level();
        // Four radius-4 cactus segments pay four cactus items, one per segment rather than by wood
        // volume.
        chopAll(level, column(level, Host.branch(Host.CACTUS_BRANCH, 4), 4), ItemStack.EMPTY);
        assertEquals(4, Host.dropped(level, Host.CACTUS_ITEM));

        Config.LOGS_FOLLOW_WOOD.set(false);
        final ServerLevel off = Host.level();
        final ServerSubLevel cactus = column(off, Host.branch(Host.CACTUS_BRANCH, 4), 2);
        // With logs not following wood, chopping the top of a two-segment column pays that
        // segment's single cactus.
        chop(off, Host.moved(cactus, 0, 1, 0), ItemStack.EMPTY);
        assertEquals(1, Host.dropped(off, Host.CACTUS_ITEM));
    }

    static ItemStack silkTouch() {
        final ItemStack tool = new ItemStack(new Item("diamond_axe"));
        // A diamond axe with Silk Touch level 1, written straight into the stack's enchantment
        // map.
        tool.enchantments.put(Enchantments.SILK_TOUCH, 1);
        return tool;
    }

    @Test
    void aSilkTouchedStemDropsItselfAndStillLeavesTheBank() {
        final ServerLevel level = Host.level();
        final ServerSubLevel stem = column(level, Host.branch(Host.STEM, 6), 3);
        // The silk-touched top block drops itself as one stem item.
        chop(level, Host.moved(stem, 0, 2, 0), silkTouch());
        assertEquals(1, Host.dropped(level, Host.STEM_ITEM));
        chopAll(level, stem, ItemStack.EMPTY);
        // Chopping the remaining two blocks bare-handed adds one more stem item, for 2 in all.
        assertEquals(2, Host.dropped(level, Host.STEM_ITEM));
    }
}
