// Stand-in for Minecraft's Inventory: the 36 non-equipment slots of a player.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    // Vanilla marks the inventory changed so it is saved and sent; the stand-in keeps no save.
    public void setChanged() {
    }
}
