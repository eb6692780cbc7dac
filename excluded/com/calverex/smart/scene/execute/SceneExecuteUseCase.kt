/*
 * Runs an ExecuteScene and supplies the cloud execution path as a suspending function. execute
 * passes a reference to executeSceneOnCloudWithResult, so the scene calls a subclass override of
 * that method when one exists. The default implementation turns the scene service's callback into
 * a suspend result. The deprecated executeSceneOnCloud only launches that same call on its own IO
 * scope and logs failures.
 */
package com.calverex.smart.scene.execute

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.execute.model.ExecuteStatus
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.sdk.api.IResultCallback
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

public open class SceneExecuteUseCase(private val executeScene: ExecuteScene) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later
     * executeSceneOnCloud calls can still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 执行场景
     * @return [ExecuteStatus]  执行结果
     */
    public suspend fun execute(): ExecuteStatus {
        return executeScene.execute(::executeSceneOnCloudWithResult)
    }

    /**
     * fun :  执行场景走云端
     * @param sceneId    场景ID
     * @param actions    动作
     */
    @Deprecated(
        "Overriding this method is useless. if you want execute on cloud by other way, Please override according to replaceWith",
        replaceWith = ReplaceWith("executeSceneOnCloudWithResult(sceneId, actions)"),
        DeprecationLevel.ERROR
    )
    public open fun executeSceneOnCloud(
        sceneId: String,
        actions: List<SceneAction>,
    ) {
        // Fire-and-forget: the caller gets no status, and any Exception from the cloud call is
        // logged instead of thrown.
        scope.launch {
            try {
                executeSceneOnCloudWithResult(sceneId, actions)
            } catch (e: Exception) {
                L.e("ExecuteScene.execute", e.message, e)
            }
        }
    }

    /**
     * fun :  执行场景走云端时重写此方法
     * @param sceneId    场景ID
     * @param actions    动作
     * @return [ExecuteStatus]  执行结果
     */
    public open suspend fun executeSceneOnCloudWithResult(
        sceneId: String,
        actions: List<SceneAction>,
    ): ExecuteStatus? {
        // Suspends until the service callback fires. onSuccess yields EXECUTE_PUSH_COMPLETE, while
        // onError throws an Exception carrying the code and message to the awaiting caller. This
        // default never returns null.
        return suspendCancellableCoroutine { cont ->
            DeviceUtil.sceneService
                .executeService()
                .executeSceneOnCloud(sceneId, object : IResultCallback {
                    override fun onError(code: String?, error: String?) {
                        cont.resumeWithException(
                            Exception("executeSceneOnCloud error, code:$code, msg: $error")
                        )
                    }

                    override fun onSuccess() {
                        cont.resume(ExecuteStatus.EXECUTE_PUSH_COMPLETE)
                    }

                })
        }
    }

    /**
     * 重预执行
     */
    fun preExec(): ExecuteStatus {
        return executeScene.preExec()
    }
}
