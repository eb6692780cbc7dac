/*
 * Runs file operations against one device over two command paths: BLE transparent data, and a UDP
 * session paired with a local HTTP server. A request encodes a packet, stores the caller's
 * callback in a per-operation map keyed by device id under that map's mutex, and publishes the
 * packet. After a successful BLE publish, a watchdog job is stored in timeoutJobs. BLE and UDP
 * replies are parsed and routed by command number; each reply cancels its watchdog, then removes
 * and completes the stored callback. startFileServer must run before UDP commands can go out. BLE
 * file sends go one at a time through a queue: publish the file info, start the data-channel
 * upload, report progress, then move on.
 */
package com.calverex.sdk.device.filetrans

import android.net.Network
import android.text.TextUtils
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.device.FileCommandEncoder
import com.calverex.sdk.device.NetworkResolver
import com.calverex.smart.android.base.ThingSmartSdk
import com.calverex.smart.android.ble.api.DataCustomChannelSpeedListener
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.ThingNetworkApi
import com.calverex.smart.android.device.ThingNetworkBinder
import com.calverex.smart.android.device.callback.ProgressCallback
import com.calverex.smart.android.device.callback.SendUdpCallback
import com.calverex.smart.android.device.callback.UdpPackListener
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingBlePlugin
import com.calverex.smart.sdk.device.filetrans.APInfo
import com.calverex.smart.sdk.device.filetrans.ApModeConfig
import com.calverex.smart.sdk.device.filetrans.CmdChannel
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities
import com.calverex.smart.sdk.device.filetrans.Error
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileRequest
import com.calverex.smart.sdk.device.filetrans.FileResponse
import com.calverex.smart.sdk.device.filetrans.FileServerListener
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.FileTransferListener
import com.calverex.smart.sdk.device.filetrans.IFileTransfer
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A single shared instance. Public methods overwrite devId, baseDir and transferListener, so
 * events raised later are tagged with the device named by the most recent call.
 */
object FileTransfer : IFileTransfer {

    private const val TAG = "ThingFileTransfer"

    // UDP相关
    private var udpSessionId: Long = -1
    /**
     * Set only when startServer returns a non-negative result, and cleared by closeTransport or
     * stopHttpServer. UDP commands check it before sending; together with udpSessionId, where -1
     * means no session, it tells initHttpServer whether an old transport has to be closed first.
     */
    private var serverInitialized = false
    /**
     * Set by sendDeviceFiles. It becomes the HTTP upload directory, the parent of BLE upload paths
     * (baseDir/fileId) and the prefix of paths in HTTP progress events.
     */
    private var baseDir: File? = null
    /**
     * Work is launched on the IO dispatcher and hops to Main with launch(Dispatchers.Main) where
     * needed. Nothing in this object cancels this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    private const val DEFAULT_TIMEOUT_MS = 10000L
    /**
     * Time allowed for the BLE publish of a single per-file info packet in sendFileInfo.
     */
    private const val PUBLISH_TIMEOUT_MS = 8000L
    /**
     * Publish wait for the open-AP, delete and stop commands.
     */
    private const val ACK_TIMEOUT_MS = 6000L
    /**
     * Besides its name, this is the reply watchdog delay for the capability, open-AP, file-list
     * and delete commands once their publish succeeds.
     */
    private const val FILE_READY_TIMEOUT_MS = 8000L
    /**
     * Reply watchdog delay for the BLE stop command only.
     */
    private const val CANCEL_TIMEOUT_MS = 6000L
    /**
     * Publish wait for the capability and file-list queries.
     */
    private const val QUERY_TIMEOUT_MS = 10000L

    // 回调管理
    private val capabilityCallbacks =
        mutableMapOf<String, IThingResultCallback<DeviceCapabilities>>()
    /**
     * Each callback map keeps at most one callback per device id. Registering again for the same
     * device replaces the earlier callback, and handleBleError then skips the replaced one because
     * of its identity check.
     */
    private val fileListCallbacks = mutableMapOf<String, IThingResultCallback<List<FileInfoModel>>>()
    private val apInfoCallbacks = mutableMapOf<String, IThingResultCallback<APInfo>>()
    private val transferReadyCallbacks =
        mutableMapOf<String, IThingResultCallback<List<FileResponse>>>()
    private val deleteCallbacks =
        mutableMapOf<String, IThingResultCallback<List<FileResponse>>>()
    private val cancelCallbacks =
        mutableMapOf<String, IThingResultCallback<List<FileResponse>>>()

    // 协程Job管理
    private val timeoutJobs = mutableMapOf<String, Job>()

    // 线程安全
    private val capabilityMutex = Mutex()
    /**
     * Each callback map has its own mutex, so work on one operation's map never waits on another
     * operation's lock.
     */
    private val fileListMutex = Mutex()
    private val apInfoMutex = Mutex()
    private val transferReadyMutex = Mutex()
    private val deleteMutex = Mutex()
    private val cancelMutex = Mutex()

    /**
     * Runs when the object is first touched. If the BLE plugin or its manager is missing at that
     * moment, no reply listener is registered, and nothing else in this object calls
     * registerBleResponseListener.
     */
    init {
        registerBleResponseListener()
    }

    /**
     * Set by startFileServer. initHttpServer returns without doing anything while it is null, and
     * that includes the restart attempt in sendByUdp.
     */
    private var apConfig: ApModeConfig? = null
    /**
     * Set by sendDeviceFiles. It receives per-file status events from the HTTP, BLE and error
     * paths, and onFinish when a BLE queue is empty.
     */
    private var transferListener: FileTransferListener? = null
    /**
     * Maps a file name, or the file id when the name is empty, to its model. HTTP progress events
     * carry only a name, so they can find the file's id and type only through this map.
     */
    private val fileInfoModels = mutableMapOf<String, FileInfoModel>()
    /**
     * Every public entry point assigns this first. Code that reads it before any such call, for
     * example handleUdpData for an early packet, throws UninitializedPropertyAccessException.
     */
    private lateinit var devId: String
    private var serverListener: FileServerListener? = null
    /**
     * Files of the current BLE batch still waiting to be sent. sendBleFiles replaces the queue, so
     * after a success or failure processNextFile continues whichever batch is newest.
     */
    private var pendingFiles = ArrayDeque<FileInfoModel>()
    /**
     * Used as both the error code and the message for malformed replies, except in the file-list
     * handler, which passes "data parse" as the message.
     */
    private const val DATA_PARSE_ERROR = "data parse error"

