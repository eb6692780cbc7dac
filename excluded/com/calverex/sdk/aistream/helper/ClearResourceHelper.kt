/*
 * Tracks ThingAiStream instances through soft references and tears them all down when the user
 * logs out. The logout listener is registered in the object's initializer, so it becomes active
 * only once the object is first used. clearAllResources disconnects and destroys each instance
 * still reachable, then clears the list and every stream in ThingStreamManager. Instances the
 * garbage collector has already reclaimed are skipped.
 */
package com.calverex.sdk.aistream.helper

import com.calverex.sdk.aistream.ThingAiStream
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingUserListenerPlugin
import com.calverex.smart.interior.callback.ILogoutSuccessListener
import java.lang.ref.SoftReference

object ClearResourceHelper {


    private val TAG = "ai_stream_ClearResourceHelper"
    private val aiStreamRefs = mutableListOf<SoftReference<ThingAiStream>>()

    init {
        PluginManager.service(IThingUserListenerPlugin::class.java)?.registerLogoutListener(
            object : ILogoutSuccessListener {
                override fun logoutSuccess() {
                    clearAllResources()
                }
            }
        )
    }

    /**
     * Compares by identity and returns false without adding when the instance is already tracked.
     */
    fun addAiStream(aiStream: ThingAiStream): Boolean {
        // Check if already exists
        for (ref in aiStreamRefs) {
            if (ref.get() === aiStream) {
                return false
            }
        }
        return aiStreamRefs.add(SoftReference(aiStream))
    }

    fun clearAllResources() {
        aiStreamRefs.forEach {
            val instance = it.get()
            instance?.let {
                // Each instance has its own try block, so one failing disconnect or destroy does
                // not stop the rest.
                try {
                    L.i(TAG, "Destroying ThingAiStream instance")
                    if (it.isConnected) {
                        it.disconnect()
                    }
                    it.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        aiStreamRefs.clear()
        ThingStreamManager.getInstance().clearAllStream()
    }

    /**
     * Returns a snapshot of the instances that are still reachable and prunes entries the garbage
     * collector has cleared.
     */
    fun getAllAiStreams(): List<ThingAiStream> {
        val activeInstances = mutableListOf<ThingAiStream>()
        for (ref in aiStreamRefs) {
            val instance = ref.get()
            if (instance != null) {
                activeInstances.add(instance)
            }
        }
        // Clean up null references
        aiStreamRefs.removeAll { it.get() == null }
        return activeInstances
    }

    /**
     * Destroys and untracks the first entry holding this exact instance; returns false if none
     * matches.
     */
    fun removeAiStream(aiStream: ThingAiStream): Boolean {
        val iterator = aiStreamRefs.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            if (ref.get() === aiStream) {
                try {
                    ref.get()?.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                iterator.remove()
                return true
            }
        }
        return false
    }
}
