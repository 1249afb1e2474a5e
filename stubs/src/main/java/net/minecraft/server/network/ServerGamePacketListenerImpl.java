// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server, with the receivers
// its client declared. disconnect removes the player and hands the reason to its client.
package net.minecraft.server.network;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final Set<Identifier> clientReceivers;
    private final Minecraft client;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Set<Identifier> clientReceivers, Minecraft client) {
        this.server = server;
        this.player = player;
        this.clientReceivers = Set.copyOf(clientReceivers);
        this.client = client;
    }

    public MinecraftServer server() {
        return server;
    }

    public Set<Identifier> clientReceivers() {
        return clientReceivers;
    }

    public Minecraft client() {
        return client;
    }

    public Component disconnectReason() {
        return disconnectReason;
    }

    /**
     * Delivers the payload to the client within this call, while vanilla sends packets over the
     * network connection.
     */
    public void sendToClient(CustomPacketPayload payload) {
        if (client != null && disconnectReason == null) {
            ClientPlayNetworking.receive(client, payload);
        }
    }

    /**
     * Later calls do nothing, and unlike vanilla, no disconnect packet is sent.
     */
    public void disconnect(Component reason) {
        if (disconnectReason != null) {
            return;
        }
        disconnectReason = reason;
        server.getPlayerList().remove(player);
        player.remove();
        if (client != null) {
            client.disconnected(reason);
        }
    }
}
