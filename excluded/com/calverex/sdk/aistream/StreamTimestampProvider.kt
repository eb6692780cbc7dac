/*
 * Supplies stream timestamps from TimeStampManager through one lazily created instance.
 * getInstance uses double-checked locking on the volatile field, so concurrent first callers all
 * get the same object.
 */
package com.calverex.sdk.aistream

import com.calverex.smart.android.aistream.TimestampProvider
import com.calverex.smart.android.network.util.TimeStampManager

class StreamTimestampProvider private constructor() : TimestampProvider {

    override fun getCurrentTimestamp(): Long {
        return TimeStampManager.instance().currentTimeStampMillis
    }

    companion object {
        @Volatile
        private var instance: StreamTimestampProvider? = null

        @JvmStatic
        fun getInstance(): StreamTimestampProvider {
            return instance ?: synchronized(this) {
                instance ?: StreamTimestampProvider().also { instance = it }
            }
        }
    }
}
