// Stand-in for Minecraft's Items: the items the mod and its tests use.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public final class Items {
    public static final Item AIR = new Item("air", EquipmentSlot.MAINHAND, 0, false);
    public static final Item ELYTRA = new Item("elytra", EquipmentSlot.CHEST, 432, true);
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate", EquipmentSlot.CHEST, 528, false);
    public static final FireworkRocketItem FIREWORK_ROCKET = new FireworkRocketItem();

    private Items() {
    }
}