    /**
     * Receives HTTP server transfer events. The four fields carry state from onStart through
     * onProgress to onEnd, so they describe one file at a time.
     */
    private val progressCallback = object : ProgressCallback {
        private var totalSize: Long = 0
        private var currentReqType: ReqType = ReqType.PUT
        // Bytes reported by the previous onProgress; each speed value is the difference from it.
        private var lastBytes: Long = 0
        // Last percentage seen, reused when onEnd reports a failure.
        private var progressValue = 0

        override fun onStart(reqType: Int, fileName: String?, fileSize: Long) {
            // 0 maps to GET; every other value, including unexpected ones, maps to PUT.
            currentReqType = if (reqType == 0) ReqType.GET else ReqType.PUT
            L.i(TAG, "onStart: reqType:$reqType, fileName:$fileName")
            // A null name returns before the counters are reset and without a Begin event.
            if (fileName == null) {
                L.e(TAG, "onStart: fileName is null")
                return
            }
            // A file missing from fileInfoModels gets no Begin event, and lastBytes and totalSize
            // keep the values from the previous transfer.
            val info = fileInfoModels[fileName] ?: run {
                L.e(TAG, "onStart: fileInfoModel is null")
                return@onStart
            }
            // Reset so that the first onProgress delta is measured from zero.
            lastBytes = 0
            totalSize = fileSize

            FileStatusInfo().apply {
                fileId = info.fileId
                fileType = info.fileType
                filePath = fileName
                // toInt keeps only the low 32 bits, so sizes above Int.MAX_VALUE show up wrapped.
                this.fileSize = fileSize.toInt()
                this.reqType = currentReqType
                status = Status.Begin
                transferListener?.onFileTransfer(devId, this)
            }
        }


        override fun onProgress(
            fileName: String?,
            progress: Int,
            bytesWritten: Long,
            totalBytes: Long
        ) {
            L.d(TAG, "onProgress: fileName:$fileName, progress:$progress")
            val info = fileInfoModels[fileName] ?: run {
                L.e(TAG, "onStart: fileInfoModel is null")
                return@onProgress
            }
            // The speed is a per-event byte delta, not a rate per second. With lastBytes 4096 and
            // bytesWritten 6144 it is 2048; a negative bytesWritten gives 0.
            val speed = if (bytesWritten >= 0) {
                (bytesWritten - lastBytes).toInt()
            } else 0

            // Stored for the next delta and for a failed onEnd.
            lastBytes = bytesWritten
            progressValue = progress

            FileStatusInfo().apply {
                this.reqType = currentReqType
                status = Status.Working
                fileSize = totalBytes.toInt()
                currentSize = bytesWritten.toInt()
                this.progress = progress
                fileId = info.fileId
                fileType = info.fileType
                this.speed = speed
                // With baseDir /data/up and name a.bin the path is "/data/up/a.bin"; with no
                // baseDir it is just the name.
                filePath = baseDir?.let {
                    "${baseDir?.absolutePath}${File.separator}$fileName"
                } ?: fileName
                transferListener?.onFileTransfer(devId, this)
            }
        }

        override fun onEnd(reqType: Int, fileName: String?, errorCode: Int) {
            L.i(TAG, "onEnd: reqType:$reqType, fileName:$fileName, status:$errorCode")
            if (fileName == null) {
                L.e(TAG, "onStart: fileName is null")
                return
            }
            val info = fileInfoModels[fileName] ?: run {
                L.e(TAG, "onStart: fileInfoModel is null")
                return@onEnd
            }
            FileStatusInfo().apply {
                fileId = info.fileId
                fileType = info.fileType
                this.reqType = currentReqType
                // Only errorCode 0 counts as success.
                this.status = if (errorCode == 0) Status.Success else Status.Failure
                filePath = fileName
                this.fileSize = totalSize.toInt()

                // A success reports the full size and 100. A failure after 6144 of 10240 bytes at
                // 60% reports currentSize 6144 and progress 60.
                if (errorCode == 0) {
                    progress = 100
                    currentSize = totalSize.toInt()
                } else {
                    progress = progressValue
                    currentSize = lastBytes.toInt()
                }

                transferListener?.onFileTransfer(devId, this)
            }
        }
    }

    /**
     * Packets from the UDP session opened in initHttpServer. Each non-null payload goes through
     * Main into handleUdpData.
     */
    private val udpPackListener = object : UdpPackListener {
        override fun onDataReceived(
            seq: Long,
            type: Int,
            data: ByteArray?,
            fromIp: String?,
            fromPort: Int
        ) {
            L.d(TAG, "onDataReceived: seq:$seq, type:$type, data:$data, fromIp:$fromIp, fromPort:$fromPort")
            data?.let {
                // This hop to Main only launches handleUdpData, which starts another coroutine on
                // the scope's IO dispatcher, so parsing itself runs on IO.
                scope.launch(Dispatchers.Main) { handleUdpData(data) }
            } ?: L.e(TAG, "onDataReceived: data is null")
        }

        // A UDP session error leaves every pending callback and all transfer state untouched.
        override fun onError(seq: Long, errorCode: Int, errorMsg: String?) {
            L.w(TAG, " udp session error: seq:${seq}, errorCode:${errorCode}, message:${errorMsg}")
        }
    }

    /**
     * UDP payloads carry no device id here, so the shared devId field is used, tagging replies
     * with whichever device was named last.
     */
    private fun handleUdpData(data: ByteArray) {
        scope.launch {
            dispatchResponse(data, devId)
        }
    }

    /**
     * BLE replies carry their own device id from the BLE manager, and that id is what
     * dispatchResponse uses, not the shared field.
     */
    private fun onBleResponse(devId: String, dataBean: DeviceDataBean) {
        scope.launch(Dispatchers.Main) { handleBleResponse(dataBean, devId) }
    }

    private fun handleBleResponse(
        data: DeviceDataBean,
        devId: String
    ) {
        // The try block covers only the launch call. Exceptions thrown later inside
        // dispatchResponse surface in that coroutine, not in this catch.
        try {
            scope.launch {
                dispatchResponse(data.result, devId)
            }
        } catch (e: Exception) {
            L.e(TAG, "Error processing BLE data for device $devId: ${e.message}")
        }
    }

