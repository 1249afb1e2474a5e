/*
 * Decides each call which flight inputs the server should see and sends them as one
 * FcfFlightInputPayload. sync asks isRelevant whether the player's inputs matter, forces every
 * input to false when they do not, and sends through ClientPlayNetworking. The last sent values
 * live in static fields, so they are shared by all callers. While inputs are relevant, a packet
 * goes out on every call. Once they stop being relevant, exactly one all-false packet is sent, and
 * then nothing more. resetServerState clears that memory so the next server starts fresh.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;
import com.cyvinix.firstclassflying.network.FcfFlightInputPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.player.LocalPlayer;

public final class ClientFcfFlightInputSync {
	/**
	 * True once any packet has been sent since the last reset. Until then an irrelevant call sends
	 * nothing, because the server has no held input to clear.
	 */
	private static boolean hasSentState;
	private static boolean lastJumpHeld;
	private static boolean lastBuilderFlightToggleRequested;
	private static boolean lastBuilderFlightAscendHeld;
	private static boolean lastBuilderFlightDescendHeld;
	private static boolean lastForward;
	private static boolean lastBackward;
	private static boolean lastLeft;
	private static boolean lastRight;

	private ClientFcfFlightInputSync() {
	}

	public static void sync(
		LocalPlayer player,
		boolean jumpHeld,
		boolean builderFlightToggleRequested,
		boolean builderFlightAscendHeld,
		boolean builderFlightDescendHeld,
	boolean forward,
	boolean backward,
	boolean left,
	boolean right
	) {
		boolean relevant = isRelevant(
			player,
			jumpHeld,
			builderFlightToggleRequested,
			builderFlightAscendHeld,
			builderFlightDescendHeld,
			forward,
			backward,
			left,
			right
		);

		// Masking with relevant makes an irrelevant call compare as all-false, so the change check
		// below detects a release of every input.
		boolean packetJumpHeld = relevant && jumpHeld;
		boolean packetBuilderFlightToggleRequested = relevant && builderFlightToggleRequested;
		boolean packetBuilderFlightAscendHeld = relevant && builderFlightAscendHeld;
		boolean packetBuilderFlightDescendHeld = relevant && builderFlightDescendHeld;
		boolean packetForward = relevant && forward;
		boolean packetBackward = relevant && backward;
		boolean packetLeft = relevant && left;
		boolean packetRight = relevant && right;

		boolean changed = packetJumpHeld != lastJumpHeld
			|| packetBuilderFlightToggleRequested != lastBuilderFlightToggleRequested
			|| packetBuilderFlightAscendHeld != lastBuilderFlightAscendHeld
			|| packetBuilderFlightDescendHeld != lastBuilderFlightDescendHeld
			|| packetForward != lastForward
			|| packetBackward != lastBackward
			|| packetLeft != lastLeft
			|| packetRight != lastRight;

		// The delta check only guards the irrelevant case. For example, if the last packet had
		// forward=true and the player is now dead, changed is true and one all-false packet is
		// sent. The next dead call finds nothing changed and returns.
		if (!relevant && (!hasSentState || !changed)) {
			return;
		}

		// If the server cannot take the payload, the last-sent fields stay unchanged. The same
		// state is then tried again on the next call.
		if (!ClientFcfVanillaGlideInput.canSendFlightInput()) {
			return;
		}

		ClientPlayNetworking.send(new FcfFlightInputPayload(
			packetJumpHeld,
			packetBuilderFlightToggleRequested,
			packetBuilderFlightAscendHeld,
			packetBuilderFlightDescendHeld,
			packetForward,
			packetBackward,
			packetLeft,
			packetRight
		));
		hasSentState = true;
		lastJumpHeld = packetJumpHeld;
		lastBuilderFlightToggleRequested = packetBuilderFlightToggleRequested;
		lastBuilderFlightAscendHeld = packetBuilderFlightAscendHeld;
		lastBuilderFlightDescendHeld = packetBuilderFlightDescendHeld;
		lastForward = packetForward;
		lastBackward = packetBackward;
		lastLeft = packetLeft;
		lastRight = packetRight;
	}

	/**
	 * Called through ClientFcfVanillaGlideInput.resetServerState. With hasSentState false, no
	 * release packet is sent until a relevant packet has gone to the new connection.
	 */
	public static void resetServerState() {
		hasSentState = false;
		lastJumpHeld = false;
		lastBuilderFlightToggleRequested = false;
		lastBuilderFlightAscendHeld = false;
		lastBuilderFlightDescendHeld = false;
		lastForward = false;
		lastBackward = false;
		lastLeft = false;
		lastRight = false;
	}

	private static boolean isRelevant(
		LocalPlayer player,
		boolean jumpHeld,
		boolean builderFlightToggleRequested,
		boolean builderFlightAscendHeld,
		boolean builderFlightDescendHeld,
		boolean forward,
		boolean backward,
		boolean left,
		boolean right
	) {
		if (player == null || !player.isAlive()) {
			return false;
		}

		boolean inputHeld = jumpHeld
			|| builderFlightToggleRequested
			|| builderFlightAscendHeld
			|| builderFlightDescendHeld
			|| forward
			|| backward
			|| left
			|| right;
		FcfFlightVisualState visualState = FlightInputState.clientVisualState();
		// Equipment counts as eligible without a worn glider when the config allows a chestplate
		// swap or builder flight without an elytra.
		boolean eligibleEquipment = ElytraFlightChecks.isWearingGlider(player)
			|| FirstClassFlyingMod.config().elytraChestplateSwap
			|| !FirstClassFlyingMod.config().builderFlightRequiresElytra;

		// A grounded player with no input held is still relevant while the client visual state
		// shows an active flight mode. This lets the server hear the release of inputs at the
		// moment of landing.
		return eligibleEquipment && (!player.onGround()
			|| inputHeld
			|| visualState == FcfFlightVisualState.POWERED_FLIGHT
			|| visualState == FcfFlightVisualState.SAFETY_GLIDE
			|| visualState == FcfFlightVisualState.AIR_GLIDE
			|| visualState == FcfFlightVisualState.BUILDER_FLIGHT);
	}
}
