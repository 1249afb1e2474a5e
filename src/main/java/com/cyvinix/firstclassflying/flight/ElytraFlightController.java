/*
 * Runs a per-tick state machine that drives elytra-based flight for one player, on the server
 * through tick(ServerPlayer) and on the client through tickClient. Each tick it reads the config
 * and builds a modified FlightProfile. It then edge-detects jump and shift presses against the
 * previous tick and picks the first matching mode in a fixed priority order: no control, builder
 * flight, the ground shift-jump no-op, shift vanilla glide, jump released, ground wing burst,
 * blocked repeat burst, powered flight, and finally empty-stamina safety glide or ground recharge.
 * All memory between ticks lives in the mutable PlayerFlightState. Velocity changes go through
 * setDeltaMovement and are flagged for sync, and a finally block updates shared counters and
 * stores this tick's inputs for the next tick's edge detection.
 */
package com.cyvinix.firstclassflying.flight;

import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class ElytraFlightController {
    /**
     * Near-zero threshold used for input magnitudes, plain vector lengths and squared lengths
     * alike, so tiny values count as no direction.
     */
    private static final double MIN_DIRECTION_LENGTH = 1.0E-6;
    /**
     * Builder-flight damping snaps any velocity component whose damped size is at or below this to
     * exactly zero, so drift ends instead of decaying forever.
     */
    private static final double BUILDER_FLIGHT_MIN_VELOCITY = 0.003;
    /**
     * Ceiling on vertical velocity during the empty-stamina safety glide, so the player always
     * sinks by at least 0.04 per tick there.
     */
    private static final double EMPTY_STAMINA_GLIDE_MIN_FALL_SPEED = -0.04;
    /**
     * Safety-glide steering gets half of the powered horizontal boost strength.
     */
    private static final double EMPTY_STAMINA_HORIZONTAL_CONTROL_MULTIPLIER = 0.5;
    /**
     * Reference reach for reachScale: a profile reach of 20 blocks gives a scale of 1, and 80
     * blocks gives sqrt(4) = 2.
     */
    private static final double BASE_TARGET_VERTICAL_REACH_BLOCKS = 20.0;
    /**
     * Extra ticks of fall-damage reset granted when the player leaves powered flight into shift
     * glide and forgiving flight is enabled.
     */
    private static final int FORGIVING_FLIGHT_TICKS = 6;
    /**
     * Length of the visual handoff countdown started when powered flight turns into shift glide
     * mid-air.
     */
    private static final int SHIFT_VANILLA_GLIDE_VISUAL_HANDOFF_TICKS = 8;

    /**
     * The supplier is read once at the start of every tick, so config changes take effect on the
     * next tick without rebuilding the controller.
     */
    private final Supplier<FirstClassFlyingConfig> configSupplier;

    public ElytraFlightController(Supplier<FirstClassFlyingConfig> configSupplier) {
        this.configSupplier = configSupplier;
    }

    /**
     * Server entry point: the state comes from FlightInputState, and its stored jumpHeld is passed
     * back in as this tick's jump input.
     */
    public void tick(ServerPlayer player) {
        PlayerFlightState state = FlightInputState.state(player);
        tick(player, state, state.jumpHeld, "server");
    }

    /**
     * Client entry point: the caller supplies the state and the live jump flag, so both sides run
     * the same logic on their own state objects.
     */
    public void tickClient(Player player, PlayerFlightState state, boolean jumpHeld) {
        tick(player, state, jumpHeld, "client");
    }

    /**
     * Each branch below ends with a return, so only one flight mode is applied per tick. The
     * finally block still runs after every return.
     */
    private void tick(Player player, PlayerFlightState state, boolean jumpHeld, String debugSide) {
        FirstClassFlyingConfig config = configSupplier.get();
        FlightProfile profile = ElytraFlightModifiers.apply(player, FlightProfile.from(config));
        // jumpHeld must be written before the fresh-press check. Because previousJumpHeld is only
        // updated in finally, freshJumpPress is true only on the first tick of a press.
        state.jumpHeld = jumpHeld;
        boolean freshJumpPress = state.jumpHeld && !state.previousJumpHeld;
        boolean freshShiftPress = state.shiftHeld && !state.previousShiftHeld;
        // Captured before any branch overwrites visualState, so shift-glide entry can tell whether
        // the previous tick was powered flight.
        boolean wasPoweredFlight = state.visualState == FcfFlightVisualState.POWERED_FLIGHT;
        // These one-tick flags are reset each tick and only set by the branch that fires, so the
        // debug line shows what happened this tick.
        state.shiftGlideHandoffImpulseApplied = false;
        state.groundWingBurstTriggered = false;
        // Releasing shift lifts the post-landing shift-glide lock and the "held since on ground"
        // mark.
        if (!state.shiftHeld) {
            state.shiftVanillaGlideConsumedUntilShiftRelease = false;
            state.shiftHeldFromGround = false;
        }
        // Releasing jump re-arms the ground wing burst.
        if (!state.jumpHeld) {
            state.groundWingBurstConsumedUntilJumpRelease = false;
        }
        // The cooldown ticks down before the burst check, regardless of branch. With a cooldown of
        // 3 set on tick t, the counter reaches 0 on tick t+3, and a burst may fire again on that
        // tick.
        if (state.groundWingBurstCooldownTicks > 0) {
            state.groundWingBurstCooldownTicks--;
        }

        try {
            // Stamina outside the 0..flightTimeTicks range is reset to full, not clamped. For
            // example, if a modifier lowers flight time from 200 to 100 while 150 remains, stamina
            // becomes 100, and a negative value also becomes 100.
            if (state.remainingFlightTicks < 0.0 || state.remainingFlightTicks > profile.flightTimeTicks()) {
                state.remainingFlightTicks = profile.flightTimeTicks();
            }

            // The chestplate swap manager runs before the permission check, so it is ticked even
            // on ticks where no controlled flight is allowed.
            ElytraChestplateSwapManager.tick(player, state, config);

            // With neither controlled nor builder flight available, every mode flag is cleared and
            // the tick ends without a debug message.
            if (!canUseAnyControlledFlight(player, config)) {
                resetPoweredRamp(state);
                state.safetyGlideActive = false;
                state.shiftVanillaGlideActive = false;
                state.shiftVanillaGlideStartAttempted = false;
                state.shiftVanillaGlideConsumedUntilShiftRelease = false;
                state.shiftHeldFromGround = false;
                state.builderFlightActive = false;
                state.builderFlightToggleRequested = false;
                state.wingCloseGraceTicks = 0;
                state.visualState = FcfFlightVisualState.NONE;
                return;
            }

            // Instant ground recharge happens up front so that every later branch sees full
            // stamina while grounded.
            if (player.onGround() && profile.instantRechargeOnGround()) {
                recharge(state, profile);
            }

            // Must run before shouldUseShiftVanillaGlide and shouldNoOpGroundShiftJump, which both
            // read shiftHeldFromGround.
            updateShiftHeldFromGround(player, state, freshShiftPress);
            // Touching ground while shift-gliding with shift still held ends the glide and locks
            // shift glide until shift is released, so the player does not re-glide straight off
            // the ground.
            if (shouldLockShiftVanillaGlideAfterLanding(player, state)) {
                state.safetyGlideActive = false;
                state.shiftVanillaGlideActive = false;
                state.shiftVanillaGlideStartAttempted = false;
                state.shiftVanillaGlideConsumedUntilShiftRelease = true;
                state.wingCloseGraceTicks = 0;
                state.visualState = FcfFlightVisualState.NONE;
                stopControlledGlide(player);
            }

            // A toggle request either stops active builder flight or starts it if allowed. The
            // request flag is cleared in finally, so it is handled at most once.
            if (state.builderFlightToggleRequested) {
                if (state.builderFlightActive) {
                    stopBuilderFlight(player, state, config);
                } else if (canStartBuilderFlight(player, state, config)) {
                    startBuilderFlight(player, state, config);
                }
            }

            // If builder flight can no longer continue (landed or no longer permitted), it is
            // stopped and control falls through to the other modes in this same tick.
            if (state.builderFlightActive) {
                if (canContinueBuilderFlight(player, config)) {
                    resetPoweredRamp(state);
                    state.safetyGlideActive = false;
                    state.shiftVanillaGlideActive = false;
                    state.shiftVanillaGlideStartAttempted = false;
                    state.visualState = FcfFlightVisualState.BUILDER_FLIGHT;
                    state.wingCloseGraceTicks = config.wingCloseGraceTicksAfterPowered;
                    stopControlledGlide(player);
                    applyBuilderFlight(player, state, config);
                    // Stamina is spent only when builder flight is not infinite.
                    if (!isInfiniteBuilderFlight(config)) {
                        spendBuilderFlightTick(state, profile, config);
                    }
                    // Running out of stamina mid-air switches straight into safety glide in the
                    // same tick, so the player does not drop without any glide.
                    if (!isInfiniteBuilderFlight(config) && state.remainingFlightTicks <= 0.0) {
                        stopBuilderFlight(player, state, config);
                        if (!player.onGround() && canUseControlledFlight(player, config)) {
                            state.safetyGlideActive = true;
                            state.visualState = FcfFlightVisualState.SAFETY_GLIDE;
                            applyEmptyStaminaGlide(player, state, profile);
                        }
                    }
                    sendDebug(player, config, state, false, debugSide);
                    return;
                }

                stopBuilderFlight(player, state, config);
            }

            // On ground with shift held since before this tick's state and jump or ascend pressed,
            // nothing happens: flight is cancelled and shift glide stays locked until shift is
            // released.
            if (shouldNoOpGroundShiftJump(player, state)) {
                resetPoweredRamp(state);
                state.builderFlightActive = false;
                state.safetyGlideActive = false;
                state.shiftVanillaGlideActive = false;
                state.shiftVanillaGlideStartAttempted = false;
                state.shiftVanillaGlideConsumedUntilShiftRelease = true;
                state.visualState = FcfFlightVisualState.NONE;
                state.wingCloseGraceTicks = 0;
                stopControlledGlide(player);
                sendDebug(player, config, state, false, debugSide);
                return;
            }

            // Shift glide has priority over jump-driven modes unless the config or check says
            // otherwise.
            if (shouldUseShiftVanillaGlide(player, state, config)) {
                boolean enteringShiftGlide = !state.shiftVanillaGlideActive;
                resetPoweredRamp(state);
                state.builderFlightActive = false;
                state.safetyGlideActive = false;
                state.shiftVanillaGlideActive = true;
                state.wingCloseGraceTicks = 0;
                state.visualState = FcfFlightVisualState.SHIFT_VANILLA_GLIDE;
                if (enteringShiftGlide) {
                    // The visual handoff countdown starts only when leaving powered flight while
                    // airborne.
                    if (wasPoweredFlight && !player.onGround()) {
                        startShiftVanillaGlideVisualHandoff(state);
                    }
                    if (wasPoweredFlight && config.forgivingFlight) {
                        state.forgivingFlightTicks = FORGIVING_FLIGHT_TICKS;
                    }
                    startControlledVanillaGlide(player);
                    state.shiftVanillaGlideStartAttempted = true;
                    // Recorded so the debug line can show whether the handoff impulse fired.
                    state.shiftGlideHandoffImpulseApplied = applyShiftGlideHandoffImpulse(player, config);
                } else if (!state.shiftVanillaGlideStartAttempted) {
                    startControlledVanillaGlide(player);
                    state.shiftVanillaGlideStartAttempted = true;
                }
                sendDebug(player, config, state, false, debugSide);
                return;
            }
            // Not shift-gliding this tick, so the glide flags are cleared before the jump-based
            // modes run.
            state.shiftVanillaGlideActive = false;
            state.shiftVanillaGlideStartAttempted = false;

            // Jump released: no powered lift. In the air the wing-close grace ticks keep the
            // AIR_GLIDE visual briefly, and on the ground stamina recharges with its delays.
            if (!state.jumpHeld) {
                resetPoweredRamp(state);
                state.safetyGlideActive = false;
                state.visualState = nonPoweredAirVisualState(player, state);
                stopControlledGlide(player);
                if (player.onGround()) {
                    state.wingCloseGraceTicks = 0;
                    recharge(state, profile);
                }
                sendDebug(player, config, state, false, debugSide);
                return;
            }

            // Checked before powered flight, so a qualifying grounded jump fires a burst instead
            // of a powered takeoff.
            if (shouldUseGroundWingBurst(player, state, config, freshJumpPress)) {
                resetPoweredRamp(state);
                state.builderFlightActive = false;
                state.safetyGlideActive = false;
                state.visualState = FcfFlightVisualState.POWERED_FLIGHT;
                state.wingCloseGraceTicks = config.wingCloseGraceTicksAfterPowered;
                stopControlledGlide(player);
                applyGroundWingBurst(player, state, config);
                // The burst cost is subtracted with a floor of 0 and does not set the recharge
                // delay. For example, 100 remaining with a cost of 30 leaves 70.
                state.remainingFlightTicks = Math.max(0.0, state.remainingFlightTicks - config.groundWingBurstStaminaCost);
                sendDebug(player, config, state, true, debugSide);
                return;
            }

            // After a burst, holding jump on the ground does nothing until jump is released.
            // Without this branch, the held jump would fall into powered takeoff below.
            if (shouldBlockConsumedGroundWingBurst(player, state, config)) {
                resetPoweredRamp(state);
                state.safetyGlideActive = false;
                state.visualState = FcfFlightVisualState.NONE;
                state.wingCloseGraceTicks = 0;
                stopControlledGlide(player);
                sendDebug(player, config, state, false, debugSide);
                return;
            }

            // Powered flight needs stamina left or infinite powered flight.
            if (state.remainingFlightTicks > 0.0 || isInfinitePoweredFlight(config)) {
                advancePoweredRamp(state, profile);
                state.builderFlightActive = false;
                state.safetyGlideActive = false;
                state.visualState = FcfFlightVisualState.POWERED_FLIGHT;
                state.wingCloseGraceTicks = config.wingCloseGraceTicksAfterPowered;
                stopControlledGlide(player);
                // Being on ground marks this tick as a takeoff, which applies the ground takeoff
                // velocity floor.
                applyPoweredFlight(player, state, profile, player.onGround());
                if (!isInfinitePoweredFlight(config)) {
                    spendFlightTick(state, profile);
                }
                // Durability is handled after the stamina spend and only on the server side.
                applyPoweredFlightDurability(player, state, config);
                sendDebug(player, config, state, true, debugSide);
                return;
            }

            // Jump held with no stamina left: no lift.
            resetPoweredRamp(state);
            state.visualState = FcfFlightVisualState.NONE;
            state.wingCloseGraceTicks = 0;
            stopControlledGlide(player);
            // On the ground the stamina recharge path runs instead of a glide.
            if (player.onGround()) {
                state.safetyGlideActive = false;
                recharge(state, profile);
                sendDebug(player, config, state, false, debugSide);
                return;
            }

            // Airborne with empty stamina: the slow safety glide takes over.
            state.safetyGlideActive = true;
            state.visualState = FcfFlightVisualState.SAFETY_GLIDE;
            applyEmptyStaminaGlide(player, state, profile);
            sendDebug(player, config, state, false, debugSide);
        } finally {
            // This order is required: the handoff countdown and fall protection must see the final
            // visualState of the tick, and the previous-input copies must come last for next
            // tick's edge detection.
            updateShiftVanillaGlideVisualHandoff(player, state);
            updateServerFallDamageProtection(player, state, config);
            state.builderFlightToggleRequested = false;
            state.previousJumpHeld = state.jumpHeld;
            state.previousShiftHeld = state.shiftHeld;
            state.previousBuilderFlightAscendHeld = state.builderFlightAscendHeld;
        }
    }

    /**
     * True if either normal flight control or builder flight is permitted for the player.
     */
    private static boolean canUseAnyControlledFlight(Player player, FirstClassFlyingConfig config) {
        return canUseControlledFlight(player, config)
            || ElytraFlightChecks.canUseBuilderFlight(player, config);
    }

    private static boolean canUseControlledFlight(Player player, FirstClassFlyingConfig config) {
        return ElytraFlightChecks.canUseFcfControl(player, config);
    }

    /**
     * Sets needsSync so the changed velocity is sent to the client.
     */
    private static void markVelocityDirty(Player player) {
        player.needsSync = true;
    }

    /**
     * Blocked while shift was held from the ground or after the landing lock. Otherwise, if shift
     * has no priority, a held jump defers to the powered modes.
     */
    private static boolean shouldUseShiftVanillaGlide(
        Player player,
        PlayerFlightState state,
        FirstClassFlyingConfig config
    ) {
        if (state.shiftHeldFromGround || state.shiftVanillaGlideConsumedUntilShiftRelease) {
            return false;
        }
        if (!config.shiftGlidePriorityOverPoweredFlight && state.jumpHeld) {
            return false;
        }
        return ElytraFlightChecks.canStartShiftVanillaGlide(player, config, state.shiftHeld);
    }

    /**
     * True only while the shift glide is active, shift is still held and the player has landed.
     */
    private static boolean shouldLockShiftVanillaGlideAfterLanding(Player player, PlayerFlightState state) {
        return state.shiftVanillaGlideActive && state.shiftHeld && player.onGround();
    }

    /**
     * Arms the countdown that updateShiftVanillaGlideVisualHandoff runs down.
     */
    private static void startShiftVanillaGlideVisualHandoff(PlayerFlightState state) {
        state.shiftVanillaGlideVisualHandoffTicks = SHIFT_VANILLA_GLIDE_VISUAL_HANDOFF_TICKS;
    }

    /**
     * Shift counts as held from the ground once the player is grounded with shift held on any tick
     * other than the press tick. It stays set until shift is released, even after leaving the
     * ground. A press made mid-air is not marked until the player lands while still holding it.
     */
    private static void updateShiftHeldFromGround(Player player, PlayerFlightState state, boolean freshShiftPress) {
        if (!state.shiftHeld) {
            state.shiftHeldFromGround = false;
            return;
        }
        if (player.onGround() && !freshShiftPress) {
            state.shiftHeldFromGround = true;
        }
    }

    /**
     * The countdown only keeps running while shift glide is shown with shift held in the air. Any
     * other situation cancels the rest at once.
     */
    private static void updateShiftVanillaGlideVisualHandoff(Player player, PlayerFlightState state) {
        if (state.shiftVanillaGlideVisualHandoffTicks <= 0) {
            return;
        }
        if (state.visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE && state.shiftHeld && !player.onGround()) {
            state.shiftVanillaGlideVisualHandoffTicks--;
            return;
        }
        state.shiftVanillaGlideVisualHandoffTicks = 0;
    }

    /**
     * Airborne, it returns AIR_GLIDE while grace ticks remain and uses one per call: grace 3 gives
     * three AIR_GLIDE ticks, then NONE. On the ground it returns NONE and leaves the counter for
     * the caller to zero.
     */
    private static FcfFlightVisualState nonPoweredAirVisualState(Player player, PlayerFlightState state) {
        if (!player.onGround()) {
            if (state.wingCloseGraceTicks > 0) {
                state.wingCloseGraceTicks--;
                return FcfFlightVisualState.AIR_GLIDE;
            }
            return FcfFlightVisualState.NONE;
        }
        return FcfFlightVisualState.NONE;
    }

    /**
     * All conditions must hold: enabled, grounded, jump held, shift not held from ground,
     * re-armed, cooled down, plus shift and fresh-press requirements when configured.
     */
    private static boolean shouldUseGroundWingBurst(
        Player player,
        PlayerFlightState state,
        FirstClassFlyingConfig config,
        boolean freshJumpPress
    ) {
        return config.groundWingBurstEnabled
            && player.onGround()
            && state.jumpHeld
            && !state.shiftHeldFromGround
            && !state.groundWingBurstConsumedUntilJumpRelease
            && state.groundWingBurstCooldownTicks <= 0
            && (!config.groundWingBurstRequiresShift || state.shiftHeld)
            && (!config.groundWingBurstRequireFreshJumpPress || freshJumpPress);
    }

    /**
     * Matches the ground case that shouldUseGroundWingBurst rejects only because the burst was
     * already used for this jump hold, so the caller can swallow it.
     */
    private static boolean shouldBlockConsumedGroundWingBurst(
        Player player,
        PlayerFlightState state,
        FirstClassFlyingConfig config
    ) {
        return config.groundWingBurstEnabled
            && config.groundWingBurstRequireFreshJumpPress
            && state.groundWingBurstConsumedUntilJumpRelease
            && player.onGround()
            && state.jumpHeld
            && (!config.groundWingBurstRequiresShift || state.shiftHeld);
    }

    /**
     * Ground plus shift held from ground plus jump or builder ascend held.
     */
    private static boolean shouldNoOpGroundShiftJump(Player player, PlayerFlightState state) {
        return player.onGround() && state.shiftHeldFromGround && (state.jumpHeld || state.builderFlightAscendHeld);
    }

    /**
     * Direction comes from the horizontal look, falling back to yaw when looking straight up or
     * down. If both are zero, the current horizontal velocity is kept. Vertical uses max, so a
     * stronger existing upward speed is not reduced.
     */
    private static void applyGroundWingBurst(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        Vec3 forward = horizontalLook(player);
        if (forward == Vec3.ZERO) {
            forward = yawForward(player);
        }
        Vec3 velocity = player.getDeltaMovement();
        Vec3 horizontal = forward == Vec3.ZERO
            ? new Vec3(velocity.x, 0.0, velocity.z)
            : forward.scale(config.groundWingBurstHorizontalSpeed);
        double y = Math.max(velocity.y, config.groundWingBurstUpwardVelocity);
        player.setDeltaMovement(new Vec3(horizontal.x, y, horizontal.z));
        markVelocityDirty(player);
        state.groundWingBurstTriggered = true;
        state.groundWingBurstConsumedUntilJumpRelease = true;
        // The cooldown set here is decremented at the start of each following tick.
        state.groundWingBurstCooldownTicks = config.groundWingBurstCooldownTicks;
    }

    /**
     * Builder flight can only start in the air, when permitted, and with stamina left or infinite
     * builder flight.
     */
    private static boolean canStartBuilderFlight(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        return !player.onGround()
            && ElytraFlightChecks.canUseBuilderFlight(player, config)
            && (state.remainingFlightTicks > 0.0 || isInfiniteBuilderFlight(config));
    }

    /**
     * Continuing drops the stamina condition: empty stamina is handled inside the builder branch
     * instead.
     */
    private static boolean canContinueBuilderFlight(Player player, FirstClassFlyingConfig config) {
        return !player.onGround() && ElytraFlightChecks.canUseBuilderFlight(player, config);
    }

    /**
     * Clears every other mode and ends any vanilla glide so that only builder flight drives the
     * velocity.
     */
    private static void startBuilderFlight(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        resetPoweredRamp(state);
        state.builderFlightActive = true;
        state.safetyGlideActive = false;
        state.shiftVanillaGlideActive = false;
        state.shiftVanillaGlideStartAttempted = false;
        state.visualState = FcfFlightVisualState.BUILDER_FLIGHT;
        state.wingCloseGraceTicks = config.wingCloseGraceTicksAfterPowered;
        stopControlledGlide(player);
    }

    /**
     * The visual state is only reset if it still shows builder flight, so a state set earlier in
     * the tick is kept.
     */
    private static void stopBuilderFlight(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        state.builderFlightActive = false;
        if (state.visualState == FcfFlightVisualState.BUILDER_FLIGHT) {
            state.visualState = FcfFlightVisualState.NONE;
            state.wingCloseGraceTicks = 0;
        }
        stopControlledGlide(player);
    }

    /**
     * Infinite builder flight needs both the master infinite switch and the builder-specific flag.
     */
    private static boolean isInfiniteBuilderFlight(FirstClassFlyingConfig config) {
        return config.infiniteFlying && config.infiniteBuilderFlight;
    }

    /**
     * Infinite powered flight needs both the master infinite switch and the powered-specific flag.
     */
    private static boolean isInfinitePoweredFlight(FirstClassFlyingConfig config) {
        return config.infiniteFlying && config.infinitePoweredFlight;
    }

    /**
     * Spends the configured builder cost per tick, restarts the recharge delay on each spend, and
     * starts the empty cooldown when stamina hits 0.
     */
    private static void spendBuilderFlightTick(PlayerFlightState state, FlightProfile profile, FirstClassFlyingConfig config) {
        state.remainingFlightTicks = Math.max(0.0, state.remainingFlightTicks - config.builderFlightStaminaCost);
        state.rechargeDelayTicks = profile.rechargeDelayTicks();
        if (state.remainingFlightTicks <= 0.0) {
            state.emptyCooldownTicks = profile.emptyCooldownTicks();
        }
    }

    /**
     * Vertical input is +1, -1 or 0 when both or neither key is held. moveToward steps by the full
     * vertical speed: with speed 0.3 and y at -0.5, holding ascend gives -0.2 this tick. With no
     * input the target is 0 and the result is also damped.
     */
    private static void applyBuilderFlight(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        Vec3 velocity = player.getDeltaMovement();
        Vec3 horizontal = applyHorizontalBuilderFlight(player, state, config, velocity);
        double verticalInput = (state.builderFlightAscendHeld ? 1.0 : 0.0) - (state.builderFlightDescendHeld ? 1.0 : 0.0);
        double adjustedY = moveToward(velocity.y, verticalInput * config.builderFlightVerticalSpeed, config.builderFlightVerticalSpeed);
        if (Math.abs(verticalInput) <= MIN_DIRECTION_LENGTH) {
            adjustedY = dampComponent(adjustedY, config.builderFlightDamping);
        }
        Vec3 adjusted = clampHorizontalSpeed(
            new Vec3(horizontal.x, adjustedY, horizontal.z),
            config.builderFlightMaxHorizontalSpeed
        );
        player.setDeltaMovement(adjusted);
        markVelocityDirty(player);
        // Fall distance is cleared every builder tick, so landing from builder flight deals no
        // fall damage.
        player.resetFallDistance();
    }

    /**
     * With no movement input the horizontal speed is damped toward zero. Otherwise each axis steps
     * toward max speed along the input direction by at most the acceleration, which is floored at
     * 0.
     */
    private static Vec3 applyHorizontalBuilderFlight(
        Player player,
        PlayerFlightState state,
        FirstClassFlyingConfig config,
        Vec3 velocity
    ) {
        Vec3 horizontalVelocity = new Vec3(velocity.x, 0.0, velocity.z);
        Vec3 direction = movementDirection(player, state);
        if (direction == Vec3.ZERO) {
            return new Vec3(
                dampComponent(horizontalVelocity.x, config.builderFlightDamping),
                0.0,
                dampComponent(horizontalVelocity.z, config.builderFlightDamping)
            );
        }

        Vec3 target = direction.scale(config.builderFlightMaxHorizontalSpeed);
        double acceleration = Math.max(0.0, config.builderFlightHorizontalAcceleration);
        return new Vec3(
            moveToward(horizontalVelocity.x, target.x, acceleration),
            0.0,
            moveToward(horizontalVelocity.z, target.z, acceleration)
        );
    }

    /**
     * Multiplies by the damping factor and snaps small results to zero: 0.004 damped by 0.6 is
     * 0.0024, which is at most 0.003, so it becomes 0.
     */
    private static double dampComponent(double value, double damping) {
        double adjusted = value * damping;
        return Math.abs(adjusted) <= BUILDER_FLIGHT_MIN_VELOCITY ? 0.0 : adjusted;
    }

    /**
     * Steps value toward target without overshooting: moveToward(0.1, 0.5, 0.3) = 0.4,
     * moveToward(0.4, 0.5, 0.3) = 0.5.
     */
    private static double moveToward(double value, double target, double maxStep) {
        if (value < target) {
            return Math.min(target, value + maxStep);
        }
        if (value > target) {
            return Math.max(target, value - maxStep);
        }
        return value;
    }

    /**
     * The ramp-based lift multiplier scales both horizontal and vertical gains, then horizontal
     * speed is capped at the powered maximum.
     */
    private static void applyPoweredFlight(Player player, PlayerFlightState state, FlightProfile profile, boolean takingOff) {
        Vec3 velocity = player.getDeltaMovement();
        double liftMultiplier = liftMultiplier(profile, state.rampProgress);
        Vec3 adjustedHorizontal = applyHorizontalPoweredFlight(player, state, profile, velocity, liftMultiplier);
        double adjustedY = applyVerticalWingLift(player, velocity.y, profile, takingOff, liftMultiplier);
        Vec3 adjusted = clampHorizontalSpeed(
            new Vec3(adjustedHorizontal.x, adjustedY, adjustedHorizontal.z),
            profile.poweredMaxHorizontalSpeed()
        );
        player.setDeltaMovement(adjusted);
        markVelocityDirty(player);
    }

    /**
     * With no input, horizontal velocity is returned unchanged. Otherwise it closes a fraction of
     * the gap to target and adds a fixed boost along the direction. From rest with target 1.0,
     * acceleration 0.1, boost 0.02 and multiplier 0.5, the result is 0.05 + 0.01 = 0.06; the
     * caller clamps any overshoot.
     */
    private static Vec3 applyHorizontalPoweredFlight(
        Player player,
        PlayerFlightState state,
        FlightProfile profile,
        Vec3 velocity,
        double rampMultiplier
    ) {
        Vec3 horizontalDirection = movementDirection(player, state);
        Vec3 horizontalVelocity = new Vec3(velocity.x, 0.0, velocity.z);
        if (horizontalDirection == Vec3.ZERO) {
            return horizontalVelocity;
        }
        Vec3 targetHorizontalVelocity = horizontalDirection.scale(profile.poweredMaxHorizontalSpeed());
        Vec3 horizontalAcceleration = targetHorizontalVelocity
            .subtract(horizontalVelocity)
            .scale(profile.poweredHorizontalAcceleration() * rampMultiplier);
        Vec3 horizontalBoost = horizontalDirection.scale(profile.poweredHorizontalBoostStrength() * rampMultiplier);
        return horizontalVelocity.add(horizontalAcceleration).add(horizontalBoost);
    }

    /**
     * Applies a floor first: the takeoff velocity on ground, otherwise the minimum upward
     * velocity, which never exceeds the target. It then accelerates toward the target without
     * passing it, and finally caps at the unscaled max upward velocity.
     */
    private static double applyVerticalWingLift(
        Player player,
        double currentY,
        FlightProfile profile,
        boolean takingOff,
        double liftMultiplier
    ) {
        double targetY = poweredTargetY(player, profile) * liftMultiplier;
        double minimumY = Math.min(profile.minimumPoweredUpwardVelocity() * liftMultiplier, targetY);
        double adjustedY = currentY;
        if (takingOff && adjustedY < profile.groundTakeoffVelocity() * liftMultiplier) {
            adjustedY = profile.groundTakeoffVelocity() * liftMultiplier;
        } else if (adjustedY < minimumY) {
            adjustedY = minimumY;
        }
        if (adjustedY < targetY) {
            adjustedY = Math.min(targetY, adjustedY + profile.poweredVerticalAcceleration() * liftMultiplier);
        }
        return Math.min(adjustedY, profile.poweredMaxUpwardVelocity());
    }

    /**
     * Base target scaled by reach, plus a bonus for looking up. Looking level or down adds
     * nothing. Target 0.4 with reach 45 gives 0.4 * 1.5 = 0.6; a look y of 0.5 with acceleration
     * 0.1 adds 0.05 for 0.65, before the max cap.
     */
    private static double poweredTargetY(Player player, FlightProfile profile) {
        double baseTarget = profile.poweredTargetUpwardVelocity() * reachScale(profile);
        double lookY = player.getViewVector(1.0F).y;
        double lookBonus = Math.max(0.0, lookY) * profile.poweredVerticalAcceleration();
        return Math.min(profile.poweredMaxUpwardVelocity(), baseTarget + lookBonus);
    }

    /**
     * Square-root scaling: 45 blocks gives sqrt(45 / 20) = 1.5.
     */
    private static double reachScale(FlightProfile profile) {
        return Math.sqrt(profile.targetVerticalReachBlocks() / BASE_TARGET_VERTICAL_REACH_BLOCKS);
    }

    /**
     * With ramp ticks 10, the first powered tick gives progress 0.1 and the tenth and later give
     * 1.0. Zero or negative ramp ticks jump straight to full lift.
     */
    private static void advancePoweredRamp(PlayerFlightState state, FlightProfile profile) {
        if (profile.takeoffRampTicks() <= 0) {
            state.poweredHoldTicks = 0;
            state.rampProgress = 1.0;
            return;
        }
        state.poweredHoldTicks = Math.min(profile.takeoffRampTicks(), state.poweredHoldTicks + 1);
        state.rampProgress = (double) state.poweredHoldTicks / profile.takeoffRampTicks();
    }

    /**
     * Counts powered-flight ticks and deals 1 durability damage every interval ticks, for example
     * on the 20th tick with interval 20. The interval is at least 1. The counter resets when
     * disabled, with no usable elytra, or through resetPoweredRamp.
     */
    private static void applyPoweredFlightDurability(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        if (!config.elytraDurabilityDamageAllowed || !config.poweredFlightUsesElytraDurability) {
            state.poweredFlightDurabilityTicks = 0;
            return;
        }

        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!ElytraFlightChecks.isUsableElytra(chestStack)) {
            state.poweredFlightDurabilityTicks = 0;
            return;
        }

        int interval = Math.max(1, config.poweredFlightDurabilityIntervalTicks);
        state.poweredFlightDurabilityTicks++;
        if (state.poweredFlightDurabilityTicks < interval) {
            return;
        }

        state.poweredFlightDurabilityTicks = 0;
        chestStack.hurtAndBreak(
            1,
            player,
            EquipmentSlot.CHEST
        );
    }

    /**
     * Also clears the durability counter, so leaving powered flight restarts the durability
     * interval.
     */
    private static void resetPoweredRamp(PlayerFlightState state) {
        state.poweredHoldTicks = 0;
        state.poweredFlightDurabilityTicks = 0;
        state.rampProgress = 0.0;
    }

    /**
     * Linear interpolation with progress clamped to 0..1: initial 0.5, max 1.0 and progress 0.3
     * give 0.65.
     */
    private static double liftMultiplier(FlightProfile profile, double rampProgress) {
        double progress = Math.max(0.0, Math.min(1.0, rampProgress));
        return profile.initialLiftMultiplier()
            + (profile.maxLiftMultiplier() - profile.initialLiftMultiplier()) * progress;
    }

    /**
     * Steering adds half the powered boost. The vertical speed is raised to the profile's glide
     * fall speed, then capped at -0.04. With glide speed -0.15: y -0.8 becomes -0.15, and y 0.2
     * becomes -0.04, so upward motion is cancelled.
     */
    private static void applyEmptyStaminaGlide(Player player, PlayerFlightState state, FlightProfile profile) {
        Vec3 velocity = player.getDeltaMovement();
        Vec3 direction = movementDirection(player, state);
        Vec3 adjusted = velocity;
        if (direction != Vec3.ZERO) {
            adjusted = adjusted.add(direction.scale(profile.poweredHorizontalBoostStrength() * EMPTY_STAMINA_HORIZONTAL_CONTROL_MULTIPLIER));
        }
        double y = Math.max(adjusted.y, profile.glideFallSpeedAtEmptyStamina());
        if (y > EMPTY_STAMINA_GLIDE_MIN_FALL_SPEED) {
            y = EMPTY_STAMINA_GLIDE_MIN_FALL_SPEED;
        }
        player.setDeltaMovement(clampHorizontalSpeed(
            new Vec3(adjusted.x, y, adjusted.z),
            profile.poweredMaxHorizontalSpeed()
        ));
        markVelocityDirty(player);
    }

    /**
     * Opposite keys cancel out, and forward plus strafe gives a normalized diagonal. Looking
     * straight up or down gives no direction, since there is no yaw fallback here, unlike the
     * burst and handoff.
     */
    private static Vec3 movementDirection(Player player, PlayerFlightState state) {
        double forwardInput = (state.movementForward ? 1.0 : 0.0)
            - (state.movementBackward ? 1.0 : 0.0);
        double rightInput = (state.movementRight ? 1.0 : 0.0)
            - (state.movementLeft ? 1.0 : 0.0);

        if (Math.abs(forwardInput) <= MIN_DIRECTION_LENGTH
            && Math.abs(rightInput) <= MIN_DIRECTION_LENGTH) {
            return Vec3.ZERO;
        }

        Vec3 forward = horizontalLook(player);
        if (forward == Vec3.ZERO) {
            return Vec3.ZERO;
        }

        // Rotates forward a quarter turn about the vertical axis: forward (0,0,1) gives right
        // (-1,0,0).
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 direction = forward.scale(forwardInput).add(right.scale(rightInput));
        if (direction.lengthSqr() <= MIN_DIRECTION_LENGTH) {
            return Vec3.ZERO;
        }
        return direction.normalize();
    }

    /**
     * Drops the pitch part of the view vector and renormalizes. It returns ZERO when the view is
     * almost vertical.
     */
    private static Vec3 horizontalLook(Player player) {
        Vec3 look = player.getViewVector(1.0F);
        Vec3 horizontalLook = new Vec3(look.x, 0.0, look.z);
        if (horizontalLook.lengthSqr() > MIN_DIRECTION_LENGTH) {
            return horizontalLook.normalize();
        }
        return Vec3.ZERO;
    }

    /**
     * Scales only x and z to the limit, keeping direction and y: (0.6, y, 0.8) with max 0.5
     * becomes (0.3, y, 0.4). Near-zero speeds are returned untouched.
     */
    private static Vec3 clampHorizontalSpeed(Vec3 velocity, double maxHorizontalSpeed) {
        double horizontalSquared = velocity.x * velocity.x + velocity.z * velocity.z;
        double maxSquared = maxHorizontalSpeed * maxHorizontalSpeed;
        if (horizontalSquared <= maxSquared || horizontalSquared <= MIN_DIRECTION_LENGTH) {
            return velocity;
        }
        double scale = maxHorizontalSpeed / Math.sqrt(horizontalSquared);
        return new Vec3(velocity.x * scale, velocity.y, velocity.z * scale);
    }

    /**
     * Without instant recharge, each call advances only one stage: first the empty cooldown counts
     * down, then the recharge delay, and only after both reach 0 is the per-tick recharge added,
     * capped at full.
     */
    private static void recharge(PlayerFlightState state, FlightProfile profile) {
        if (profile.instantRechargeOnGround()) {
            state.remainingFlightTicks = profile.flightTimeTicks();
            state.emptyCooldownTicks = 0;
            state.rechargeDelayTicks = 0;
            return;
        }
        if (state.emptyCooldownTicks > 0) {
            state.emptyCooldownTicks--;
            return;
        }
        if (state.rechargeDelayTicks > 0) {
            state.rechargeDelayTicks--;
            return;
        }
        state.remainingFlightTicks = Math.min(profile.flightTimeTicks(), state.remainingFlightTicks + profile.rechargeTicksPerTick());
    }

    /**
     * Powered flight costs exactly one stamina unit per tick. Each spend restarts the recharge
     * delay, and reaching 0 starts the empty cooldown.
     */
    private static void spendFlightTick(PlayerFlightState state, FlightProfile profile) {
        state.remainingFlightTicks = Math.max(0.0, state.remainingFlightTicks - 1.0);
        state.rechargeDelayTicks = profile.rechargeDelayTicks();
        if (state.remainingFlightTicks <= 0.0) {
            state.emptyCooldownTicks = profile.emptyCooldownTicks();
        }
    }

    /**
     * Guarded so stopFallFlying is only called while vanilla gliding is active.
     */
    private static void stopControlledGlide(Player player) {
        if (player.isFallFlying()) {
            player.stopFallFlying();
        }
    }

    /**
     * Server-only. Fall distance is cleared while in a protected visual state, on the first tick
     * after leaving one, while forgiving-flight ticks remain, or while forgiving swap ticks
     * remain. Counters are decremented after the check, so a value of N protects for N ticks.
     */
    private static void updateServerFallDamageProtection(
        Player player,
        PlayerFlightState state,
        FirstClassFlyingConfig config
    ) {
        if (player.level().isClientSide()) {
            return;
        }
        if (!config.forgivingFlight) {
            state.forgivingFlightTicks = 0;
        }
        if (!config.forgivingElytraChestplateSwap) {
            state.forgivingElytraChestplateSwapTicks = 0;
        }
        boolean fcfFallDamageProtected = isFcfFallDamageProtectedState(state.visualState);
        boolean forgivingSwapFallDamageProtected = config.forgivingElytraChestplateSwap
            && state.forgivingElytraChestplateSwapTicks > 0;
        if (fcfFallDamageProtected
            || state.fcfFallDamageProtectedLastTick
            || state.forgivingFlightTicks > 0
            || forgivingSwapFallDamageProtected) {
            player.resetFallDistance();
        }
        state.fcfFallDamageProtectedLastTick = fcfFallDamageProtected;
        if (state.forgivingFlightTicks > 0) {
            state.forgivingFlightTicks--;
        }
        if (state.forgivingElytraChestplateSwapTicks > 0) {
            state.forgivingElytraChestplateSwapTicks--;
        }
    }

    /**
     * Powered flight, builder flight and safety glide protect against fall damage; shift glide and
     * AIR_GLIDE do not.
     */
    private static boolean isFcfFallDamageProtectedState(FcfFlightVisualState visualState) {
        return visualState == FcfFlightVisualState.POWERED_FLIGHT
            || visualState == FcfFlightVisualState.BUILDER_FLIGHT
            || visualState == FcfFlightVisualState.SAFETY_GLIDE;
    }

    /**
     * Guarded so startFallFlying is only called when vanilla gliding is not already active.
     */
    private static void startControlledVanillaGlide(Player player) {
        if (!player.isFallFlying()) {
            player.startFallFlying();
        }
    }

    /**
     * Fires only when horizontal speed is below the configured minimum. It then points the motion
     * along the look or yaw and clamps the speed between the current speed and the max: current
     * 0.1, forward speed 0.6 and max 1.0 give 0.6.
     */
    private static boolean applyShiftGlideHandoffImpulse(Player player, FirstClassFlyingConfig config) {
        if (!config.shiftGlideHandoffImpulseEnabled) {
            return false;
        }

        Vec3 velocity = player.getDeltaMovement();
        Vec3 horizontalVelocity = new Vec3(velocity.x, 0.0, velocity.z);
        double horizontalSpeed = horizontalVelocity.length();
        if (horizontalSpeed >= config.shiftGlideMinHorizontalSpeed) {
            return false;
        }

        Vec3 forward = horizontalLook(player);
        if (forward == Vec3.ZERO) {
            forward = yawForward(player);
        }
        if (forward == Vec3.ZERO) {
            return false;
        }

        double targetSpeed = Math.min(
            config.shiftGlideHandoffMaxSpeed,
            Math.max(horizontalSpeed, config.shiftGlideHandoffForwardSpeed)
        );
        Vec3 adjustedHorizontal = forward.scale(targetSpeed);
        double adjustedY = shiftGlideHandoffY(player, velocity.y, config);
        player.setDeltaMovement(new Vec3(adjustedHorizontal.x, adjustedY, adjustedHorizontal.z));
        markVelocityDirty(player);
        return true;
    }

    /**
     * A non-negative cap only limits upward speed. A negative cap forces a faster descent only
     * after more than one block of falling: cap -0.2 turns y -0.05 into -0.2, but y -0.5 is kept.
     */
    private static double shiftGlideHandoffY(Player player, double currentY, FirstClassFlyingConfig config) {
        double yCap = config.shiftGlideHandoffDownwardVelocity;
        if (yCap >= 0.0) {
            return Math.min(currentY, yCap);
        }
        if (player.fallDistance > 1.0 && currentY > yCap) {
            return yCap;
        }
        return currentY;
    }

    /**
     * Builds a horizontal unit vector from yaw alone: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1,
     * 0, 0).
     */
    private static Vec3 yawForward(Player player) {
        double yawRadians = Math.toRadians(player.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
        if (forward.lengthSqr() <= MIN_DIRECTION_LENGTH) {
            return Vec3.ZERO;
        }
        return forward.normalize();
    }

    /**
     * vanillaGlideStartBlocked is cleared on both paths after it is read, so it reports a single
     * tick. lastDebugY starts as NaN, which makes the first dY read 0.
     */
    private static void sendDebug(Player player, FirstClassFlyingConfig config, PlayerFlightState state, boolean poweredFlightActive, String side) {
        if (!config.debugLogging) {
            state.vanillaGlideStartBlocked = false;
            return;
        }
        Vec3 velocity = player.getDeltaMovement();
        double speed = velocity.length();
        double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        double deltaY = Double.isNaN(state.lastDebugY) ? 0.0 : player.getY() - state.lastDebugY;
        state.lastDebugY = player.getY();
        player.sendOverlayMessage(Component.literal(
            side
                + " jumpHeld=" + state.jumpHeld
                + " glideKeyHeld=" + state.shiftHeld
                + " moveInput=" + state.movementInputHeld
                + " usingItem=" + player.isUsingItem()
                + " stamina=" + Math.round(state.remainingFlightTicks)
                + " onGround=" + player.onGround()
                + " gliding=" + player.isFallFlying()
                + " holdTicks=" + state.poweredHoldTicks
                + " ramp=" + String.format(Locale.ROOT, "%.2f", state.rampProgress)
                + " y=" + String.format(Locale.ROOT, "%.1f", player.getY())
                + " dY=" + String.format(Locale.ROOT, "%.2f", deltaY)
                + " velocityY=" + String.format(Locale.ROOT, "%.2f", velocity.y)
                + " speed=" + String.format(Locale.ROOT, "%.2f", speed)
                + " horizontalSpeed=" + String.format(Locale.ROOT, "%.2f", horizontalSpeed)
                + " safetyGlide=" + state.safetyGlideActive
                + " shiftGlide=" + state.shiftVanillaGlideActive
                + " shiftHeldFromGround=" + state.shiftHeldFromGround
                + " builderFlight=" + state.builderFlightActive
                + " handoffImpulse=" + state.shiftGlideHandoffImpulseApplied
                + " groundBurst=" + state.groundWingBurstTriggered
                + " elytraSwap=" + state.fcfSwapActive
                + " groundBurstConsumedUntilJumpRelease=" + state.groundWingBurstConsumedUntilJumpRelease
                + " groundBurstCooldown=" + state.groundWingBurstCooldownTicks
                + " visual=" + state.visualState
                + " airGlideSound=" + state.clientAirGlideSoundActive
                + " airGlideFading=" + state.clientAirGlideSoundFadingOut
                + " airGlideSoundId=" + state.clientAirGlideSoundId
                + " vanillaBlocked=" + state.vanillaGlideStartBlocked
                + " powered=" + poweredFlightActive
        ));
        state.vanillaGlideStartBlocked = false;
    }
}
