/*
 * Hilt component graph for the application. A static builder takes or creates seven modules and
 * yields the singleton component, which hands out builders for activity-retained and service
 * components. Retained components build activity components, which build fragment, view and
 * view-model components, and fragments build view-with-fragment components. Each builder passes
 * its ancestors' instances down, so every scope in one graph reaches the same singleton. Singleton
 * APIs come from double-checked providers that pick an implementation by integer id, while login
 * processors, startup tasks, the network environment and the log config are made afresh on each
 * call.
 */
package com.renlaro.android.hholove;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.renlaro.android.common.login.api.ILoginProcessor;
import com.renlaro.android.common.login.api.LoginApi;
import com.renlaro.android.common.network.api.INetworkEnv;
import com.renlaro.android.common.network.api.NetworkApi;
import com.renlaro.android.common.network.impl.NetworkApiImpl;
import com.renlaro.android.common.network.impl.NetworkModule;
import com.renlaro.android.common.startup.api.IStartupTask;
import com.renlaro.android.common.startup.api.StartupApi;
import com.renlaro.android.common.startup.impl.StartupApiImpl;
import com.renlaro.android.common.startup.impl.StartupModule;
import com.renlaro.android.hholove.impl.AppGoogleModule;
import com.renlaro.android.hholove.impl.AppGoogleModule_GetGoogleStartupTaskFactory;
import com.renlaro.android.hholove.impl.AppStartupTask;
import com.renlaro.android.hholove.impl.AppYingyongbaoModule;
import com.renlaro.android.hholove.impl.HomeApi;
import com.renlaro.android.hholove.impl.HomeApiImpl;
import com.renlaro.android.hholove.impl.HomeLoginProcessor;
import com.renlaro.android.hholove.impl.HomeModule;
import com.renlaro.android.hholove.impl.HomeModule_GetHomeStartupTaskFactory;
import com.renlaro.android.hholove.impl.HomeModule_GetNetworkEnvFactory;
import com.renlaro.android.hholove.impl.HomeModule_GetSlsConfigFactory;
import com.renlaro.android.hholove.impl.LoginApiImpl;
import com.renlaro.android.hholove.impl.TuyaModule;
import com.renlaro.android.hholove.impl.TuyaModule_GetTuyaLoginProcessorFactory;
import com.renlaro.android.hholove.impl.TuyaModule_GetTuyaStartupTaskFactory;
import com.renlaro.android.sls.module.api.SlsApi;
import com.renlaro.android.sls.module.api.SlsConfig;
import com.renlaro.android.sls.module.impl.SlsModule;
import com.renlaro.android.sls.module.impl.SlsModule_GetHomeApiFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerHHOLoveApplication_HiltComponents_SingletonC {
  // Private, so the graph can only be started through builder().
  private DaggerHHOLoveApplication_HiltComponents_SingletonC() {
  }

  // Each call gives a fresh Builder, and each build() gives a separate singleton with its own
  // cached instances.
  public static Builder builder() {
    return new Builder();
  }

  // Holder for the module instances the singleton component is built from. build() makes each
  // module that was not supplied.
  public static final class Builder {
    public AppGoogleModule appGoogleModule;

    public AppYingyongbaoModule appYingyongbaoModule;

    public HomeModule homeModule;

    public NetworkModule networkModule;

    public SlsModule slsModule;

    public StartupModule startupModule;

    public TuyaModule tuyaModule;

    private Builder() {
    }

    public Builder appGoogleModule(AppGoogleModule appGoogleModule) {
      // checkNotNull throws on null, so a setter can replace a module but not clear it; calling a
      // setter twice keeps the last module.
      this.appGoogleModule = Preconditions.checkNotNull(appGoogleModule);
      return this;
    }

    public Builder appYingyongbaoModule(AppYingyongbaoModule appYingyongbaoModule) {
      this.appYingyongbaoModule = Preconditions.checkNotNull(appYingyongbaoModule);
      return this;
    }

    public Builder homeModule(HomeModule homeModule) {
      this.homeModule = Preconditions.checkNotNull(homeModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder slsModule(SlsModule slsModule) {
      this.slsModule = Preconditions.checkNotNull(slsModule);
      return this;
    }

    public Builder startupModule(StartupModule startupModule) {
      this.startupModule = Preconditions.checkNotNull(startupModule);
      return this;
    }

    public Builder tuyaModule(TuyaModule tuyaModule) {
      this.tuyaModule = Preconditions.checkNotNull(tuyaModule);
      return this;
    }

    /**
     * Calling build() again reuses the same module instances but creates a new SingletonCImpl with
     * new providers, so its APIs are new objects.
     */
    public HHOLoveApplication_HiltComponents.SingletonC build() {
      if (appGoogleModule == null) {
        this.appGoogleModule = new AppGoogleModule();
      }
      if (appYingyongbaoModule == null) {
        this.appYingyongbaoModule = new AppYingyongbaoModule();
      }
      if (homeModule == null) {
        this.homeModule = new HomeModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (slsModule == null) {
        this.slsModule = new SlsModule();
      }
      if (startupModule == null) {
        this.startupModule = new StartupModule();
      }
      if (tuyaModule == null) {
        this.tuyaModule = new TuyaModule();
      }
      return new SingletonCImpl(appGoogleModule, appYingyongbaoModule, homeModule, networkModule, slsModule, startupModule, tuyaModule);
    }
  }

  // Builds the activity-retained component; the holder must be set before build().
  public static final class ActivityRetainedCBuilder implements HHOLoveApplication_HiltComponents.ActivityRetainedC.Builder {
    public final SingletonCImpl singletonCImpl;

    public SavedStateHandleHolder savedStateHandleHolder;

    public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public final ActivityRetainedComponentBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Unlike the fragment, view and service setters, this one accepts null; a null or missing
      // holder is rejected only when build() runs.
      this.savedStateHandleHolder = savedStateHandleHolder;
      return this;
    }

    @Override
    public final ActivityRetainedComponent build() {
      // checkBuilderRequirement throws IllegalStateException when the holder was never set or was
      // set to null.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  public static final class ActivityCBuilder implements HHOLoveApplication_HiltComponents.ActivityC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    public ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public final ActivityComponentBuilder activity(Activity activity) {
      // No null check here either; build() catches a null activity.
      this.activity = activity;
      return this;
    }

    @Override
    public final ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  public static final class FragmentCBuilder implements HHOLoveApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    public FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Null is rejected here at once, before build() checks that a fragment was set at all.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public HHOLoveApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // The fragment component gets the same singleton, retained and activity components as the
      // activity that made this builder.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  public static final class ViewWithFragmentCBuilder implements HHOLoveApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    public ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // Rejects null at once; build() also fails if view() was never called.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public HHOLoveApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // The fragment component is passed along with its ancestors, so a view inside a fragment
      // reaches that fragment's activity.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  public static final class ViewCBuilder implements HHOLoveApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    public ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // Same null rules as the fragment-attached view builder.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public HHOLoveApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // This builder has no fragment, so the view component hangs directly off the activity.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Builds a view-model component; both the saved-state handle and the lifecycle must be set
  // before build().
  public static final class ViewModelCBuilder implements HHOLoveApplication_HiltComponents.ViewModelC.Builder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public SavedStateHandle savedStateHandle;

    public RetainedLifecycleImpl retainedLifecycle;

    public ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public final ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public final ViewModelComponentBuilder viewModelLifecycle(
        ViewModelLifecycle retainedLifecycle) {
      // The cast accepts only RetainedLifecycleImpl; any other ViewModelLifecycle fails here with
      // ClassCastException, while null passes and is caught in build().
      this.retainedLifecycle = (RetainedLifecycleImpl) retainedLifecycle;
      return this;
    }

    @Override
    public final ViewModelComponent build() {
      // The handle is checked first, so when both values are missing the error names
      // SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(retainedLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, retainedLifecycle);
    }
  }

  public static final class ServiceCBuilder implements HHOLoveApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    public ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public HHOLoveApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Leaf component for a view inside a fragment: it keeps its four ancestors and hands out no
  // further builders.
  public static final class ViewWithFragmentCImpl extends HHOLoveApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  // Fragment scope, holding its activity and the components above it.
  public static final class FragmentCImpl extends HHOLoveApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the owning activity, so view-model factories for a fragment are tied to that
      // activity's retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Each call gives a new builder bound to this fragment and its ancestors.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  // Leaf component for a view attached straight to an activity; it offers no builders.
  public static final class ViewCImpl extends HHOLoveApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  // Activity scope: it makes fragment, view and view-model builders that share this activity's
  // retained and singleton components.
  public static final class ActivityCImpl extends HHOLoveApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectEmbeddingActivity(EmbeddingActivity arg0) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Each call makes a new factory-factory from an empty key map and a fresh view-model builder
      // tied to this activity's retained component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ImmutableMap.<Class<?>, Boolean>of(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Empty, the same as the key map given to the factory-factory above, so no class is
      // registered here as a view-model key.
      return ImmutableMap.<Class<?>, Boolean>of();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Each call gives a new builder; view-model components are not cached at this level.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each call gives a new builder bound to this activity.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }
  }

  // View-model scope whose maps are both empty, so no view-model class resolves to a provider or
  // assisted factory here.
  public static final class ViewModelCImpl extends HHOLoveApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty map, so no view-model class has an assisted factory here.
      return ImmutableMap.<Class<?>, Object>of();
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.<Class<?>, javax.inject.Provider<ViewModel>>of();
    }
  }

  // Retained scope, which outlives one activity instance and is the parent of activity and
  // view-model components.
  public static final class ActivityRetainedCImpl extends HHOLoveApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Assigned once in initialize(), before any caller can reach getActivityRetainedLifecycle().
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the first get() create one RetainedLifecycleImpl and every later get()
      // on this component return that same object.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // New activity components made from this retained component all share it and its lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Has no id and always makes a new RetainedLifecycleImpl; only the DoubleCheck wrapper above
     * keeps it to one per component.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      @SuppressWarnings("unchecked")
      @Override
      public final T get() {
        // dagger.hilt.android.ActivityRetainedLifecycle
        return (T) new RetainedLifecycleImpl();
      }
    }
  }

  // Root scope: it keeps the seven modules, caches the five API objects and builds collections and
  // configs on demand.
  public static final class SingletonCImpl extends HHOLoveApplication_HiltComponents.SingletonC {
    private final AppGoogleModule appGoogleModule;

    private final AppYingyongbaoModule appYingyongbaoModule;

    private final SingletonCImpl singletonCImpl = this;

    private final HomeModule homeModule;

    private final NetworkModule networkModule;

    private final SlsModule slsModule;

    private final StartupModule startupModule;

    private final TuyaModule tuyaModule;

    Provider<LoginApi> getLoginApiProvider;

    Provider<NetworkApi> getNetworkApiProvider;

    Provider<StartupApi> getStartupApiProvider;

    Provider<HomeApi> getHomeApiProvider;

    /**
     * Holds the SlsApi, which comes from the slsModule through provider id 4.
     */
    Provider<SlsApi> getHomeApiProvider2;

    public SingletonCImpl(AppGoogleModule appGoogleModuleParam,
        AppYingyongbaoModule appYingyongbaoModuleParam, HomeModule homeModuleParam,
        NetworkModule networkModuleParam, SlsModule slsModuleParam, StartupModule startupModuleParam,
        TuyaModule tuyaModuleParam) {
      // Module fields are set before initialize() so that provider 4 and the factory-backed
      // getters below find them when first used.
      this.homeModule = homeModuleParam;
      this.networkModule = networkModuleParam;
      this.startupModule = startupModuleParam;
      this.appGoogleModule = appGoogleModuleParam;
      this.appYingyongbaoModule = appYingyongbaoModuleParam;
      this.tuyaModule = tuyaModuleParam;
      this.slsModule = slsModuleParam;


      // The module arguments are passed in but not read by initialize(); the providers reach
      // modules through the fields set above.
      initialize(appGoogleModuleParam, appYingyongbaoModuleParam, homeModuleParam, networkModuleParam, slsModuleParam, startupModuleParam, tuyaModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppGoogleModule appGoogleModuleParam,
        final AppYingyongbaoModule appYingyongbaoModuleParam, final HomeModule homeModuleParam,
        final NetworkModule networkModuleParam, final SlsModule slsModuleParam,
        final StartupModule startupModuleParam, final TuyaModule tuyaModuleParam) {
      // Ids 0 to 4 must match the cases in SwitchingProvider.get(), and an id with no case throws
      // AssertionError on first get(). DoubleCheck makes each API lazy and single: calling
      // getLoginImpl() twice creates one LoginApiImpl and returns it both times.
      this.getLoginApiProvider = DoubleCheck.provider(new SwitchingProvider<LoginApi>(singletonCImpl, 0));
      this.getNetworkApiProvider = DoubleCheck.provider(new SwitchingProvider<NetworkApi>(singletonCImpl, 1));
      this.getStartupApiProvider = DoubleCheck.provider(new SwitchingProvider<StartupApi>(singletonCImpl, 2));
      this.getHomeApiProvider = DoubleCheck.provider(new SwitchingProvider<HomeApi>(singletonCImpl, 3));
      this.getHomeApiProvider2 = DoubleCheck.provider(new SwitchingProvider<SlsApi>(singletonCImpl, 4));
    }

    @Override
    public void injectHHOLoveApplication(HHOLoveApplication arg0) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An empty set, so this opt-out set has no entries.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call gives a new builder, and each retained component built from it gets its own
      // lifecycle.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each call gives a new service builder bound to this singleton.
      return new ServiceCBuilder(singletonCImpl);
    }

    @Override
    public LoginApi getLoginImpl() {
      return getLoginApiProvider.get();
    }

    @Override
    public NetworkApi getNetworkImpl() {
      return getNetworkApiProvider.get();
    }

    @Override
    public StartupApi getStartupImpl() {
      return getStartupApiProvider.get();
    }

    @Override
    public Set<ILoginProcessor> getLoginProcessors() {
      // A new set and a new HomeLoginProcessor are made on every call. ImmutableSet rejects null
      // elements and drops elements that compare equal, so the set holds two processors only if
      // they differ.
      return ImmutableSet.<ILoginProcessor>of(new HomeLoginProcessor(), TuyaModule_GetTuyaLoginProcessorFactory.getTuyaLoginProcessor(tuyaModule));
    }

    @Override
    public Set<IStartupTask> getStartupTasks() {
      // ImmutableSet keeps insertion order, so iteration runs Google, app, home, then Tuya. As
      // with login processors, each call makes new tasks and equal tasks collapse into one.
      return ImmutableSet.<IStartupTask>of(AppGoogleModule_GetGoogleStartupTaskFactory.getGoogleStartupTask(appGoogleModule), new AppStartupTask(), getHomeStartupTask(), TuyaModule_GetTuyaStartupTaskFactory.getTuyaStartupTask(tuyaModule));
    }

    @Override
    public HomeApi getHomeImpl() {
      return getHomeApiProvider.get();
    }

    @Override
    public INetworkEnv getNetworkEnv() {
      // Not cached: each call asks the home module's factory again.
      return HomeModule_GetNetworkEnvFactory.getNetworkEnv(homeModule);
    }

    @Override
    public SlsApi getSlsApiImpl() {
      return getHomeApiProvider2.get();
    }

    @Override
    public SlsConfig getSlsConfig() {
      // Like the network environment, the log config is fetched from the home module on every
      // call.
      return HomeModule_GetSlsConfigFactory.getSlsConfig(homeModule);
    }

    public IStartupTask getHomeStartupTask() {
      // Takes a network environment straight from the module factory, the same way getNetworkEnv()
      // does, rather than reusing one held value.
      return HomeModule_GetHomeStartupTaskFactory.getHomeStartupTask(homeModule, HomeModule_GetNetworkEnvFactory.getNetworkEnv(homeModule));
    }

    /**
     * One class serves five bindings; the id fixed at construction decides which implementation
     * get() makes.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public final T get() {
        // Each case makes a new object on every call; caching comes only from the DoubleCheck
        // wrapper set in initialize().
        switch (id) {
          case 0: // com.renlaro.android.common.login.api.LoginApi 
          return (T) new LoginApiImpl();

          case 1: // com.renlaro.android.common.network.api.NetworkApi 
          return (T) new NetworkApiImpl();

          case 2: // com.renlaro.android.common.startup.api.StartupApi 
          return (T) new StartupApiImpl();

          case 3: // com.renlaro.android.hholove.impl.HomeApi 
          return (T) new HomeApiImpl();

          case 4: // com.renlaro.android.sls.module.api.SlsApi 
          // Unlike cases 0 to 3, this instance comes from the slsModule held on the singleton,
          // read when get() first runs.
          return (T) SlsModule_GetHomeApiFactory.getHomeApi(singletonCImpl.slsModule);

          // Reached only if a provider is created with an id outside 0 to 4.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Service scope, holding only the singleton and offering no child builders.
  public static final class ServiceCImpl extends HHOLoveApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }
}
