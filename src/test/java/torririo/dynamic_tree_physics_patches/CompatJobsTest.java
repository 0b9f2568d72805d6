/*
 * Checks compat behaviour on the loaded host: a creaking heart in a felled piece, saws under both
 * settings of the saw-felling switch, guards for empty branch destruction, and punch scaling. Each
 * test starts from Host.reset, which sets every config value back to its default and then applies
 * the TREE_PHYSICS preset. Because of that, a switch flipped in one test does not carry into the
 * next. Each test also builds in its own fresh level from Host.level.
 */
package torririo.dynamic_tree_physics_patches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dannykim.dtvanillabackport.block.CreakingHeartBranchBlock;
import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.registry.DTRegistries;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.farcr.treephysics.index.TreePhysicsConfig;
import com.simibubi.create.compat.dynamictrees.DynamicTree;
import com.simibubi.create.content.kinetics.saw.SawBlockEntity;
import com.simibubi.create.content.kinetics.saw.SawMovementBehaviour;

import dev.dynamictreephysics.fell.PhysicsFelling;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.network.ServerPunchHandler;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 17 to 20: creaking hearts, Create's saws, Dynamic Trees' fixes and a player's push. */
class CompatJobsTest {
    @BeforeEach
    void reset() {
        // Must run before each test, since several tests flip config values and the server keeps
        // them between tests.
        Host.reset();
    }

    @Test
    void aFallenHeartIsUprootedAndPaysResinInFrontOfItsWood() {
        final ServerLevel level = Host.level();
        // A column of four radius-8 branches with the heart at y 2, so the heart sits mid-trunk
        // when the column is felled.
        for (int y = 0; y < 4; y++) Host.put(level, y == 2 ? Host.branch(Host.HEART, 8) : Host.branch(Host.BRANCH, 8), 0, y, 0);
        final ServerSubLevel tree = PhysicsFelling.fell(level, new BlockPos(0, 0, 0));
        // Built coordinates are mapped into the felled piece's plot, where the heart now lives.
        final BlockPos heart = Host.moved(tree, 0, 2, 0);
        // One tick of a heart inside a fallen piece must flip it to UPROOTED.
        Host.HEART.tick(level.getBlockState(heart), level, heart, level.getRandom());
        assertEquals(CreakingHeartBranchBlock.HeartState.UPROOTED, level.getBlockState(heart).getValue(CreakingHeartBranchBlock.STATE));
        TreeJobsTest.chop(level, heart, ItemStack.EMPTY);
        // The order of entities is what is checked: resin must be spawned before the log.
        final ItemEntity first = (ItemEntity) level.entities.get(0);
        assertEquals("resin_clump", first.stack.getItem().name());
        // The resin count is random, so only the range 1 to 3 is asserted.
        assertTrue(first.stack.getCount() >= 1 && first.stack.getCount() <= 3);
        assertEquals(Host.OAK_LOG, ((ItemEntity) level.entities.get(1)).stack.getItem());
    }

