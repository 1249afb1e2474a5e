/*
 * Calls the helper methods the mixins consult and checks their answers directly: whether the
 * vanilla jump is replaced, whether a vanilla glide start is suppressed, and whether equip sounds
 * are silenced. It also checks two fall-damage windows: the short forgiving one after leaving
 * powered flight, and the protection that follows a forgiving swap back to the chestplate.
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

// The answers the mod's mixins act on (nothing weaves them here).
class MixinHelpersTest {
    private ServerPlayer player;

    private void start() {
        player = TestGame.start(true);
    }

    @Test
    void theVanillaJumpIsReplacedForAnElytraWearerUnlessJumpingIsAllowed() {
        start();
        // The player from TestGame.start wears an elytra, so the jump is replaced on both sides
        // until allowJumping is set or the chest slot is emptied.
        assertTrue(ElytraFlightChecks.shouldReplaceVanillaJump(player));
        assertTrue(ElytraFlightChecks.shouldReplaceVanillaJump(client.player));
        config.allowJumping = true;
        assertFalse(ElytraFlightChecks.shouldReplaceVanillaJump(player));
        config.allowJumping = false;
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        assertFalse(ElytraFlightChecks.shouldReplaceVanillaJump(player));
    }

    @Test
    void aVanillaGlideStartIsSuppressedAfterShiftFromTheGroundAndABlockedStartShowsInTheDebugLine() {
        start();
        // With debug logging on, the overlay line read below carries the vanillaBlocked flag.
        config.debugLogging = true;
        assertFalse(FlightInputState.isShiftVanillaGlideSuppressed(player));
        hold(SHIFT, 2);
        assertTrue(FlightInputState.isShiftVanillaGlideSuppressed(player));
        assertTrue(FlightInputState.isShiftVanillaGlideSuppressed(client.player));

        // The blocked mark shows as true in the next tick's line and as false in the one after, so
        // it lasts a single tick.
        FlightInputState.markVanillaGlideStartBlocked(player);
        tick(1);
        assertTrue(player.lastOverlayMessage().getString().contains("vanillaBlocked=true"));
        tick(1);
        assertTrue(player.lastOverlayMessage().getString().contains("vanillaBlocked=false"));
        release(SHIFT);
        tick(1);
        assertFalse(FlightInputState.isShiftVanillaGlideSuppressed(player));
    }

    @Test
    void equipSoundsAreSuppressedOnlyInsideTheAutoSwap() {
        start();
        config.elytraChestplateSwap = true;
        List<Boolean> answers = new ArrayList<>();
        // Records shouldSuppressAutoSwapSound at every equip event, to capture the answer at the
        // moment the swap changes the chest slot.
        ServerPlayer recorder = new ServerPlayer(UUID.randomUUID(), "Recorder", TestGame.server.overworld()) {
            @Override
            public void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {
                answers.add(ElytraChestplateSwapManager.shouldSuppressAutoSwapSound(this));
            }
        };
        recorder.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        recorder.getInventory().setItem(0, new ItemStack(Items.ELYTRA));
        recorder.setPos(0.0, 10.0, 0.0);
        // Ten blocks up with jump held, one direct tick of the swap manager is enough to swap the
        // elytra in.
        FlightInputState.setJumpHeld(recorder, true);
        ElytraChestplateSwapManager.tick(recorder, FlightInputState.state(recorder), config);

        // Exactly two equip events occur: the first answers false, the second (inside the swap)
        // true, and after the tick the answer is false again.
        assertEquals(List.of(false, true), answers);
        assertFalse(ElytraChestplateSwapManager.shouldSuppressAutoSwapSound(recorder));
    }

    @Test
    void theFallDamageWindowsOpenAfterPoweredFlightAndAfterAForgivingSwapAndClose() {
        start();
        lift(30.0);
        hold(SPACE, 2);
        assertTrue(FlightInputState.wasRecentlyFcfFallDamageProtected(player));
        // Moving from powered flight to shift glide ends the powered protection and opens the
        // forgiving window instead; five ticks later that window is closed.
        hold(SHIFT, 1);
        assertTrue(FlightInputState.isForgivingFlightDamageWindowActive(player));
        assertFalse(FlightInputState.wasRecentlyFcfFallDamageProtected(player));
        tick(5);
        assertFalse(FlightInputState.isForgivingFlightDamageWindowActive(player));

        start();
        config.elytraChestplateSwap = true;
        config.forgivingElytraChestplateSwap = true;
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        player.getInventory().setItem(3, new ItemStack(Items.ELYTRA));
        lift(2.0);
        hold(SPACE, 1);
        release(SPACE);
        // Waits for the swap back to the chestplate, which comes once the player lands from the
        // two-block lift.
        while (player.getItemBySlot(EquipmentSlot.CHEST).getItem() != Items.DIAMOND_CHESTPLATE) {
            tick(1);
        }
        assertTrue(FlightInputState.wasRecentlyFcfFallDamageProtected(player), "right after the swap back");
        // The forgiving protection lasts forgivingElytraChestplateSwapTicks from the swap back and
        // is gone after that.
        tick(config.forgivingElytraChestplateSwapTicks);
        assertFalse(FlightInputState.wasRecentlyFcfFallDamageProtected(player));
    }
}
