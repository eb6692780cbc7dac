/*
 * Lets concurrent lookups for one hostname share a single job. The first caller starts an
 * IO-dispatched async lookupAddresses and stores its Deferred in a shared map. Later callers for
 * the same hostname await that Deferred instead. Each caller gets the result or exception through
 * its own callback on a separate IO coroutine.
 */
package com.calverex.smart.android.network.http.dns.utils

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object DnsLookupManager {
    private val ongoingRequests = ConcurrentHashMap<String, Deferred<List<InetAddress>?>>()

    /**
     * 协程版本的 DNS 查询
     */
    fun lookupHostnameWithCallback(hostname: String, callback: DnsLookupCallback) {
        // 如果已经有相同的请求，直接等待该请求
        val existingRequest = ongoingRequests[hostname]
        if (existingRequest != null) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = existingRequest.await()
                    callback.onSuccess(result)
                } catch (e: Exception) {
                    callback.onFailure(e)
                }
            }
            return
        }

        // 创建新的请求
        val scope = CoroutineScope(Dispatchers.IO)
        val newRequest = scope.async {
            lookupAddresses(hostname)
        }

        ongoingRequests[hostname] = newRequest

        // 等待请求完成并调用回调
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = newRequest.await()
                callback.onSuccess(result)
            } catch (e: Exception) {
                callback.onFailure(e)
            } finally {
                // This runs after the callback, on success or failure, so a later call for this
                // hostname starts a fresh lookup instead of reusing a finished one.
                ongoingRequests.remove(hostname)
            }
        }
    }
}
