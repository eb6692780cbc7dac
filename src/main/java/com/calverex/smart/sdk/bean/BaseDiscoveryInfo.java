package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * The common part of what a discovery found about a Matter device.
 */
public class BaseDiscoveryInfo implements Serializable {
}
