/*
 * Drives the jump key and the mod's powered-flight key mapping through a live session and checks
 * the flight state after each input. The first test covers the double-tap rule when jumping is
 * allowed. The second shows that an unbound key does nothing until it is bound to the mapping.
 */
package com.cyvinix.firstclassflying.client;

import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.release;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.api.FirstClassFlyingApi;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ClientFlightKeysTest {
    @Test
    void withJumpingAllowedOnePressDoesNotFlyAndADoubleTapInTheAirDoes() {
        ServerPlayer player = TestGame.start(true);
        FirstClassFlyingMod.config().allowJumping = true;
        // On the ground, a single long press with jumping allowed neither starts flight nor lifts
        // the player.
        hold(SPACE, 5);
        release(SPACE);
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));
        assertEquals(0.0, player.getY());

        player.setPos(0.0, 10.0, 0.0);
        client.player.setPos(0.0, 10.0, 0.0);
        // A one-tick tap, a tick with the key up, then a second press: the second press starts
        // powered flight within two ticks, and both sides see it.
        hold(SPACE, 1);
        release(SPACE);
        TestGame.tick(1);
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));
        hold(SPACE, 2);
        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, FirstClassFlyingApi.getVisualState(player));
        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, FirstClassFlyingApi.getVisualState(client.player));
    }

    @Test
    void theBoundPoweredFlightKeyFliesWithoutJump() {
        ServerPlayer player = TestGame.start(true);
        KeyMapping poweredFlight = client.options.keyMappings.stream()
                .filter(mapping -> mapping.getName().equals("key.first_class_flying.powered_flight"))
                .findFirst().orElseThrow();
        // Key code 70 is not yet bound to anything, so holding it leaves the player on the ground.
        hold(70, 3);
        assertEquals(0.0, player.getY());

        // Binding the mapping to that same code makes the key start flight without jump.
        poweredFlight.setKey(InputConstants.Type.KEYSYM.getOrCreate(70));
        hold(70, 5);
        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, FirstClassFlyingApi.getVisualState(player));
        assertTrue(player.getY() > 0.5);
        release(70);
    }
}
