/*
 * Stops clicks in the player's own inventory menu from changing the chest slot while
 * ElytraChestplateSwapManager blocks manual chest changes. A direct click on the chest slot
 * counts, and so does a quick-move of a stack whose equipment slot is CHEST. When blocked, the
 * player is resynced and vanilla click handling is cancelled.
 */
package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.NonNullList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class ScreenHandlerMixin {
    /**
     * This index is valid only in InventoryMenu's slot layout, which is why other menus return
     * early.
     */
    private static final int PLAYER_SCREEN_CHEST_SLOT = 6;

    @Shadow
    @Final
    public NonNullList<Slot> slots;

    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void firstClassFlying$blockAirborneManualChestSlotSwap(
        int slotIndex,
        int button,
        ContainerInput actionType,
        Player player,
        CallbackInfo ci
    ) {
        if (!((Object) this instanceof InventoryMenu)) {
            return;
        }

        boolean chestSlotClick = slotIndex == PLAYER_SCREEN_CHEST_SLOT;
        ItemStack clickedStack = ItemStack.EMPTY;
        // An out-of-range index, such as a negative one, leaves clickedStack EMPTY instead of
        // reading outside the list.
        if (slotIndex >= 0 && slotIndex < this.slots.size()) {
            clickedStack = this.slots.get(slotIndex).getItem();
        }
        boolean quickMoveToChestSlot = actionType == ContainerInput.QUICK_MOVE
            && player.getEquipmentSlotForItem(clickedStack) == EquipmentSlot.CHEST;

        if ((chestSlotClick || quickMoveToChestSlot)
            && ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player)) {
            ElytraChestplateSwapManager.resyncAfterBlockedManualChestSlotChange(player);
            // The resync comes before cancelling, and cancelling skips the whole vanilla click
            // handler for this click.
            ci.cancel();
        }
    }
}
