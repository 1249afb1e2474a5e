// Stand-in for Minecraft's Equippable component: the target class of EquipmentMixin (not woven here).
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot) {
}