    /**
     * Starts the HTTP server and UDP session from apConfig and binds the UDP socket to the network
     * found for the device address. It reports through fileServerListener.onStart and keeps the
     * listener on success.
     */
    private fun initHttpServer(fileServerListener: FileServerListener?) {
        // Returns silently: without a config, neither the listener nor onStart is called.
        if (apConfig == null) {
            L.e(TAG, "apModeConfig is null")
            return
        }
        baseDir?.let {
            ThingNetworkApi.setUploadDir(baseDir?.absolutePath)
        } ?: fileServerListener?.onStart(false, "baseDir is null")
        val result: Long
        try {
            // Closes any earlier server or UDP session first, so a restart does not leave the old
            // session open; closeTransport resets both markers.
            if (serverInitialized || udpSessionId != -1L) {
                closeTransport()
            }

            // A negative result means failure. It is checked after the try block, so UDP setup and
            // network binding still run first.
            result = ThingNetworkApi.startServer(
                apConfig?.pskKey,
                apConfig?.pskId,
                apConfig!!.httpPort,
                apConfig!!.httpServerTimeout,
                progressCallback
            )
            // The session id is stored before the server result is known. The secure key string
            // becomes bytes through Kotlin's toByteArray, which encodes as UTF-8.
            udpSessionId = ThingNetworkApi.initUdpSession(
                apConfig!!.localUdpPort,
                apConfig!!.udpSecureKey.toByteArray(),
                apConfig!!.remoteIpAddress,
                apConfig!!.remoteUdpPort,
                udpPackListener
            )
            // Native socket handle for the UDP session, needed for the network binding below.
            val udpSock = ThingNetworkApi.getUdpSock(udpSessionId)
            L.i(TAG, "udpSock: $udpSock")

            // The binder is given a way to turn a native network handle into an Android Network
            // object through findNetworkByHandle.
            ThingNetworkBinder.getInstance().init(
                { handle -> findNetworkByHandle(handle) },
                object : NetworkBindingCallback {
                    override fun onResult(code: Int) {

                    }

                    override fun onFailure(code: Int, error: String?) {

                    }

                })

            // Resolves the network that reaches remoteIpAddress and binds the UDP socket to it, so
            // session traffic goes over that network.
            val network = NetworkResolver.resolveHandle(
                ThingSmartSdk.getApplication(),
                apConfig!!.remoteIpAddress
            )
            ThingNetworkBinder.getInstance().bindNetwork(network, udpSock)

            L.i(
                TAG,
                "init http server result : $result, udp sessionId : $udpSessionId"
            )
        } catch (e: Throwable) {
            // Any Throwable, including a null apConfig field met through !!, reports failure and
            // leaves serverInitialized unchanged, though udpSessionId may already hold a new
            // session.
            L.e(TAG, "init http server failed result : ${e.message}")
            fileServerListener?.onStart(false, "init http server failed: ${e.message}")
            return
        }

        // serverInitialized is set only here, and the listener is stored only on success.
        if (result >= 0) {
            serverInitialized = true
            L.i(TAG, "init http server success")
            fileServerListener?.onStart(true, null)
            serverListener = fileServerListener
        } else {
            val errorMsg = "init http server failed: $result"
            L.e(TAG, errorMsg)
            fileServerListener?.onStart(false, errorMsg)
        }
    }

    /**
     * Registered as the network API's stop listener in startFileServer. It clears the flag,
     * notifies once and drops the listener, so a second stop notifies no one. The UDP session is
     * left open.
     */
    private fun stopHttpServer() {
        L.i(TAG, "http server stop")
        serverInitialized = false
        serverListener?.onStopped()
        serverListener = null
    }

    /**
     * Starts the BLE data-channel upload on IO. An exception while starting becomes a Failure
     * event, and the queue moves on to the next file.
     */
    private fun waitForFileReadyResponse(file: FileInfoModel) {
        scope.launch {
            try {
                startFileUpload(file)
            } catch (e: Exception) {
                L.e(TAG, "Failed to publish BLE file command 0x0E for device $devId: ${e.message}")
                handleFileTransferError(
                    file,
                    "Failed to publish command 0x0E: ${e.message}"
                )
            }
        }
    }

    /**
     * Builds the path as baseDir/fileId; for baseDir /x/files and fileId 12 that gives
     * "/x/files/12". UploadSpeedListener then reports progress and advances the queue.
     */
    private fun startFileUpload(file: FileInfoModel) {
        val filePath = "${baseDir?.absolutePath}/${file.fileId}"
        L.d(TAG, "startFileUpload: $filePath")
        if (filePath.isBlank()) {
            handleFileTransferError(file, "File path is null")
            return
        }
        val listener = UploadSpeedListener(file, filePath)
        startBleFileUpload(devId, filePath, listener)
    }


    /**
     * Encodes a PUT send-files packet for this one file. The boolean gets true here, the value
     * other encoders receive when the channel is BLE.
     */
    private fun sendFileInfoCommand(fileInfo: FileInfoModel) {
        val packet = FileCommandEncoder.encodeSendFiles(ReqType.PUT, true, listOf(fileInfo))
        scope.launch {
            sendFileInfo(fileInfo, packet)
        }
    }

    /**
     * If the server is not running, it is started again with the last stored listener before
     * sending. The payload then goes on the current udpSessionId, and the outcome arrives only
     * through sendCallback.
     */
    private fun sendByUdp(data: ByteArray, sendCallback: SendUdpCallback) {
        if (!serverInitialized) {
            initHttpServer(serverListener)
        }
        val seq = ThingNetworkApi.sendUdpPayload(udpSessionId, data, sendCallback)
        L.i(TAG, "sendByUdp: seq:$seq")
    }

    /**
     * Wraps the binder's static lookup with the application context for the binder's init call.
     */
    private fun findNetworkByHandle(network: Long): Network? {
        return ThingNetworkBinder.findNetworkByHandle(
            ThingSmartSdk.getApplication(),
            network
        )
    }

    /**
     * Routes every BLE reply from the manager into onBleResponse, whatever operation it answers.
     */
    private fun registerBleResponseListener() {
        val bleManager = getBleManager() ?: return
        bleManager.registerBleRespListener { devId, dataBean -> onBleResponse(devId, dataBean) }
    }


