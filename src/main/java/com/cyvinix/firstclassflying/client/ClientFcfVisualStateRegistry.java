/*
 * A small facade over the per-player synced visual states held in FlightInputState. Callers can
 * set, read and clear those states without touching FlightInputState directly.
 */
package com.cyvinix.firstclassflying.client;

import com.cyvinix.firstclassflying.flight.FcfFlightVisualState;
import com.cyvinix.firstclassflying.flight.FlightInputState;

import java.util.UUID;

public final class ClientFcfVisualStateRegistry {
	private ClientFcfVisualStateRegistry() {
	}

	public static void set(UUID playerUuid, FcfFlightVisualState visualState) {
		FlightInputState.setClientSyncedVisualState(playerUuid, visualState);
	}

	public static FcfFlightVisualState get(UUID playerUuid) {
		return FlightInputState.clientSyncedVisualState(playerUuid);
	}

	public static void clear() {
		FlightInputState.clearClientSyncedVisualStates();
	}
}
