package com.cyvinix.firstclassflying.mixin;

import com.cyvinix.firstclassflying.flight.ElytraChestplateSwapManager;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2371;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public abstract class ScreenHandlerMixin {
    private static final int PLAYER_SCREEN_CHEST_SLOT = 6;

    @Shadow
    @Final
    public class_2371<class_1735> field_7761;

    @Inject(method = "method_7593", at = @At("HEAD"), cancellable = true)
    private void firstClassFlying$blockAirborneManualChestSlotSwap(
        int slotIndex,
        int button,
        class_1713 actionType,
        class_1657 player,
        CallbackInfo ci
    ) {
        if (!((Object) this instanceof class_1723)) {
            return;
        }

        boolean chestSlotClick = slotIndex == PLAYER_SCREEN_CHEST_SLOT;
        class_1799 clickedStack = class_1799.field_8037;
        if (slotIndex >= 0 && slotIndex < this.field_7761.size()) {
            clickedStack = this.field_7761.get(slotIndex).method_7677();
        }
        boolean quickMoveToChestSlot = actionType == class_1713.field_7794
            && player.method_32326(clickedStack) == class_1304.field_6174;

        if ((chestSlotClick || quickMoveToChestSlot)
            && ElytraChestplateSwapManager.shouldBlockManualChestSlotChange(player)) {
            ElytraChestplateSwapManager.resyncAfterBlockedManualChestSlotChange(player);
            ci.cancel();
        }
    }
}
