// Stand-in for Dynamic Trees' Species: pays a wood volume as whole logs of its family (the rest is lost).
package com.dtteam.dynamictrees.tree.species;

import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.family.Family;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Species {
    public static final Species NULL_SPECIES = new Species(null);

    private final Family family;

    public Species(Family family) { this.family = family; }

    public Family getFamily() { return family; }

    public List<ItemStack> getBranchesDrops(Level level, NetVolumeNode.Volume volume) {
        List<ItemStack> drops = new ArrayList<>();
        int logs = volume.getTotal() / NetVolumeNode.Volume.VOXELSPERLOG;
        if (family != null && logs > 0) drops.add(new ItemStack(family.getPrimitiveLog(), logs));
        return drops;
    }
}
