/*
 * Immutable bundle of tuning values for elytra flight: stamina duration in ticks, takeoff and lift
 * ramp, powered vertical and horizontal limits, glide sink speed at empty stamina, and recharge
 * rules. from copies the config fields one-to-one, giving the base profile that
 * ElytraFlightModifiers.apply can then reshape per player.
 */
package com.cyvinix.firstclassflying.flight;

import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;

public record FlightProfile(
        int flightTimeTicks,
        double targetVerticalReachBlocks,
        double groundTakeoffVelocity,
        int takeoffRampTicks,
        double initialLiftMultiplier,
        double maxLiftMultiplier,
        double poweredTargetUpwardVelocity,
        double poweredVerticalAcceleration,
        double minimumPoweredUpwardVelocity,
        double poweredMaxUpwardVelocity,
        double poweredHorizontalAcceleration,
        double poweredHorizontalBoostStrength,
        double poweredMaxHorizontalSpeed,
        double glideFallSpeedAtEmptyStamina,
        int rechargeDelayTicks,
        double rechargeTicksPerTick,
        int emptyCooldownTicks,
        boolean instantRechargeOnGround
) {
    public static FlightProfile from(FirstClassFlyingConfig config) {
        // Arguments are positional and must match the component order; swapping two double or int
        // fields would still compile. The fields are primitives, so later config edits do not
        // change an existing profile.
        return new FlightProfile(
                config.flightTimeTicks,
                config.targetVerticalReachBlocks,
                config.groundTakeoffVelocity,
                config.takeoffRampTicks,
                config.initialLiftMultiplier,
                config.maxLiftMultiplier,
                config.poweredTargetUpwardVelocity,
                config.poweredVerticalAcceleration,
                config.minimumPoweredUpwardVelocity,
                config.poweredMaxUpwardVelocity,
                config.poweredHorizontalAcceleration,
                config.poweredHorizontalBoostStrength,
                config.poweredMaxHorizontalSpeed,
                config.glideFallSpeedAtEmptyStamina,
                config.rechargeDelayTicks,
                config.rechargeTicksPerTick,
                config.emptyCooldownTicks,
                config.instantRechargeOnGround
        );
    }
}
