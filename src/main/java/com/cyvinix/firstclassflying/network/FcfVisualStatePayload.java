/*
 * Carries a player's UUID and flight visual state from server to clients, with the state reduced
 * to an integer network id. The extra constructor converts a state through networkId(), and
 * visualState() converts back through fromNetworkId(), so the two mappings must stay inverse for a
 * state to survive the trip. Two longs plus a var-int mean an id from 0 to 127 gives a 17-byte
 * payload.
 */
package com.cyvinix.firstclassflying.network;

import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FcfVisualStatePayload(UUID playerUuid, int visualStateId) implements CustomPacketPayload {
    public static final Type<FcfVisualStatePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("first_class_flying", "visual_state"));

    // The UUID is sent as its two 64-bit halves
    public static final StreamCodec<RegistryFriendlyByteBuf, FcfVisualStatePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.LONG,
            payload -> payload.playerUuid.getMostSignificantBits(),
            ByteBufCodecs.LONG,
            payload -> payload.playerUuid.getLeastSignificantBits(),
            ByteBufCodecs.VAR_INT,
            FcfVisualStatePayload::visualStateId,
            (mostSignificantBits, leastSignificantBits, visualStateId) -> new FcfVisualStatePayload(
                    new UUID(mostSignificantBits, leastSignificantBits),
                    visualStateId
            )
    );

    /**
     * Senders build payloads through this constructor, while the codec decodes through the
     * canonical one that takes the raw id.
     */
    public FcfVisualStatePayload(UUID playerUuid, FcfFlightVisualState visualState) {
        this(playerUuid, visualState.networkId());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The received id is stored as-is, and the conversion happens only here, each time this is
     * called.
     */
    public FcfFlightVisualState visualState() {
        return FcfFlightVisualState.fromNetworkId(visualStateId);
    }
}
