/*
 * Declares the Dagger component tree Hilt builds for this app. SingletonC is the root: it lists
 * the app's modules and implements every singleton-level entry point. The root exposes builders
 * for ServiceC and ActivityRetainedC. ActivityRetainedC exposes the ActivityC builder, ActivityC
 * exposes FragmentC and ViewC builders, and FragmentC exposes the ViewWithFragmentC builder.
 * Dagger generates concrete classes from these abstract declarations, such as
 * DaggerHHOLoveApplication_HiltComponents_SingletonC, which SingletonComponentSupplier builds. The
 * scope annotation on each component decides which scoped bindings it may hold and so how long
 * they live.
 */
package com.renlaro.android.hholove;

import com.renlaro.android.common.login.api.HiltWrapper_LoginApi_IEntryPoint;
import com.renlaro.android.common.network.api.HiltWrapper_NetworkApi_IEntryPoint;
import com.renlaro.android.common.network.impl.HiltWrapper_NetworkApiImpl_IEntryPoint;
import com.renlaro.android.common.network.impl.NetworkModule;
import com.renlaro.android.common.startup.api.HiltWrapper_StartupApi_IEntryPoint;
import com.renlaro.android.common.startup.impl.HiltWrapper_StartupApiImpl_IEntryPoint;
import com.renlaro.android.common.startup.impl.StartupModule;
import com.renlaro.android.hholove.impl.AppGoogleModule;
import com.renlaro.android.hholove.impl.AppYingyongbaoModule;
import com.renlaro.android.hholove.impl.HiltWrapper_HomeApi_IEntryPoint;
import com.renlaro.android.hholove.impl.HomeModule;
import com.renlaro.android.hholove.impl.TuyaModule;
import com.renlaro.android.hholove.impl.repository.HiltWrapper_LoginRepository_IEntryPoint;
import com.renlaro.android.sls.module.api.HiltWrapper_SlsApi_IEntryPoint;
import com.renlaro.android.sls.module.impl.HiltWrapper_SlsModule_IEntryPoint;
import com.renlaro.android.sls.module.impl.SlsModule;

import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelAssistedMap;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Set;

public final class HHOLoveApplication_HiltComponents {
  @Module
  @DisableInstallInCheck
  public interface ServiceCBuilderModule {
  }

  @Module
  @DisableInstallInCheck
  public interface ActivityRetainedCBuilderModule {
  }

  @Module
  @DisableInstallInCheck
  public interface ActivityCBuilderModule {
  }

  @Module
  @DisableInstallInCheck
  public interface ViewModelCBuilderModule {
  }

  @Module
  @DisableInstallInCheck
  public interface ViewCBuilderModule {
  }

  @Module
  @DisableInstallInCheck
  public interface FragmentCBuilderModule {
  }

  @Module
  @DisableInstallInCheck
  public interface ViewWithFragmentCBuilderModule {
  }

  /**
   * Singleton-scoped bindings from these modules are created once per component instance. Both the
   * jakarta and javax Singleton annotations are present, so bindings scoped with either form are
   * accepted.
   */
  @Component(
      modules =  {
          AppGoogleModule.class,
          AppYingyongbaoModule.class,
          HomeModule.class,
          NetworkModule.class,
          SlsModule.class,
          StartupModule.class,
          TuyaModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements HHOLoveApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      HiltWrapper_LoginApi_IEntryPoint,
      HiltWrapper_NetworkApi_IEntryPoint,
      HiltWrapper_NetworkApiImpl_IEntryPoint,
      HiltWrapper_StartupApi_IEntryPoint,
      HiltWrapper_StartupApiImpl_IEntryPoint,
      HiltWrapper_HomeApi_IEntryPoint,
      HiltWrapper_LoginRepository_IEntryPoint,
      HiltWrapper_SlsApi_IEntryPoint,
      HiltWrapper_SlsModule_IEntryPoint {
    // Dagger's implementation fills the application's @Inject fields;
    // Hilt_HHOLoveApplication.onCreate calls it.
    @Override
    public abstract void injectHHOLoveApplication(HHOLoveApplication hHOLoveApplication);

    // Multibound set read by FragmentGetContextFix to decide whether the fragment getContext fix
    // is turned off.
    @FragmentGetContextFix.DisableFragmentGetContextFix
    public abstract Set<Boolean> getDisableFragmentGetContextFix();

    // ServiceComponentManager obtains this builder through its entry point to create a ServiceC
    // for a service.
    public abstract ServiceComponentBuilder serviceComponentBuilder();

    // Builder for the retained component, which survives configuration changes and parents each
    // ActivityC.
    @Override
    public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();
  }

  /**
   * One per activity across configuration changes; its lifecycle object lets retained bindings
   * register cleared callbacks.
   */
  @Subcomponent
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * ActivityComponentManager uses this to build a fresh ActivityC for every activity instance,
     * so activity-scoped bindings are recreated on rotation while retained ones are kept.
     */
    @Override
    public abstract ActivityComponentBuilder activityComponentBuilder();

    @Override
    public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

    /**
     * Builders extend Hilt's builder interfaces so the component managers can create each
     * subcomponent without knowing its generated type.
     */
    @Subcomponent.Builder
    public interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ServiceComponentBuilder {
    }
  }

  @Subcomponent
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    /**
     * Map read by HiltViewModelFactory for view models that take assisted arguments.
     */
    @Override
    @HiltViewModelAssistedMap
    public abstract Map getHiltViewModelAssistedMap();

    @Override
    @HiltViewModelMap
    public abstract Map getHiltViewModelMap();

    @Subcomponent.Builder
    public interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * One per activity instance. Besides injecting EmbeddingActivity, it gives out fragment and view
   * builders and the factory factory used by
   * Hilt_EmbeddingActivity.getDefaultViewModelProviderFactory.
   */
  @Subcomponent
  @ActivityScoped
  public abstract static class ActivityC implements EmbeddingActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {
    @Override
    public abstract void injectEmbeddingActivity(EmbeddingActivity embeddingActivity);

    public abstract FragmentComponentBuilder fragmentComponentBuilder();

    public abstract ViewComponentBuilder viewComponentBuilder();

    @Override
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    @Subcomponent.Builder
    public interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Lets views inside a fragment get a component that is a child of this fragment's component.
     */
    public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

    /**
     * Same role as in ActivityC, but wrapping the fragment's default factory.
     */
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    @Subcomponent.Builder
    public interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC, for views whose bindings come from the activity alone.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Same scope as ViewC, but a child of FragmentC, so its views can also reach fragment bindings.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    public interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
