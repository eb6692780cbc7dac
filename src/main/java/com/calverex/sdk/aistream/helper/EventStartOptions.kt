/*
 * Gathers per-event start settings through a builder and turns them into the list of user data
 * attributes for an event. The builder holds the session ID, an optional event ID, five feature
 * switches and any custom attributes. build() copies these into an options object.
 * buildAttributes() returns the custom attributes and, when any switch is on, adds one more
 * attribute whose payload is a JSON object of feature flags.
 */
package com.calverex.sdk.aistream.helper

import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.aistream.data.UserDataAttribute

class EventStartOptions private constructor(
    builder: Builder
) {

    val sessionId: String = builder.sessionId
    internal val eventId: String? = builder.eventId
    private val enableVad: Boolean = builder.enableVad
    private val interrupt: Boolean = builder.interrupt
    private val enableAsr: Boolean = builder.enableAsr
    private val enableLlm: Boolean = builder.enableLlm
    private val enableTts: Boolean = builder.enableTts
    /**
     * Copied at construction, so attributes added to the builder after build() do not reach this
     * instance.
     */
    private val customAttributes: List<UserDataAttribute> = builder.customAttributes.toList()

    internal fun buildAttributes(): List<UserDataAttribute> {
        val attributes = customAttributes.toMutableList()
        // ASR, LLM and TTS are on by default, so an untouched builder always produces the feature
        // attribute.
        if (enableVad || interrupt || enableAsr || enableLlm || enableTts) {
            val featureFlags = JSONObject()
            if (enableVad) {
                // Flags are stored as the string "true", not as a JSON boolean.
                featureFlags["asr.enableVad"] = "true"
            }
            if (interrupt) {
                featureFlags["processing.interrupt"] = "true"
            }
            if (enableAsr || enableLlm || enableTts) {
                val workflow = buildList {
                    // Stages are joined in the fixed order asr, llm, tts: enabling only ASR and
                    // TTS gives "asr-tts", and the defaults give "asr-llm-tts".
                    if (enableAsr) add("asr")
                    if (enableLlm) add("llm")
                    if (enableTts) add("tts")
                }.joinToString("-")
                if (workflow.isNotEmpty()) {
                    featureFlags["sys.workflow"] = workflow
                }
            }
            val featureAttribute = UserDataAttribute().apply {
                attributeType = 1003
                payloadType = 6
                payloadValue = featureFlags.toString()
            }
            // Added after all custom attributes, so it is always the last entry in the list.
            attributes.add(featureAttribute)
        }
        return attributes
    }

    class Builder(val sessionId: String) {

        var eventId: String? = null
            private set
        var enableVad: Boolean = false
            private set
        var interrupt: Boolean = false
            private set
        /**
         * ASR, LLM and TTS start on, while VAD and interruption start off, so callers only turn
         * off the stages they do not want.
         */
        var enableAsr: Boolean = true
            private set
        var enableLlm: Boolean = true
            private set
        var enableTts: Boolean = true
            private set

        private val customAttributeList = mutableListOf<UserDataAttribute>()

        val customAttributes: List<UserDataAttribute>
            get() = customAttributeList

        fun setEventId(eventId: String): Builder {
            this.eventId = eventId
            return this
        }

        fun enableVad(enable: Boolean = true): Builder {
            this.enableVad = enable
            return this
        }

        fun enableInterrupt(enable: Boolean = true): Builder {
            this.interrupt = enable
            return this
        }

        fun enableAsr(enable: Boolean = true): Builder {
            this.enableAsr = enable
            return this
        }

        fun enableLlm(enable: Boolean = true): Builder {
            this.enableLlm = enable
            return this
        }

        fun enableTts(enable: Boolean = true): Builder {
            this.enableTts = enable
            return this
        }

        fun addCustomAttribute(attribute: UserDataAttribute): Builder {
            customAttributeList.add(attribute)
            return this
        }

        fun build(): EventStartOptions = EventStartOptions(this)
    }
}
