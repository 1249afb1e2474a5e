// Stand-in for Minecraft's MinecraftServer: one level and its players. A server built with the mods fires Fabric's
// JOIN and END_SERVER_TICK events and answers the mods' receivers; a vanilla one (withMods false) does neither.
package net.minecraft.server;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final boolean withMods;
    private final ServerLevel level = new ServerLevel();
    private final PlayerList playerList = new PlayerList();
    private int payloadsReceived;

    public MinecraftServer(boolean withMods) {
        this.withMods = withMods;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return level;
    }

    public int payloadsReceived() {
        return payloadsReceived;
    }

    public boolean acceptsPayload(Identifier id) {
        return withMods && ServerPlayNetworking.hasGlobalReceiver(id);
    }

    /**
     * Minecraft has no such method; this one counts every payload, even those it drops.
     */
    public void receive(ServerPlayer player, CustomPacketPayload payload) {
        payloadsReceived++;
        if (withMods && !player.isRemoved()) {
            ServerPlayNetworking.receive(player, payload);
        }
    }

    // Joins a player whose client declares the given receivers; client is the local Minecraft, or null for another one.
    public ServerPlayer placeNewPlayer(UUID uuid, String name, Set<Identifier> clientReceivers, Minecraft client) {
        ServerPlayer player = new ServerPlayer(uuid, name, level);
        player.connection = new ServerGamePacketListenerImpl(this, player, clientReceivers, client);
        playerList.add(player);
        if (client != null) {
            client.joined(player.connection);
        }
        if (withMods) {
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(
                    player.connection, payload -> ServerPlayNetworking.send(player, payload), this);
        }
        return player;
    }

    public void tick() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tick();
        }
        if (withMods) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
    }
}
