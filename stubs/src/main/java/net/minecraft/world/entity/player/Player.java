// Stand-in for Minecraft's Player: abilities, inventory and menus, spectator/creative flags, fall flying start/stop,
// and the overlay message line (the last one kept, all counted).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public boolean spectator;
    public boolean creative;
    public final List<Component> overlayMessages = new ArrayList<>();

    protected Player(UUID uuid, String name, Level level) {
        super(uuid, name, level);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isCreative() {
        return creative;
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    public boolean tryToStartFallFlying() {
        // Skips Minecraft's checks for lava, riding and levitation; only ground, gliding, water
        // and the chest glider are tested.
        if (!onGround() && !isFallFlying() && !isInWater() && canGlideUsing(getItemBySlot(EquipmentSlot.CHEST), EquipmentSlot.CHEST)) {
            startFallFlying();
            return true;
        }
        return false;
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    public Component lastOverlayMessage() {
        return overlayMessages.isEmpty() ? null : overlayMessages.get(overlayMessages.size() - 1);
    }
}
