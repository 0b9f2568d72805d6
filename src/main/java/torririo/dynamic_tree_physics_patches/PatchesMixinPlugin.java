/*
 * Decides at mixin load time whether each of this mod's mixins is applied. A mixin under an
 * optional mod's sub-package is skipped when ModIds.isPresentEarly reports that mod absent; the
 * other plugin hooks are left empty.
 */
package torririo.dynamic_tree_physics_patches;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Gates mixins whose target mod may be absent, so mixin never tries to transform a missing class. */
public final class PatchesMixinPlugin implements IMixinConfigPlugin {
    private static final String PACKAGE = "torririo.dynamic_tree_physics_patches.mixin.";

    /**
     * Maps a sub-package prefix after PACKAGE to the mod id it needs: a mixin under mixin.dtplus.
     * applies only when dynamictreesplus is present. The trailing dots keep the prefixes from
     * overlapping, so the unordered iteration of Map.of cannot pick the wrong group.
     */
    private static final Map<String, String> OPTIONAL =
            Map.of(
                    "create.", "create",
                    "dtplus.", "dynamictreesplus",
                    "dtvanillabackport.", "dtvanillabackport");

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Mixins outside this package are never gated.
        if (!mixinClassName.startsWith(PACKAGE)) return true;
        String rest = mixinClassName.substring(PACKAGE.length());
        for (var group : OPTIONAL.entrySet()) {
            if (rest.startsWith(group.getKey())) return ModIds.isPresentEarly(group.getValue());
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
