// Stand-in for Minecraft's LocalPlayer: the client's own copy of its player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid, String name, ClientLevel level) {
        super(uuid, name, level);
    }
}
