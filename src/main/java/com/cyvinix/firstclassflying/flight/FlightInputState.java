/*
 * Keeps flight input and status flags in three places: a server map of per-player states keyed by
 * UUID, one client state for the local player, and a client map of visual states received for
 * other players. Setters write input booleans into these states. Query methods dispatch on player
 * type: a ServerPlayer reads its server entry, the local client player (matched against the UUID
 * given to setClientPlayerUuid) reads the client state, and anyone else gets false or NONE. Server
 * entries stay until prune drops players missing from the online collection.
 */
package com.cyvinix.firstclassflying.flight;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class FlightInputState {
    /**
     * Entries are created lazily by state() and removed only by prune.
     */
    private static final Map<UUID, PlayerFlightState> SERVER_STATES = new ConcurrentHashMap<>();
    // Visual states synced from the server for players other than the local one.
    private static final Map<UUID, FcfFlightVisualState> CLIENT_SYNCED_VISUAL_STATES = new ConcurrentHashMap<>();
    /**
     * One unkeyed instance, so it applies only to whichever player's UUID is stored in
     * clientPlayerUuid.
     */
    private static final PlayerFlightState CLIENT_STATE = new PlayerFlightState();
    /**
     * While null, no client-side player matches, so client queries fall through to their defaults.
     */
    private static UUID clientPlayerUuid;

    private FlightInputState() {
    }

    public static PlayerFlightState state(ServerPlayer player) {
        // computeIfAbsent means even read-only queries for a ServerPlayer create an entry if none
        // exists yet.
        return SERVER_STATES.computeIfAbsent(player.getUUID(), uuid -> new PlayerFlightState());
    }

    public static PlayerFlightState clientState() {
        return CLIENT_STATE;
    }

    public static void resetClientState() {
        // Clearing the UUID too makes local-player queries return defaults until
        // setClientPlayerUuid is called again; the synced map for other players is cleared
        // separately by clearClientSyncedVisualStates.
        CLIENT_STATE.reset();
        clientPlayerUuid = null;
    }

    public static void setJumpHeld(ServerPlayer player, boolean jumpHeld) {
        state(player).jumpHeld = jumpHeld;
    }

    public static void setShiftHeld(ServerPlayer player, boolean shiftHeld) {
        state(player).shiftHeld = shiftHeld;
    }

    /**
     * Remote players on the client and non-server players on the server side both report false.
     */
    public static boolean shiftHeld(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return state(serverPlayer).shiftHeld;
        }
        if (player.level().isClientSide() && player.getUUID().equals(clientPlayerUuid)) {
            return CLIENT_STATE.shiftHeld;
        }
        return false;
    }

    public static void setMovementInput(ServerPlayer player, boolean forward, boolean backward, boolean left, boolean right) {
        state(player).setMovementInput(forward, backward, left, right);
    }

    public static void setClientMovementInput(boolean forward, boolean backward, boolean left, boolean right) {
        CLIENT_STATE.setMovementInput(forward, backward, left, right);
    }

    public static void setClientShiftHeld(boolean shiftHeld) {
        CLIENT_STATE.shiftHeld = shiftHeld;
    }

    public static void setBuilderFlightInput(
            ServerPlayer player, boolean toggleRequested, boolean ascendHeld, boolean descendHeld) {
        // All three fields are overwritten together, so a toggle request is stored as given and a
        // later call with false replaces a pending true.
        PlayerFlightState state = state(player);
        state.builderFlightToggleRequested = toggleRequested;
        state.builderFlightAscendHeld = ascendHeld;
        state.builderFlightDescendHeld = descendHeld;
    }

    public static void setClientBuilderFlightInput(
            boolean toggleRequested, boolean ascendHeld, boolean descendHeld) {
        CLIENT_STATE.builderFlightToggleRequested = toggleRequested;
        CLIENT_STATE.builderFlightAscendHeld = ascendHeld;
        CLIENT_STATE.builderFlightDescendHeld = descendHeld;
    }

    public static void setClientPlayerUuid(UUID playerUuid) {
        clientPlayerUuid = playerUuid;
    }

    /**
     * Unlike visualState(Player), this reads the client state without checking clientPlayerUuid.
     */
    public static FcfFlightVisualState clientVisualState() {
        return CLIENT_STATE.visualState;
    }

    public static boolean clientBuilderFlightMovementHeld() {
        // True when directional movement is held or either vertical builder key is held.
        return CLIENT_STATE.movementInputHeld
                || CLIENT_STATE.builderFlightAscendHeld
                || CLIENT_STATE.builderFlightDescendHeld;
    }

    public static FcfFlightVisualState visualState(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return state(serverPlayer).visualState;
        }
        if (player.level().isClientSide()) {
            if (player.getUUID().equals(clientPlayerUuid)) {
                return CLIENT_STATE.visualState;
            }
            // Remote players are looked up in the synced map, where absence means NONE.
            return CLIENT_SYNCED_VISUAL_STATES.getOrDefault(player.getUUID(), FcfFlightVisualState.NONE);
        }
        return FcfFlightVisualState.NONE;
    }

    /**
     * Picked by overload resolution when the argument's static type is ServerPlayer; gives the
     * same result as the Player version.
     */
    public static FcfFlightVisualState visualState(ServerPlayer player) {
        return state(player).visualState;
    }

    public static boolean isShiftVanillaGliding(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return state(serverPlayer).shiftVanillaGlideActive;
        }
        if (player.level().isClientSide() && player.getUUID().equals(clientPlayerUuid)) {
            return CLIENT_STATE.shiftVanillaGlideActive;
        }
        return false;
    }

    public static boolean isShiftVanillaGlideVisualHandoffActive(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The handoff counts as active while its tick counter is above zero.
            return state(serverPlayer).shiftVanillaGlideVisualHandoffTicks > 0;
        }
        if (player.level().isClientSide() && player.getUUID().equals(clientPlayerUuid)) {
            return CLIENT_STATE.shiftVanillaGlideVisualHandoffTicks > 0;
        }
        return false;
    }

    public static boolean isShiftVanillaGlideSuppressed(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerFlightState state = state(serverPlayer);
            // Suppressed if shift was held since leaving the ground or the glide was already
            // consumed for this shift press.
            return state.shiftHeldFromGround || state.shiftVanillaGlideConsumedUntilShiftRelease;
        }
        if (player.level().isClientSide() && player.getUUID().equals(clientPlayerUuid)) {
            return CLIENT_STATE.shiftHeldFromGround || CLIENT_STATE.shiftVanillaGlideConsumedUntilShiftRelease;
        }
        return false;
    }

    public static boolean isForgivingFlightDamageWindowActive(Player player) {
        // Whether this server player is inside a forgiving flight grace window.
        if (player instanceof ServerPlayer serverPlayer) {
            // Players that are not ServerPlayer, including every client-side player, always report
            // false.
            return state(serverPlayer).forgivingFlightTicks > 0;
        }
        return false;
    }

    public static boolean wasRecentlyFcfFallDamageProtected(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerFlightState state = state(serverPlayer);
            // True during a positive chestplate-swap grace counter or while the visual state is
            // one of the three listed flight modes; NONE and any other state count only through
            // the swap counter.
            return state.forgivingElytraChestplateSwapTicks > 0
                    || state.visualState == FcfFlightVisualState.POWERED_FLIGHT
                    || state.visualState == FcfFlightVisualState.SAFETY_GLIDE
                    || state.visualState == FcfFlightVisualState.BUILDER_FLIGHT;
        }
        return false;
    }

    public static boolean isGroundWingBursting(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return state(serverPlayer).groundWingBurstTriggered;
        }
        if (player.level().isClientSide() && player.getUUID().equals(clientPlayerUuid)) {
            return CLIENT_STATE.groundWingBurstTriggered;
        }
        return false;
    }

    public static boolean shouldSyncVisualState(ServerPlayer player, int activeResyncTicks) {
        // Sync whenever the visual state changes, and periodically resend active
        // (non-NONE) states so observers stay in sync. NONE is only sent on change.
        PlayerFlightState state = state(player);
        // The age counts calls, so it measures ticks only if this runs once per tick per player;
        // it also grows on calls that return false. With activeResyncTicks 20 and an unchanged
        // active state, calls 1 to 19 after a sync return false and call 20 returns true and
        // resets the age. A value of zero or less disables the periodic resend.
        state.visualSyncAgeTicks++;

        boolean changed = state.visualState != state.lastSyncedVisualState;
        boolean activeRefresh = state.visualState != FcfFlightVisualState.NONE
                && activeResyncTicks > 0
                && state.visualSyncAgeTicks >= activeResyncTicks;
        if (!changed && !activeRefresh) {
            return false;
        }

        // Remembering what was sent lets the next call detect a change against it.
        state.lastSyncedVisualState = state.visualState;
        state.visualSyncAgeTicks = 0;
        return true;
    }

    public static void setClientSoundDebug(boolean airGlideActive, boolean airGlideFadingOut, String airGlideSoundId) {
        CLIENT_STATE.clientAirGlideSoundActive = airGlideActive;
        CLIENT_STATE.clientAirGlideSoundFadingOut = airGlideFadingOut;
        // A null sound id is stored as an empty string, so readers of this field need no null
        // check.
        CLIENT_STATE.clientAirGlideSoundId = airGlideSoundId == null ? "" : airGlideSoundId;
    }

    public static void setClientSyncedVisualState(UUID playerUuid, FcfFlightVisualState visualState) {
        // NONE is stored as absence, matching the getOrDefault fallbacks, so the map holds only
        // active states.
        if (visualState == FcfFlightVisualState.NONE) {
            CLIENT_SYNCED_VISUAL_STATES.remove(playerUuid);
            return;
        }
        CLIENT_SYNCED_VISUAL_STATES.put(playerUuid, visualState);
    }

    public static FcfFlightVisualState clientSyncedVisualState(UUID playerUuid) {
        return CLIENT_SYNCED_VISUAL_STATES.getOrDefault(playerUuid, FcfFlightVisualState.NONE);
    }

    public static void clearClientSyncedVisualStates() {
        CLIENT_SYNCED_VISUAL_STATES.clear();
    }

    public static void markVanillaGlideStartBlocked(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            state(serverPlayer).vanillaGlideStartBlocked = true;
        } else if (player.level().isClientSide()) {
            CLIENT_STATE.vanillaGlideStartBlocked = true;
        }
    }

    public static void prune(Collection<ServerPlayer> onlinePlayers) {
        // An empty collection removes every server state; the client state and client synced map
        // are untouched.
        Set<UUID> onlineIds = new HashSet<>();
        for (ServerPlayer player : onlinePlayers) {
            onlineIds.add(player.getUUID());
        }
        SERVER_STATES.keySet().removeIf(uuid -> !onlineIds.contains(uuid));
    }
}
