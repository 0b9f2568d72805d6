// Stand-in for Dynamic Trees Plus' DynamicCapCenterBlock: the cap block right over the stem.
package com.dtteam.dynamictreesplus.block.mushroom;

import net.minecraft.world.level.block.Block;

public class DynamicCapCenterBlock extends Block {
    public DynamicCapCenterBlock(String name) { super(name); }
}
