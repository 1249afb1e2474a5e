/*
 * Hooks the end of the Elytra model's animation setup so that, for players wearing a glider with
 * the wing animation enabled, the wing rotations are overwritten from a single per-player open
 * amount. Each frame the player's visual state picks a target amount. A per-UUID controller in a
 * shared map eases toward that target at a rate set by the configured open or close transition
 * ticks, then switches to a cosine flutter in powered or builder flight. Controllers are dropped
 * when the glider or the animation is off, or when wings have closed while inactive.
 */
package com.cyvinix.firstclassflying.mixin.client;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.client.ClientFcfVisualStateRegistry;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.ElytraFlightChecks;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla Elytra wing pose with a small state-driven flight pose while
 * the player is moving through one of the mod's glider flight visual states. The
 * mixin also owns the temporary smoothing needed for state changes, renderer-frame
 * timing, and powered-flight flutter.
 */
@Mixin(ElytraModel.class)
public abstract class ElytraEntityModelMixin<T extends LivingEntity> {
	/**
	 * Idle values are the pose at open amount 0 and open values the pose at 1; they are used as
	 * ModelPart rotation angles.
	 */
	private static final float IDLE_WING_PITCH = 0.2617994F;
	private static final float OPEN_WING_PITCH = 0.34906584F;
	private static final float IDLE_WING_ROLL = -0.2617994F;
	private static final float OPEN_WING_ROLL = -1.5707964F;
	private static final float WING_YAW = 0.0F;
	/**
	 * Tolerance used both for treating wings as closed and for treating them as having reached the
	 * flutter maximum.
	 */
	private static final float FULLY_OPEN_EPSILON = 0.001F;
	/**
	 * Frame gaps above this, or negative gaps, are treated as one tick so a pause or tick reset
	 * does not snap the wings.
	 */
	private static final float MAX_RENDER_DELTA_TICKS = 5.0F;
	/**
	 * Static so a player's smoothing state survives across frames and model instances.
	 */
	private static final Map<UUID, WingVisualController> CONTROLLERS = new ConcurrentHashMap<>();
	@Shadow
	@Final
	private ModelPart leftWing;
	@Shadow
	@Final
	private ModelPart rightWing;

	@Inject(method = "setupAnim", at = @At("TAIL"))
	private void firstClassFlying$applyWingOnlyFlightAnimation(
		T entity,
		float limbAngle,
		float limbDistance,
		float animationProgress,
		float headYaw,
		float headPitch,
		CallbackInfo callbackInfo
	) {
		// Only players have a flight visual state; other living entities keep the vanilla pose.
		if (!(entity instanceof Player player)) {
			return;
		}

		FirstClassFlyingConfig config = FirstClassFlyingMod.config();
		boolean wearingGlider = ElytraFlightChecks.isWearingGlider(player);
		if (!config.wingAnimationEnabled || !wearingGlider) {
			CONTROLLERS.remove(player.getUUID());
			return;
		}

		FcfFlightVisualState visualState = visualState(player);
		// A non-finite animation progress falls back to the whole-tick counter.
		float renderTick = Float.isFinite(animationProgress) ? animationProgress : player.tickCount;
		boolean shiftGlideHandoffActive = FlightInputState.isShiftVanillaGlideVisualHandoffActive(player);
		// During vanilla gliding the controller only keeps the wings at least at the glide
		// opening, so a later mod state starts from there instead of snapping. The pose is written
		// only during the shift handoff; otherwise the vanilla pose stays.
		if (visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE || player.isFallFlying() && visualState == FcfFlightVisualState.NONE) {
			WingVisualController controller = CONTROLLERS.computeIfAbsent(
				player.getUUID(),
				ignored -> new WingVisualController(renderTick)
			);
			controller.holdOpenForVanillaGlide(renderTick, config);
			if (visualState == FcfFlightVisualState.SHIFT_VANILLA_GLIDE && shiftGlideHandoffActive) {
				applyWingPose(controller.currentOpenAmount, 0.0F);
			}
			return;
		}

		WingVisualController existingController = CONTROLLERS.get(player.getUUID());
		// No state and no controller means nothing to animate or close.
		if (visualState == FcfFlightVisualState.NONE && existingController == null) {
			return;
		}

		WingVisualController controller = existingController == null
			? CONTROLLERS.computeIfAbsent(player.getUUID(), ignored -> new WingVisualController(renderTick))
			: existingController;
		// The delta must be read before lastRenderTick is overwritten, or it would always be zero.
		float deltaTicks = controller.renderDelta(renderTick);
		controller.lastRenderTick = renderTick;
		// Being on the ground, or builder flight with its visual disabled, counts as inactive, so
		// the wings ease closed.
		boolean active = visualState != FcfFlightVisualState.NONE
			&& !player.onGround()
			&& (visualState != FcfFlightVisualState.BUILDER_FLIGHT || config.builderFlightWingVisualEnabled);
		float openAmount = controller.updateOpenAmount(renderTick, deltaTicks, visualState, config);
		// An inactive player whose wings are still open keeps the controller until they finish
		// closing.
		if (openAmount <= FULLY_OPEN_EPSILON && !active) {
			CONTROLLERS.remove(player.getUUID());
			return;
		}

		// Droop is added to pitch only, and only in safety glide.
		float exhaustedDroop = visualState == FcfFlightVisualState.SAFETY_GLIDE && config.exhaustedWingVisualEnabled
			? (float) config.exhaustedWingDroopAmount
			: 0.0F;
		applyWingPose(openAmount, exhaustedDroop);
	}

