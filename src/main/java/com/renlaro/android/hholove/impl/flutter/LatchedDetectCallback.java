/*
 * Bridges the asynchronous DetectCallback to a blocking caller. onResult stores the detections and
 * the elapsed time in the shared atomic holders, then counts down the latch. Both mode values take
 * the same steps.
 */
package com.renlaro.android.hholove.impl.flutter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class LatchedDetectCallback implements HHOCatDetector.DetectCallback {
	public final int mode;
	public final AtomicReference resultHolder;
	public final AtomicLong timeHolder;
	public final CountDownLatch latch;

	public LatchedDetectCallback(final AtomicReference resultHolder, final AtomicLong timeHolder, final CountDownLatch latch, int mode) {
		this.mode = mode;
		this.resultHolder = resultHolder;
		this.timeHolder = timeHolder;
		this.latch = latch;
	}

	@Override // com.renlaro.android.hholove.impl.flutter.HHOCatDetector.DetectCallback
	public final void onResult(List list, long elapsedMs) {
		switch(mode) {
			case 0:
				AtomicReference atomicReference = this.resultHolder;
				// A null list is replaced by an empty one, so the waiting reader never gets null
				// from the holder.
				if (list == null) {
					list = new ArrayList();
				}
				atomicReference.set(list);
				this.timeHolder.set(elapsedMs);
				// countDown comes last; CountDownLatch gives a happens-before edge, so a thread
				// released from await sees both values already set.
				this.latch.countDown();
				return;
			default:
				AtomicReference<List> resultHolder = this.resultHolder;
				if (list == null) {
					list = new ArrayList();
				}
				resultHolder.set(list);
				this.timeHolder.set(elapsedMs);
				this.latch.countDown();
		}
	}
}
