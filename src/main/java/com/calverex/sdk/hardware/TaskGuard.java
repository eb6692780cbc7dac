package com.calverex.sdk.hardware;

/**
 * Held by the pairing task queue.
 */
public class TaskGuard {
}
