/*
 * Flight visual states, encoded over the network by their declaration order.
 */
package com.cyvinix.firstclassflying.flight;

public enum FcfFlightVisualState {
    NONE,
    POWERED_FLIGHT,
    BUILDER_FLIGHT,
    SAFETY_GLIDE,
    AIR_GLIDE,
    SHIFT_VANILLA_GLIDE;

    public int networkId() {
        return ordinal();
    }

    public static FcfFlightVisualState fromNetworkId(int networkId) {
        FcfFlightVisualState[] states = values();
        // Negative or too-large ids decode to NONE rather than throwing.
        return networkId >= 0 && networkId < states.length ? states[networkId] : NONE;
    }
}
