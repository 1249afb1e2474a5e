/*
 * Refuses equipping a chest-slot item through Equippable.swapWithEquipmentSlot when
 * ElytraChestplateSwapManager reports that manual chest changes are blocked for the player; the
 * manager resyncs the player and the swap reports FAIL.
 */
package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;

import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Equippable.class)
public abstract class EquipmentMixin {
    @Shadow
    public abstract EquipmentSlot slot();

    @Inject(method = "swapWithEquipmentSlot", at = @At("HEAD"), cancellable = true)
    private void firstClassFlying$blockAirborneManualChestEquipmentSwap(
        ItemStack stack,
        Player player,
        CallbackInfoReturnable<InteractionResult> cir
    ) {
        // Equippables bound to any other slot keep vanilla behaviour.
        if (this.slot() != EquipmentSlot.CHEST) {
            return;
        }

        if (ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player)) {
            ElytraChestplateSwapManager.resyncAfterBlockedManualChestSlotChange(player);
            // Setting a return value on this cancellable HEAD injection ends the call before the
            // vanilla swap body runs; the resync is issued first.
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
