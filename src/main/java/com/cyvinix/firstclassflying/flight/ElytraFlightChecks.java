/*
 * Gatekeeping predicates that decide whether a player may start the mod's controlled flight,
 * builder flight, or a shift-started vanilla glide. Each activation check combines the mod-level
 * environment permission, spectator and ability-flight exclusions, the chest elytra test, and the
 * shared water/lava/cobweb guard, with config flags switching single conditions on or off. All
 * checks are stateless and read only the player, its level and the config.
 */
package com.cyvinix.firstclassflying.flight;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class ElytraFlightChecks {
    private ElytraFlightChecks() {
    }

    public static boolean isWearingGlider(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        return isUsableElytra(chest);
    }

    /**
     * Both conditions must hold, so any item other than the vanilla elytra is rejected even if the
     * platform would let it glide.
     */
    public static boolean isUsableElytra(ItemStack stack) {
        return stack.getItem() == Items.ELYTRA && LivingEntity.canGlideUsing(stack, EquipmentSlot.CHEST);
    }

    /**
     * Convenience overload that reads the mod's current global config.
     */
    public static boolean shouldReplaceVanillaJump(Player player) {
        return shouldReplaceVanillaJump(player, FirstClassFlyingMod.config());
    }

    public static boolean shouldReplaceVanillaJump(Player player, FirstClassFlyingConfig config) {
        // With allowJumping set this is false for every player; otherwise it follows
        // canUseFcfControl exactly.
        return !config.allowJumping && canUseFcfControl(player, config);
    }

    public static boolean canUseFcfControl(Player player, FirstClassFlyingConfig config) {
        // The conditions short-circuit left to right, so the cobweb block scan in the environment
        // guard runs only after every cheaper check has passed.
        return FirstClassFlyingMod.isControlledFlightAllowedInCurrentEnvironment(player)
                && !player.isSpectator()
                && !player.getAbilities().flying
                && isWearingGlider(player)
                && !isFcfControlEnvironmentBlocked(player, config);
    }

    /**
     * Differs from canUseFcfControl in needing builderFlightEnabled and in demanding an elytra
     * only when builderFlightRequiresElytra is set.
     */
    public static boolean canUseBuilderFlight(Player player, FirstClassFlyingConfig config) {
        return FirstClassFlyingMod.isControlledFlightAllowedInCurrentEnvironment(player)
                && config.builderFlightEnabled
                && !player.isSpectator()
                && !player.getAbilities().flying
                && (!config.builderFlightRequiresElytra || isWearingGlider(player))
                && !isFcfControlEnvironmentBlocked(player, config);
    }

    /**
     * shiftHeld comes from the caller rather than being read here; when shiftGlideRequiresAirborne
     * is set, a player on the ground fails.
     */
    public static boolean canStartShiftVanillaGlide(Player player, FirstClassFlyingConfig config, boolean shiftHeld) {
        // Shift-gliding is only available while wearing a usable elytra.
        return FirstClassFlyingMod.isControlledFlightAllowedInCurrentEnvironment(player)
                && config.shiftEnablesVanillaGlide
                && shiftHeld
                && !player.isSpectator()
                && !player.getAbilities().flying
                && isWearingGlider(player)
                && (!config.shiftGlideRequiresAirborne || !player.onGround())
                && !isFcfControlEnvironmentBlocked(player, config);
    }

    public static boolean isFcfControlEnvironmentBlocked(Player player, FirstClassFlyingConfig config) {
        // Shared environment guard used by the activation checks above.
        if (config.disablePoweredFlightInWater && player.isInWater()) {
            return true;
        }
        if (config.disablePoweredFlightInLava && player.isInLava()) {
            return true;
        }
        if (config.disablePoweredFlightInWebs && isInsideCobweb(player)) {
            return true;
        }
        return false;
    }

    private static boolean isInsideCobweb(Player player) {
        // Scan the blocks overlapping the player's bounding box for cobwebs.
        for (BlockPos pos : BlockPos.betweenClosed(player.getBoundingBox())) {
            if (player.level().getBlockState(pos).getBlock() == Blocks.COBWEB) {
                return true;
            }
        }
        return false;
    }
}
