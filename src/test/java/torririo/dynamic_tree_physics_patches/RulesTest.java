/*
 * Checks the mod's rules for felled trees with JUnit 5 nested groups: which impacts snap limbs,
 * trunks and mushroom caps, when fallen pieces despawn, how presets are matched to config values,
 * and how a split shares out the logs owed. Each test gets a level from Host, sets Config values,
 * then fells or places a tree. It then drives ImpactShedding.tick, TreeSplit or
 * ServerTreeManager.tick and inspects blocks, sub-levels, level events or drops. Some builders and
 * harvest helpers come from TreeJobsTest. The outer @BeforeEach also runs before every nested
 * test, so each one starts with branch strength 0 unless it sets its own.
 */
package torririo.dynamic_tree_physics_patches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.farcr.treephysics.api.manager.ServerTreeManager;

import dev.dynamictreephysics.DTPConfig;
import dev.dynamictreephysics.fell.ImpactShedding;
import dev.dynamictreephysics.fell.PhysicsFelling;
import dev.dynamictreephysics.fell.TreeSplit;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import torririo.dynamic_tree_physics_patches.tree.ImpactRules;

/** The rules the jobs rest on, grouped by part. */
class RulesTest {
    @BeforeEach
    void reset() {
        Host.reset();
        // Load bearing off, so impacts alone decide what breaks.
        Config.BRANCH_STRENGTH.set(0.0);
    }

    @Nested
    class Impacts {
        @Test
        void contactsUnderTheSpeedFloorBreakNothing() {
            Config.LIMB_SNAP_CHANCE.set(1.0);
            final ServerLevel level = Host.level();
            final ServerSubLevel tree = Host.felledTree(level);
            // A 0.9 contact at the limb tip (3,4,0) is meant to be under the speed floor. Snap
            // chance 1 would otherwise make a snap certain, so the joint at (1,4,0) still being a
            // branch shows the floor alone stopped it.
            Host.contact(level, 0.9, Host.moved(tree, 3, 4, 0));
            ImpactShedding.tick();
            assertTrue(level.getBlockState(Host.moved(tree, 1, 4, 0)).getBlock() instanceof BranchBlock);
        }

        @Test
        void onlyTheFirstHitOnABlockCountsWithinALanding() {
            final ServerLevel level = Host.level();
            final BlockPos pos = new BlockPos(7, 7, 7);
            final List<BlockPos> first = new ArrayList<>(List.of(pos));
            // keepFirstHits trims the list in place to the positions not yet hit in this level.
            // The first call keeps pos, and the second, made before any tick, is left empty.
            ImpactRules.keepFirstHits(level, first);
            final List<BlockPos> again = new ArrayList<>(List.of(pos));
            ImpactRules.keepFirstHits(level, again);
            assertEquals(List.of(pos), first);
            assertTrue(again.isEmpty());
            // After 20 level ticks the same block counts as a first hit again, so the memory of
            // hits runs out within that span.
            for (int i = 0; i < 20; i++) level.tick();
            final List<BlockPos> later = new ArrayList<>(List.of(pos));
            ImpactRules.keepFirstHits(level, later);
            assertEquals(List.of(pos), later);
        }

        @Test
        void theTrunkSnapsInTheMiddleOnlyAtTrunkSnapSpeed() {
            final ServerLevel slowLevel = Host.level();
            final ServerSubLevel slow = Host.felledTree(slowLevel);
            // 15.9 is just under the trunk snap speed and leaves the middle of the eight-high
            // trunk, y 4, whole.
            Host.contact(slowLevel, 15.9, Host.moved(slow, 0, 0, 0));
            ImpactShedding.tick();
            assertTrue(slowLevel.getBlockState(Host.moved(slow, 0, 4, 0)).getBlock() instanceof BranchBlock);

            final ServerLevel fastLevel = Host.level();
            final ServerSubLevel fast = Host.felledTree(fastLevel);
            // A fresh level and tree, so nothing from the slow case carries over. 16.0 at the base
            // snaps the trunk at y 4, leaving air there.
            Host.contact(fastLevel, 16.0, Host.moved(fast, 0, 0, 0));
            ImpactShedding.tick();
            assertTrue(fastLevel.getBlockState(Host.moved(fast, 0, 4, 0)).isAir());
        }

