/*
 * Runs a manual scene off the main thread and hands its status to a callback. executeManual builds
 * an ExecuteScene from the scene's fields and runs SceneExecuteUseCase on the IO dispatcher. It
 * then delivers the resulting status through onSuccess on the main dispatcher. The two-argument
 * overload always enables device validation.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.execute.model.ExecuteStatus
import com.calverex.smart.scene.model.NormalScene
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *  used to execute scene
 */
object ExecuteUtil {

    /**
     * A SupervisorJob keeps one failed execution from cancelling the scope for later ones.
     */
    private val job = SupervisorJob()
    private val coroutineScope =
        CoroutineScope(Dispatchers.IO + job)

    fun executeManual(scene: NormalScene, callback: IResultCallback<ExecuteStatus>) {
        executeManual(scene, true, callback)
    }

    /**
     * execute manual scene
     */
    fun executeManual(
        scene: NormalScene,
        validateDevice: Boolean,
        callback: IResultCallback<ExecuteStatus>
    ) {
        coroutineScope.launch(Dispatchers.Main) {
            // The use case runs on IO while the outer coroutine stays on Main, so the callback
            // below runs on the main thread.
            val status = withContext(Dispatchers.IO) {
                // A scene with null actions is executed with an empty list.
                val executeScene = ExecuteScene(
                    scene.id, scene.actions ?: emptyList(), scene.isNewLocalScene,
                    scene.gwId, validateDevice
                )
                SceneExecuteUseCase(executeScene).execute()
            }
            callback.onSuccess(status)
        }
    }
}
