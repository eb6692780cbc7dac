/*
 * Hilt entry point installed in the activity component, through which Hilt injects an
 * EmbeddingActivity instance.
 */
package com.renlaro.android.hholove;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = EmbeddingActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface EmbeddingActivity_GeneratedInjector {
  void injectEmbeddingActivity(EmbeddingActivity embeddingActivity);
}
