// Stand-in for Sable's entry class: the helper that finds sub-levels.
package dev.ryanhcode.sable;

public final class Sable {
    public static final SableHelper HELPER = new SableHelper();

    private Sable() {}
}
