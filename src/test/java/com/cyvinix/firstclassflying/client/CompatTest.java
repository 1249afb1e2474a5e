/*
 * Checks the compatibility hooks for two other animation mods by feeding them subclasses of the
 * render state and camera that carry the accessor methods those mods add. frame runs one render
 * pass of the roll smoothing. rollsAfterLeavingTheGlide runs a shift glide at height 100, ends it
 * and records the roll on each tick afterward. The tests compare those rolls with a linear ease
 * from 30 degrees down to level over the configured exit-smoothing ticks. The camera test does the
 * same in radians with a half partial tick.
 */
package com.cyvinix.firstclassflying.client;

import static com.cyvinix.firstclassflying.TestGame.SHIFT;
import static com.cyvinix.firstclassflying.TestGame.SPACE;
import static com.cyvinix.firstclassflying.TestGame.client;
import static com.cyvinix.firstclassflying.TestGame.hold;
import static com.cyvinix.firstclassflying.TestGame.lift;
import static com.cyvinix.firstclassflying.TestGame.release;
import static com.cyvinix.firstclassflying.TestGame.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;
import com.cyvinix.firstclassflying.TestGame;
import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.junit.jupiter.api.Test;

class CompatTest {
    // Do a Barrel Roll's accessors on the render state, as that mod adds them; each frame it writes its own roll first.
    public static final class BarrelRollRenderState extends AvatarRenderState {
        private boolean rolling;
        private float roll;

        public boolean doABarrelRoll$isRolling() {
            return rolling;
        }

        public float doABarrelRoll$getRoll() {
            return roll;
        }

        public void doABarrelRoll$setRolling(boolean rolling) {
            this.rolling = rolling;
        }

        public void doABarrelRoll$setRoll(float roll) {
            this.roll = roll;
        }
    }

    // Do a Barrel Roll's camera accessor (degrees).
    public static final class BarrelRollCamera extends Camera {
        private float roll;

        public float doABarrelRoll$getRoll() {
            return roll;
        }
    }

    /**
     * Builds a state as that mod would write it for one frame, marked rolling only for a nonzero
     * roll. It then runs the exit smoothing with partial tick 0 and returns the roll left in the
     * state.
     */
    private static float frame(float barrelRollRoll) {
        BarrelRollRenderState state = new BarrelRollRenderState();
        state.rolling = barrelRollRoll != 0.0F;
        state.roll = barrelRollRoll;
        ClientDoABarrelRollCompat.applyRenderStateExitSmoothing(client.player, state, 0.0F);
        return state.roll;
    }

    @Test
    void freshAnimationsOwnsThePoweredFlightPoseOnlyWithBothOptionsOn() {
        TestGame.start(true);
        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        hold(SPACE, 2);
        FcfFlightVisualState state = FlightInputState.clientVisualState();
        assertEquals(FcfFlightVisualState.POWERED_FLIGHT, state);
        assertTrue(ClientFreshAnimationsCompat.shouldFreshAnimationsOwnPoweredFlightBodyPose(client.player, state));

        // Turning off either option on its own takes the body pose back from that mod.
        config.freshAnimationsCompatEnabled = false;
        assertFalse(ClientFreshAnimationsCompat.shouldFreshAnimationsOwnPoweredFlightBodyPose(client.player, state));
        config.freshAnimationsCompatEnabled = true;
        config.freshAnimationsPoweredFlightUsesFlyingAnimation = false;
        assertFalse(ClientFreshAnimationsCompat.shouldFreshAnimationsOwnPoweredFlightBodyPose(client.player, state));
    }

    private List<Float> rollsAfterLeavingTheGlide(Consumer<FirstClassFlyingConfig> settings) {
        TestGame.start(true);
        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        config.doABarrelRollExitSmoothingEnabled = true;
        settings.accept(config);
        // Height 100 leaves the shift glide room to run without landing.
        lift(100.0);
        hold(SHIFT, 3);
        // While the player is gliding, the smoothing leaves the written roll as it is.
        assertEquals(30.0F, frame(30.0F));
        release(SHIFT);
        List<Float> rolls = new ArrayList<>();
        // Records two frames beyond the smoothing length, so the tests can see the roll reach zero
        // and stay there.
        for (int i = 0; i < config.doABarrelRollExitSmoothingTicks + 2; i++) {
            tick(1);
            rolls.add(frame(0.0F));
        }
        return rolls;
    }

    @Test
    void barrelRollsRollEasesBackToLevelAfterTheVanillaGlide() {
        List<Float> rolls = rollsAfterLeavingTheGlide(config -> {
        });
        int ticks = FirstClassFlyingMod.config().doABarrelRollExitSmoothingTicks;
        for (int i = 0; i < ticks; i++) {
            // Linear ease from 30: with 10 smoothing ticks, frame 0 keeps 30, frame 5 gives 15 and
            // frame 10 gives 0.
            assertEquals(30.0F * (ticks - i) / ticks, rolls.get(i), 1.0E-4, rolls.toString());
        }
        assertEquals(0.0F, rolls.get(ticks));

        // A second glide starts from level, so there is nothing to ease after it ends.
        hold(SHIFT, 3);
        assertEquals(0.0F, frame(0.0F));
        release(SHIFT);
        tick(1);
        assertEquals(0.0F, frame(0.0F));
    }

    @Test
    void theCameraRollEasesBackWithEachFramesPartialTick() {
        TestGame.start(true);
        FirstClassFlyingConfig config = FirstClassFlyingMod.config();
        config.doABarrelRollExitSmoothingEnabled = true;
        BarrelRollCamera camera = new BarrelRollCamera();
        // Given in degrees, while adjustCameraRoll works in radians.
        camera.roll = 45.0F;
        lift(100.0);
        hold(SHIFT, 2);
        ClientDoABarrelRollCompat.captureCameraInterfaceRoll(camera);
        float rollRadians = (float) Math.toRadians(45.0);
        assertEquals(rollRadians, ClientDoABarrelRollCompat.adjustCameraRoll(rollRadians), 1.0E-6F);
        release(SHIFT);
        tick(1);

        camera.roll = 0.0F;
        ClientDoABarrelRollCompat.setRenderTickDelta(0.5F);
        ClientDoABarrelRollCompat.captureCameraInterfaceRoll(camera);
        int ticks = config.doABarrelRollExitSmoothingTicks;
        // Half a tick into the ease: with 10 ticks, 45 degrees (about 0.785 rad) becomes 0.785 ×
        // 9.5 / 10 ≈ 0.746 rad.
        assertEquals(rollRadians * (ticks - 0.5F) / ticks, ClientDoABarrelRollCompat.adjustCameraRoll(0.0F), 1.0E-5F);
        tick(ticks);
        // After the full smoothing length, the camera roll is back to 0.
        assertEquals(0.0F, ClientDoABarrelRollCompat.adjustCameraRoll(0.0F));
    }

    @Test
    void withTheCompatOrTheSmoothingOffTheRollIsLeftAsItIs() {
        // With the compat off or the smoothing off, that mod's own roll of 0 comes through on
        // every frame.
        assertTrue(rollsAfterLeavingTheGlide(config -> config.doABarrelRollCompatEnabled = false).stream().allMatch(roll -> roll == 0.0F));
        assertTrue(rollsAfterLeavingTheGlide(config -> config.doABarrelRollExitSmoothingEnabled = false).stream().allMatch(roll -> roll == 0.0F));
    }
}
