/*
 * Hook that maps a player and current profile to an adjusted profile.
 */
package com.cyvinix.firstclassflying.flight;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface ElytraFlightModifier {
    FlightProfile modify(Player player, FlightProfile baseProfile);
}
