/*
 * Checks the automatic elytra and chestplate swap. Each test starts a fresh game, turns the swap
 * option on, has the player wear a diamond chestplate and stores an elytra in inventory slot SLOT.
 * Taking off should put the elytra on and move the chestplate into that same slot, and touching
 * ground should reverse it. The tests also cover the cases where no swap or no restore must
 * happen: a worn-out elytra, Curse of Binding on either item, and a storage slot whose contents
 * changed during flight.
 */
package com.cyvinix.firstclassflying.flight;

import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.lift;
import static com.cyvinix.firstclassflying.TestGame.release;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.TestGame;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ElytraChestplateSwapTest {
    /**
     * The stored elytra's slot; the tests expect the chestplate to be parked at this same index
     * and the elytra to return to it.
     */
    private static final int SLOT = 5;

    private ServerPlayer player;
    private ItemStack chestplate;
    private ItemStack elytra;

    @BeforeEach
    void start() {
        player = TestGame.start(true);
        FirstClassFlyingMod.config().elytraChestplateSwap = true;
        chestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        elytra = new ItemStack(Items.ELYTRA);
        player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        player.getInventory().setItem(SLOT, elytra);
    }

    /**
     * Lifts the player six blocks, holds jump for three ticks, releases and ticks once, which
     * leaves them gliding in the air rather than landed; land() finishes the flight.
     */
    private void flyThenLand() {
        lift(6.0);
        hold(SPACE, 3);
        release(SPACE);
        tick(1);
    }

    /**
     * Ticks until the player is on the ground, then one more tick before the assertions read the
     * chest slot.
     */
    private void land() {
        while (!player.onGround()) {
            tick(1);
        }
        tick(1);
    }

    private Item chest() {
        return player.getItemBySlot(EquipmentSlot.CHEST).getItem();
    }

    /**
     * Adds Curse of Binding at level 1, looked up through the player's registry access because
     * enchantments are registry entries.
     */
    private void curse(ItemStack stack) {
        stack.enchant(player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.BINDING_CURSE), 1);
    }

    @Test
    void flyingWearsTheStoredElytraAndLandingPutsTheChestplateBack() {
        flyThenLand();
        assertSame(Items.ELYTRA, chest());
        assertSame(Items.DIAMOND_CHESTPLATE, player.getInventory().getItem(SLOT).getItem());
        assertEquals(FcfFlightVisualState.AIR_GLIDE, FlightInputState.visualState(player));
        // While the swap is active, manual changes to the chest slot are refused, and the resync
        // after a refused change sends exactly one inventory broadcast.
        assertTrue(ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player));
        int broadcasts = player.inventoryMenu.broadcastCount();
        ElytraChestplateSwapManager.resyncAfterBlockedManualChestSlotChange(player);
        assertEquals(broadcasts + 1, player.inventoryMenu.broadcastCount());

        land();
        assertSame(Items.DIAMOND_CHESTPLATE, chest());
        assertSame(Items.ELYTRA, player.getInventory().getItem(SLOT).getItem());
        assertFalse(ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player));
    }

    @Test
    void anElytraWornOutInFlightStillGivesTheChestplateBackOnLanding() {
        FirstClassFlyingMod.config().poweredFlightDurabilityIntervalTicks = 1;
        // Leaves three points of durability; with wear taken on every powered tick, the three held
        // jump ticks use them up, so the worn elytra is no longer usable.
        elytra.hurtAndBreak(elytra.getMaxDamage() - 3, player, EquipmentSlot.CHEST);
        flyThenLand();
        assertFalse(ElytraFlightChecks.isUsableElytra(player.getItemBySlot(EquipmentSlot.CHEST)));

        land();
        assertSame(Items.DIAMOND_CHESTPLATE, chest());
        assertSame(Items.ELYTRA, player.getInventory().getItem(SLOT).getItem());
    }

    @Test
    void aCursedElytraIsNeverUsedAndBoundArmourNeverDisplaced() {
        curse(elytra);
        flyThenLand();
        assertSame(Items.DIAMOND_CHESTPLATE, chest());
        // assertSame on the very stack: the cursed elytra was never moved out of its slot.
        assertSame(elytra, player.getInventory().getItem(SLOT));

        // Second case in a fresh game: a bound chestplate is not swapped out, even with a usable
        // elytra stored.
        player = TestGame.start(true);
        FirstClassFlyingMod.config().elytraChestplateSwap = true;
        ItemStack boundChestplate = new ItemStack(Items.DIAMOND_CHESTPLATE);
        curse(boundChestplate);
        player.setItemSlot(EquipmentSlot.CHEST, boundChestplate);
        player.getInventory().setItem(SLOT, new ItemStack(Items.ELYTRA));
        flyThenLand();
        assertSame(boundChestplate, player.getItemBySlot(EquipmentSlot.CHEST));
    }

    @Test
    void aSlotWhoseContentsChangedIsNotRestoredInto() {
        flyThenLand();
        // Emptying the storage slot mid-flight makes the restore skip, so the elytra stays worn
        // and nothing is put into the slot.
        player.getInventory().setItem(SLOT, ItemStack.EMPTY);
        land();

        assertSame(Items.ELYTRA, chest());
        assertTrue(player.getInventory().getItem(SLOT).isEmpty());
    }
}