    /**
     * Publishes the capability query over BLE. A publish failure reports an error at once.
     * Otherwise a watchdog stored under devId#16 fails the callback unless a command 16 reply
     * cancels it first.
     */
    override fun queryDeviceAbilities(
        devId: String,
        resultCallback: IThingResultCallback<DeviceCapabilities>
    ) {
        FileTransfer.devId = devId
        val packet = FileCommandEncoder.encodeQueryAbilities()
        scope.launch {
            // Registration completes before publishing, so even a very fast reply finds the
            // callback.
            registerCallback(capabilityCallbacks, capabilityMutex, devId, resultCallback)
            val response = publishTransparentDataAsync(devId, packet, QUERY_TIMEOUT_MS)
            if (response.isFailure) {
                handleBleError(
                    devId,
                    "-1",
                    "Failed to query capabilities for device $devId",
                    capabilityMutex,
                    capabilityCallbacks,
                    resultCallback
                )
            } else {
                // The watchdog is created only after a successful publish; the reply path cancels
                // it by the same key.
                val timeoutJob = scope.launch {
                    delay(FILE_READY_TIMEOUT_MS)
                    handleBleError(
                        devId,
                        "-1",
                        "Command 0x10 timed out for device $devId",
                        capabilityMutex,
                        capabilityCallbacks,
                        resultCallback,
                        true
                    )
                }
                // The suffix matches the reply command number that dispatchResponse cancels for
                // this operation.
                timeoutJobs["$devId#16"] = timeoutJob
            }
        }
    }


    /**
     * 配置设备AP模式
     */
    override fun openDeviceAP(
        devId: String,
        resultCallback: IThingResultCallback<APInfo>
    ) {
        // Same pattern as the capability query: BLE publish with ACK_TIMEOUT_MS, then a reply
        // watchdog under devId#17 that command 17 cancels.
        FileTransfer.devId = devId
        val packet = FileCommandEncoder.encodeOpenAp()
        scope.launch {
            registerCallback(apInfoCallbacks, apInfoMutex, devId, resultCallback)
            val response = publishTransparentDataAsync(devId, packet, ACK_TIMEOUT_MS)
            if (response.isFailure) {
                handleBleError(
                    devId,
                    "-1",
                    "Failed to config Wi-Fi for device $devId",
                    apInfoMutex,
                    apInfoCallbacks,
                    resultCallback
                )
            } else {
                val timeoutJob = scope.launch {
                    delay(FILE_READY_TIMEOUT_MS)
                    handleBleError(
                        devId,
                        "-1",
                        "Command 0x11 timed out for device $devId",
                        apInfoMutex,
                        apInfoCallbacks,
                        resultCallback,
                        true
                    )
                }
                timeoutJobs["$devId#17"] = timeoutJob
            }
        }
    }

    /**
     * 关闭设备AP模式
     */
    override fun closeDeviceAp(
        devId: String,
        channel: CmdChannel,
        resultCallback: IThingResultCallback<APInfo>
    ) {
        FileTransfer.devId = devId
        L.i(TAG, "closeDeviceAp: devId:$devId")
        // The packet is encoded before the channel check, but the BLE branch returns 16012 without
        // sending it.
        val packet = FileCommandEncoder.encodeCloseAp(channel == CmdChannel.BLE)
        if (channel == CmdChannel.BLE) {
            L.e(TAG, "closeTransport: NOT SUPPORT")
            resultCallback.onError("16012", "NOT SUPPORT")
            return
        }
        // The UDP path needs a running server; without one the caller gets 16014 and nothing is
        // sent.
        if (!serverInitialized) {
            L.w(TAG, "http server not init")
            resultCallback.onError("16014", "Not init server")
            return
        }
        // On a send error, any open-AP callback still stored for this device is dropped and the
        // caller gets 16013 on Main. On success this method invokes no callback.
        sendByUdp(packet) { seq, errorCode ->
            scope.launch(Dispatchers.Main) {
                if (errorCode != 0) {
                    cancelTimeoutJob(devId)
                    removeCallback(apInfoCallbacks, apInfoMutex, devId)
                    resultCallback.onError("16013", "errorCode: $errorCode")
                    L.w(TAG, "close device ap error: seq:$seq, errorCode:$errorCode")
                } else {
                    L.i(TAG, "close device ap success: seq:$seq")
                }
            }
        }
    }

    /**
     * 获取设备文件列表
     */
    override fun getDeviceFilesList(
        devId: String,
        request: FileRequest,
        resultCallback: IThingResultCallback<List<FileInfoModel>>
    ) {
        // Publishes the file-list request over BLE. The reply watchdog is stored under devId#2,
        // and a command 2 reply also refreshes fileInfoModels.
        FileTransfer.devId = devId
        val packet = FileCommandEncoder.encodeFileList(request)
        scope.launch {
            registerCallback(fileListCallbacks, fileListMutex, devId, resultCallback)
            val response = publishTransparentDataAsync(devId, packet, QUERY_TIMEOUT_MS)
            if (response.isFailure) {
                handleBleError(
                    devId,
                    "-1",
                    "Failed to get file list for device $devId",
                    fileListMutex,
                    fileListCallbacks,
                    resultCallback
                )
            } else {
                val timeoutJob = scope.launch {
                    delay(FILE_READY_TIMEOUT_MS)
                    handleBleError(
                        devId,
                        "-1",
                        "Command 0x02 timed out for device $devId",
                        fileListMutex,
                        fileListCallbacks,
                        resultCallback,
                        true
                    )
                }
                timeoutJobs["$devId#2"] = timeoutJob
            }
        }
    }

