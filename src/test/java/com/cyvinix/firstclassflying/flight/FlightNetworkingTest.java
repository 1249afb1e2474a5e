/*
 * Tests the payload path between the test client and server. Held keys reach the server player's
 * flight state, and inputs from a player who may not fly are received but dropped. Another
 * player's visual state reaches this client when it changes and again every 20 ticks while flight
 * lasts. The handshake is checked both ways: a client without the mod's receivers is disconnected,
 * and a modded client on a server without the mod sends nothing and shows a single notice.
 */
package com.cyvinix.firstclassflying.flight;

import static com.cyvinix.firstclassflying.TestGame.SHIFT;
import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.server;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.api.FirstClassFlyingApi;
import com.cyvinix.firstclassflying.client.ClientFcfVisualStateRegistry;

import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class FlightNetworkingTest {
    @Test
    void theClientsKeysReachTheServerPlayerThroughThePayloads() {
        ServerPlayer player = TestGame.start(true);
        // Shift is pressed on the window directly so that it is already down on the tick that
        // hold(SPACE) sends.
        client.getWindow().press(SHIFT);
        hold(SPACE, 1);

        assertTrue(FlightInputState.state(player).jumpHeld);
        assertTrue(FlightInputState.shiftHeld(player));
    }

    @Test
    void inputsFromAPlayerWhoMayNotUseThemAreDropped() {
        ServerPlayer player = TestGame.start(true);
        // A spectator's jump is dropped, so the state stays false and the player never leaves y 0.
        player.spectator = true;
        hold(SPACE, 2);
        assertFalse(FlightInputState.state(player).jumpHeld);
        assertEquals(0.0, player.getY());

        player = TestGame.start(true);
        FirstClassFlyingMod.config().builderFlightRequiresElytra = false;
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        hold(SPACE, 2);
        assertFalse(FlightInputState.state(player).jumpHeld, "no glider: no powered flight");
        // Payloads did arrive, so the drop happens on the server side and not because the client
        // stopped sending.
        assertTrue(server.payloadsReceived() > 0);
    }

    @Test
    void anotherPlayersFlightStateReachesTheClientOnChangeAndWhileActive() {
        TestGame.start(true);
        // Passing the client's global receivers makes this second player look modded; the vanilla
        // case below passes an empty set.
        ServerPlayer other = server.placeNewPlayer(UUID.randomUUID(), "Alex", ClientPlayNetworking.getGlobalReceivers(), null);
        other.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        // Set on the server directly; no key input is involved for this player.
        FlightInputState.setJumpHeld(other, true);
        tick(1);
        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, ClientFcfVisualStateRegistry.get(other.getUUID()));

        ClientFcfVisualStateRegistry.clear();
        // The state is sent on change at the first tick, then nothing for 19 ticks, then resent on
        // the 20th: a refresh every 20 ticks while the state is active.
        tick(19);
        assertEquals(FcfFlightVisualState.NONE, ClientFcfVisualStateRegistry.get(other.getUUID()));
        tick(1);
        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, ClientFcfVisualStateRegistry.get(other.getUUID()));

        FlightInputState.setJumpHeld(other, false);
        tick(1);
        assertEquals(FcfFlightVisualState.AIR_GLIDE, ClientFcfVisualStateRegistry.get(other.getUUID()));
        // After the wing-close grace period the state falls to NONE on the server, and that change
        // is sent so the client registry agrees.
        tick(FirstClassFlyingMod.config().wingCloseGraceTicksAfterPowered);
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(other));
        assertEquals(FcfFlightVisualState.NONE, ClientFcfVisualStateRegistry.get(other.getUUID()));
    }

    @Test
    void aVanillaClientIsDisconnectedFromAServerWithTheMod() {
        TestGame.start(true);
        ServerPlayer vanilla = server.placeNewPlayer(UUID.randomUUID(), "Steve", Set.of(), null);

        assertFalse(server.getPlayerList().getPlayers().contains(vanilla));
        assertEquals("This server requires First Class Flying 1.2.0 on the client.",
                vanilla.connection.disconnectReason().getString());
    }

    @Test
    void onAServerWithoutTheModTheClientStaysDormantAndSaysSoOnce() {
        // false gives a server without the mod.
        ServerPlayer player = TestGame.start(false);
        hold(SPACE, 10);

        assertEquals(0, server.payloadsReceived());
        assertEquals(0.0, player.getY());
        assertEquals(0.0, client.player.getY());
        assertEquals(FcfFlightVisualState.NONE, FirstClassFlyingApi.getVisualState(client.player));
        // Ten ticks of jump produce no payloads, no movement on either side and exactly one
        // overlay notice.
        assertEquals(1, client.player.overlayMessages.size());
        assertEquals("First Class Flying is disabled because this server does not have the mod installed.",
                client.player.lastOverlayMessage().getString());
    }
}
