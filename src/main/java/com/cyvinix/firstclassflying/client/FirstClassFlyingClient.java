/*
 * Wires up the client side of the flight mod and drives it once per client tick. Initialisation
 * builds the flight and sound controllers and registers the glide key binding. It also gives the
 * mod a supplier that reports whether controlled flight is allowed on the current server, and
 * stores each incoming visual-state payload in the client registry under its player UUID. Each
 * end-of-tick pass does one of three things: it resets everything, idles when the server disallows
 * controlled flight, or reads keys into FlightInputState, syncs them and advances the controller.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.flight.ElytraFlightController;
import com.cyvinix.firstclassflying.flight.FlightInputState;
import com.cyvinix.firstclassflying.network.FcfVisualStatePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class FirstClassFlyingClient implements ClientModInitializer {
    private ElytraFlightController flightController;
    private ClientFcfFlightSoundController soundController;

    @Override
    public void onInitializeClient() {
        // The config is passed as a method reference, so the controller gets a way to fetch it
        // rather than a fixed value.
        this.flightController = new ElytraFlightController(FirstClassFlyingMod::config);
        this.soundController = new ClientFcfFlightSoundController();
        ClientFcfVanillaGlideInput.registerKeyBinding();
        FirstClassFlyingMod.setClientControlledFlightAllowedSupplier(
            ClientFcfVanillaGlideInput::canUseFcfControlledFlightOnCurrentServer
        );

        ClientPlayNetworking.registerGlobalReceiver(FcfVisualStatePayload.ID, (payload, context) -> {
            ClientFcfVisualStateRegistry.set(payload.playerUuid(), payload.visualState());
        });

        ClientTickEvents.END_CLIENT_TICK.register(this::tickClient);
    }

    private void tickClient(Minecraft client) {
        LocalPlayer player = client.player;
        // With no player or world, such as on the title screen, all input, server and visual state
        // is cleared so nothing carries into the next session. The sound controller still ticks.
        if (player == null || client.level == null) {
            FlightInputState.resetClientState();
            ClientFcfVanillaGlideInput.resetServerState();
            ClientFcfVisualStateRegistry.clear();
            ClientDoABarrelRollCompat.reset();
            this.soundController.tick(client);
            return;
        }

        // When the current server does not permit controlled flight, local input and sync state
        // are reset and the player may be notified. Barrel-roll compat and sounds keep ticking.
        if (!ClientFcfVanillaGlideInput.canUseFcfControlledFlightOnCurrentServer()) {
            FlightInputState.resetClientState();
            ClientFcfVanillaGlideInput.resetDormantInputState();
            ClientFcfFlightInputSync.resetServerState();
            ClientFcfVanillaGlideInput.notifyDisabledIfNeeded(player);
            ClientDoABarrelRollCompat.tick(client);
            this.soundController.tick(client);
            return;
        }
        ClientFcfVanillaGlideInput.markFcfAvailable();

        boolean jumpHeld = client.options.keyJump.isDown();
        boolean shiftHeld = client.options.keyShift.isDown();
        boolean builderFlightRequested = ClientFcfVanillaGlideInput.builderFlightToggleRequested(player);
        boolean poweredFlightRequested = ClientFcfVanillaGlideInput.poweredFlightRequested(player, jumpHeld);
        boolean forward = client.options.keyUp.isDown();
        boolean backward = client.options.keyDown.isDown();
        boolean left = client.options.keyLeft.isDown();
        boolean right = client.options.keyRight.isDown();
        boolean vanillaGlideRequested = ClientFcfVanillaGlideInput.isVanillaGlideKeyPressed();
        // Inputs are written into FlightInputState before the controller tick below, which reads
        // them back through FlightInputState.clientState().
        FlightInputState.setClientPlayerUuid(player.getUUID());
        FlightInputState.setClientMovementInput(forward, backward, left, right);
        FlightInputState.setClientShiftHeld(vanillaGlideRequested);
        FlightInputState.setClientBuilderFlightInput(builderFlightRequested, jumpHeld, shiftHeld);

        // Sends this tick's key snapshot through the input sync, using the same values the local
        // controller sees below.
        ClientFcfFlightInputSync.sync(
            player,
            poweredFlightRequested,
            builderFlightRequested,
            jumpHeld,
            shiftHeld,
            forward,
            backward,
            left,
            right
        );

        ClientFcfVanillaGlideInput.syncVanillaGlideKey(vanillaGlideRequested);
        this.flightController.tickClient(player, FlightInputState.clientState(), poweredFlightRequested);

        ClientDoABarrelRollCompat.tick(client);

        this.soundController.tick(client);
    }
}
