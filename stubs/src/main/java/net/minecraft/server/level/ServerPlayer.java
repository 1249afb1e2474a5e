// Stand-in for Minecraft's ServerPlayer: the server's copy of a player and its connection. Equipment set on it
// is sent to its client's copy, as the server syncs equipment.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(UUID uuid, String name, ServerLevel level) {
        super(uuid, name, level);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        super.setItemSlot(slot, stack);
        Minecraft client = connection == null ? null : connection.client();
        if (client != null && client.player != null && client.player.getUUID().equals(getUUID())) {
            client.player.setItemSlot(slot, stack.copy());
        }
    }
}