    /**
     * 发送设备文件
     **/
    override fun sendDeviceFiles(
        devId: String,
        reqType: ReqType,
        baseDir: File,
        fileInfoList: List<FileInfoModel>,
        channel: CmdChannel,
        transferListener: FileTransferListener
    ) {
        // These shared fields are overwritten for every call, so later progress events go to this
        // listener and use this directory.
        FileTransfer.devId = devId
        FileTransfer.baseDir = baseDir
        FileTransfer.transferListener = transferListener
        // Each file is keyed by its name, or by its id when the name is empty, matching how
        // file-list replies fill in missing names.
        fileInfoList.forEach {
            val key = if (TextUtils.isEmpty(it.fileName)) it.fileId else it.fileName
            fileInfoModels[key] = it
        }
        // BLE sends the files one by one through the queue. UDP sends one packet for the whole
        // list, and per-file events then come from progressCallback.
        if (channel == CmdChannel.BLE) {
            L.i(TAG, "sendDeviceFiles by ble for device")
            sendBleFiles(fileInfoList)
        } else {
            val data = FileCommandEncoder.encodeSendFiles(reqType, false, fileInfoList)
            L.i(TAG, "sendDeviceFiles by UDP for device")
            // A send error is reported as a single Failure with an empty fileId and size 0,
            // because it concerns the whole batch packet, not any one file.
            sendByUdp(data) { seq, errorCode ->
                L.w(TAG, "sendDeviceFiles error: seq:$seq, errorCode:$errorCode")
                if (errorCode != 0) {
                    transferListener.onFileTransfer(devId, FileStatusInfo().apply {
                        this.status = Status.Failure
                        this.fileId = ""
                        this.fileSize = 0
                        this.fileType = 0
                        this.error = Error(errorCode, "errorCode: $errorCode")
                    })
                } else {
                    L.i(TAG, "sendDeviceFiles cmd success: seq:$seq")
                }
            }
        }
    }

    /**
     * 删除设备文件
     */
    override fun deleteDeviceFile(
        devId: String,
        channel: CmdChannel,
        fileInfoList: List<FileInfoModel>,
        resultCallback: IThingResultCallback<List<FileResponse>>
    ) {
        // Registration runs in its own coroutine on both channels. The BLE branch then publishes
        // with ACK_TIMEOUT_MS and arms a watchdog under devId#20.
        FileTransfer.devId = devId
        val packet = FileCommandEncoder.encodeDelete(channel == CmdChannel.BLE, fileInfoList)
        scope.launch {
            registerCallback(deleteCallbacks, deleteMutex, devId, resultCallback)
        }
        if (channel == CmdChannel.BLE) {
            scope.launch {
                val response = publishTransparentDataAsync(devId, packet, ACK_TIMEOUT_MS)
                if (response.isFailure) {
                    handleBleError(
                        devId,
                        "-1",
                        "Failed to delete files for device $devId",
                        deleteMutex,
                        deleteCallbacks,
                        resultCallback
                    )
                } else {
                    val timeoutJob = scope.launch {
                        delay(FILE_READY_TIMEOUT_MS)
                        handleBleError(
                            devId,
                            "-1",
                            "Command 0x14 timed out for device $devId",
                            deleteMutex,
                            deleteCallbacks,
                            resultCallback,
                            true
                        )
                    }
                    timeoutJobs["$devId#20"] = timeoutJob
                }
            }
        } else {
            // The UDP branch arms no watchdog. The callback completes only on a command 20 reply
            // or a send error.
            if (!serverInitialized) {
                L.w(TAG, "http server not init")
                resultCallback.onError("16014", "Not init server")
                return
            }
            // On a send error the stored callback is dropped in the background and the caller gets
            // 16011 directly on the send callback's thread.
            sendByUdp(packet) { seq, errorCode ->
                L.w(TAG, "send deleteDeviceFile error: seq:$seq, errorCode:$errorCode")
                if (errorCode != 0) {
                    scope.launch {
                        cancelTimeoutJob(devId)
                        removeCallback(deleteCallbacks, deleteMutex, devId)
                    }
                    resultCallback.onError("16011", "errorCode: $errorCode")
                } else {
                    L.i(TAG, "send deleteDeviceFile cmd success: seq:$seq")
                }
            }
        }
    }


    /**
     * 停止文件传输
     */
    override fun stopTransportFiles(
        devId: String,
        channel: CmdChannel,
        fileList: List<FileInfoModel>,
        resultCallback: IThingResultCallback<List<FileResponse>>
    ) {
        // Any running BLE data-channel upload is told to stop first, whichever channel carries the
        // stop command.
        FileTransfer.devId = devId
        stopBleFileUpload()
        val packet = FileCommandEncoder.encodeStop(channel == CmdChannel.BLE, fileList)
        if (channel == CmdChannel.BLE) {
            // On the BLE path the callback is registered in cancelCallbacks before the command is
            // published, so a command 21 reply can report success.
            scope.launch {
                registerCallback(cancelCallbacks, cancelMutex, devId, resultCallback)
                // 发送蓝牙停止传输命令
                val response = publishTransparentDataAsync(devId, packet, ACK_TIMEOUT_MS)
                if (response.isFailure) {
                    handleBleError(
                        devId,
                        "-1",
                        "Failed to stop transport for device $devId",
                        cancelMutex,
                        cancelCallbacks,
                        resultCallback
                    )
                } else {
                    // The stop reply gets the shorter CANCEL_TIMEOUT_MS watchdog, stored under
                    // devId#21.
                    val timeoutJob = scope.launch {
                        delay(CANCEL_TIMEOUT_MS)
                        handleBleError(
                            devId,
                            "-1",
                            "Command 0x15 timed out for device $devId",
                            cancelMutex,
                            cancelCallbacks,
                            resultCallback,
                            true
                        )
                    }
                    timeoutJobs["$devId#21"] = timeoutJob
                }
            }
        } else {
            // As with delete over UDP, no watchdog is armed; the callback completes only on a
            // command 21 reply or a send error, which gives 16012.
            scope.launch {
                registerCallback(cancelCallbacks, cancelMutex, devId, resultCallback)
            }
            if (!serverInitialized) {
                L.w(TAG, "http server not init")
                resultCallback.onError("16014", "Not init server")
                return
            }
            sendByUdp(packet) { seq, errorCode ->
                L.w(TAG, "send stopTransportFiles error: seq:$seq, errorCode:$errorCode")
                if (errorCode != 0) {
                    scope.launch {
                        cancelTimeoutJob(devId)
                        removeCallback(cancelCallbacks, cancelMutex, devId)
                    }
                    resultCallback.onError("16012", "errorCode: $errorCode")
                } else {
                    L.i(TAG, "send stopTransportFiles success: seq:$seq")
                }
            }
        }
    }

