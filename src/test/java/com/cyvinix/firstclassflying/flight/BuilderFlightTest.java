/*
 * Checks builder flight, which a one-tick press of B toggles. Jump rises and shift sinks at the
 * configured builder speed, and with no key held the player hovers while spending stamina each
 * tick. Builder flight ends on a second toggle or on landing. The second test also shows it
 * working without an elytra when the config allows that.
 */
package com.cyvinix.firstclassflying.flight;

import static com.cyvinix.firstclassflying.TestGame.B;
import static com.cyvinix.firstclassflying.TestGame.SHIFT;
import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.config;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.lift;
import static com.cyvinix.firstclassflying.TestGame.release;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.api.FirstClassFlyingApi;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BuilderFlightTest {
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = TestGame.start(true);
    }

    private void toggle() {
        hold(B, 1);
        release(B);
    }

    @Test
    void theBuilderKeyHoversRisesSinksAndSpendsStaminaUntilPressedAgain() {
        // The mod's flight state for this player, read directly to check the stamina.
        PlayerFlightState state = FlightInputState.state(player);
        lift(10.0);
        toggle();
        assertEquals(FcfFlightVisualState.BUILDER_FLIGHT, FirstClassFlyingApi.getVisualState(player));
        assertTrue(FirstClassFlyingApi.isBuilderFlying(TestGame.client.player));

        hold(SPACE, 3);
        assertEquals(config.builderFlightVerticalSpeed, player.getDeltaMovement().y, 1.0E-9);
        release(SPACE);
        // After twelve ticks with no key held, the vertical speed has settled at 0.
        tick(12);
        assertEquals(0.0, player.getDeltaMovement().y, 1.0E-9);
        double hover = player.getY();
        double stamina = state.remainingFlightTicks;
        tick(4);
        assertEquals(hover, player.getY(), 0.1);
        // Hovering costs builderFlightStaminaCost per tick, so four ticks take 4 × cost off the
        // remaining flight ticks.
        assertEquals(stamina - 4 * config.builderFlightStaminaCost, state.remainingFlightTicks, 1.0E-9);

        hold(SHIFT, 2);
        assertEquals(-config.builderFlightVerticalSpeed, player.getDeltaMovement().y, 1.0E-9);
        release(SHIFT);
        toggle();
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));
    }

    @Test
    void builderFlightEndsOnLandingAndNeedsNoElytraWhenAllowed() {
        config.builderFlightRequiresElytra = false;
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        // From height 1, ten ticks of shift reach the ground, and landing ends builder flight.
        lift(1.0);
        toggle();
        assertEquals(FcfFlightVisualState.BUILDER_FLIGHT, FirstClassFlyingApi.getVisualState(player));

        hold(SHIFT, 10);
        assertTrue(player.onGround());
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(player));
    }
}
