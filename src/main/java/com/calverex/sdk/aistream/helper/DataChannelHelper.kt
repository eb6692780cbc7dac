/*
 * Assigns numeric channel IDs to named data keys for sending and receiving, and keeps a reverse
 * lookup from each ID back to its key. Both create methods follow the same path: pick a starting
 * ID, rename repeated keys by occurrence, then hand out IDs two apart. This keeps send IDs odd and
 * receive IDs even. With reuseExisting, a per-direction map remembers keys across calls; without
 * it, each call starts a fresh block set by a call counter. Every ID assigned in either direction
 * goes into one shared reverse map, which getDataChannel reads.
 */
package com.calverex.sdk.aistream.helper

import androidx.media3.common.t
import java.util.Collections

object DataChannelHelper {

    private const val MIN_SEND_ID = 21
    private const val MIN_RECEIVED_ID = 22
    private const val STEP = 20
    /**
     * Only the starting ID is checked against this bound; a start above it restarts at the
     * direction's minimum.
     */
    private const val MAX = 65535

    // Grow by STEP on every call that does not reuse existing mappings
    private var sendCallCount = 0
    private var recvCallCount = 0

    private val sendDataIdMap = Collections.synchronizedMap(mutableMapOf<String, Int>())
    private val recvDataIdMap = Collections.synchronizedMap(mutableMapOf<String, Int>())
    /**
     * Both directions write here, keyed by ID; odd send IDs and even receive IDs never land on the
     * same key.
     */
    private val dataKeyMap = Collections.synchronizedMap(mutableMapOf<Int, String>())

    /**
     * 生成发送数据ID映射表 (TRANSMISSION STRAM)
     * @param sendData 需要发送数据的 Key 列表
     * @param reuseExisting 是否复用之前的映射（如果之前有），还是每次都全量重分配
     * @return Map<dataKey, dataID>
     */
    fun createSendDataIdMap(
        sendData: List<String>?,
        reuseExisting: Boolean = false
    ): Map<String, Int> {
        if (sendData == null) return emptyMap()

        val result = mutableMapOf<String, Int>()
        var dataId = if (reuseExisting) {
            // The first reuse call starts at 1; later ones start just past the largest ID
            // remembered so far.
            if (sendDataIdMap.isEmpty()) {
                1
            } else {
                (sendDataIdMap.values.maxOrNull() ?: -1) + 2
            }
        } else {
            // Without reuse, the first call starts at 41 (21 + 20 + 0), and each later call starts
            // 20 higher: 61, 81 and so on.
            MIN_SEND_ID + STEP + sendCallCount
        }

        if (dataId > MAX) dataId = MIN_SEND_ID

        val duplicatedMap = mutableMapOf<String, Int>()
        sendData.forEach { key ->
            var dkey = key
            // Count is how many times this key was already seen, so for ["a", "a", "b"] the second
            // "a" passes 2 to appendNumber while "b" is left as is.
            val count = duplicatedMap.getOrDefault(key, 0)
            duplicatedMap[key] = count + 1
            if (count > 0) {
                // Repeated keys get their occurrence number attached
                dkey = t.appendNumber(count + 1, key, "_")
            }

            // A key that was already mapped keeps its old ID and uses up no new one.
            if (reuseExisting && sendDataIdMap.containsKey(dkey)) {
                result[dkey] = sendDataIdMap[dkey]!!
            } else {
                if (reuseExisting) sendDataIdMap[dkey] = dataId
                dataKeyMap[dataId] = dkey
                result[dkey] = dataId
                // Stepping by 2 keeps the parity of the direction.
                dataId += 2
            }
        }

        if (!reuseExisting) sendCallCount += STEP
        return result
    }

    /**
     * 生成接收数据ID映射表 (TRANSMISSION STRAM)
     * @param revData 需要接收数据的 Key 列表
     * @param reuseExisting 是否复用之前的映射（如果之前有），还是每次都全量重分配
     */
    fun createRecvDataIdMap(
        revData: List<String>?,
        reuseExisting: Boolean = false
    ): Map<String, Int> {
        if (revData == null) return emptyMap()

        val result = mutableMapOf<String, Int>()
        var dataId = if (reuseExisting) {
            if (recvDataIdMap.isEmpty()) {
                2
            } else {
                (recvDataIdMap.values.maxOrNull() ?: 0) + 2
            }
        } else {
            // Receive blocks start at 42, 62, 82 and so on, one above the matching send block, so
            // they stay even.
            MIN_RECEIVED_ID + STEP + recvCallCount
        }

        if (dataId > MAX) dataId = MIN_RECEIVED_ID

        val duplicatedMap = mutableMapOf<String, Int>()
        revData.forEach { key ->
            var dkey = key
            val count = duplicatedMap.getOrDefault(key, 0)
            duplicatedMap[key] = count + 1
            if (count > 0) {
                // Repeated keys get their occurrence number attached
                dkey = t.appendNumber(count + 1, key, "_")
            }

            if (reuseExisting && recvDataIdMap.containsKey(dkey)) {
                result[dkey] = recvDataIdMap[dkey]!!
            } else {
                if (reuseExisting) recvDataIdMap[dkey] = dataId
                dataKeyMap[dataId] = dkey
                result[dkey] = dataId
                dataId += 2
            }
        }

        if (!reuseExisting) recvCallCount += STEP
        return result
    }

    /**
     * 根据数据ID获取对应的数据 Key
     */
    fun getDataChannel(dataId: Int): String? = dataKeyMap[dataId]
}
