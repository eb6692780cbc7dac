package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * What an mDNS search found about a Matter device.
 */
public class MatterDiscoveryInfo implements Serializable {
}
