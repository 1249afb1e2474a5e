/*
 * Sets the mod up at startup and drives its per-tick server work. Initialisation loads the config
 * and registers the visual-state and input payloads, the server input receivers and the client
 * requirement. It then builds the flight controller, which reads its config through config(). At
 * the end of every server tick, each listed player is first ticked by the controller and then has
 * their visual state synced. After that, the stored input state is pruned against the same list.
 */
package com.cyvinix.firstclassflying;

import com.cyvinix.firstclassflying.config.FirstClassFlyingConfig;
import com.cyvinix.firstclassflying.flight.ElytraFlightController;
import com.cyvinix.firstclassflying.flight.FlightInputState;
import com.cyvinix.firstclassflying.network.FcfClientRequirement;
import com.cyvinix.firstclassflying.network.FcfInputNetworking;
import com.cyvinix.firstclassflying.network.FcfVisualStateNetworking;

import java.util.function.BooleanSupplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FirstClassFlyingMod implements ModInitializer {
	public static final String MOD_ID = "first_class_flying";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static FirstClassFlyingConfig config;
	private static ElytraFlightController flightController;
	/**
	 * Until a client installs a supplier, controlled flight counts as not allowed on the client
	 * side.
	 */
	private static BooleanSupplier clientControlledFlightAllowedSupplier = () -> false;

	@Override
	public void onInitialize() {
		config = FirstClassFlyingConfig.load();
		FcfVisualStateNetworking.registerPayloads();
		FcfInputNetworking.registerPayloads();
		FcfInputNetworking.registerServerReceivers();
		FcfClientRequirement.register();
		// The controller gets a method reference, so each lookup goes through the lazy loader in
		// config().
		flightController = new ElytraFlightController(FirstClassFlyingMod::config);

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				flightController.tick(player);
				FcfVisualStateNetworking.syncIfNeeded(server, player);
			}
			// This runs once per tick, after the loop, so pruning never happens between two
			// players' updates.
			FlightInputState.prune(server.getPlayerList().getPlayers());
		});
	}

	public static FirstClassFlyingConfig config() {
		// Calls made before onInitialize still get a loaded config instead of null.
		if (config == null) {
			config = FirstClassFlyingConfig.load();
		}
		return config;
	}

	public static void setClientControlledFlightAllowedSupplier(BooleanSupplier supplier) {
		// A null supplier falls back to the deny-all default, so getAsBoolean below never runs on
		// null.
		clientControlledFlightAllowedSupplier = supplier == null ? () -> false : supplier;
	}

	public static boolean isControlledFlightAllowedInCurrentEnvironment(Player player) {
		if (player == null) {
			return false;
		}
		// On a server-side level, permission is always granted; only the client consults the
		// supplier.
		if (!player.level().isClientSide()) {
			return true;
		}
		try {
			return clientControlledFlightAllowedSupplier.getAsBoolean();
		} catch (IllegalStateException exception) {
			return false;
		}
	}
}
