/*
 * Collects per-turn chat latency figures and reports them once through the log plugin.
 * startClientEvent creates a ChatMetrics record keyed by event id and points the session at it in
 * sessionToCurrentEventIdMap. Stream callbacks that carry only session ids (audioSendStart,
 * audioReceive, textReceive) go through that map to stamp the current event, while clientEventEnd,
 * serverEventStart and serverEventEnd stamp by event id. Only serverEventEnd triggers
 * checkAndReport, so a record is reported and dropped only if clientEventEnd was stamped first.
 * All stamps are SystemClock.elapsedRealtime milliseconds, and each calculate function turns a
 * pair of them into a duration or null.
 */
package com.calverex.sdk.aistream.helper

import android.os.SystemClock
import android.util.Log
import com.calverex.sdk.aistream.bean.ChatMetrics
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.log.IThingLogPlugin
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object ChatMetricsHelper {

    /**
     * Records keyed by event id; an entry lives from startClientEvent until it is reported or
     * removed.
     */
    private val metricsMap = ConcurrentHashMap<String, ChatMetrics>()
    /**
     * Maps a session id to the event id it currently feeds, so each session points at one event at
     * a time and each startClientEvent replaces it.
     */
    private var sessionToCurrentEventIdMap = ConcurrentHashMap<String, String>()
    private val TAG = "ai_stream_StatHelper"

    /**
     * Time from the latest audioSendStart call to the first ASR text; for example, a send at 1000
     * and a first ASR at 1300 give 300. It is null if either stamp is missing.
     */
    private fun calculateAsrFirst(metrics: ChatMetrics): Long? {
        return metrics.firstAsrReceive?.let { first ->
            metrics.audioSendStart?.let { start ->
                first - start
            }
        }
    }

    private fun calculateAsrTotal(metrics: ChatMetrics): Long? {
        return metrics.lastAsrReceive?.let { last ->
            metrics.audioSendStart?.let { start ->
                last - start
            }
        }
    }

    /**
     * NLG, skill and TTS timings are measured from clientEventEnd rather than from the audio send;
     * for example, clientEventEnd 2000 and a first NLG at 2450 give 450.
     */
    private fun calculateNlgFirst(metrics: ChatMetrics): Long? {
        return metrics.firstNlgReceive?.let { first ->
            metrics.clientEventEnd?.let { start ->
                first - start
            }
        }
    }

    private fun calculateNlgTotal(metrics: ChatMetrics): Long? {
        return metrics.lastNlgReceive?.let { last ->
            metrics.clientEventEnd?.let { start ->
                last - start
            }
        }
    }

    /**
     * Server-side span between serverEventStart and serverEventEnd.
     */
    private fun calculateRecvTotal(metrics: ChatMetrics): Long? {
        return metrics.serverEventEnd?.let { end ->
            metrics.serverEventStart?.let { start ->
                end - start
            }
        }
    }

    private fun calculateSendTotal(metrics: ChatMetrics): Long? {
        return metrics.clientEventEnd?.let { end ->
            metrics.clientEventStart?.let { start ->
                end - start
            }
        }
    }

    private fun calculateSkill(metrics: ChatMetrics): Long? {
        return metrics.firstSkillReceive?.let { skill ->
            metrics.clientEventEnd?.let { start ->
                skill - start
            }
        }
    }

    private fun calculateTtsFirst(metrics: ChatMetrics): Long? {
        return metrics.firstTtsReceive?.let { first ->
            metrics.clientEventEnd?.let { start ->
                first - start
            }
        }
    }

    private fun calculateTtsTotal(metrics: ChatMetrics): Long? {
        return metrics.lastTtsReceive?.let { last ->
            metrics.clientEventEnd?.let { start ->
                last - start
            }
        }
    }

    /**
     * Reports only once both end stamps exist, then removes the record so it cannot be reported
     * again. Synchronizing on the object means two concurrent calls for one event cannot both pass
     * the check. A missing record returns silently.
     */
    @Synchronized
    private fun checkAndReport(eventId: String) {
        val metrics = metricsMap[eventId] ?: return
        if (metrics.clientEventEnd != null && metrics.serverEventEnd != null) {
            reportMetrics(metrics)
            removeMetrics(eventId)
        }
    }

    private fun getMetrics(eventId: String): ChatMetrics? {
        return metricsMap[eventId]
    }

    /**
     * Builds the payload from the identity fields plus each duration that could be computed; null
     * durations are left out of the map rather than sent. Nothing happens if no log plugin is
     * registered, and any exception while building or sending is logged instead of thrown.
     */
    private fun reportMetrics(metrics: ChatMetrics) {
        val logPlugin: IThingLogPlugin? = PluginManager.service(IThingLogPlugin::class.java)
        logPlugin?.let {
            try {
                val extraArgs = hashMapOf<String, Any?>()
                extraArgs["solution_code"] = metrics.solutionCode
                extraArgs["session_id"] = metrics.sessionId
                extraArgs["event_id"] = metrics.eventId


                calculateAsrFirst(metrics)?.let { extraArgs["asr_first"] = it }
                calculateNlgFirst(metrics)?.let { extraArgs["nlg_first"] = it }
                calculateSkill(metrics)?.let { extraArgs["skill"] = it }
                calculateTtsFirst(metrics)?.let { extraArgs["tts_first"] = it }
                calculateAsrTotal(metrics)?.let { extraArgs["asr_total"] = it }
                calculateNlgTotal(metrics)?.let { extraArgs["nlg_total"] = it }
                calculateTtsTotal(metrics)?.let { extraArgs["tts_total"] = it }
                calculateSendTotal(metrics)?.let { extraArgs["send_total"] = it }
                calculateRecvTotal(metrics)?.let { extraArgs["recv_total"] = it }


                L.i(TAG, "Reporting metrics eventId: ${metrics.eventId} $extraArgs")
                logPlugin.event("thing_c39db838de9b3662b28fddc524b47354", extraArgs)
            } catch (e: Exception) {
                L.e(TAG, "Failed to report metrics for eventId: ${metrics.eventId}", e)
            }
        }
    }


    /**
     * Stamps TTS audio arrival for every listed session that has a tracked event. The first chunk
     * sets firstTtsReceive, every chunk moves lastTtsReceive, and dataSize is added to
     * receivedAudioLen. A null list does nothing.
     */
    fun audioReceive(sessionIds: List<String>?, dataSize: Int) {
        sessionIds?.forEach { sessionId ->
            sessionToCurrentEventIdMap[sessionId]?.also { eventId ->
                getMetrics(eventId)?.also { metrics ->
                    val currentTime = SystemClock.elapsedRealtime()
                    if (metrics.firstTtsReceive == null) {
                        metrics.firstTtsReceive = currentTime
                    }
                    metrics.lastTtsReceive = currentTime
                    metrics.receivedAudioLen += dataSize
                }
            }
        }
    }

    /**
     * Each call overwrites audioSendStart with the current time while sendAudioLen accumulates, so
     * ASR timings are measured from the most recent send call.
     */
    fun audioSendStart(sessionId: String, dataSize: Int) {
        sessionToCurrentEventIdMap[sessionId]?.also { eventId ->
            getMetrics(eventId)?.also { metrics ->
                metrics.audioSendStart = SystemClock.elapsedRealtime()
                metrics.sendAudioLen += dataSize
            }
        }
    }

    /**
     * Drops every record without reporting it.
     */
    fun clearAllMetrics() {
        metricsMap.clear()
        sessionToCurrentEventIdMap.clear()
        Log.d(TAG, "Cleared all metrics")
    }

    /**
     * Only stamps the time; reporting waits for serverEventEnd, so this must run before
     * serverEventEnd for the event to be reported.
     */
    fun clientEventEnd(eventId: String) {
        getMetrics(eventId)?.let { metrics ->
            metrics.clientEventEnd = SystemClock.elapsedRealtime()

        }
    }

    fun removeMetrics(eventId: String): ChatMetrics? {
        val removedMetrics = metricsMap.remove(eventId)
        removedMetrics?.sessionId?.let {
            // The two-argument remove unlinks the session only if it still points at this event,
            // so a newer event started on the same session stays mapped.
            sessionToCurrentEventIdMap.remove(it, eventId)
        }
        return removedMetrics
    }

    /**
     * Unlinks the session's current event and drops its record unreported; it does nothing if the
     * session has no event.
     */
    fun removeMetricsBySessionId(sessionId: String) {
        val eventId = sessionToCurrentEventIdMap.remove(sessionId)
        eventId?.let {
            metricsMap.remove(it)
        }
    }

    fun serverEventEnd(eventId: String) {
        getMetrics(eventId)?.let { metrics ->
            metrics.serverEventEnd = SystemClock.elapsedRealtime()
            // This is the only caller of checkAndReport.
            checkAndReport(eventId)
        }
    }

    fun serverEventStart(eventId: String) {
        getMetrics(eventId)?.let { metrics ->
            metrics.serverEventStart = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Starts a turn. Any earlier event still tracked for this session is dropped without being
     * reported, the session is pointed at the new event id, and a fresh record stamped with
     * clientEventStart is stored and returned. Reusing an existing event id replaces its record.
     */
    fun startClientEvent(eventId: String, sessionId: String, solutionCode: String): ChatMetrics {

        sessionToCurrentEventIdMap[sessionId]?.let { oldEventId ->
            val oldMetrics = metricsMap.remove(oldEventId)
            if (oldMetrics != null) {
                L.w(TAG, "Removing previous unfinished event: $oldEventId for session: $sessionId")
            }
        }

        sessionToCurrentEventIdMap[sessionId] = eventId

        val metrics = ChatMetrics(
            sessionId = sessionId,
            solutionCode = solutionCode,
            eventId = eventId,
            clientEventStart = SystemClock.elapsedRealtime()
        )

        metricsMap[eventId] = metrics
        return metrics
    }

    /**
     * Expects a JSON text frame; a missing or empty bizType is ignored, and unparsable text is
     * caught and logged as a warning.
     */
    fun textReceive(sessionIds: List<String>?, text: String) {
        try {
            val jsonObject = JSONObject(text)
            val bizType = jsonObject.optString("bizType", "")
            if (bizType.isNotEmpty()) {
                // Read once so that every listed session gets the same stamp.
                val currentTime = SystemClock.elapsedRealtime()
                sessionIds?.forEach { sessionId ->
                    sessionToCurrentEventIdMap[sessionId]?.let { eventId ->
                        getMetrics(eventId)?.let { metrics ->
                            when (bizType) {
                                "ASR" -> {
                                    if (metrics.firstAsrReceive == null) {
                                        metrics.firstAsrReceive = currentTime
                                    }
                                    metrics.lastAsrReceive = currentTime
                                }

                                "NLG" -> {
                                    if (metrics.firstNlgReceive == null) {
                                        metrics.firstNlgReceive = currentTime
                                    }
                                    metrics.lastNlgReceive = currentTime
                                }

                                "SKILL" -> {
                                    // Skill keeps only its first arrival; there is no last skill
                                    // stamp.
                                    if (metrics.firstSkillReceive == null) {
                                        metrics.firstSkillReceive = currentTime
                                    }
                                }

                                else -> {
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            L.w(TAG, "Error parsing text in textReceive: ${e.message}")
        }
    }
}
