/*
 * Holds a global, ordered chain of registered flight modifiers and folds a base profile through
 * them, each modifier receiving the previous one's output. The copy-on-write list lets register
 * run while an apply is iterating without disturbing it.
 */
package com.cyvinix.firstclassflying.flight;

import com.cyvinix.firstclassflying.FirstClassFlyingMod;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.player.Player;

public final class ElytraFlightModifiers {
    private static final List<ElytraFlightModifier> MODIFIERS = new CopyOnWriteArrayList<>();

    private ElytraFlightModifiers() {
    }

    public static void register(ElytraFlightModifier modifier) {
        MODIFIERS.add(modifier);
    }

    public static FlightProfile apply(Player player, FlightProfile baseProfile) {
        FlightProfile profile = baseProfile;
        for (ElytraFlightModifier modifier : MODIFIERS) {
            try {
                profile = modifier.modify(player, profile);
            } catch (RuntimeException exception) {
                FirstClassFlyingMod.LOGGER.warn("Elytra flight modifier failed for {}", player.getName().getString(), exception);
            }
        }
        return profile;
    }
}
