/*
 * Carries a single boolean telling the server whether the client holds its vanilla glide key; the
 * codec writes one BOOL and rebuilds the record from it. FcfInputNetworking registers it as
 * serverbound and stores the flag through FlightInputState.setShiftHeld.
 */
package com.cyvinix.firstclassflying.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FcfVanillaGlideKeyPayload(boolean held) implements CustomPacketPayload {
    public static final Type<FcfVanillaGlideKeyPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("first_class_flying", "vanilla_glide_key"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FcfVanillaGlideKeyPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            FcfVanillaGlideKeyPayload::held,
            FcfVanillaGlideKeyPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
