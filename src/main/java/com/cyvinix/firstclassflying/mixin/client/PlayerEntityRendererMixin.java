/*
 * Adds two injections at the end of AvatarRenderer.extractRenderState that edit each player's
 * render state after vanilla fills it. The first hands the state to DoABarrelRoll exit smoothing.
 * The second picks a visual state: the local player's comes from FlightInputState, and other
 * players' come from ClientFcfVisualStateRegistry. It may force body poses, then drives elytra
 * rotation through a WingVisualController per player UUID in CONTROLLERS. A controller eases an
 * open amount toward a target for each state, and once fully open in powered or enabled builder
 * flight it switches to a cosine flutter. Entries are dropped when the wings have closed and are
 * inactive, or when wing animation is off or no glider is worn.
 */
package com.cyvinix.firstclassflying.mixin.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.client.ClientDoABarrelRollCompat;
import com.cyvinix.firstclassflying.client.ClientFcfVisualStateRegistry;
import com.cyvinix.firstclassflying.client.ClientFreshAnimationsCompat;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class PlayerEntityRendererMixin {
	/**
	 * An open amount of 0 gives these idle angles, 15 degrees of pitch and -15 degrees of roll; 1
	 * gives 20 degrees of pitch and -90 degrees of roll.
	 */
	private static final float IDLE_WING_PITCH = (float) Math.toRadians(15.0D);
	private static final float OPEN_WING_PITCH = (float) Math.toRadians(20.0D);
	private static final float IDLE_WING_ROLL = (float) Math.toRadians(-15.0D);
	private static final float OPEN_WING_ROLL = (float) -Math.PI / 2.0F;
	private static final float WING_YAW = 0.0F;
	/**
	 * Serves both as the threshold for closed (amount at or below 0.001) and as the tolerance for
	 * reaching the flutter maximum.
	 */
	private static final float FULLY_OPEN_EPSILON = 0.001F;
	/**
	 * Frame gaps that are negative or larger than this count as one tick, so a long pause can't
	 * jump the wings to their target.
	 */
	private static final float MAX_RENDER_DELTA_TICKS = 5.0F;
	/**
	 * Concurrent map, one controller per rendered player; entries stay until one of the removal
	 * branches below drops them.
	 */
	private static final Map<UUID, WingVisualController> CONTROLLERS = new ConcurrentHashMap<>();

	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
	private void firstClassFlying$applyDoABarrelRollRenderStateSmoothing(Avatar renderedPlayer, AvatarRenderState state, float tickDelta, CallbackInfo ci) {
		if (renderedPlayer instanceof Player player) {
			ClientDoABarrelRollCompat.applyRenderStateExitSmoothing(player, state, tickDelta);
		}
	}

	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
	private void firstClassFlying$applyWingOnlyFlightAnimation(Avatar renderedPlayer, AvatarRenderState state, float tickDelta, CallbackInfo ci) {
		Minecraft client = Minecraft.getInstance();
		if (!(renderedPlayer instanceof Player player)) {
			return;
		}

		FirstClassFlyingConfig config = FirstClassFlyingMod.config();
		FcfFlightVisualState visualState = player == client.player
			? FlightInputState.clientVisualState()
			: ClientFcfVisualStateRegistry.get(player.getUUID());

		boolean wearingGlider = ElytraFlightChecks.isWearingGlider(player);
		boolean shiftGlideHandoffActive = FlightInputState.isShiftVanillaGlideVisualHandoffActive(player);
		if (wearingGlider
			&& visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE
			&& shiftGlideHandoffActive) {
			applyShiftVanillaGlideHandoffBodyPose(state);
		}

		if (wearingGlider
			&& config.poweredFlightUsesCreativeFlyingPose
			&& visualState == FcfFlightVisualState.POWERED_FLIGHT
			&& !ClientFreshAnimationsCompat.shouldFreshAnimationsOwnPoweredFlightBodyPose(player, visualState)) {
			applyPoweredFlightBodyPose(state);
		}

		// Fractional tick, e.g. tickCount 100 with tickDelta 0.25 gives 100.25; used both as the
		// easing clock and as the flutter phase clock.
		float renderTick = player.tickCount + tickDelta;
		if (!config.wingAnimationEnabled || !wearingGlider) {
			// Dropping the controller discards its eased amount, so when animation resumes a new
			// controller starts from zero.
			CONTROLLERS.remove(player.getUUID());
			return;
		}

		// During shift glide, or vanilla fall flying with no flight state, the controller is
		// pinned fully open without easing. The pose is written only in the shift handoff case;
		// otherwise vanilla's elytra angles stay. On leaving glide, the wings close from fully
		// open.
		if (visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE
			|| (player.isFallFlying() && visualState == FcfFlightVisualState.NONE)) {
			WingVisualController controller = holdOpenForVanillaGlide(player.getUUID(), renderTick);
			if (visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE
				&& shiftGlideHandoffActive) {
				applyWingPose(state, controller.currentOpenAmount, 0.0F);
			}
			return;
		}

		WingVisualController existingController = CONTROLLERS.get(player.getUUID());
		// Nothing to animate and no eased amount to finish, so no entry is created.
		if (visualState == FcfFlightVisualState.NONE
			&& existingController == null) {
			return;
		}
		WingVisualController controller = existingController == null
			? CONTROLLERS.computeIfAbsent(player.getUUID(), uuid -> new WingVisualController(renderTick))
			: existingController;
		// The delta must be read before lastRenderTick is overwritten, or it would always be zero.
		float deltaTicks = controller.renderDelta(renderTick);
		controller.lastRenderTick = renderTick;
		boolean active = visualState != FcfFlightVisualState.NONE
			&& !player.onGround()
			&& (visualState != FcfFlightVisualState.BUILDER_FLIGHT || config.builderFlightWingVisualEnabled);
		float openAmount = controller.updateOpenAmount(renderTick, deltaTicks, visualState, config);
		// Removal waits until the amount has eased down as well as the state going inactive. For
		// example, after landing the wings close over wingCloseTransitionTicks and the entry goes
		// once the amount reaches 0.001.
		if (openAmount <= FULLY_OPEN_EPSILON && !active) {
			CONTROLLERS.remove(player.getUUID());
			return;
		}

		// Droop is added to pitch only, and only in safety glide with the exhausted visual
		// enabled.
		float exhaustedDroop = visualState == FcfFlightVisualState.SAFETY_GLIDE && config.exhaustedWingVisualEnabled
			? (float) config.exhaustedWingDroopAmount
			: 0.0F;
		applyWingPose(state, openAmount, exhaustedDroop);
	}

	/**
	 * Zeroes walk animation and sets speedValue to 1.
	 */
	private static void applyPoweredFlightBodyPose(AvatarRenderState state) {
		state.walkAnimationSpeed = 0.0F;
		state.walkAnimationPos = 0.0F;
		state.speedValue = 1.0F;
	}

	private static void applyShiftVanillaGlideHandoffBodyPose(AvatarRenderState state) {
		state.isCrouching = false;
		state.isFallFlying = true;
		state.fallFlyingTimeInTicks = Math.max(state.fallFlyingTimeInTicks, 1.0F);
		state.walkAnimationSpeed = 0.0F;
		state.walkAnimationPos = 0.0F;
		state.speedValue = 1.0F;
	}

	private static void applyWingPose(AvatarRenderState state, float openAmount, float exhaustedDroop) {
		state.elytraRotX = lerp(openAmount, IDLE_WING_PITCH, OPEN_WING_PITCH) + exhaustedDroop;
		state.elytraRotY = WING_YAW;
		state.elytraRotZ = lerp(openAmount, IDLE_WING_ROLL, OPEN_WING_ROLL);
	}

	private static float targetOpenAmount(FcfFlightVisualState visualState, FirstClassFlyingConfig config) {
		return switch (visualState) {
			case POWERED_FLIGHT -> (float) config.poweredWingFlutterMaxOpenAmount;
			case SAFETY_GLIDE, AIR_GLIDE -> (float) config.safetyGlideWingOpenAmount;
			case BUILDER_FLIGHT -> config.builderFlightWingVisualEnabled
				? (float) config.safetyGlideWingOpenAmount
				: 0.0F;
			// Zero here makes wings close in these states whenever the controller eases; shift
			// glide itself never reaches the easing path.
			case SHIFT_VANILLA_GLIDE, NONE -> 0.0F;
		};
	}

	private static float moveToward(float value, float target, float maxStep) {
		if (value < target) {
			// Steps never overshoot, e.g. value 0.9, target 1 and step 0.25 give exactly 1.
			return Math.min(target, value + maxStep);
		}
		if (value > target) {
			return Math.max(target, value - maxStep);
		}
		return value;
	}

	private static float lerp(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Clearing flutterReady makes flutter restart from a fresh phase once the amount eases back to
	 * its maximum after the glide.
	 */
	private static WingVisualController holdOpenForVanillaGlide(UUID playerUuid, float renderTick) {
		WingVisualController controller = CONTROLLERS.computeIfAbsent(playerUuid, uuid -> new WingVisualController(renderTick));
		controller.currentOpenAmount = 1.0F;
		controller.lastRenderTick = renderTick;
		controller.flutterReady = false;
		return controller;
	}

	private static final class WingVisualController {
		private float currentOpenAmount;
		private float lastRenderTick;
		private float flutterStartTick;
		private boolean flutterReady;

		private WingVisualController(float renderTick) {
			this.lastRenderTick = renderTick;
			this.flutterStartTick = renderTick;
		}

		private float updateOpenAmount(float renderTick, float deltaTicks, FcfFlightVisualState visualState, FirstClassFlyingConfig config) {
			float targetOpenAmount = targetOpenAmount(visualState, config);
			int transitionTicks = targetOpenAmount > currentOpenAmount
				? config.wingOpenTransitionTicks
				: config.wingCloseTransitionTicks;
			// Step per frame is deltaTicks / max(1, ticks), e.g. 10 open-transition ticks with a
			// one-tick delta moves 0.1, so opening from 0 to 1 takes 10 ticks; max(1, …) keeps a
			// zero or negative setting from dividing by it.
			currentOpenAmount = moveToward(currentOpenAmount, targetOpenAmount, deltaTicks / Math.max(1, transitionTicks));
			boolean fluttering = visualState == FcfFlightVisualState.POWERED_FLIGHT
				|| (visualState == FcfFlightVisualState.BUILDER_FLIGHT && config.builderFlightWingVisualEnabled);
			if (!fluttering) {
				flutterReady = false;
				return currentOpenAmount;
			}

			float maxOpen = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? (float) config.safetyGlideWingOpenAmount
				: (float) config.poweredWingFlutterMaxOpenAmount;
			// Flutter begins only after the eased amount reaches the maximum; resetting
			// flutterStartTick starts the cosine at phase 0, which equals maxOpen, so there is no
			// visual jump.
			if (!flutterReady && currentOpenAmount >= maxOpen - FULLY_OPEN_EPSILON) {
				flutterReady = true;
				flutterStartTick = renderTick;
			}
			if (!flutterReady) {
				return currentOpenAmount;
			}

			// The flutter value overwrites currentOpenAmount, so if the state changes, the next
			// ease starts from wherever the flap was.
			currentOpenAmount = flutterOpenAmount(renderTick, visualState, config);
			return currentOpenAmount;
		}

		private float renderDelta(float renderTick) {
			// A non-finite last tick yields no movement this frame.
			if (!Float.isFinite(lastRenderTick)) {
				return 0.0F;
			}

			float delta = renderTick - lastRenderTick;
			return delta < 0.0F || delta > MAX_RENDER_DELTA_TICKS ? 1.0F : delta;
		}

		private float flutterOpenAmount(float renderTick, FcfFlightVisualState visualState, FirstClassFlyingConfig config) {
			float maxOpen = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? (float) config.safetyGlideWingOpenAmount
				: (float) config.poweredWingFlutterMaxOpenAmount;
			float minOpen = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? Math.min(maxOpen, Math.max(0.65F, maxOpen * 0.72F))
				: (float) config.poweredWingFlutterMinOpenAmount;
			float cycleTicks = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? Math.max(1.0F, config.poweredWingFlapCycleTicks + 8.0F)
				: Math.max(1.0F, config.poweredWingFlapCycleTicks);
			double phase = ((renderTick - flutterStartTick) % cycleTicks) / cycleTicks * Math.PI * 2.0D;
			// closeProgress runs 0→1→0 over one cycle, e.g. cycle 10 with 5 ticks elapsed gives
			// phase π, progress 1 and thus minOpen.
			float closeProgress = (float) ((1.0D - Math.cos(phase)) * 0.5D);
			return lerp(closeProgress, maxOpen, minOpen);
		}
	}
}