        @Test
        void onAForkOfEqualArmsTheTrunkSnapTakesTheFirstFoundArm() {
            final ServerLevel level = Host.level();
            // The trunk is four high with radius 4, and arms of radius 8 run four blocks each way
            // at y 3, so neither arm outweighs the other.
            for (int y = 0; y < 4; y++) Host.put(level, Host.branch(Host.BRANCH, 4), 0, y, 0);
            for (int x = 1; x <= 4; x++) {
                Host.put(level, Host.branch(Host.BRANCH, 8), -x, 3, 0);
                Host.put(level, Host.branch(Host.BRANCH, 8), x, 3, 0);
            }
            final ServerSubLevel tree = PhysicsFelling.fell(level, new BlockPos(0, 0, 0));
            Host.contact(level, 20.0, Host.moved(tree, 0, 0, 0));
            ImpactShedding.tick();
            // Only the arm toward negative x is cut at its joint, so a tie goes to the arm found
            // first.
            assertTrue(level.getBlockState(Host.moved(tree, -1, 3, 0)).isAir());
            assertTrue(level.getBlockState(Host.moved(tree, 1, 3, 0)).getBlock() instanceof BranchBlock);
        }

        @Test
        void aCreakingHeartIsNeverSnapped() {
            Config.LIMB_SNAP_CHANCE.set(1.0);
            final ServerLevel level = Host.level();
            for (int y = 0; y < 8; y++) Host.put(level, Host.branch(Host.BRANCH, 8), 0, y, 0);
            // A heart of radius 2 sits at the limb's joint (1,4,0), with two thin branches beyond
            // it at x 2 and 3.
            Host.put(level, Host.branch(Host.HEART, 2), 1, 4, 0);
            for (int x = 2; x <= 3; x++) Host.put(level, Host.branch(Host.BRANCH, 2), x, 4, 0);
            final ServerSubLevel tree = PhysicsFelling.fell(level, new BlockPos(0, 0, 0));
            Host.contact(level, 5.0, Host.moved(tree, 3, 4, 0));
            ImpactShedding.tick();
            // The hit at the tip must break the limb outward of the heart, at (2,4,0), while the
            // heart block itself stays.
            assertEquals(Host.HEART, level.getBlockState(Host.moved(tree, 1, 4, 0)).getBlock());
            assertTrue(level.getBlockState(Host.moved(tree, 2, 4, 0)).isAir());
        }

        @Test
        void aLimbStrongEnoughForItsLoadHolds() {
            // Strength 1000 turns load bearing back on, but the limb can carry itself. The 0.5
            // contact that breaks the limb in TreeJobsTest's slow-contact case therefore leaves
            // the joint standing.
            Config.BRANCH_STRENGTH.set(1000.0);
            final ServerLevel level = Host.level();
            final ServerSubLevel tree = Host.felledTree(level);
            Host.contact(level, 0.5, Host.moved(tree, 3, 4, 0));
            ImpactShedding.tick();
            assertTrue(level.getBlockState(Host.moved(tree, 1, 4, 0)).getBlock() instanceof BranchBlock);
        }
    }

    @Nested
    class Caps {
        @Test
        void aHitOverShatterSpeedBreaksABigCapIntoQuarters() {
            final ServerLevel level = Host.level();
            final ServerSubLevel mushroom = TreeJobsTest.mushroom(level);
            // A 9.0 hit on a corner of the 3 by 3 cap is over the shatter speed. The five
            // sub-levels afterwards are read as the stem's plus four quarters of the cap.
            Host.collide(level, Host.moved(mushroom, 1, 4, 1), 9.0);
            ImpactShedding.tick();
            assertEquals(5, Sable.HELPER.all(level).size());
        }

