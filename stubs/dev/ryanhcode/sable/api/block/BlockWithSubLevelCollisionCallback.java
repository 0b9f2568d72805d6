// Stand-in for Sable's interface for blocks that want to hear of their collisions.
package dev.ryanhcode.sable.api.block;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

public interface BlockWithSubLevelCollisionCallback {
    BlockSubLevelCollisionCallback sable$getCallback();
}
