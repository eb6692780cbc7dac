package com.renlaro.android.hholove.impl

import android.app.Application
import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.elvishew.xlog.XLog
import com.facebook.common.logging.FLog
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.systrace.FrescoSystrace
import com.facebook.soloader.nativeloader.NativeLoader
import com.facebook.soloader.nativeloader.SystemDelegate
import com.renlaro.android.common.startup.api.IStartupTask
import com.calverex.smart.android.camera.sdk.ThingIPCSdk
import com.calverex.smart.home.sdk.ThingHomeSdk
import java.lang.reflect.InvocationTargetException

class TuyaStartupTask : IStartupTask {
    /**
     * Order value passed to the startup framework.
     */
    override fun getPriority(): Int = 10

    override fun run(application: Application) {
        XLog.g("[ TuYaSDK ] [ init start ]")
        // Background connect is enabled before init, and the debug mode and log hooks are set
        // after it.
        ThingHomeSdk.enableBackgroundConnect()
        ThingHomeSdk.init(application)
        ThingHomeSdk.setDebugMode(AppUtils.d())
        ThingHomeSdk.setLogInterception(Log.DEBUG, P2PLogMapper(1))
        ThingIPCSdk.getCameraInstance().builderInstance.log.setLogEnabled(false)
        // Fresco initialization
        FrescoSystrace.a()
        // This is a guard flag so a repeated run only logs a warning instead of marking
        // initialization again.
        if (Fresco.b) {
            if (FLog.a.a(Log.WARN)) {
                FLog.a.b(
                    Log.WARN,
                    "Fresco",
                    "Fresco has already been initialized! `Fresco.initialize(...)` should only be called 1 single time to avoid memory leaks!"
                )
            }
        } else {
            Fresco.b = true
        }

        // The native loader is set up only once; when the reflective initializer is missing or
        // fails, it falls back to the system delegate.
        if (!NativeLoader.isInitialized()) {
            FrescoSystrace.a()
            try {
                Class.forName("com.facebook.imagepipeline.nativecode.NativeCodeInitializer")
                    .getMethod("init", Context::class.java).invoke(null, application)
            } catch (_: IllegalAccessException) {
                NativeLoader.a(SystemDelegate())
            } catch (_: InvocationTargetException) {
                NativeLoader.a(SystemDelegate())
            } catch (_: NoSuchMethodException) {
                NativeLoader.a(SystemDelegate())
            } catch (_: ClassNotFoundException) {
                NativeLoader.a(SystemDelegate())
            } finally {
                FrescoSystrace.a()
            }

        }


        val applicationContext = application.applicationContext
        // Replaces any existing pipeline factory under the class lock; an earlier instance only
        // triggers a warning and is still overwritten.
        synchronized(ImagePipelineFactory::class.java) {
            FrescoSystrace.a()
            val config = ImagePipelineConfig.Builder(applicationContext).build()

            synchronized(ImagePipelineFactory::class.java) {
                if (ImagePipelineFactory.o != null) {
                    if (FLog.a.a(Log.WARN)) {
                        FLog.a.b(
                            Log.WARN,
                            "ImagePipelineFactory",
                            "ImagePipelineFactory has already been initialized! " +
                                    "`ImagePipelineFactory.initialize(...)` should only be called once to avoid unexpected behavior."
                        )
                    }
                }
                ImagePipelineFactory.o = ImagePipelineFactory(config)
            }

            FrescoSystrace.a()
        }

        FrescoSystrace.a()
        val draweeControllerBuilderSupplier =
            PipelineDraweeControllerBuilderSupplier(applicationContext)
        // The drawee supplier must be set only after the pipeline factory exists, because it draws
        // from that factory.
        Fresco.a = draweeControllerBuilderSupplier
        SimpleDraweeView.initialize(draweeControllerBuilderSupplier)
        FrescoSystrace.a()

        FrescoSystrace.a()

        // Push is enabled only after all SDK and image setup is done.
        ThingHomeSdk.getPushInstance().setPushStatus(true, null)
        XLog.g("[ TuYaSDK ] [ init end ]")
    }


}
