// Stand-in for Minecraft's ServerLevel: the server's world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public final class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }
}