    /**
     * Synchronized on the object together with stopFileServer, so a start and a stop never
     * interleave. The config and stop listener are stored before initHttpServer reads them.
     */
    @Synchronized
    override fun startFileServer(apConfig: ApModeConfig, fileServerListener: FileServerListener) {
        FileTransfer.apConfig = apConfig
        ThingNetworkApi.setStopServerListener { stopHttpServer() }
        serverListener = fileServerListener
        initHttpServer(fileServerListener)
    }

    /**
     * Closes the UDP session and HTTP server. serverListener is told only if the network API then
     * calls the stop listener registered in startFileServer.
     */
    @Synchronized
    override fun stopFileServer() {
        closeTransport()
    }


    /**
     * Safe to call repeatedly: once udpSessionId is -1 and serverInitialized is false, a second
     * call changes nothing.
     */
    private fun closeTransport() {
        if (udpSessionId != -1L) {
            ThingNetworkApi.destroyUdpSession(udpSessionId)
            udpSessionId = -1L
        } else {
            L.w(TAG, "closeTransport: udp session not init")
        }
        if (serverInitialized) {
            ThingNetworkApi.stopServer()
            serverInitialized = false
        }
        L.i(TAG, "stop file server.")
    }

    /**
     * Null when the BLE plugin or its manager is missing; callers then skip the BLE step.
     */
    private fun getBleManager() = PluginManager.service(IThingBlePlugin::class.java)?.thingBleManager

    /**
     * Posts a stop to the BLE data channel for the shared devId, with an empty path and no
     * callback, so the outcome is not observed here.
     */
    private fun stopBleFileUpload() {
        val blePlugin = PluginManager.service(IThingBlePlugin::class.java) ?: run {
            L.e(TAG, "[bleFileUpload] iThingBlePlugin is NULL")
            return
        }
        val bleManager = blePlugin.thingBleManager ?: run {
            L.e(TAG, "[bleFileUpload] bleManager is NULL")
            return
        }
        val params = mapOf(
            "devId" to devId,
            "command" to "stop",
            "type" to 1,
            "filePath" to ""
        )
        bleManager.postDataChannel(params, null)
        L.i(TAG, "stopBleFileUpload: stop ble file upload")
    }

    /**
     * A missing plugin reports onFail(-1) and a missing manager onFail(-2). Through
     * UploadSpeedListener both become a Failure event and advance the queue.
     */
    private fun startBleFileUpload(
        devId: String, filePath: String, callback: DataCustomChannelSpeedListener
    ) {
        val blePlugin = PluginManager.service(IThingBlePlugin::class.java) ?: run {
            L.e(TAG, "[bleFileUpload] iThingBlePlugin is NULL")
            callback.onFail(-1, "iThingBlePlugin is NULL")
            return
        }
        val bleManager = blePlugin.thingBleManager ?: run {
            L.e(TAG, "[bleFileUpload] bleManager is NULL")
            callback.onFail(-2, "bleManager is NULL")
            return
        }
        val params = mapOf(
            "devId" to devId,
            "command" to "start",
            "type" to 1,
            "filePath" to filePath
        )
        bleManager.postDataChannel(params, callback)
        L.d(TAG, "[bleFileUpload] bleManager.postDataChannel start 0x12")
    }

    /**
     * Suspends until the BLE manager acknowledges, rejects or times out, and returns a Result
     * instead of throwing. Only the first of those three resumes the continuation; the isActive
     * checks make the others do nothing.
     */
    private suspend fun publishTransparentDataAsync(
        deviceId: String,
        rawData: ByteArray,
        timeoutMs: Long,
        isSingle: Boolean = true
    ): Result<Unit> = suspendCancellableCoroutine { cont ->
        val timeoutJob = scope.launch {
            // When no BLE manager exists nothing is published, so this delay alone ends the wait
            // with a failure after timeoutMs.
            delay(timeoutMs)
            if (cont.isActive) {
                cont.resume(Result.failure(Exception("Command publish timed out for device $deviceId")))
                cancelPublish(deviceId)
            }
        }

        val listener = object : OperationCallback {
            override fun onSuccess() {
                if (cont.isActive) {
                    cont.resume(Result.success(Unit))
                    timeoutJob.cancel()
                }
            }

            override fun onError(errorCode: String, errorMessage: String) {
                if (cont.isActive) {
                    cont.resume(Result.failure(Exception("Failed to publish command: $errorMessage (Code: $errorCode)")))
                    timeoutJob.cancel()
                }
            }
        }

        // If the calling coroutine is cancelled, the timer is stopped too, so it cannot fire on a
        // dead continuation.
        cont.invokeOnCancellation {
            timeoutJob.cancel()
        }

        // The publish is issued last, after the timer and cancellation hook are in place, so an
        // immediate callback is still handled.
        val bleManager = getBleManager()
        bleManager?.publishTransparentData(deviceId, rawData, isSingle, listener)
    }

    private fun cancelPublish(deviceId: String) {
        L.w(TAG, "Command publish timed out for device $deviceId")
    }

    /**
     * Replaces any callback already stored under the key; the replaced callback is not told.
     */
    private suspend fun <K, V> registerCallback(
        map: MutableMap<K, V>,
        mutex: Mutex,
        key: K,
        callback: V
    ) {
        mutex.withLock {
            map[key] = callback
            L.d(TAG, "Registered callback for key $key")
        }
    }


    /**
     * Returns the removed callback, so only one path completes it: whichever of a reply or an
     * error removes it first.
     */
    private suspend fun <K, V> removeCallback(
        map: MutableMap<K, V>,
        mutex: Mutex,
        key: K
    ): V? {
        return mutex.withLock {
            map.remove(key)
        }
    }

    /**
     * Drops the registered callback for deviceId and reports a failure on the main dispatcher,
     * only while resultCallback is still the registered one. Dropping it means a late reply from
     * the device finds no callback and is ignored.
     * With timedOut set, the per-device timeout job is also cleared. The watchdog calls this with
     * timedOut = true after the device fails to answer.
     */
    private fun <T> handleBleError(
        deviceId: String,
        code: String,
        message: String,
        mutex: Mutex,
        callbackMap: MutableMap<String, IThingResultCallback<T>>,
        resultCallback: IThingResultCallback<T>,
        timedOut: Boolean = false
    ) {
        // Runs on Main. The identity check below stops an older watchdog from failing a newer
        // request that registered a callback for the same device.
        scope.launch(Dispatchers.Main) {
            if (timedOut) {
                L.e(TAG, "handleBleError: $message")
                cancelTimeoutJob(deviceId)
            }
            val pending = mutex.withLock {
                if (callbackMap[deviceId] === resultCallback) callbackMap.remove(deviceId) else null
            }
            pending?.onError(code, message)
        }
    }

