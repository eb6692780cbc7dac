package com.calverex.sdk.aistream.bean

/**
 * Timing metrics collected during a chat.
 *
 * Timestamps are nullable and default to null; audio lengths default to 0.
 */
data class ChatMetrics(
    var sessionId: String = "",
    var solutionCode: String = "",
    var eventId: String = "",

    // ---- client/server event timeline ----
    var clientEventStart: Long? = null,
    var clientEventEnd: Long? = null,
    var serverEventStart: Long? = null,
    var serverEventEnd: Long? = null,

    // ---- audio upload ----
    var audioSendStart: Long? = null,

    // ---- ASR (speech recognition) ----
    var firstAsrReceive: Long? = null,
    var lastAsrReceive: Long? = null,

    // ---- NLG (natural language generation) ----
    var firstNlgReceive: Long? = null,
    var lastNlgReceive: Long? = null,

    // ---- Skill ----
    var firstSkillReceive: Long? = null,

    // ---- TTS (text-to-speech) ----
    var firstTtsReceive: Long? = null,
    var lastTtsReceive: Long? = null,

    // ---- audio lengths ----
    var sendAudioLen: Int = 0,
    var receivedAudioLen: Int = 0
)
