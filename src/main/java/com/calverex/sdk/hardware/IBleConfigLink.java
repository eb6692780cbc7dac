package com.calverex.sdk.hardware;

import java.io.IOException;

/**
 * The radio link a pairing sends a device its network settings over (GATT on a phone).
 */
public interface IBleConfigLink {
    /**
     * Connects to the device at this address and hands it the network, its password and the
     * pairing token. Returns the device's answer {stage, status}: stage 2 status 0 once it has
     * joined the network (it then joins the cloud with the token), another pair where it stopped.
     *
     * @throws IOException when no device answers at the address
     */
    int[] sendConfig(String address, String ssid, String pwd, String token) throws IOException;
}
