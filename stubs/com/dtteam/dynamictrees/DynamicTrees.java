// Stand-in for Dynamic Trees' main class: how a branch removal is driven.
package com.dtteam.dynamictrees;

public final class DynamicTrees {
    public enum DestroyMode { SLOPPY, HARVEST, IGNORE }

    private DynamicTrees() {}
}
