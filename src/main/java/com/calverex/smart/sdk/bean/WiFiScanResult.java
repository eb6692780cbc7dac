package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * A Wi-Fi network a Matter device reported from its scan.
 */
public class WiFiScanResult implements Serializable {
}