        @Test
        void anOrdinarySplitKeepsTheCapWithItsStem() {
            final ServerLevel level = Host.level();
            final ServerSubLevel mushroom = TreeJobsTest.mushroom(level);
            // Removing the stem block at y 1 cuts below the cap. After the split, the stem top
            // (0,3,0) and the cap corner must share one sub-level, and the cap block must survive.
            level.removeBlock(Host.moved(mushroom, 0, 1, 0), false);
            TreeSplit.split(level, mushroom);
            assertEquals(Sable.HELPER.getContaining(level, Host.moved(mushroom, 0, 3, 0)), Sable.HELPER.getContaining(level, Host.moved(mushroom, 1, 4, 1)));
            assertEquals(Host.CAP, level.getBlockState(Host.moved(mushroom, 1, 4, 1)).getBlock());
        }

        @Test
        void aPieceWithACapIsNeverDebris() {
            // isDebris takes the piece's positions and a state lookup. A piece of one cap block
            // must not count as debris.
            assertFalse(TreeSplit.isDebris(List.of(new BlockPos(0, 0, 0)), p -> Host.CAP.defaultBlockState()));
        }

        @Test
        void capsDecayOnlyOutsideFallenPieces() {
            final ServerLevel level = Host.level();
            final BlockPos standing = new BlockPos(50, 0, 0);
            // A cap placed straight in the level, outside any fallen piece, decays to air on one
            // block tick. The same tick on a cap inside a piece leaves it.
            Host.put(level, Host.CAP.defaultBlockState(), 50, 0, 0);
            Host.CAP.tick(level.getBlockState(standing), level, standing, level.getRandom());
            assertTrue(level.getBlockState(standing).isAir());
            final SubLevel fallen = Host.piece(level, Host.CAP.defaultBlockState());
            final BlockPos cap = Host.moved(fallen, 0, 0, 0);
            Host.CAP.tick(level.getBlockState(cap), level, cap, level.getRandom());
            assertEquals(Host.CAP, level.getBlockState(cap).getBlock());
        }
    }

    @Nested
    class Despawn {
        @Test
        void aPieceSmallByWoodGoesAfterSmallPieceTicksEvenMoving() {
            Config.SMALL_PIECE_DESPAWN_TICKS.set(5);
            final ServerLevel level = Host.level();
            final BlockState twig = Host.branch(Host.BRANCH, 4);
            // Three radius-4 twigs make a piece small by wood. The impulse keeps it moving, to
            // show motion does not hold off its timer.
            final ServerSubLevel piece = Host.piece(level, twig, twig, twig);
            piece.applyImpulse(new Vector3d(1, 0, 0));
            final ServerTreeManager trees = ServerTreeManager.get(level);
            // Five manager ticks, each followed by a level tick, leave the piece. The sixth
            // manager tick removes it.
            for (int i = 0; i < 5; i++, level.tick()) trees.tick();
            assertFalse(piece.isRemoved());
            trees.tick();
            assertTrue(piece.isRemoved());
        }

        @Test
        void aCapPieceIsHeldCapPieceTicksPerCap() {
            Config.CAP_PIECE_TICKS.set(3);
            final ServerLevel level = Host.level();
            final ServerSubLevel piece = Host.piece(level, Host.CAP.defaultBlockState(), Host.CAP.defaultBlockState());
            final ServerTreeManager trees = ServerTreeManager.get(level);
            // Two cap blocks at 3 ticks each hold the piece for 6 manager ticks; it goes on the
            // seventh.
            for (int i = 0; i < 6; i++, level.tick()) trees.tick();
            assertFalse(piece.isRemoved());
            trees.tick();
            assertTrue(piece.isRemoved());
        }

