/*
 * Manages one shared voice detector: it builds and initializes an audio engine and detector on a
 * background executor, then starts detection for a listener. initEngine is the entry point. It
 * answers at once when a detector already exists. Otherwise it queues the callback, and only a
 * caller that finds no initialization running launches initEngineInternal. notifyCallbacks then
 * reports success or failure to every queued callback and empties the queue. startDetector goes
 * through initEngine, stopRecord pauses the detector, and destroyDetector discards it so the next
 * initEngine rebuilds everything.
 */
package com.calverex.sdk.aistream.audio

import com.renlaro.android.hholove.impl.P2PLogMapper
import com.calverex.smart.android.base.ThingSmartSdk
import com.calverex.smart.android.common.task.ThingExecutor
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.audioengine.ThingAudioEngineManager
import com.calverex.smart.audioengine.ThingVoiceDetectorManager
import com.calverex.smart.audioengine.api.ThingAudioEngineInterface
import com.calverex.smart.audioengine.api.ThingVoiceDetectorInterface
import com.calverex.smart.audioengine.callback.ThingAudioEngineListener
import com.calverex.smart.avlogger.ThingAvLoggerManager

/**
 * Obtained only through getInstance, so all callers share one detector, one initialization flag
 * and one pending-callback queue.
 */
class AudioDetectManager private constructor() {
    /**
     * A non-null value means initialization has fully finished, because it is assigned only as the
     * last step of initEngineInternal; it is volatile so the executor thread's write is seen by
     * callers.
     */
    @Volatile
    private var currentVADManager: ThingVoiceDetectorInterface? = null
    
    /**
     * 初始化引擎回调接口
     */
    interface InitEngineCallback {
        /**
         * 初始化成功
         */
        fun onInitSuccess()
        
        /**
         * 初始化失败
         * @param error 错误信息
         */
        fun onInitFailed(error: String)
    }
    
    /**
     * 初始化状态标志
     */
    @Volatile
    private var isInitializing = false
    
    /**
     * 等待初始化完成的回调列表
     */
    private val pendingCallbacks = mutableListOf<InitEngineCallback>()
    /**
     * Runs on the executor thread in a fixed order: logger, engine builder, engine init, detector
     * create, initialize and configure, then publish. Any exception it throws reaches the catch in
     * initEngine.
     */
    private fun initEngineInternal() {
        if (currentVADManager != null) {
            L.d(TAG, "initEngine() currentVADManager is not null")
            return
        }
        L.i(TAG, "initEngine()")
        ThingAvLoggerManager.init()
        ThingAvLoggerManager.getInstance().enableDebug(true)
        ThingAvLoggerManager.getInstance().enableLogReport(true)
        try {
            // 通过反射创建 Builder 并构建音频引擎
            val createBuilderMethod = ThingAudioEngineManager::class.java.getDeclaredMethod("Builder")
            // The static declared method Builder is invoked with a null receiver; the cast fails
            // with an exception if it returns anything else.
            val builder = createBuilderMethod.invoke(null)  as ThingAudioEngineManager.Builder
            builder.build()
        } catch (e: Exception) {
            L.e(TAG, "initEngine() ThingAudioEngineManager builder build error:"+ e.message)  
            e.printStackTrace()
            // Rethrowing carries the failure into the initEngine catch, so queued callbacks
            // receive onInitFailed with this message.
            throw RuntimeException("Failed to initialize audio engine: ${e.message}")
        }
        ThingAudioEngineManager.init(ThingSmartSdk.getApplication())
        val audioEngineManager: ThingAudioEngineInterface = ThingAudioEngineManager.getInstance()
        audioEngineManager.initAudioEngine(object : ThingAudioEngineListener() {
            override fun onError(error: Int) {
                L.e(TAG, "initEngine() onError : $error")
            }
        })
        val detector = ThingVoiceDetectorManager.getVoiceDetector()
        detector?.create()
        L.d(TAG, "initEngine() audioEngine create success")
        // If getVoiceDetector returned null, the !! throws here and takes the same failure path.
        // The first argument is sampleRate, 16000; any nonzero result counts as failure.
        val initResult = detector!!.initialize(sampleRate, 1, 0, 4, 200, 500)
        P2PLogMapper.logInfo(initResult, "initEngine() initialize result: ", TAG)
        if (initResult != 0) {
            // Thrown so the catch in initEngine reports the failure and keeps no detector.
            throw RuntimeException("Failed to initialize voice detector: $initResult")
        }
        // Turns on anc at level 2 and agc, and turns off aec; the result is only logged and never
        // checked.
        val enableConfig = "{\"anc\":{\"Enable\":true,\"Level\":2},\"agc\":{\"Enable\":true},\"aec\":{\"Enable\":false}}"
        val aecResult = detector.enableAudioArichmetic(enableConfig)
        L.i(TAG, "VADManager enableAudioArichmetic result: $aecResult")
        // Published last, so initEngine and startDetector never see a detector that is still being
        // set up.
        currentVADManager = detector
    }

