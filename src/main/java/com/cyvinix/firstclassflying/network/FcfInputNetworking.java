/*
 * Registers the two serverbound payloads and handles them on the server by storing the reported
 * keys in FlightInputState. For flight input, the handler works out from the config and the
 * player's current condition whether powered flight or builder flight is usable. It then ANDs
 * every flag with that result, so keys for a mode the player may not use are stored as released.
 */
package com.cyvinix.firstclassflying.network;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class FcfInputNetworking {
    private FcfInputNetworking() {
    }

    public static void registerPayloads() {
        PayloadTypeRegistry.serverboundPlay().register(FcfFlightInputPayload.ID, FcfFlightInputPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FcfVanillaGlideKeyPayload.ID, FcfVanillaGlideKeyPayload.CODEC);
    }

    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(FcfFlightInputPayload.ID, (payload, context) -> {
            ServerPlayer player = context.player();
            FirstClassFlyingConfig config = FirstClassFlyingMod.config();
            boolean canUseCurrentGlider = ElytraFlightChecks.canUseFcfControl(player, config);
            // A swap counts only when the config enables it, the environment allows controlled
            // flight, the player is neither spectating nor in ability flight, the environment is
            // not blocked, and an elytra is available to swap in; this lets input be accepted even
            // when canUseCurrentGlider is false.
            boolean canAttemptSwap = config.elytraChestplateSwap
                    && FirstClassFlyingMod.isControlledFlightAllowedInCurrentEnvironment(player)
                    && !player.isSpectator()
                    && !player.getAbilities().flying
                    && !ElytraFlightChecks.isFcfControlEnvironmentBlocked(player, config)
                    && ElytraChestplateSwapManager.hasUsableAutoElytraAvailable(player);
            // Builder flight accepts every case powered flight does, plus canUseBuilderFlight; a
            // dead player fails both, so every stored flag becomes false.
            boolean acceptsPoweredFlight = player.isAlive() && (canUseCurrentGlider || canAttemptSwap);
            boolean acceptsBuilderFlight = player.isAlive()
                    && (canUseCurrentGlider || canAttemptSwap || ElytraFlightChecks.canUseBuilderFlight(player, config));
            // Inputs are only kept when the player may currently use them
            FlightInputState.setJumpHeld(player, acceptsPoweredFlight && payload.jumpHeld());
            FlightInputState.setBuilderFlightInput(
                    player,
                    acceptsBuilderFlight && payload.builderFlightToggleRequested(),
                    acceptsBuilderFlight && payload.builderFlightAscendHeld(),
                    acceptsBuilderFlight && payload.builderFlightDescendHeld()
            );
            // Movement keys pass if either mode is accepted; for example, a player who can only
            // use builder flight keeps forward held but has jump stored as false.
            FlightInputState.setMovementInput(
                    player,
                    (acceptsPoweredFlight || acceptsBuilderFlight) && payload.forward(),
                    (acceptsPoweredFlight || acceptsBuilderFlight) && payload.backward(),
                    (acceptsPoweredFlight || acceptsBuilderFlight) && payload.left(),
                    (acceptsPoweredFlight || acceptsBuilderFlight) && payload.right()
            );
        });

        // The glide-key flag is stored as received, without the eligibility checks applied to the
        // flight input above.
        ServerPlayNetworking.registerGlobalReceiver(FcfVanillaGlideKeyPayload.ID, (payload, context) ->
                FlightInputState.setShiftHeld(context.player(), payload.held()));
    }
}