	private void applyWingPose(float openAmount, float exhaustedDroop) {
		// Example: openAmount 0.5 gives roll lerp(0.5, -0.2617994, -1.5707964) = -0.9162979.
		float leftPitch = lerp(openAmount, IDLE_WING_PITCH, OPEN_WING_PITCH) + exhaustedDroop;
		float leftRoll = lerp(openAmount, IDLE_WING_ROLL, OPEN_WING_ROLL);

		this.leftWing.xRot = leftPitch;
		this.leftWing.yRot = WING_YAW;
		this.leftWing.zRot = leftRoll;
		// The right wing mirrors the left by negating yaw and roll.
		this.rightWing.xRot = leftPitch;
		this.rightWing.yRot = -WING_YAW;
		this.rightWing.zRot = -leftRoll;
	}

	/**
	 * The local player's state comes from its own input state and other players' from the synced
	 * registry.
	 */
	private static FcfFlightVisualState visualState(Player player) {
		Minecraft client = Minecraft.getInstance();
		return player == client.player
			? FlightInputState.clientVisualState()
			: ClientFcfVisualStateRegistry.get(player.getUUID());
	}

	private static float targetOpenAmount(FcfFlightVisualState visualState, FirstClassFlyingConfig config) {
		return switch (visualState) {
			case POWERED_FLIGHT -> (float) config.poweredWingFlutterMaxOpenAmount;
			case SAFETY_GLIDE, AIR_GLIDE -> (float) config.safetyGlideWingOpenAmount;
			case BUILDER_FLIGHT -> config.builderFlightWingVisualEnabled ? (float) config.safetyGlideWingOpenAmount : 0.0F;
			case SHIFT_VANILLA_GLIDE -> 0.0F;
			case NONE -> 0.0F;
		};
	}