        @Test
        void breaksPastTheEffectBudgetGoQuietly() {
            Config.BREAK_EFFECTS_PER_TICK.set(1);
            final ServerLevel level = Host.level();
            final BlockState leaves = Host.LEAVES.defaultBlockState();
            final ServerSubLevel piece = Host.piece(level, leaves, leaves, leaves);
            final ServerTreeManager trees = ServerTreeManager.get(level);
            for (int i = 0; i < 20; i++) trees.tick();
            assertTrue(piece.isRemoved());
            // Level event 2001 is the vanilla block-break effect. With a budget of 1 per tick, the
            // piece of three leaves still goes within 20 manager ticks, but only one break shows
            // an effect.
            assertEquals(1, level.events.stream().filter(e -> e.type() == 2001).count());
        }

        @Test
        void treeAgesAreSavedEvery600Ticks() {
            final ServerLevel level = Host.level();
            final ServerTreeManager trees = ServerTreeManager.get(level);
            Host.piece(level, Host.branch(Host.BRANCH, 8));
            // Dirty is cleared first so only the periodic save can set it again.
            trees.setDirty(false);
            while (level.getGameTime() % 600 != 599) level.tick();
            // Game time is 599 mod 600 here, so the manager tick must leave the data clean. One
            // level tick later the time is a multiple of 600, and the tick must mark it.
            trees.tick();
            assertFalse(trees.isDirty());
            level.tick();
            trees.tick();
            assertTrue(trees.isDirty());
        }
    }

    @Nested
    class Presets {
        @Test
        void valuesThatNowMatchTheOtherPresetSwitchToIt() {
            Config.PRESET.set(Preset.DYNAMIC_TREES);
            // The first sync records DYNAMIC_TREES. Applying TREE_PHYSICS then changes the values,
            // and the second sync sees they now match TREE_PHYSICS and switches the stored preset
            // to it.
            PresetSync.sync();
            Preset.TREE_PHYSICS.apply();
            PresetSync.sync();
            assertEquals(Preset.TREE_PHYSICS, Config.PRESET.get());
        }

        @Test
        void anUnreadableStateFileCountsAsNoPresetYet() throws Exception {
            DTPConfig.IMPACT_BREAK_PERCENT.set(7);
            // The state file in the world folder names no known preset. Sync treats that as no
            // preset yet, picks TREE_PHYSICS and applies its values, so the 7 set above becomes
            // 50.
            Files.writeString(Host.WORLD.resolve("dynamic_tree_physics_patches-preset.txt"), "SOMETHING_ELSE");
            PresetSync.sync();
            assertEquals(Preset.TREE_PHYSICS, Config.PRESET.get());
            assertEquals(50, DTPConfig.IMPACT_BREAK_PERCENT.get());
        }
    }

    @Nested
    class WoodBankShares {
        /** Logs paid for the piece below a cut made at y 2 of the felled tree, of its 8. */
        int lowerPiecePays() {
            final ServerLevel level = Host.level();
            final ServerSubLevel tree = Host.felledTree(level);
            // Removing trunk block y 2 leaves y 0 and 1 below the cut. After the split these form
            // the piece pieceOf finds, which is chopped bare-handed so only its own oak logs are
            // counted.
            level.removeBlock(Host.moved(tree, 0, 2, 0), false);
            TreeSplit.split(level, tree);
            TreeJobsTest.chopAll(level, TreeJobsTest.pieceOf(level, tree), ItemStack.EMPTY);
            return Host.dropped(level, Host.OAK_LOG);
        }

        @Test
        void wholeLogsGoToTheBiggestPieceOrFractionsSpreadByWood() {
            // Whole logs kept on split, the default here: the bigger upper piece takes every whole
            // log, so the two-block lower piece pays nothing.
            assertEquals(0, lowerPiecePays());
            Config.KEEP_WHOLE_LOGS_ON_SPLIT.set(false);
            // 2 of the tree's 7.1875 logs of wood: 8 * 2 / 7.1875 = 2.2 logs.
            assertEquals(2, lowerPiecePays());
        }
    }
}
