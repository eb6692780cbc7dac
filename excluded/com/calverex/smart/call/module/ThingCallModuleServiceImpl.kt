/*
 * Implements the call-module service contract by forwarding each request to ThingCallManager,
 * CenterControlMessageHandler or VideoCallBusiness, and adds no call state of its own. Call state
 * lives in ThingCallManager.curCallUnit, which canLaunchCall and isCalling both read, so the two
 * always answer opposite to each other. Launch requests scale the caller's timeout by 1000 before
 * handing it on. Incoming call messages and the message-queue listener go through
 * CenterControlMessageHandler, while UI interfaces and per-category providers are registered with
 * ThingCallManager.
 */
package com.calverex.smart.call.module

import android.app.Application
import androidx.annotation.Keep
import com.calverex.sdk.core.AbstractComponentService
import com.calverex.smart.call.module.api.IThingCallModule
import com.calverex.smart.call.module.api.bean.ThingCall
import com.calverex.smart.call.module.api.bean.ThingCallError
import com.calverex.smart.call.module.api.bean.ThingCallType
import com.calverex.smart.call.module.api.message.ICallMessageHandlerProvider
import com.calverex.smart.call.module.api.ui.ICallInterface
import com.calverex.smart.call.module.api.ui.ICallInterfaceProvider
import com.calverex.smart.call.module.api.util.L
import com.calverex.smart.call.module.bean.ProviderContext
import com.calverex.smart.call.module.business.VideoCallBusiness
import com.calverex.smart.call.module.message.CenterControlMessageHandler
import com.calverex.smart.components.annotation.ThingComponentsService
import com.calverex.smart.home.sdk.callback.IThingResultCallback

@Keep
@ThingComponentsService(IThingCallModule::class)
class ThingCallModuleServiceImpl : AbstractComponentService(), IThingCallModule {

    /**
     * Log tag shared by the debug lines in launchCall, canLaunchCall and isCalling.
     */
    private val TAG = "ThingCallModuleServiceImpl"

    override fun init(application: Application?) {

    }

    override fun dependencies() {

    }

    override fun launchCall(targetId: String, timeout: Long, extra: Map<String, Any>, success: () -> Unit, failure: (ThingCallError) -> Unit) {
        // The extra map is logged in full along with the target and raw timeout.
        L.d(TAG, "launchCall targetId:$targetId timeout:$timeout extra:$extra")
        // This overload always uses the one-to-one call type, and the timeout is multiplied by
        // 1000, so 30 is passed on as 30000.
        ThingCallManager.launchCall(targetId, ThingCallType.oneToOne, timeout * 1000, extra, success, failure)
    }

    override fun launchCall(targetId: String, timeout: Long, type: ThingCallType, extra: Map<String, Any>, success: () -> Unit, failure: (ThingCallError) -> Unit) {
        // Same 1000 scaling as the other overload, but the call type comes from the caller.
        ThingCallManager.launchCall(targetId, type,timeout * 1000, extra, success, failure)
    }

    override fun canLaunchCall(): Boolean {
        L.d(TAG, "canLaunchCall")
        // A new call may start only while the manager holds no current call unit.
        return ThingCallManager.curCallUnit == null
    }

    override fun isCalling(): Boolean {
        L.d(TAG, "isCalling")
        return ThingCallManager.curCallUnit != null
    }

    override fun launchUISuccess(call: ThingCall, callInterface: ICallInterface?) {
        ThingCallManager.launchUISuccess(call, callInterface)
    }

    override fun addCallInterface(call: ThingCall, callInterface: ICallInterface?) {
        ThingCallManager.addCallInterface(call, callInterface)
    }

    override fun removeCallInterface(call: ThingCall, callInterface: ICallInterface?) {
        ThingCallManager.removeCallInterface(call, callInterface)
    }

    override fun registerCallModuleProvider(
        category: String,
        messageProvider: ICallMessageHandlerProvider,
        interfaceProvider: ICallInterfaceProvider
    ) {
        // Both providers are bundled into one ProviderContext and registered under the given
        // category.
        ThingCallManager.registerCallModuleProvider(category, ProviderContext(messageProvider, interfaceProvider))
    }

    override fun registerCallModuleProvider(category: String, interfaceProvider: ICallInterfaceProvider) {
        // Without a message provider the context keeps its default one beside the interface
        // provider.
        ThingCallManager.registerCallModuleProvider(category, ProviderContext(interfaceProvider = interfaceProvider))
    }

    override fun receiveCallMessage(call: ThingCall, success: () -> Unit, failure: (ThingCallError) -> Unit) {
        // Incoming call messages go to CenterControlMessageHandler, not ThingCallManager; the
        // success and failure callbacks are passed along with the call.
        CenterControlMessageHandler.setup(call, success, failure)
    }

    override fun registerMessageHandler() {
        // Pairs with unRegisterMessageHandler, which removes the same listener.
        CenterControlMessageHandler.registerMQListener()
    }

    override fun unRegisterMessageHandler() {
        CenterControlMessageHandler.unRegisterMQListener()
    }

    override fun fetchSupportVideoCall(devId: String, callback: IThingResultCallback<Boolean?>?) {
        // A fresh VideoCallBusiness is created for each query, and the answer reaches the caller
        // only through the callback, which may be null.
        VideoCallBusiness().getTwoWayCallAbility(devId, callback)
    }

}