	/**
	 * Steps toward the target without overshooting; for example 0.9 toward 1.0 with step 0.25
	 * returns 1.0.
	 */
	private static float moveToward(float value, float target, float maxStep) {
		if (value < target) {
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

	private static final class WingVisualController {
		private float currentOpenAmount;
		private float lastRenderTick;
		private float flutterStartTick;
		private boolean flutterReady;

		private WingVisualController(float renderTick) {
			this.lastRenderTick = renderTick;
			this.flutterStartTick = renderTick;
		}

		private float updateOpenAmount(
			float renderTick,
			float deltaTicks,
			FcfFlightVisualState visualState,
			FirstClassFlyingConfig config
		) {
			float targetOpenAmount = ElytraEntityModelMixin.targetOpenAmount(visualState, config);
			// Example: 10 transition ticks and a one-tick delta give a step of 0.1 per frame;
			// Math.max keeps zero or negative config from dividing by zero.
			int transitionTicks = targetOpenAmount > this.currentOpenAmount
				? config.wingOpenTransitionTicks
				: config.wingCloseTransitionTicks;
			this.currentOpenAmount = ElytraEntityModelMixin.moveToward(
				this.currentOpenAmount,
				targetOpenAmount,
				deltaTicks / Math.max(1, transitionTicks)
			);

			boolean fluttering = visualState == FcfFlightVisualState.POWERED_FLIGHT
				|| (visualState == FcfFlightVisualState.BUILDER_FLIGHT && config.builderFlightWingVisualEnabled);
			if (!fluttering) {
				this.flutterReady = false;
				return this.currentOpenAmount;
			}

			float maxOpen = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? (float) config.safetyGlideWingOpenAmount
				: (float) config.poweredWingFlutterMaxOpenAmount;
			// Flutter begins only once the wings reach the maximum, and restarting the phase here
			// makes the first flutter value equal that maximum, so there is no jump.
			if (!this.flutterReady && this.currentOpenAmount >= maxOpen - FULLY_OPEN_EPSILON) {
				this.flutterReady = true;
				this.flutterStartTick = renderTick;
			}

			if (!this.flutterReady) {
				return this.currentOpenAmount;
			}

			// Once fluttering, the cycle replaces the smoothed value each frame.
			this.currentOpenAmount = flutterOpenAmount(renderTick, visualState, config);
			return this.currentOpenAmount;
		}

		private float renderDelta(float renderTick) {
			// A non-finite previous tick gives no movement this frame.
			if (!Float.isFinite(this.lastRenderTick)) {
				return 0.0F;
			}

			float delta = renderTick - this.lastRenderTick;
			// Example: last 100, now 100.5 gives 0.5; now 107 gives 1.0.
			if (delta < 0.0F || delta > MAX_RENDER_DELTA_TICKS) {
				return 1.0F;
			}

			return delta;
		}

		private float flutterOpenAmount(float renderTick, FcfFlightVisualState visualState, FirstClassFlyingConfig config) {
			float maxOpen = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? (float) config.safetyGlideWingOpenAmount
				: (float) config.poweredWingFlutterMaxOpenAmount;
			// Example: builder max 0.9 gives max(0.65, 0.648) = 0.65, then min(0.9, 0.65) = 0.65.
			float minOpen = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? Math.min(maxOpen, Math.max(0.65F, maxOpen * 0.72F))
				: (float) config.poweredWingFlutterMinOpenAmount;
			float cycleTicks = visualState == FcfFlightVisualState.BUILDER_FLIGHT
				? Math.max(1.0F, config.poweredWingFlapCycleTicks + 8.0F)
				: Math.max(1.0F, config.poweredWingFlapCycleTicks);
			// Example: a 10-tick cycle 5 ticks in gives phase π and closeProgress 1, which is
			// minOpen; at 0 or 10 ticks it is maxOpen.
			double phase = ((renderTick - this.flutterStartTick) % cycleTicks) / cycleTicks * Math.PI * 2.0;
			float closeProgress = (float) ((1.0 - Math.cos(phase)) * 0.5);
			return lerp(closeProgress, maxOpen, minOpen);
		}

		private void holdOpenForVanillaGlide(float renderTick, FirstClassFlyingConfig config) {
			// Only raises the amount and clears the flutter flag, so returning to powered flight
			// waits again for the maximum before fluttering.
			this.currentOpenAmount = Math.max(this.currentOpenAmount, (float) config.safetyGlideWingOpenAmount);
			this.lastRenderTick = renderTick;
			this.flutterStartTick = renderTick;
			this.flutterReady = false;
		}
	}
}
