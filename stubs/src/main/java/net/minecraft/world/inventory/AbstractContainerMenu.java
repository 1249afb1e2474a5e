// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots; broadcastChanges is counted.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private int broadcastCount;

    /**
     * Vanilla syncs changed slots to listeners; this only counts calls.
     */
    public void broadcastChanges() {
        broadcastCount++;
    }

    public int broadcastCount() {
        return broadcastCount;
    }
}
