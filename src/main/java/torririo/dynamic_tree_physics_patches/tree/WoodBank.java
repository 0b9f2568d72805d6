package torririo.dynamic_tree_physics_patches.tree;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.dynamictreephysics.DTPConfig;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import torririo.dynamic_tree_physics_patches.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * wood.logs_follow_wood: a felled tree's logs are owed by its pieces and paid by volume, branch by branch,
 * wherever the wood ends up (chopped, snapped or despawned).
 */
public final class WoodBank {
    /** Slack for sums of shares that should be whole. */
    private static final double EPSILON = 1.0E-6;

    /**
     * What one piece still owes, per item, against the wood volume it still holds. Paid items are
     * counted against the cumulative share drawn, so fractions carry over from draw to draw and the
     * last draw pays all that is left.
     */
    private static final class Account {
        private final Map<Item, Double> owed;
        private final long volume;
        private long drawn;
        private final Map<Item, Integer> paid = new LinkedHashMap<>();

        private Account(Map<Item, Double> owed, long volume) {
            this.owed = owed;
            this.volume = volume;
        }

        private List<ItemStack> draw(int amount) {
            drawn += amount;
            final List<ItemStack> due = new ArrayList<>();
            owed.forEach((item, total) -> {
                final double share = volume <= 0 || drawn >= volume ? total : total * drawn / volume;
                final int whole = (int) Math.floor(share + EPSILON);
                final int count = whole - paid.getOrDefault(item, 0);
                if (count > 0) {
                    paid.merge(item, count, Integer::sum);
                    due.add(new ItemStack(item, count));
                }
            });
            return due;
        }

        /** Still to pay, fractions included. */
        private double balance(Item item) {
            return owed.get(item) - paid.getOrDefault(item, 0);
        }
    }

    private static final Map<SubLevel, Account> ACCOUNTS = new WeakHashMap<>();
    /** The account of the parent whose split is under way in each level. */
    private static final Map<ServerLevel, Account> SPLITTING = new WeakHashMap<>();

    /** Opens the account of a freshly felled piece, when logs follow wood. */
    public static synchronized void assign(ServerSubLevel piece, List<ItemStack> drops,
                                           Map<BlockPos, BlockState> remains, boolean root) {
        final boolean follow = Config.SPEC.isLoaded()
                ? Config.LOGS_FOLLOW_WOOD.get()
                : Config.LOGS_FOLLOW_WOOD.getDefault();
        if (!follow) return;
        long volume = 0;
        for (BlockState state : remains.values()) {
            if (state.getBlock() instanceof BranchBlock branch) {
                final int radius = branch.getRadius(state);
                volume += BranchVolume.of(branch, radius * radius * 64);
            }
        }
        final Map<Item, Double> owed = new LinkedHashMap<>();
        // A root piece whose wood dropped at the stump (WoodPayout) owes nothing more.
        for (ItemStack stack : root && DTPConfig.DROP_WOOD_AT_STUMP.get() ? List.<ItemStack>of() : drops) {
            if (!stack.isEmpty()) owed.merge(stack.getItem(), (double) stack.getCount(), Double::sum);
        }
        ACCOUNTS.put(piece, new Account(owed, volume));
    }

    /** The items due for this much of the piece's wood, or null when the piece has no account. */
    @Nullable
    public static synchronized List<ItemStack> draw(SubLevel sub, int volume) {
        final Account account = ACCOUNTS.get(sub);
        return account == null ? null : account.draw(volume);
    }

    public static synchronized void beginSplit(SubLevel parent) {
        final Account account = ACCOUNTS.get(parent);
        if (account != null && parent.getLevel() instanceof ServerLevel level) SPLITTING.put(level, account);
    }

    /** A piece of a banked tree is banked from the start, so it never pays the original drops on top. */
    public static synchronized void piece(ServerSubLevel piece) {
        if (SPLITTING.containsKey(piece.getLevel())) ACCOUNTS.put(piece, new Account(Map.of(), 0));
    }

    /**
     * Shares the parent's balance among the parts by their wood. With keep_whole_logs_on_split the
     * whole logs go to the part with the most wood and only the fraction left is spread.
     */
    public static synchronized void endSplit(ServerLevel level) {
        final Account parent = SPLITTING.remove(level);
        final Map<SubLevel, Double> wood = WoodSplit.measured(level);
        if (parent == null || wood.isEmpty()) return;
        final boolean keepWhole = Config.SPEC.isLoaded()
                ? Config.KEEP_WHOLE_LOGS_ON_SPLIT.get()
                : Config.KEEP_WHOLE_LOGS_ON_SPLIT.getDefault();
        double total = 0;
        SubLevel biggest = null;
        for (var entry : wood.entrySet()) {
            total += entry.getValue();
            if (biggest == null || entry.getValue() > wood.get(biggest)) biggest = entry.getKey();
        }
        for (var entry : wood.entrySet()) {
            final double share = total > 0 ? entry.getValue() / total : (entry.getKey() == biggest ? 1 : 0);
            final Map<Item, Double> owed = new LinkedHashMap<>();
            for (Item item : parent.owed.keySet()) {
                final double balance = parent.balance(item);
                final double whole = keepWhole ? Math.floor(balance + EPSILON) : 0;
                owed.put(item, (balance - whole) * share + (entry.getKey() == biggest ? whole : 0));
            }
            ACCOUNTS.put(entry.getKey(), new Account(owed, Math.round(entry.getValue() * WoodVolume.PER_LOG)));
        }
    }

    private WoodBank() {}
}
