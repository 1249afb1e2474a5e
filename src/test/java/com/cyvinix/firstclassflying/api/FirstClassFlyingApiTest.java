/*
 * Checks the public query API against a live session, on both the server player and the client
 * player. One test expects only the powered-flight queries to turn true after three ticks of jump.
 * The other registers two flight modifiers, one of them throwing, and expects the failure to be
 * logged while the working one still changes the flight speed.
 */
package com.cyvinix.firstclassflying.api;

import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.W;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.flight.ElytraFlightModifiers;
import com.cyvinix.firstclassflying.flight.FlightProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class FirstClassFlyingApiTest {
    @Test
    void theQueriesAnswerFromAFlyingPlayerOnEitherSide() {
        ServerPlayer player = TestGame.start(true);
        // Before any input, the player on each side can use powered flight but is not yet flying.
        for (Player side : new Player[] {player, client.player}) {
            assertTrue(FirstClassFlyingApi.canUsePoweredFlight(side));
            assertFalse(FirstClassFlyingApi.isFlightActive(side));
        }
        hold(SPACE, 3);
        for (Player side : new Player[] {player, client.player}) {
            assertTrue(FirstClassFlyingApi.isPoweredFlying(side));
            assertTrue(FirstClassFlyingApi.isFlightActive(side));
            // Powered flight must exclude every other flight mode on both sides.
            assertFalse(FirstClassFlyingApi.isAirGliding(side) || FirstClassFlyingApi.isBuilderFlying(side)
                    || FirstClassFlyingApi.isSafetyGliding(side) || FirstClassFlyingApi.isShiftVanillaGliding(side));
        }
    }

    @Test
    void aRegisteredModifierChangesTheFlightAndAThrowingOneIsLoggedAndSkipped() {
        ServerPlayer player = TestGame.start(true);
        // The throwing modifier is registered ahead of the working one, so the speed check shows
        // that its failure does not stop the later modifier.
        ElytraFlightModifiers.register((flyer, profile) -> {
            throw new IllegalStateException("broken modifier");
        });
        ElytraFlightModifiers.register((flyer, profile) -> faster(profile));
        // System.err is swapped for a buffer to capture the log, and the finally block restores it
        // even if a tick throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // W is never released here; the next start releases it.
            client.getWindow().press(W);
            hold(SPACE, 60);
        } finally {
            System.setErr(err);
        }

        double horizontalSpeed = Math.hypot(player.getDeltaMovement().x, player.getDeltaMovement().z);
        // After 60 ticks of forward powered flight, the horizontal speed must exceed 1.2 yet stay
        // within the 2.0 that faster passes in.
        assertTrue(horizontalSpeed > 1.2 && horizontalSpeed <= 2.0, "speed " + horizontalSpeed);
        assertTrue(log.toString().contains("Elytra flight modifier failed for Player"), log.toString());
    }

    /**
     * Copies the profile, replacing only the three values after poweredMaxUpwardVelocity with 0.2,
     * 0.05 and 2.0.
     */
    private static FlightProfile faster(FlightProfile profile) {
        return new FlightProfile(profile.flightTimeTicks(), profile.targetVerticalReachBlocks(), profile.groundTakeoffVelocity(),
                profile.takeoffRampTicks(), profile.initialLiftMultiplier(), profile.maxLiftMultiplier(),
                profile.poweredTargetUpwardVelocity(), profile.poweredVerticalAcceleration(),
                profile.minimumPoweredUpwardVelocity(), profile.poweredMaxUpwardVelocity(), 0.2, 0.05, 2.0,
                profile.glideFallSpeedAtEmptyStamina(), profile.rechargeDelayTicks(), profile.rechargeTicksPerTick(),
                profile.emptyCooldownTicks(), profile.instantRechargeOnGround());
    }
}