    /**
     * Parses a raw reply from either channel and routes it by command number. Each branch cancels
     * its watchdog before completing the callback, so a reply that arrives in time never also
     * produces a timeout error.
     */
    private suspend fun dispatchResponse(data: ByteArray, devId: String) {
        val fileTransferData = FileTransferParser.parse(data)
        L.i(TAG, "get: cmd=${fileTransferData.command.toInt()}")
        when (fileTransferData.command.toInt()) {
            16 -> {
                cancelTimeoutJob("$devId#16")
                handleDeviceCapabilityResponse(devId, fileTransferData.dataValue)
            }

            2 -> {
                cancelTimeoutJob("$devId#2")
                handleFileListResponse(devId, fileTransferData.dataValue)
            }

            17 -> {
                cancelTimeoutJob("$devId#17")
                handleWifiConfigResponse(devId, fileTransferData.dataValue)
            }

            // Commands 18 and 19 share one handler, which completes transferReadyCallbacks.
            18, 19 -> {
                cancelTimeoutJob(devId)
                handleTransferReadyResponse(devId, fileTransferData.dataValue)
            }

            20 -> {
                cancelTimeoutJob("$devId#20")
                handleDeleteFileResponse(devId, fileTransferData.dataValue)
            }

            21 -> {
                cancelTimeoutJob("$devId#21")
                handleCancelTransferResponse(devId, fileTransferData.dataValue)
            }

            else -> L.w(TAG, "error cmd: ${fileTransferData.command.toInt()}")
        }
    }

    /**
     * Only one timeout job is kept per device and reply command. Storing a new one under the same
     * key replaces the reference to the previous one.
     */
    private fun cancelTimeoutJob(devId: String) {
        // Cancel and remove; an unknown key does nothing.
        timeoutJobs[devId]?.cancel()
        timeoutJobs.remove(devId)
        L.i(TAG, "Cancelled timeout job for device $devId")
    }

    /**
     * A payload of another type becomes null through as?, so the caller gets onSuccess(null), not
     * an error.
     */
    private suspend fun handleDeviceCapabilityResponse(devId: String, response: Any?) {
        val capabilities = response as? DeviceCapabilities
        L.i(TAG, "Handling device capability response for device $devId: $capabilities")
        removeCallback(capabilityCallbacks, capabilityMutex, devId)?.onSuccess(capabilities)
    }

    private suspend fun handleWifiConfigResponse(devId: String, response: Any?) {
        val apInfo = response as? APInfo
        L.i(TAG, "Handling Wi-Fi config response for device $devId: $apInfo")
        removeCallback(apInfoCallbacks, apInfoMutex, devId)?.onSuccess(apInfo)
    }

    /**
     * Checks in two steps: a non-list is a parse error, and so is a list with any element that is
     * not a FileResponse. With 3 elements of which 2 match, sizes 2 and 3 differ and the reply
     * fails. An empty list passes.
     */
    private suspend fun handleTransferReadyResponse(devId: String, response: Any?) {
        if (response !is List<*>) {
            L.e(TAG, "Transfer ready response for device $devId is not a List type")
            removeCallback(transferReadyCallbacks, transferReadyMutex, devId)?.onError(
                DATA_PARSE_ERROR,
                DATA_PARSE_ERROR
            )
            return
        }
        L.i(TAG, "Handling transfer ready response for device $devId")
        val fileList = response.filterIsInstance<FileResponse>()
        if (fileList.size != response.size) {
            L.e(
                TAG,
                "Transfer ready response for device $devId contains non-ReadyFileInfo elements"
            )
            removeCallback(transferReadyCallbacks, transferReadyMutex, devId)?.onError(
                DATA_PARSE_ERROR, DATA_PARSE_ERROR
            )
            return
        }
        removeCallback(transferReadyCallbacks, transferReadyMutex, devId)?.onSuccess(
            fileList
        )
    }

    /**
     * Validated the same way as the transfer-ready reply, with "data parse" as the message. A
     * valid list also rebuilds fileInfoModels.
     */
    private suspend fun handleFileListResponse(devId: String, response: Any?) {
        if (response !is List<*>) {
            L.e(TAG, "File list response for device $devId is not a List type")
            removeCallback(fileListCallbacks, fileListMutex, devId)?.onError(
                DATA_PARSE_ERROR, "data parse"
            )
            return
        }
        val fileList = response.filterIsInstance<FileInfoModel>()
        if (fileList.size != response.size) {
            L.e(
                TAG,
                "File list response for device $devId contains non-FileInfoModel elements"
            )
            removeCallback(fileListCallbacks, fileListMutex, devId)?.onError(
                DATA_PARSE_ERROR, "data parse"
            )
            return
        }
        // The file-name map is replaced on every successful list reply. HTTP progress events then
        // find a file only if it appeared in the latest list or was sent since.
        fileInfoModels.clear()
        // Empty names are filled with the fileId on the models themselves, so the caller sees the
        // change too, and the map key matches what sendDeviceFiles uses.
        fileList.forEach {
            if (TextUtils.isEmpty(it.fileName)) {
                it.fileName = it.fileId
            }
            fileInfoModels[it.fileName] = it
        }
        L.i(TAG, "Handling file list response for device $devId: $fileList")
        removeCallback(fileListCallbacks, fileListMutex, devId)?.onSuccess(fileList)
    }

    /**
     * Delete acknowledgements: a non-list, or a list with elements other than FileResponse, fails
     * with the parse error; otherwise the list is passed on.
     */
    private suspend fun handleDeleteFileResponse(devId: String, response: Any?) {
        if (response !is List<*>) {
            L.e(TAG, "Delete file response for device $devId is not a List type")
            removeCallback(deleteCallbacks, deleteMutex, devId)?.onError(
                DATA_PARSE_ERROR, DATA_PARSE_ERROR
            )
            return
        }
        val deleteAckList = response.filterIsInstance<FileResponse>()
        if (deleteAckList.size != response.size) {
            L.e(
                TAG,
                "Delete file response for device $devId contains non-DeleteOrStopFileAck elements"
            )
            removeCallback(deleteCallbacks, deleteMutex, devId)?.onError(
                DATA_PARSE_ERROR, DATA_PARSE_ERROR
            )
            return
        }
        L.i(TAG, "Handling delete file response for device $devId: $deleteAckList")
        removeCallback(deleteCallbacks, deleteMutex, devId)?.onSuccess(deleteAckList)
    }

