// Stand-in for Minecraft's ItemStack: an item with count, damage and enchantments. hurtAndBreak damages
// the stack and empties it once it breaks.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private int damage;
    private final ItemEnchantments enchantments = new ItemEnchantments();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments.copyFrom(enchantments);
        return copy;
    }

    public int getDamageValue() {
        return damage;
    }

    public int getMaxDamage() {
        return item.maxDamage();
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (isEmpty() || getMaxDamage() <= 0) {
            return;
        }
        // Unbreaking and creative mode are not considered, and breaking empties the whole stack;
        // Minecraft shrinks it by one and plays the break effect.
        damage += amount;
        if (damage >= getMaxDamage()) {
            count = 0;
        }
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.set(enchantment, level);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        // Compares only item, damage and enchantments; Minecraft compares every data component.
        return first.getItem() == second.getItem()
                && first.damage == second.damage
                && first.enchantments.equals(second.enchantments);
    }

    @Override
    public String toString() {
        return count + " " + getItem() + (damage > 0 ? " (damage " + damage + ")" : "");
    }
}
