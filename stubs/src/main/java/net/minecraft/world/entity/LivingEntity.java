// Stand-in for Minecraft's LivingEntity: equipment slots, health, fall flying, the vanilla jump and fall damage.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean fallFlying;
    private float health = 20.0F;

    protected LivingEntity(UUID uuid, String name, Level level) {
        super(uuid, name, level);
    }

    public static boolean canGlideUsing(ItemStack stack, EquipmentSlot slot) {
        return stack.getItem().isGlider()
                && stack.getItem().equipmentSlot() == slot
                && stack.getDamageValue() < stack.getMaxDamage() - 1;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack previous = getItemBySlot(slot);
        equipment.put(slot, stack);
        onEquipItem(slot, previous, stack);
    }

    // Vanilla plays the item's equip sound here.
    public void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {
    }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        return stack.getItem().equipmentSlot();
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /**
     * Always false here, so no item is ever in use, unlike Minecraft.
     */
    public boolean isUsingItem() {
        return false;
    }

    public void jumpFromGround() {
        Vec3 velocity = getDeltaMovement();
        // Always 0.42 upward here; Minecraft scales it by jump strength and jump boost and adds a
        // forward push when sprinting.
        setDeltaMovement(new Vec3(velocity.x, 0.42, velocity.z));
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource damageSource) {
        int damage = (int) Math.ceil((fallDistance - 3.0) * damageMultiplier);
        if (damage <= 0) {
            return false;
        }
        health -= damage;
        return true;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    @Override
    protected void land() {
        fallFlying = false;
        causeFallDamage(fallDistance, 1.0F, new DamageSource());
        super.land();
    }
}
