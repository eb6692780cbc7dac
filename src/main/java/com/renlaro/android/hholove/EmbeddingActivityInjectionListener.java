/*
 * Injects dependencies into a Hilt-managed activity once a context is available. The activity
 * registers this listener in its constructor; the listener flips the activity's shared injected
 * flag and asks the activity component to inject it.
 */
package com.renlaro.android.hholove;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

class EmbeddingActivityInjectionListener implements OnContextAvailableListener {
  public final Hilt_EmbeddingActivity activity;

  public EmbeddingActivityInjectionListener(Hilt_EmbeddingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(Context context) {
    // The flag turns repeated context callbacks into no-ops, so injection runs at most once per
    // activity instance.
    if (activity.injected) {return;}
    activity.injected = true;
    Object unsafeActivity = UnsafeCasts.unsafeCast(activity);
    ((EmbeddingActivity_GeneratedInjector) activity.generatedComponent())
        .injectEmbeddingActivity((EmbeddingActivity) unsafeActivity);
  }
}