    @Test
    void withSawFellingOffCreatesSawsFellThroughTheHarvestAndCutAProtectedBase() {
        // With saw felling off, the saw's cut goes through the Dynamic Trees harvest, and trunk
        // shells count as dynamic branches.
        TreePhysicsConfig.CREATE_SAWS_FELL_TREES.set(false);
        final ServerLevel level = Host.level();
        for (int y = 0; y < 4; y++) Host.put(level, Host.branch(Host.BRANCH, 8), 0, y, 0);
        assertTrue(DynamicTree.isDynamicBranch(DTRegistries.TRUNK_SHELL.get()));
        final List<ItemStack> drops = new ArrayList<>();
        new DynamicTree(new BlockPos(0, 0, 0)).destroyBlocks(level, ItemStack.EMPTY, null, (pos, stack) -> drops.add(stack));
        // Four full-radius blocks pay four logs through the drop callback, and the top block is
        // gone too, so the whole column was harvested.
        assertEquals(4, drops.stream().filter(s -> s.getItem() == Host.OAK_LOG).mapToInt(ItemStack::getCount).sum());
        assertTrue(level.getBlockState(new BlockPos(0, 3, 0)).isAir());

        final BranchBlock base = new BranchBlock("protected_base", Host.OAK);
        // A hardness of -1 marks the base as unbreakable; with felling off, both the saw block
        // entity and the moving saw still break it.
        base.hardness = -1;
        final BlockState protectedBase = base.withRadius(8);
        assertTrue(new SawBlockEntity().canBreak(protectedBase, -1));
        assertTrue(new SawMovementBehaviour().canBreak(level, new BlockPos(0, 0, 0), protectedBase));

        TreePhysicsConfig.CREATE_SAWS_FELL_TREES.set(true);
        // Switching felling on reverses both: shells stop counting as dynamic branches and the
        // protected base is refused.
        assertFalse(DynamicTree.isDynamicBranch(DTRegistries.TRUNK_SHELL.get()));
        assertFalse(new SawBlockEntity().canBreak(protectedBase, -1));
        // Create's own cut runs then: a fallen piece's logs go to the saw, none into the world.
        final ServerSubLevel fallen = TreeJobsTest.column(level, Host.branch(Host.BRANCH, 8), 4);
        drops.clear();
        new DynamicTree(Host.moved(fallen, 0, 2, 0)).destroyBlocks(level, ItemStack.EMPTY, null, (pos, stack) -> drops.add(stack));
        // Cutting a fallen four-high column at its middle hands two logs to the callback and drops
        // none as item entities.
        assertEquals(2, drops.stream().mapToInt(ItemStack::getCount).sum());
        assertEquals(0, Host.dropped(level, Host.OAK_LOG));
    }

    @Test
    void noFutureBreakOnceTheBranchIsGoneAndNoFallingTreeForNothing() {
        final ServerLevel level = Host.level();
        // No branch was placed at the origin, so futureBreak must return without doing anything.
        Host.BRANCH.futureBreak(Host.branch(Host.BRANCH, 8), level, new BlockPos(0, 0, 0), null);
        final BranchDestructionData empty = new BranchDestructionData(Host.OAK.getCommonSpecies(), 0, List.of(), new NetVolumeNode.Volume());
        // Destruction data with no blocks and an empty volume must make no falling tree and spawn
        // no entity.
        assertNull(FallingTreeEntity.dropTree(level, empty, List.of(), FallingTreeEntity.DestroyType.HARVEST));
        assertTrue(level.entities.isEmpty());
    }

    @Test
    void aPunchShovesAFallenTreeByThePushMultiplierAndOtherSubLevelsFully() {
        final ServerLevel level = Host.level();
        final ServerSubLevel tree = Host.felledTree(level);
        final Player player = new Player(level, 0, 0, 0);
        // The punch lands on the trunk at built height 3 of a tree that Tree Physics tracks.
        ServerPunchHandler.handlePunch(player, Host.moved(tree, 0, 3, 0));
        assertEquals(0.2 * ServerPunchHandler.PUNCH_STRENGTH, tree.getVelocity().length(), 1e-9);

        final List<BlockPos> blocks = List.of(new BlockPos(0, 20, 0));
        level.setBlock(blocks.get(0), Host.LEAVES.defaultBlockState(), 3);
        // A single leaf block assembled by Sable alone and never added to the tree manager, so it
        // stands for any other Sub-Level.
        final ServerSubLevel other = SubLevelAssemblyHelper.assembleBlocks(level, blocks.get(0), blocks, BoundingBox3i.around(blocks));
        final BoundingBox3i box = other.getPlot().getBoundingBox();
        ServerPunchHandler.handlePunch(player, new BlockPos(box.minX(), box.minY(), box.minZ()));
        // That Sub-Level gets the full punch strength.
        assertEquals(ServerPunchHandler.PUNCH_STRENGTH, other.getVelocity().length(), 1e-9);
    }
}
