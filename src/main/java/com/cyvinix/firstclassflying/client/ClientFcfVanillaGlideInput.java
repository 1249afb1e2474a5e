/*
 * Reads the client's flight keys and turns them into requests and packets. It registers two key
 * mappings and reads the vanilla glide key straight from the window. poweredFlightRequested turns
 * jump presses into powered-flight requests through a double-tap rule.
 * builderFlightToggleRequested detects presses of the builder key. Sending is gated on whether the
 * server has registered the mod's payloads. All state is static and edge-detected across calls.
 * resetServerState clears it, and through ClientFcfFlightInputSync also clears the other client
 * sync state.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.flight.FlightInputState;
import com.cyvinix.firstclassflying.network.FcfFlightInputPayload;
import com.cyvinix.firstclassflying.network.FcfVanillaGlideKeyPayload;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.UUID;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ClientFcfVanillaGlideInput {
	private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("first_class_flying", "main"));
	/**
	 * The longest gap, in player ticks, between two jump presses that still counts as a double
	 * tap.
	 */
	private static final int JUMP_DOUBLE_TAP_TICKS = 7;
	private static final Component DISABLED_MESSAGE = Component.literal("First Class Flying is disabled because this server does not have the mod installed.");

	private static KeyMapping poweredFlightKey;
	private static KeyMapping builderFlightKey;
	private static boolean lastSentHeld;
	private static boolean hasSentState;
	private static boolean jumpWasHeld;
	/**
	 * -1000 lies far in the past. Any tick count minus it exceeds the double-tap window, so no
	 * stale press can unlock jumping.
	 */
	private static int lastAirborneJumpPressTick = -1000;
	private static boolean jumpUnlockedForAirborneSession;
	private static boolean groundJumpPressQueued;
	private static UUID lastPlayerUuid;
	private static boolean disabledMessageShown;
	private static boolean builderFlightKeyWasDown;

	private ClientFcfVanillaGlideInput() {
	}

	public static void registerKeyBinding() {
		// Registration runs once. Later calls keep the existing mappings.
		if (poweredFlightKey != null) {
			return;
		}
		poweredFlightKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.first_class_flying.powered_flight",
			InputConstants.Type.KEYSYM,
			InputConstants.UNKNOWN.getValue(),
			KEY_CATEGORY
		));
		builderFlightKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			"key.first_class_flying.builder_flight",
			InputConstants.Type.KEYSYM,
			66,
			KEY_CATEGORY
		));
	}

	public static boolean isVanillaGlideKeyPressed() {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.getWindow() == null) {
			return false;
		}

		int keyCode = FirstClassFlyingMod.config().vanillaGlideKeyCode;
		// A negative configured key code turns the vanilla glide key off.
		return keyCode >= 0 && InputConstants.isKeyDown(client.getWindow(), keyCode);
	}

	public static boolean poweredFlightRequested(LocalPlayer player, boolean jumpHeld) {
		if (player == null || !player.isAlive()) {
			resetAirborneJumpUnlock();
			jumpWasHeld = false;
			return false;
		}

		UUID playerUuid = player.getUUID();
		// A new player entity, such as after a respawn, must not inherit an earlier double-tap
		// unlock.
		if (!playerUuid.equals(lastPlayerUuid)) {
			resetAirborneJumpUnlock();
			lastPlayerUuid = playerUuid;
		}

		boolean poweredKeyHeld = poweredFlightKey != null && poweredFlightKey.isDown();
		// With double-tap jumping turned off, holding jump alone requests powered flight.
		if (!FirstClassFlyingMod.config().allowJumping) {
			jumpWasHeld = jumpHeld;
			return jumpHeld || poweredKeyHeld;
		}

		boolean jumpPressed = jumpHeld && !jumpWasHeld;
		// On the ground, a jump press records its tick and is queued. The queue survives while
		// jump stays held, and it is cleared once jump is released without a new press.
		if (player.onGround()) {
			jumpUnlockedForAirborneSession = false;
			if (jumpPressed) {
				lastAirborneJumpPressTick = player.tickCount;
				groundJumpPressQueued = true;
			} else if (!jumpHeld || !groundJumpPressQueued) {
				lastAirborneJumpPressTick = -1000;
				groundJumpPressQueued = false;
			}
		} else {
			// Airborne, a second press within 7 ticks of the last one unlocks jump until landing.
			// For example, a ground jump at tick 100 and a press at tick 105 give a gap of 5,
			// which is within 7, so jump is unlocked. Every airborne press also restarts the
			// window.
			if (player.tickCount - lastAirborneJumpPressTick > JUMP_DOUBLE_TAP_TICKS) {
				groundJumpPressQueued = false;
			}
			if (jumpPressed) {
				if (player.tickCount - lastAirborneJumpPressTick <= JUMP_DOUBLE_TAP_TICKS) {
					jumpUnlockedForAirborneSession = true;
				}
				lastAirborneJumpPressTick = player.tickCount;
				groundJumpPressQueued = false;
			}
		}

		jumpWasHeld = jumpHeld;
		// After unlocking, holding jump keeps requesting flight for the rest of the airborne
		// session. Releasing it stops the request without locking jump again.
		return poweredKeyHeld || jumpUnlockedForAirborneSession && jumpHeld;
	}

	public static boolean builderFlightToggleRequested(LocalPlayer player) {
		boolean keyDown = builderFlightKey != null && builderFlightKey.isDown();
		// The previous key state is updated on every call. A press made on the ground is used up
		// there and does not toggle flight after take-off.
		boolean requested = keyDown && !builderFlightKeyWasDown && player != null && player.isAlive() && !player.onGround();
		builderFlightKeyWasDown = keyDown;
		return requested;
	}

	public static void primeClientFlightState() {
		Minecraft client = Minecraft.getInstance();
		// When the server cannot take the mod's payloads, the shared client flight state is reset
		// rather than primed.
		if (client == null || client.player == null || !canUseFcfControlledFlightOnCurrentServer()) {
			FlightInputState.resetClientState();
			return;
		}
		FlightInputState.setClientPlayerUuid(client.player.getUUID());
		FlightInputState.setClientShiftHeld(isVanillaGlideKeyPressed());
	}

	public static void syncVanillaGlideKey(boolean held) {
		// The key state is sent only on the first call or when it changes. If sending is
		// unavailable, the fields stay as they were, so the send is tried again on a later call.
		if (hasSentState && held == lastSentHeld) {
			return;
		}
		if (canUseFcfControlledFlightOnCurrentServer()) {
			ClientPlayNetworking.send(new FcfVanillaGlideKeyPayload(held));
			hasSentState = true;
			lastSentHeld = held;
		}
	}

	public static void resetServerState() {
		resetDormantInputState();
		disabledMessageShown = false;
		ClientFcfFlightInputSync.resetServerState();
	}

	public static void resetDormantInputState() {
		hasSentState = false;
		lastSentHeld = false;
		resetAirborneJumpUnlock();
		jumpWasHeld = false;
		builderFlightKeyWasDown = false;
	}

	public static boolean canUseFcfControlledFlightOnCurrentServer() {
		Minecraft client = Minecraft.getInstance();
		if (client == null || client.player == null || client.level == null) {
			return false;
		}
		try {
			// A thrown IllegalStateException is treated the same as the server not supporting the
			// payload.
			return ClientPlayNetworking.canSend(FcfVanillaGlideKeyPayload.ID);
		} catch (IllegalStateException exception) {
			return false;
		}
	}

	public static boolean canSendFlightInput() {
		try {
			return ClientPlayNetworking.canSend(FcfFlightInputPayload.ID);
		} catch (IllegalStateException exception) {
			return false;
		}
	}

	public static void notifyDisabledIfNeeded(LocalPlayer player) {
		// The disabled notice shows once. It can show again only after markFcfAvailable or
		// resetServerState.
		if (player == null || disabledMessageShown) {
			return;
		}
		player.sendOverlayMessage(DISABLED_MESSAGE);
		disabledMessageShown = true;
	}

	public static void markFcfAvailable() {
		disabledMessageShown = false;
	}

	private static void resetAirborneJumpUnlock() {
		lastAirborneJumpPressTick = -1000;
		jumpUnlockedForAirborneSession = false;
		groundJumpPressQueued = false;
	}
}
