// Stand-in for Minecraft's Item: a kind of item, with the equipment slot it goes in, its durability and
// whether it is a glider.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class Item {
    private final String name;
    private final EquipmentSlot equipmentSlot;
    private final int maxDamage;
    private final boolean glider;

    public Item(String name, EquipmentSlot equipmentSlot, int maxDamage, boolean glider) {
        this.name = name;
        this.equipmentSlot = equipmentSlot;
        this.maxDamage = maxDamage;
        this.glider = glider;
    }

    public EquipmentSlot equipmentSlot() {
        return equipmentSlot;
    }

    public int maxDamage() {
        return maxDamage;
    }

    public boolean isGlider() {
        return glider;
    }

    @Override
    public String toString() {
        return name;
    }
}
