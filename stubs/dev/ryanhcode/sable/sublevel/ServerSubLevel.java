// Stand-in for Sable's ServerSubLevel: a sub-level of a server level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(ServerLevel level, LevelPlot plot) { super(level, plot); }

    @Override public ServerLevel getLevel() { return (ServerLevel) super.getLevel(); }
}
