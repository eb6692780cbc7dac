/*
 * Hilt base for the Flutter activity that is cast to EmbeddingActivity for injection. It creates
 * one ActivityComponentManager per instance on first use. Its constructor registers a listener
 * that injects the activity when a context becomes available. It takes a SavedStateHandleHolder in
 * onCreate and clears it in onDestroy. It routes the default ViewModel factory through Hilt.
 */
package com.renlaro.android.hholove;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import io.flutter.embedding.android.FlutterFragmentActivity;

abstract class Hilt_EmbeddingActivity extends FlutterFragmentActivity implements GeneratedComponentManagerHolder {
  public SavedStateHandleHolder savedStateHandleHolder;

  /**
   * volatile so the double-checked locking in componentManager() hands other threads a fully built
   * manager.
   */
  public volatile ActivityComponentManager activityComponentManager;

  public final Object componentLock = new Object();

  /**
   * Shared with EmbeddingActivityInjectionListener, which sets it before injecting.
   */
  public boolean injected = false;

  public Hilt_EmbeddingActivity() {
    super();
    // Registered in the constructor so injection happens during super.onCreate, before any
    // subclass code that follows it.
    addOnContextAvailableListener(new EmbeddingActivityInjectionListener(this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (activityComponentManager == null) {
      synchronized (componentLock) {
        if (activityComponentManager == null) {
          activityComponentManager = new ActivityComponentManager(this);
        }
      }
    }
    return activityComponentManager;
  }

  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Creation extras are only filled in when absent, so a value already held is kept.
    savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
    // Supply the default creation extras if the holder has none yet
    if (savedStateHandleHolder.isInvalid()) {
      CreationExtras defaultViewModelCreationExtras = getDefaultViewModelCreationExtras();
      savedStateHandleHolder.setExtras(defaultViewModelCreationExtras);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Covers an activity destroyed before onCreate assigned the holder.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    ViewModelProvider.Factory defaultFactory = super.getDefaultViewModelProviderFactory();
    // The activity's entry point gives the internal factory factory that wraps the default one;
    // checkNotNull throws if the superclass returned no default factory.
    return DefaultViewModelFactories.getActivityFactory(this,
        Preconditions.checkNotNull(defaultFactory));
  }
}
