/*
 * Broadcasts one player's flight visual state to the other connected players. syncIfNeeded() asks
 * FlightInputState whether a send is due, builds one payload from the source's UUID and state, and
 * sends that same payload to every other player whose client can receive the channel.
 */
package com.cyvinix.firstclassflying.network;

import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class FcfVisualStateNetworking {
    /**
     * Passed to FlightInputState.shouldSyncVisualState as a tick count; at 20 ticks per second
     * this is one second.
     */
    private static final int ACTIVE_RESYNC_TICKS = 20;

    private FcfVisualStateNetworking() {
    }

    public static void registerPayloads() {
        PayloadTypeRegistry.clientboundPlay().register(FcfVisualStatePayload.ID, FcfVisualStatePayload.CODEC);
    }

    public static void syncIfNeeded(MinecraftServer server, ServerPlayer source) {
        if (!FlightInputState.shouldSyncVisualState(source, ACTIVE_RESYNC_TICKS)) {
            return;
        }

        FcfFlightVisualState visualState = FlightInputState.visualState(source);
        FcfVisualStatePayload payload = new FcfVisualStatePayload(source.getUUID(), visualState);

        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (target == source || !ServerPlayNetworking.canSend(target, FcfVisualStatePayload.ID)) {
                continue;
            }

            ServerPlayNetworking.send(target, payload);
        }
    }
}
