/*
 * Collects the request fields for an agent token call through a chained Builder, then checks them
 * in build. Setters may be called in any order and repeated; the last value wins. Each build takes
 * a snapshot of the extra parameters, so a Builder can be reused.
 */
package com.calverex.sdk.aistream.business

/**
 * 请求 agent token 参数
 */
class AgentTokenRequestParams private constructor(
    val api: String,
    val apiVersion: String,
    val ownerId: String,
    val aiSolutionCode: String,
    val extParams: Map<String, String>?
) {

    class Builder {
        private var api: String? = null
        private var apiVersion: String? = null
        private var ownerId: String? = null
        private var aiSolutionCode: String? = null
        private val extParams: MutableMap<String, String> = mutableMapOf()

        /**
         * An existing key is overwritten, and addExtParams behaves the same way for every key in
         * the given map.
         */
        fun addExtParam(key: String, value: String): Builder {
            extParams[key] = value
            return this
        }

        fun addExtParams(params: Map<String, String>): Builder {
            extParams.putAll(params)
            return this
        }

        fun aiSolutionCode(aiSolutionCode: String): Builder {
            this.aiSolutionCode = aiSolutionCode
            return this
        }

        fun api(api: String): Builder {
            this.api = api
            return this
        }

        fun apiVersion(apiVersion: String): Builder {
            this.apiVersion = apiVersion
            return this
        }

        /**
         * The first missing field, checked in the order api, apiVersion, ownerId, aiSolutionCode,
         * decides the message. For example, with only api set, the apiVersion message is thrown.
         */
        fun build(): AgentTokenRequestParams {
            val finalApi = api ?: throw IllegalStateException("API name is required")
            val finalApiVersion = apiVersion ?: throw IllegalStateException("API version is required")
            val finalOwnerId = ownerId ?: throw IllegalStateException("Owner ID is required")
            val finalAiSolutionCode = aiSolutionCode ?: throw IllegalStateException("AI solution code is required")

            return AgentTokenRequestParams(
                api = finalApi,
                apiVersion = finalApiVersion,
                ownerId = finalOwnerId,
                aiSolutionCode = finalAiSolutionCode,
                extParams = if (extParams.isNotEmpty()) extParams.toMap() else null
            )
        }

        fun ownerId(ownerId: String): Builder {
            this.ownerId = ownerId
            return this
        }
    }
}
