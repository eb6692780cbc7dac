package com.calverex.smart.sdk.bean;

import java.io.Serializable;

/**
 * An optional entry of a Matter QR code, kept by tag in SetupPayload.optionalQrCodeInfoMap.
 */
public class MatterQrCodeInfo implements Serializable {
}
