/*
 * Decides whether a player in powered flight gets Fresh Animations compatibility handling when
 * both EMF and ETF are installed. Both public checks require the two compat config flags, both
 * mods loaded and a POWERED_FLIGHT visual state. The render-NBT check also walks the current
 * thread's stack to confirm the call is running inside EMF and ETF code. Mod presence is looked up
 * once and kept in static fields.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class ClientFreshAnimationsCompat {
    private static final String EMF_MOD_ID = "entity_model_features";
    private static final String ETF_MOD_ID = "entity_texture_features";
    private static final String EMF_PACKAGE_PREFIX = "traben.entity_model_features.";
    private static final String ETF_RENDER_CONTEXT = "traben.entity_texture_features.features.ETFRenderContext";
    private static final String ETF_ENTITY_MIXIN = "traben.entity_texture_features.mixin.mixins.entity.misc.MixinEntity";

    /**
     * Caches the loader lookup. This flag records that the check has run, so emfAndEtfLoaded only
     * means something once this is true.
     */
    private static boolean checkedModsLoaded;
    private static boolean emfAndEtfLoaded;

    private ClientFreshAnimationsCompat() {
    }

    /**
     * Returns false for non-player entities and whenever a config flag, the mod check or the
     * visual state fails. These cheap tests run first, so the stack walk only happens for a
     * powered-flying player with both mods present.
     */
    public static boolean shouldSpoofAbilitiesFlyingForRenderNbt(Entity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }

        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        if (!config.freshAnimationsCompatEnabled
            || !config.freshAnimationsPoweredFlightUsesFlyingAnimation
            || !isEmfAndEtfLoaded()
            || visualState(player) != FcfFlightVisualState.POWERED_FLIGHT) {
            return false;
        }

        return isEtfEmfRenderNbtCall();
    }

    /**
     * Uses the same gate as the render-NBT check but without the stack walk, and takes the visual
     * state the caller already has instead of looking it up.
     */
    public static boolean shouldFreshAnimationsOwnPoweredFlightBodyPose(Player player, FcfFlightVisualState visualState) {
        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        return visualState == FcfFlightVisualState.POWERED_FLIGHT
            && config.freshAnimationsCompatEnabled
            && config.freshAnimationsPoweredFlightUsesFlyingAnimation
            && isEmfAndEtfLoaded();
    }

    private static FcfFlightVisualState visualState(Player player) {
        return FlightInputState.visualState(player);
    }

    // True when the current call stack passes through both EMF and ETF's render-NBT path.
    private static boolean isEtfEmfRenderNbtCall() {
        boolean sawEmf = false;
        boolean sawEtfRenderNbt = false;

        // The two flags are set independently, so the EMF frame and the ETF frame may appear in
        // either order on the stack. The loop returns as soon as both have been seen, and a stack
        // with neither yields false.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String className = element.getClassName();
            if (className.startsWith(EMF_PACKAGE_PREFIX)) {
                sawEmf = true;
            } else if (ETF_RENDER_CONTEXT.equals(className) || ETF_ENTITY_MIXIN.equals(className)) {
                sawEtfRenderNbt = true;
            }

            if (sawEmf && sawEtfRenderNbt) {
                return true;
            }
        }

        return false;
    }

    private static boolean isEmfAndEtfLoaded() {
        if (!checkedModsLoaded) {
            FabricLoader loader = FabricLoader.getInstance();
            emfAndEtfLoaded = loader.isModLoaded(EMF_MOD_ID) && loader.isModLoaded(ETF_MOD_ID);
            checkedModsLoaded = true;
        }
        return emfAndEtfLoaded;
    }
}
