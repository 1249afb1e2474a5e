/*
 * Gives other code read-only, per-player queries about this mod's flight. Most checks compare the
 * visual state kept in FlightInputState against one FcfFlightVisualState value. Shift-vanilla
 * gliding and ground wing bursting also read input flags from FlightInputState directly.
 * canUsePoweredFlight instead runs ElytraFlightChecks against the current config.
 */
package com.cyvinix.firstclassflying.api;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import net.minecraft.world.entity.player.Player;

public final class FirstClassFlyingApi {
	private FirstClassFlyingApi() {
	}

	public static boolean isPoweredFlying(Player player) {
		return getVisualState(player) == FcfFlightVisualState.POWERED_FLIGHT;
	}

	public static boolean isBuilderFlying(Player player) {
		return getVisualState(player) == FcfFlightVisualState.BUILDER_FLIGHT;
	}

	public static boolean isSafetyGliding(Player player) {
		return getVisualState(player) == FcfFlightVisualState.SAFETY_GLIDE;
	}

	/**
	 * Safety gliding counts as air gliding, so this returns true for either AIR_GLIDE or
	 * SAFETY_GLIDE.
	 */
	public static boolean isAirGliding(Player player) {
		FcfFlightVisualState visualState = getVisualState(player);
		return visualState == FcfFlightVisualState.AIR_GLIDE || visualState == FcfFlightVisualState.SAFETY_GLIDE;
	}

	public static boolean isShiftVanillaGliding(Player player) {
		// This is true when either the input flag or the synced visual state reports shift-vanilla
		// gliding.
		return FlightInputState.isShiftVanillaGliding(player)
				|| getVisualState(player) == FcfFlightVisualState.SHIFT_VANILLA_GLIDE;
	}

	public static boolean isGroundWingBursting(Player player) {
		return FlightInputState.isGroundWingBursting(player);
	}

	public static boolean isFlightActive(Player player) {
		// Ground wing bursting is not counted here, so a player who is only bursting reports
		// false.
		return isPoweredFlying(player)
				|| isBuilderFlying(player)
				|| isSafetyGliding(player)
				|| getVisualState(player) == FcfFlightVisualState.AIR_GLIDE
				|| isShiftVanillaGliding(player);
	}

	public static FcfFlightVisualState getVisualState(Player player) {
		return FlightInputState.visualState(player);
	}

	public static boolean canUsePoweredFlight(Player player) {
		// Going through config() loads the config on demand if this runs before initialisation.
		return ElytraFlightChecks.canUseFcfControl(player, FirstClassFlyingMod.config());
	}
}
