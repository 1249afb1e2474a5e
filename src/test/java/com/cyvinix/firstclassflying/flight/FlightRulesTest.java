/*
 * Tests which flight states keep fallDistance at zero and how the water, lava and cobweb options
 * switch powered flight off. It also checks that powered flight wears the elytra only on the
 * server, and only when both durability options allow it.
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
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class FlightRulesTest {
    private ServerPlayer player;

    private void start() {
        player = TestGame.start(true);
    }

    @Test
    void fallDistanceIsResetInProtectedFlightAndItsWindowsAndGrowsWithout() {
        start();
        // Thirty blocks up, one jump tick starts powered flight; fallDistance is zeroed by hand so
        // the later checks measure only what follows.
        lift(30.0);
        hold(SPACE, 1);
        player.fallDistance = 0.0;
        // Switching from powered flight to shift glide opens the forgiving window.
        hold(SHIFT, 1);
        assertEquals(FcfFlightVisualState.SHIFT_VANILLA_GLIDE, FirstClassFlyingApi.getVisualState(player));
        assertTrue(FlightInputState.isForgivingFlightDamageWindowActive(player));
        release(SPACE);
        // Five ticks after release, fallDistance is still zero and the window has closed; three
        // more ticks of plain shift glide let it pass 0.5.
        tick(5);
        assertEquals(0.0, player.fallDistance, "forgiving-flight window after powered flight");
        assertFalse(FlightInputState.isForgivingFlightDamageWindowActive(player));
        tick(3);
        assertTrue(player.fallDistance > 0.5, "shift glide alone is not protected");

        start();
        // With 20 ticks of stamina, 40 held ticks run it out; the safety glide that follows still
        // keeps fallDistance at zero.
        config.flightTimeTicks = 20;
        lift(10.0);
        hold(SPACE, 40);
        assertEquals(FcfFlightVisualState.SAFETY_GLIDE, FirstClassFlyingApi.getVisualState(player));
        assertEquals(0.0, player.fallDistance);

        start();
        // With no chestplate none of this protection applies, and ten ticks of falling pass 3
        // blocks.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        lift(30.0);
        tick(10);
        assertTrue(player.fallDistance > 3.0);
    }

    @Test
    void waterLavaAndCobwebsTurnTheModsControlOffWhenTheirOptionIsOn() {
        check(p -> p.inWater = true, (c, on) -> c.disablePoweredFlightInWater = on);
        check(p -> p.inLava = true, (c, on) -> c.disablePoweredFlightInLava = on);
        check(p -> p.level().setBlock(new BlockPos(0, 1, 0), Blocks.COBWEB), (c, on) -> c.disablePoweredFlightInWebs = on);
    }

    /**
     * Runs each environment twice, first with its option on and then off, in a fresh game each
     * time. The condition is set on both the server and the client player so the two sides see the
     * same surroundings. With the option on, three jump ticks leave the player at y 0 with no
     * visual state; with it off, the player flies.
     */
    private void check(Consumer<Player> environment, BiConsumer<FirstClassFlyingConfig, Boolean> option) {
        for (boolean disabled : new boolean[] {true, false}) {
            start();
            option.accept(config, disabled);
            environment.accept(player);
            environment.accept(client.player);
            hold(SPACE, 3);
            release(SPACE);
            assertEquals(disabled ? FcfFlightVisualState.NONE : FcfFlightVisualState.POWERED_FLIGHT,
                    FirstClassFlyingApi.getVisualState(player));
            assertEquals(!disabled, player.getY() > 0.0);
        }
    }

    @Test
    void poweredFlightWearsTheElytraOnTheServerOnly() {
        start();
        config.poweredFlightDurabilityIntervalTicks = 5;
        hold(SPACE, 20);
        // One durability point every 5 powered ticks: 20 ticks give 4, on the server's stack only.
        assertEquals(4, player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        assertEquals(0, client.player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());

        // Turning off either option alone is enough to stop all wear.
        for (Consumer<FirstClassFlyingConfig> off : java.util.List.<Consumer<FirstClassFlyingConfig>>of(
                c -> c.elytraDurabilityDamageAllowed = false, c -> c.poweredFlightUsesElytraDurability = false)) {
            start();
            config.poweredFlightDurabilityIntervalTicks = 5;
            off.accept(config);
            hold(SPACE, 20);
            assertEquals(0, player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
        }
    }
}
