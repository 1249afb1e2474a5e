/*
 * Holds one player's mutable flight state: input flags, tick counters, glide and builder-flight
 * flags, the wing visual state, and bookkeeping for a chest-slot item swap. The fields are
 * package-private, so code in the same package reads and writes them directly. reset() puts every
 * field back to the same value its declaration gives it, so a reset object matches a newly built
 * one.
 */
package com.cyvinix.firstclassflying.flight;

import net.minecraft.world.item.ItemStack;

public final class PlayerFlightState {
	boolean jumpHeld;
	boolean previousJumpHeld;
	boolean movementInputHeld;
	boolean movementForward;
	boolean movementBackward;
	boolean movementLeft;
	boolean movementRight;
	boolean shiftHeld;
	boolean previousShiftHeld;
	boolean previousBuilderFlightAscendHeld;
	boolean shiftHeldFromGround;
	boolean builderFlightToggleRequested;
	boolean builderFlightActive;
	boolean builderFlightAscendHeld;
	boolean builderFlightDescendHeld;
	/**
	 * Starts at -1.0 rather than zero, and reset() restores the same negative value, so code can
	 * tell this starting value apart from an exhausted count of 0.
	 */
	double remainingFlightTicks = -1.0D;
	int rechargeDelayTicks;
	int emptyCooldownTicks;
	int poweredHoldTicks;
	int poweredFlightDurabilityTicks;
	double rampProgress;
	boolean safetyGlideActive;
	boolean shiftVanillaGlideActive;
	boolean shiftVanillaGlideStartAttempted;
	boolean shiftVanillaGlideConsumedUntilShiftRelease;
	boolean shiftGlideHandoffImpulseApplied;
	int shiftVanillaGlideVisualHandoffTicks;
	boolean fcfFallDamageProtectedLastTick;
	int forgivingFlightTicks;
	int forgivingElytraChestplateSwapTicks;
	boolean vanillaGlideStartBlocked;
	boolean groundWingBurstTriggered;
	boolean groundWingBurstConsumedUntilJumpRelease;
	int groundWingBurstCooldownTicks;
	int wingCloseGraceTicks;
	FcfFlightVisualState visualState = FcfFlightVisualState.NONE;
	/**
	 * Left null, unlike visualState, so it matches no enum value, including NONE, until something
	 * assigns it.
	 */
	FcfFlightVisualState lastSyncedVisualState;
	int visualSyncAgeTicks;
	boolean clientAirGlideSoundActive;
	boolean clientAirGlideSoundFadingOut;
	String clientAirGlideSoundId = "";
	boolean fcfSwapActive;
	/**
	 * -1 lies outside every valid inventory index while no swap slot is recorded.
	 */
	int fcfSwapInventorySlot = -1;
	ItemStack fcfSwapDisplacedChestStack = ItemStack.EMPTY;
	/**
	 * NaN compares unequal to every number, itself included.
	 */
	double lastDebugY = Double.NaN;

	/**
	 * Each assignment here must mirror the field's initializer; a field added above without a line
	 * here would keep stale data across a reset.
	 */
	void reset() {
		jumpHeld = false;
		previousJumpHeld = false;
		movementInputHeld = false;
		movementForward = false;
		movementBackward = false;
		movementLeft = false;
		movementRight = false;
		shiftHeld = false;
		previousShiftHeld = false;
		previousBuilderFlightAscendHeld = false;
		shiftHeldFromGround = false;
		builderFlightToggleRequested = false;
		builderFlightActive = false;
		builderFlightAscendHeld = false;
		builderFlightDescendHeld = false;
		remainingFlightTicks = -1.0D;
		rechargeDelayTicks = 0;
		emptyCooldownTicks = 0;
		poweredHoldTicks = 0;
		poweredFlightDurabilityTicks = 0;
		rampProgress = 0.0D;
		safetyGlideActive = false;
		shiftVanillaGlideActive = false;
		shiftVanillaGlideStartAttempted = false;
		shiftVanillaGlideConsumedUntilShiftRelease = false;
		shiftGlideHandoffImpulseApplied = false;
		shiftVanillaGlideVisualHandoffTicks = 0;
		fcfFallDamageProtectedLastTick = false;
		forgivingFlightTicks = 0;
		forgivingElytraChestplateSwapTicks = 0;
		vanillaGlideStartBlocked = false;
		groundWingBurstTriggered = false;
		groundWingBurstConsumedUntilJumpRelease = false;
		groundWingBurstCooldownTicks = 0;
		wingCloseGraceTicks = 0;
		visualState = FcfFlightVisualState.NONE;
		lastSyncedVisualState = null;
		visualSyncAgeTicks = 0;
		clientAirGlideSoundActive = false;
		clientAirGlideSoundFadingOut = false;
		clientAirGlideSoundId = "";
		fcfSwapActive = false;
		fcfSwapInventorySlot = -1;
		fcfSwapDisplacedChestStack = ItemStack.EMPTY;
		lastDebugY = Double.NaN;
	}

	void setMovementInput(boolean forward, boolean backward, boolean left, boolean right) {
		movementForward = forward;
		movementBackward = backward;
		movementLeft = left;
		movementRight = right;
		// Derived from the four flags just stored, e.g. only left true gives true and all four
		// false gives false; it stays consistent only if directions are set through this method.
		movementInputHeld = movementForward || movementBackward || movementLeft || movementRight;
	}
}
