// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen menu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        // Only the 36 inventory slots, no vanilla armor or crafting slots.
        for (int i = 0; i < inventory.getNonEquipmentItems().size(); i++) {
            slots.add(new Slot(inventory, i));
        }
    }
}
