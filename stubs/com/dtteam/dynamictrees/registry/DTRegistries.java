// Stand-in for Dynamic Trees' registries: the one trunk shell block.
package com.dtteam.dynamictrees.registry;

import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;

import java.util.function.Supplier;

public final class DTRegistries {
    private static final TrunkShellBlock SHELL = new TrunkShellBlock();
    public static final Supplier<TrunkShellBlock> TRUNK_SHELL = () -> SHELL;

    private DTRegistries() {}
}
