/*
 * Swaps a stored elytra onto a server-side player's chest slot while airborne, and puts the
 * displaced chest item back once the player lands. tick is the entry point. On the ground it tries
 * a restore; in the air it checks the config and the flight state, then trades the first usable,
 * non-bound elytra in the main inventory with the chest item. The swap session lives in
 * PlayerFlightState as an active flag, the inventory slot and a copy of the displaced stack. Each
 * equip runs under a thread-local flag, so shouldSuppressAutoSwapSound can report that the swap
 * should be silent.
 */
package com.cyvinix.firstclassflying.flight;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class ElytraChestplateSwapManager {
    /**
     * True only inside runWithAutoSwapSoundSuppressed when silent swaps are enabled, and false by
     * default on every thread.
     */
    private static final ThreadLocal<Boolean> AUTO_SWAP_SOUND_SUPPRESSED = ThreadLocal.withInitial(() -> false);

    private ElytraChestplateSwapManager() {
    }

    public static void tick(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        // The restore comes before the config and game-mode checks, so a session started earlier
        // still ends on landing even if swapping was disabled since or the player is now creative.
        if (player.onGround()) {
            restoreIfPossible(player, state, config);
            return;
        }
        if (!config.elytraChestplateSwap
                || player.isCreative()
                || player.isSpectator()) {
            return;
        }

        // Only wear the elytra while one of the mod's aerial mechanics is engaged,
        // or while falling normally when that option is enabled.
        if (shouldUseElytraThisTick(player, state, config)) {
            equipElytraIfNeeded(player, state, config);
        }
    }

    private static boolean shouldUseElytraThisTick(
            Player player, PlayerFlightState state, FirstClassFlyingConfig config
    ) {
        // Held jump or sneak input, or any visual state other than NONE, counts as engaged flight.
        // Otherwise the falling option applies: with a minimum of 3, fallDistance 4 and vertical
        // speed -0.5 give true, while a speed of -0.05 gives false because it is not below -0.08.
        if (state.jumpHeld || state.shiftHeld || state.visualState != FcfFlightVisualState.NONE) {
            return true;
        }
        return config.swapWhenFallingNormally
                && !player.onGround()
                && player.fallDistance > config.swapWhenFallingNormallyMinFallDistance
                && player.getDeltaMovement().y < -0.08;
    }

    /**
     * Creative and spectator players never qualify. A worn usable elytra counts, bound chest
     * armour rules out a swap, and otherwise a stored elytra must exist.
     */
    public static boolean hasUsableAutoElytraAvailable(Player player) {
        if (player.isCreative() || player.isSpectator()) {
            return false;
        }

        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        if (isUsableAutoElytra(player, chestStack)) {
            return true;
        }
        if (!chestStack.isEmpty() && hasBindingCurse(player, chestStack)) {
            return false;
        }
        return firstValidElytraSlot(player) >= 0;
    }

    private static void equipElytraIfNeeded(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        // Do not overwrite a usable elytra that is already worn.
        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        if (isUsableAutoElytra(player, chestStack)) {
            return;
        }
        if (!chestStack.isEmpty() && hasBindingCurse(player, chestStack)) {
            // Never displace bound armour.
            return;
        }

        int slot = firstValidElytraSlot(player);
        if (slot < 0) {
            // No stored elytra available.
            return;
        }

        Inventory inventory = player.getInventory();
        ItemStack inventoryElytra = inventory.getItem(slot);
        // The slot gets a copy of the old chest item before the chest gets the elytra copy, so the
        // two stacks trade places. An empty chest leaves the slot empty.
        inventory.setItem(slot, chestStack.copy());
        runWithAutoSwapSoundSuppressed(config, () -> player.setItemSlot(EquipmentSlot.CHEST, inventoryElytra.copy()));
        inventory.setChanged();

        state.fcfSwapActive = true;
        state.fcfSwapInventorySlot = slot;
        // restoreIfPossible compares the slot against this copy to tell whether the player changed
        // it during flight.
        state.fcfSwapDisplacedChestStack = chestStack.copy();
        markForgivingSwapWindow(state, config);
    }

    private static int firstValidElytraSlot(Player player) {
        Inventory inventory = player.getInventory();
        // Only non-equipment slots are scanned, in index order, so the lowest-index usable elytra
        // wins; -1 means none was found.
        for (int slot = 0; slot < inventory.getNonEquipmentItems().size(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (isUsableAutoElytra(player, stack)) {
                return slot;
            }
        }
        return -1;
    }

    private static void restoreIfPossible(Player player, PlayerFlightState state, FirstClassFlyingConfig config) {
        if (!state.fcfSwapActive) {
            return;
        }

        Inventory inventory = player.getInventory();
        int slot = state.fcfSwapInventorySlot;
        // A slot outside the scanned range can't be a swap target, so the session is dropped and
        // no items move.
        if (slot < 0 || slot >= inventory.getNonEquipmentItems().size()) {
            clearSession(state);
            return;
        }

        ItemStack chestStack = player.getItemBySlot(EquipmentSlot.CHEST);
        // If the chest no longer holds an elytra, or it now has the binding curse, the session is
        // dropped and nothing is restored.
        if (chestStack.getItem() != Items.ELYTRA || hasBindingCurse(player, chestStack)) {
            clearSession(state);
            return;
        }

        ItemStack storedDisplacedStack = inventory.getItem(slot);
        // This returns without clearing, so the session stays active and the restore is retried on
        // every grounded tick until the slot matches again.
        if (!ItemStack.isSameItemSameComponents(storedDisplacedStack, state.fcfSwapDisplacedChestStack)) {
            // Do not restore into a slot whose contents changed since the swap.
            return;
        }

        // Return the elytra to the tracked slot, put the original chest item back on,
        // and keep a short fall-damage grace window.
        inventory.setItem(slot, chestStack.copy());
        runWithAutoSwapSoundSuppressed(config, () -> player.setItemSlot(EquipmentSlot.CHEST, storedDisplacedStack.copy()));
        inventory.setChanged();
        markForgivingSwapWindow(state, config);
        clearSession(state);
    }

    private static boolean isUsableAutoElytra(Player player, ItemStack stack) {
        // A glider counts only if it is usable and not cursed with binding.
        return ElytraFlightChecks.isUsableElytra(stack) && !hasBindingCurse(player, stack);
    }

    private static boolean hasBindingCurse(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Both lookups throw if the registry lacks the enchantment. Any level above zero counts as
        // bound.
        Holder<Enchantment> bindingCurse = player.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.BINDING_CURSE);
        return stack.getEnchantments().getLevel(bindingCurse) > 0;
    }

    /**
     * Blocks manual chest changes whenever swapping is enabled and a non-creative, non-spectator
     * player is airborne on the server, whether or not a swap session is active.
     */
    public static boolean shouldBlockManualChestSlotChange(Player player) {
        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        return config.elytraChestplateSwap
                && !player.level().isClientSide()
                && !player.onGround()
                && !player.isCreative()
                && !player.isSpectator();
    }

    /**
     * Marks the inventory changed and broadcasts the inventory menu, plus any other open container
     * menu, so the client sees the server's real contents after the blocked change.
     */
    public static void resyncAfterBlockedManualChestSlotChange(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        serverPlayer.getInventory().setChanged();
        serverPlayer.inventoryMenu.broadcastChanges();
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
            serverPlayer.containerMenu.broadcastChanges();
        }
    }

    public static boolean shouldSuppressAutoSwapSound(Player player) {
        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        return config.elytraChestplateSwap
                && config.silentElytraChestplateAutoSwapSounds
                && AUTO_SWAP_SOUND_SUPPRESSED.get();
    }

    private static void runWithAutoSwapSoundSuppressed(FirstClassFlyingConfig config, Runnable action) {
        boolean previous = AUTO_SWAP_SOUND_SUPPRESSED.get();
        // A true previous value stays true, so a nested call can't switch suppression off early.
        // The finally block restores the prior value even if the action throws.
        AUTO_SWAP_SOUND_SUPPRESSED.set(previous
                || config.elytraChestplateSwap && config.silentElytraChestplateAutoSwapSounds);
        try {
            action.run();
        } finally {
            AUTO_SWAP_SOUND_SUPPRESSED.set(previous);
        }
    }

    private static void markForgivingSwapWindow(PlayerFlightState state, FirstClassFlyingConfig config) {
        if (config.forgivingElytraChestplateSwap) {
            // Math.max keeps the longer remaining window: 5 ticks left with a config of 20 become
            // 20, while 30 ticks left stay 30.
            state.forgivingElytraChestplateSwapTicks = Math.max(
                    state.forgivingElytraChestplateSwapTicks,
                    config.forgivingElytraChestplateSwapTicks
            );
        }
    }

    /**
     * After this reset, the first check in restoreIfPossible sees no session.
     */
    private static void clearSession(PlayerFlightState state) {
        state.fcfSwapActive = false;
        state.fcfSwapInventorySlot = -1;
        state.fcfSwapDisplacedChestStack = ItemStack.EMPTY;
    }
}
