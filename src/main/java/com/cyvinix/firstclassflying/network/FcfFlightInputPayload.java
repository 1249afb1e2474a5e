/*
 * Carries one client's flight-related key state to the server as eight booleans: jump, a
 * builder-flight toggle request, builder ascend and descend, and the four movement directions. The
 * codec writes them in component order and rebuilds the record through its canonical constructor.
 * FcfInputNetworking registers it as serverbound and masks each flag before storing it.
 */
package com.cyvinix.firstclassflying.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FcfFlightInputPayload(
        boolean jumpHeld,
        boolean builderFlightToggleRequested,
        boolean builderFlightAscendHeld,
        boolean builderFlightDescendHeld,
        boolean forward,
        boolean backward,
        boolean left,
        boolean right
) implements CustomPacketPayload {
    public static final Type<FcfFlightInputPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("first_class_flying", "flight_input"));

    /**
     * The order of this chain is the wire order, so reordering or adding a component changes the
     * format and needs matching client and server builds.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FcfFlightInputPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::jumpHeld,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::builderFlightToggleRequested,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::builderFlightAscendHeld,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::builderFlightDescendHeld,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::forward,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::backward,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::left,
            ByteBufCodecs.BOOL,
            FcfFlightInputPayload::right,
            FcfFlightInputPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