    /**
     * Stop acknowledgements are validated like delete replies and complete the cancelCallbacks
     * entry for the device.
     */
    private suspend fun handleCancelTransferResponse(devId: String, response: Any?) {
        L.i(TAG, "Handling cancel transfer response for device $devId")
        if (response !is List<*>) {
            L.e(TAG, "Cancel transfer response for device $devId is not a List type")
            removeCallback(cancelCallbacks, cancelMutex, devId)?.onError(
                DATA_PARSE_ERROR, DATA_PARSE_ERROR
            )
            return
        }
        val deleteAckList = response.filterIsInstance<FileResponse>()
        if (deleteAckList.size != response.size) {
            L.e(
                TAG,
                "Cancel transfer response for device $devId contains non-DeleteOrStopFileAck elements"
            )
            removeCallback(cancelCallbacks, cancelMutex, devId)?.onError(
                DATA_PARSE_ERROR, DATA_PARSE_ERROR
            )
            return
        }
        L.i(TAG, "Handling cancel transfer response for device $devId: $deleteAckList")
        removeCallback(cancelCallbacks, cancelMutex, devId)?.onSuccess(deleteAckList)
    }

    /**
     * Reports a PUT Failure with error code 1, then moves on so one bad file does not halt the
     * rest of the batch.
     */
    private fun handleFileTransferError(file: FileInfoModel, errorMessage: String) {
        L.e(TAG, "[handleFileTransferError] fileId: ${file.fileId}, error:$errorMessage")
        transferListener?.onFileTransfer(devId, FileStatusInfo().apply {
            status = Status.Failure
            fileId = file.fileId
            fileSize = file.fileSize
            reqType = ReqType.PUT
            fileType = file.fileType
            error = Error(1, errorMessage)
        })
        processNextFile(pendingFiles)
    }

    /**
     * An empty list ends the batch at once with onFinish. Otherwise the list is copied into a new
     * queue, so the caller's list is never modified.
     */
    private fun sendBleFiles(fileInfoList: List<FileInfoModel>) {
        if (fileInfoList.isEmpty()) {
            L.w(TAG, "sendBLE: File list is empty for device.")
            transferListener?.onFinish(devId)
            return
        }
        val fileQueue = ArrayDeque<FileInfoModel>(fileInfoList)
        pendingFiles = fileQueue
        processNextFile(fileQueue)
    }

    /**
     * Files are sent one after another. The next file starts when the current one succeeds or
     * fails.
     */
    private fun processNextFile(fileQueue: ArrayDeque<FileInfoModel>) {
        if (fileQueue.isEmpty()) {
            L.i(TAG, "sendBLE: All files processed for device")
            transferListener?.onFinish(devId)
            return
        }
        // The file leaves the queue before its send starts, so a later call here takes the next
        // file and not this one again.
        val fileInfo = fileQueue.removeFirst()
        L.i(TAG, "[processNextFile] fileId:" + fileInfo.fileId)
        sendFileInfoCommand(fileInfo)
    }


    /**
     * BLE传输过程中，获取各个阶段的进度
     */
    private fun UploadSpeedListener(fileInfo: FileInfoModel, filePath: String) =
        object : DataCustomChannelSpeedListener {
            // Sends one last Working event with the reported speed, then a Success event with the
            // full size and 100%, then starts the next file.
            override fun onSuccess(speed: String?) {
                L.d(TAG, "BLE file upload success: speed:$speed, file:${fileInfo.fileId}")
                sendProgress(fileInfo, filePath, speed?.toInt() ?: 0)
                transferListener?.onFileTransfer(devId, FileStatusInfo().apply {
                    reqType = ReqType.PUT
                    status = Status.Success
                    fileSize = fileInfo.fileSize
                    currentSize = fileInfo.fileSize
                    progress = 100
                    fileId = fileInfo.fileId
                    fileType = fileInfo.fileType
                    this.filePath = filePath
                })
                processNextFile(pendingFiles)
            }

            override fun onFail(error: Int, msg: String?) {
                L.e(TAG, "[bleFileUpload] Failed, error:$error, msg:$msg")
                handleFileTransferError(
                    fileInfo,
                    "BLE file upload failed: $msg"
                )
            }

            // The speed is truncated toward zero, so 812.9 is reported as 812.
            override fun onProgress(speed: Double) {
                L.d(TAG, "[bleFileUpload] onProgress, speed:$speed")
                sendProgress(fileInfo, filePath, speed.toInt())
            }
        }

    private fun sendProgress(
        fileInfo: FileInfoModel,
        filePath: String,
        speed: Int
    ) {
        val fileInfoStatus = FileStatusInfo().apply {
            reqType = ReqType.PUT
            status = Status.Working
            fileSize = fileInfo.fileSize
            currentSize = speed
            // A file size of zero or less gives progress 0 instead of a division by zero.
            progress = if (fileInfo.fileSize > 0) (currentSize * 100 / fileSize) else 0
            fileId = fileInfo.fileId
            fileType = fileInfo.fileType
            this.speed = speed
            this.filePath = filePath
        }
        transferListener?.onFileTransfer(devId, fileInfoStatus)
    }

    /**
     * Publishes the file-info packet with PUBLISH_TIMEOUT_MS. Success starts the data-channel
     * upload for this file; failure reports a Failure event and moves the queue on.
     */
    private suspend fun sendFileInfo(fileInfo: FileInfoModel, packet: ByteArray) {
        val result = publishTransparentDataAsync(devId, packet, PUBLISH_TIMEOUT_MS)
        result.onSuccess {
            L.d(
                TAG,
                "Command 0x0C published successfully for device $devId, file: ${fileInfo.fileId}"
            )
            waitForFileReadyResponse(fileInfo)
        }.onFailure {
            L.e(
                TAG,
                "Failed to publish command 0x0C for device $devId, file: ${fileInfo.fileId}, error: ${it.message}"
            )
            handleFileTransferError(fileInfo, "Failed to publish command 0x0C: ${it.message}")
        }
    }
}
