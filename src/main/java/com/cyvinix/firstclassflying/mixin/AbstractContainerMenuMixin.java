/*
 * Injects at the start of AbstractContainerMenu.clicked and acts only when the menu is the
 * player's own InventoryMenu. Two kinds of click are candidates for blocking: any click on the
 * chest slot, and a quick-move (shift-click) of an item whose equipment slot is CHEST.
 * ElytraChestplateSwapManager decides whether the change is forbidden. If it is, the manager
 * resyncs the player and the click is cancelled, so vanilla handling never runs.
 */
package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {
	/**
	 * Slot id of the chest armor slot in the player inventory screen.
	 */
	private static final int PLAYER_SCREEN_CHEST_SLOT = 6;

	@Shadow
	@Final
	public NonNullList<Slot> slots;

	// Cancels manual chest-slot changes in the player inventory while the swap manager forbids them.
	@Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
	private void firstClassFlying$blockAirborneManualChestSlotSwap(int slotId,
		int button,
		ContainerInput input,
		Player player,
		CallbackInfo ci) {
		if (!((Object) this instanceof InventoryMenu)) {
			return;
		}

		boolean chestSlotClick = slotId == PLAYER_SCREEN_CHEST_SLOT;
		ItemStack clickedStack = ItemStack.EMPTY;
		// Negative or out-of-range ids skip the lookup and leave clickedStack empty, so such
		// clicks can only qualify through the chest-slot check.
		if (slotId >= 0 && slotId < slots.size()) {
			clickedStack = slots.get(slotId).getItem();
		}

		// Passes on a chest-slot click of any input type, or a quick-move of a chest item from
		// elsewhere, such as shift-clicking an elytra out of a storage slot; an ordinary click on
		// another slot returns here.
		if (!chestSlotClick
			&& (input != ContainerInput.QUICK_MOVE
			|| player.getEquipmentSlotForItem(clickedStack) != EquipmentSlot.CHEST)) {
			return;
		}

		if (!ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player)) {
			return;
		}

		// Runs before cancelling, because cancelling at HEAD skips the whole vanilla click.
		ElytraChestplateSwapManager.resyncAfterBlockedManualChestSlotChange(player);
		ci.cancel();
	}
}
