package com.calverex.sdk.ble.core.blemesh

class MeshLog {
    /**
     * Both functions take a lambda so that building the message costs nothing while logging does
     * nothing.
     */
    companion object {
        // Logging is compiled out here; the message supplier is never invoked.
        fun logInfo(tag : String?, log : () -> String) {
        }

        fun logDebug(tag : String?, log : () -> String) {
        }
    }
}