    /**
     * 初始化引擎，使用异步方式 不阻塞调用线程
     * @param callback 初始化回调，可选参数
     */
    fun initEngine(callback: InitEngineCallback? = null) {
        // 如果已经初始化完成，直接回调
        if (currentVADManager != null) {
            L.d(TAG, "initEngineAsync() currentVADManager is not null")
            callback?.onInitSuccess()
            return
        }

        // 添加回调到列表
        callback?.let {
            synchronized(pendingCallbacks) {
                pendingCallbacks.add(it)
            }
        }

        // 如果正在初始化中，直接返回
        if (isInitializing) {
            L.d(TAG, "initEngineAsync() engine is initializing, callback added to pending list")
            return
        }

        // 设置初始化标志
        isInitializing = true
        L.i(TAG, "initEngineAsync() start in background thread")

        // 在后台线程执行初始化
        ThingExecutor.getInstance().excutorCallerRunsPolicy { 
            try {
                // 执行实际的初始化工作
                initEngineInternal()
                
                // 初始化完成，重置标志并回调所有等待的回调
                isInitializing = false
                L.i(TAG, "initEngineAsync() completed successfully")
                notifyCallbacks(true)
            } catch (e: Throwable) {
                isInitializing = false
                L.e(TAG, "initEngineAsync() failed: ${e.message}")
                e.printStackTrace()
                // A Throwable with a null message is reported as "Unknown error".
                notifyCallbacks(false, e.message ?: "Unknown error")
            }
        }
    }
    
    /**
     * 通知所有等待的回调
     */
    private fun notifyCallbacks(success: Boolean, errorMsg: String = "") {
        // Each queued callback is called exactly once, under the lock, and then the list is
        // cleared so the next attempt starts empty.
        synchronized(pendingCallbacks) {
            if (success) {
                pendingCallbacks.forEach { it.onInitSuccess() }
            } else {
                pendingCallbacks.forEach { it.onInitFailed(errorMsg) }
            }
            pendingCallbacks.clear()
        }
    }
    /**
     * Stops, then destroys, then clears the detector, so a following initEngine performs a full
     * rebuild.
     */
    fun destroyDetector() { 
        L.d(TAG, "destroyDetector()")
        currentVADManager?.stop()
        currentVADManager?.destroy()
        currentVADManager = null
    }

    interface AudioDetectionListener {
        /**
         * 检测到语音
         */
        fun onVoiceDetected()

        /**
         * 语音结束
         */
        fun onVoiceEnd()

        /**
         * 音频数据
         */
        fun onVoiceData(voice: ByteArray?, voiceLength: Int, pcmType: Int)

        /**
         * 音频数据检测错误
         */
        fun onVoiceDetectError(error: Int, errorMessage: String? = null)
    }
    /**
     * On failure the listener gets error code 39001 along with the initialization message.
     */
    fun startDetector(audioDetectionListener: AudioDetectionListener) {
        L.d(TAG, "startVoiceDetector()")
        
        // 调用异步初始化，并在回调中启动录制
        initEngine(object : InitEngineCallback {
            override fun onInitSuccess() {
                L.d(TAG, "Audio engine initialized successfully")
                // The safe call means nothing starts if destroyDetector cleared the detector
                // before this callback ran.
                currentVADManager?.start(VoiceDetectCallback(audioDetectionListener))
            }
            
            override fun onInitFailed(error: String) {
                L.e(TAG, "Audio engine initialization failed: $error")
                audioDetectionListener.onVoiceDetectError(39001, error)
            }
        })
    }
    /**
     * Stops without destroying. A later startDetector restarts at once, because initEngine then
     * finds the detector present.
     */
    fun stopRecord() {
        L.d(TAG, "stopRecord()")
        val result = currentVADManager?.stop()
        L.i(TAG, "stopRecord() stop:$result")
    }
    companion object {
        private const val TAG = "ai_stream_AudioEngine"
        @JvmStatic
        val _instance: AudioDetectManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AudioDetectManager()
        }
        @JvmStatic
        fun getInstance(): AudioDetectManager = _instance
        @JvmStatic
        val sampleRate = 16000
    }
    
}
