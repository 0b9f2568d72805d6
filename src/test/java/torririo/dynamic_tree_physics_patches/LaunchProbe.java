package torririo.dynamic_tree_physics_patches;

import java.util.Arrays;

/** Run by the launch under test (its --main): prints which patched classes carry this mod's mixins. */
public final class LaunchProbe {
    public static void main(String[] args) throws ClassNotFoundException {
        for (String name : args) {
            final boolean mixed = Arrays.stream(Class.forName(name).getDeclaredMethods())
                    .anyMatch(m -> m.getName().contains("dynamic_tree_physics_patches"));
            System.out.println("probe " + name + " " + (mixed ? "patched" : "plain"));
        }
    }

    private LaunchProbe() {}
}
