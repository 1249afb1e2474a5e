/*
 * Turns away players whose client lacks this mod: register() adds a join listener that checks
 * whether the server may send the visual-state payload on the new connection and, if not,
 * disconnects it with a fixed message.
 */
package com.cyvinix.firstclassflying.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;

public final class FcfClientRequirement {
    private static final Component REQUIRED_CLIENT_MESSAGE = Component.literal(
            "This server requires First Class Flying 1.2.0 on the client."
    );

    private FcfClientRequirement() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Clients without the mod cannot receive the visual state channel
            if (!ServerPlayNetworking.canSend(handler, FcfVisualStatePayload.ID)) {
                handler.disconnect(REQUIRED_CLIENT_MESSAGE);
            }
        });
    }
}
