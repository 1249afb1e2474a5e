/*
 * Tests powered flight driven by the jump key. The climb speeds up over the takeoff ramp and then
 * holds steady, and forward input follows the look direction, capped at the max horizontal speed.
 * Stamina drains one unit per held tick into a safety glide and refills on the ground, either at
 * once or after a cooldown and a delay. Debug logging writes an overlay line on each side.
 */
package com.cyvinix.firstclassflying.flight;

import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.W;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.config;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.release;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.api.FirstClassFlyingApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PoweredFlightTest {
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = TestGame.start(true);
    }

    @Test
    void jumpClimbsWithTheTakeoffRampAndForwardPushesAlongTheLookUnderTheMaxSpeed() {
        List<Double> climb = new ArrayList<>();
        client.getWindow().press(W);
        // Forty one-tick holds with W down, recording the vertical speed after each and checking
        // that the horizontal speed never passes the cap.
        for (int i = 0; i < 40; i++) {
            hold(SPACE, 1);
            Vec3 velocity = player.getDeltaMovement();
            climb.add(velocity.y);
            assertTrue(Math.hypot(velocity.x, velocity.z) <= config.poweredMaxHorizontalSpeed + 1.0E-9);
        }

        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, FirstClassFlyingApi.getVisualState(player));
        // Climb speed rises through the ramp (tick 5 below tick 13, below the last ramp tick) and
        // is flat well after it (ticks 31 and 36); this needs a takeoffRampTicks of at least 14.
        assertTrue(climb.get(4) < climb.get(12) && climb.get(12) < climb.get(config.takeoffRampTicks - 1), climb.toString());
        assertEquals(climb.get(30), climb.get(35), 1.0E-9);
        assertTrue(player.getY() > 10.0);
        assertTrue(player.getZ() > 5.0 && Math.abs(player.getX()) < 1.0E-6, "look is +z at yaw 0");
    }

    @Test
    void finiteStaminaRunsOutIntoTheSafetyGlideAndRechargesOnTheGround() {
        PlayerFlightState state = FlightInputState.state(player);
        // Holding for exactly flightTimeTicks leaves stamina at zero, so it drops by one per held
        // tick.
        hold(SPACE, config.flightTimeTicks);
        assertEquals(0.0, state.remainingFlightTicks);
        hold(SPACE, 1);
        assertEquals(FcfFlightVisualState.SAFETY_GLIDE, FirstClassFlyingApi.getVisualState(player));
        while (!player.onGround()) {
            // Even with jump still held, the safety glide never falls faster than
            // glideFallSpeedAtEmptyStamina.
            assertTrue(player.getDeltaMovement().y >= config.glideFallSpeedAtEmptyStamina - 1.0E-9);
            hold(SPACE, 1);
        }
        release(SPACE);
        tick(1);
        // With instant recharge on, one tick on the ground restores the full flightTimeTicks.
        assertEquals(config.flightTimeTicks, state.remainingFlightTicks);
    }

    @Test
    void withoutInstantRechargeTheGroundWaitsForTheEmptyCooldownAndTheDelay() {
        config.instantRechargeOnGround = false;
        PlayerFlightState state = FlightInputState.state(player);
        hold(SPACE, config.flightTimeTicks);
        release(SPACE);
        while (!player.onGround()) {
            tick(1);
        }
        double landed = state.remainingFlightTicks;
        // Stamina stays at its landing value for emptyCooldownTicks minus 12 ticks after landing.
        // Once the cooldown and rechargeDelayTicks have passed, it rises by rechargeTicksPerTick
        // each tick.
        tick(config.emptyCooldownTicks - 12);
        assertEquals(landed, state.remainingFlightTicks);
        tick(config.rechargeDelayTicks + 20);
        assertTrue(state.remainingFlightTicks > landed, "recharging after cooldown and delay");
        double before = state.remainingFlightTicks;
        tick(1);
        assertEquals(before + config.rechargeTicksPerTick, state.remainingFlightTicks, 1.0E-9);
    }

    @Test
    void debugLoggingSendsTheOverlayLineEachFlightTick() {
        config.debugLogging = true;
        hold(SPACE, 3);

        // One overlay line per powered tick: three held ticks give three server messages, and the
        // client writes its own line starting with "client".
        assertEquals(3, player.overlayMessages.size());
        String line = player.lastOverlayMessage().getString();
        assertTrue(line.startsWith("server ") && line.contains("stamina=74") && line.contains("visual=POWERED_FLIGHT")
                && line.contains("horizontalSpeed=") && line.contains("velocityY="), line);
        assertTrue(client.player.lastOverlayMessage().getString().startsWith("client "));
    }
}
