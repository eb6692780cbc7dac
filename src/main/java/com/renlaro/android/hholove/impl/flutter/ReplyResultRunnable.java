/*
 * Sends a fixed reply to a Flutter method call, chosen by replyKind: success with null for 0, a
 * NOT_SAMPLING or NO_CONTEXT error for 1 and 2, and success with an empty map for 3, 4 and any
 * other value.
 */
package com.renlaro.android.hholove.impl.flutter;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class ReplyResultRunnable implements Runnable {
	public final int replyKind;


	public final MethodChannel.Result result;

	public ReplyResultRunnable(final MethodChannel.Result result, final int replyKind) {
		this.replyKind = replyKind;
		this.result = result;
	}

	@Override // java.lang.Runnable
	public final void run() {
		switch(replyKind) {
			case 0:
				this.result.success(null);
				return;
			case 1:
				this.result.error("NOT_SAMPLING", "Call startSampling first", null);
				return;
			case 2:
				this.result.error("NO_CONTEXT", "application context unavailable", null);
				return;
			case 3: {
				this.result.success(new HashMap());
				return;
			}
			case 4: {
				this.result.success(new HashMap());
				return;
			}
		}
		// Kinds with no case, such as 5 or -1, reach this line and get an empty map.
		this.result.success(new HashMap());
	}
}
