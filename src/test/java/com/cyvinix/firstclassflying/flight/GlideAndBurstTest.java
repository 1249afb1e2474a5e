/*
 * Tests shift-key behaviour outside powered flight. Shift pressed in the air starts a vanilla
 * glide with a set forward speed, and shift held from the ground blocks that glide until it is
 * released. Shift with jump on the ground gives a one-off burst that stays spent until jump is
 * released. Each test starts from a fresh game with the player at rest on the ground.
 */
package com.cyvinix.firstclassflying.flight;

import static com.cyvinix.firstclassflying.TestGame.SHIFT;
import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.config;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.lift;
import static com.cyvinix.firstclassflying.TestGame.release;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.api.FirstClassFlyingApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GlideAndBurstTest {
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = TestGame.start(true);
    }

    @Test
    void theVanillaGlideKeyInTheAirStartsAGlideWithTheHandoffImpulse() {
        lift(20.0);
        hold(SHIFT, 1);

        assertTrue(player.isFallFlying());
        assertEquals(FcfFlightVisualState.SHIFT_VANILLA_GLIDE, FirstClassFlyingApi.getVisualState(player));
        assertTrue(FirstClassFlyingApi.isShiftVanillaGliding(client.player));
        Vec3 velocity = player.getDeltaMovement();
        // The player faces +z at yaw 0, so the whole handoff speed goes onto z and none onto x.
        assertEquals(config.shiftGlideHandoffForwardSpeed, velocity.z, 1.0E-9);
        assertEquals(0.0, velocity.x, 1.0E-9);
    }

    @Test
    void shiftHeldFromTheGroundDoesNotGlide() {
        // Shift goes down while on the ground; lifting the player afterwards with shift still held
        // must not start a glide.
        hold(SHIFT, 2);
        lift(20.0);
        tick(2);

        assertFalse(player.isFallFlying());
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));
        assertTrue(FlightInputState.isShiftVanillaGlideSuppressed(player));
    }

    @Test
    void afterLandingWithShiftHeldTheGlideStaysLockedUntilShiftIsReleased() {
        lift(3.0);
        hold(SHIFT, 1);
        assertTrue(player.isFallFlying());
        // Ride the glide down; landing with shift still held locks the glide, as if shift had been
        // pressed on the ground.
        while (!player.onGround()) {
            tick(1);
        }
        tick(1);
        lift(20.0);
        tick(2);
        assertFalse(player.isFallFlying());
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));

        // Only a release and a fresh press, a tick apart, let the glide start again.
        release(SHIFT);
        tick(1);
        hold(SHIFT, 1);
        assertEquals(FcfFlightVisualState.SHIFT_VANILLA_GLIDE, FirstClassFlyingApi.getVisualState(player));
    }

    @Test
    void shiftAndJumpTogetherOnTheGroundBurstForwardAndUpOnce() {
        // The state object is kept and read after later ticks, so the assertions see the server
        // updating it in place.
        PlayerFlightState state = FlightInputState.state(player);
        // Shift is down on the window before the jump tick, so both keys arrive together; in the
        // last test, shift comes two ticks earlier and nothing happens.
        client.getWindow().press(SHIFT);
        hold(SPACE, 1);

        assertTrue(FirstClassFlyingApi.isGroundWingBursting(player));
        Vec3 velocity = player.getDeltaMovement();
        assertEquals(config.groundWingBurstHorizontalSpeed, velocity.z, 1.0E-9);
        assertEquals(config.groundWingBurstUpwardVelocity, velocity.y, 1.0E-9);

        tick(1);
        assertFalse(FirstClassFlyingApi.isGroundWingBursting(player));
        assertTrue(state.groundWingBurstConsumedUntilJumpRelease);
        // The cooldown counts down by one per tick from its config value: one less a tick after
        // the burst, two less after the next.
        assertEquals(config.groundWingBurstCooldownTicks - 1, state.groundWingBurstCooldownTicks);
        tick(1);
        assertEquals(config.groundWingBurstCooldownTicks - 2, state.groundWingBurstCooldownTicks);
        release(SPACE);
        tick(1);
        // Releasing jump clears the consumed flag, so holding jump cannot fire a second burst.
        assertFalse(state.groundWingBurstConsumedUntilJumpRelease);
    }

    @Test
    void shiftHeldOnTheGroundBeforeTheJumpMakesTheJumpDoNothing() {
        hold(SHIFT, 2);
        hold(SPACE, 3);

        assertEquals(0.0, player.getY());
        assertFalse(FirstClassFlyingApi.isGroundWingBursting(player));
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));
    }
}
