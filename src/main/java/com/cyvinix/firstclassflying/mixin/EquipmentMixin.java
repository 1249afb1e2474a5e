package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;

import net.minecraft.class_10192;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_10192.class)
public abstract class EquipmentMixin {
    @Shadow
    public abstract class_1304 comp_3174();

    @Inject(method = "method_64018", at = @At("HEAD"), cancellable = true)
    private void firstClassFlying$blockAirborneManualChestEquipmentSwap(
        class_1799 stack,
        class_1657 player,
        CallbackInfoReturnable<class_1269> cir
    ) {
        if (this.comp_3174() != class_1304.field_6174) {
            return;
        }

        if (ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player)) {
            ElytraChestplateSwapManager.resyncAfterBlockedManualChestSlotChange(player);
            cir.setReturnValue(class_1269.field_5814);
        }
    }
}
