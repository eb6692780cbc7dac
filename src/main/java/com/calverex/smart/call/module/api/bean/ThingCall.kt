/*
 * Holds the details of one call between the current party and a target, and passes them between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor must read them back in exactly that order. The enums travel as their names,
 * and the two booleans travel as single bytes. Optional values sit in the extra map and are read
 * through typed getters.
 */
package com.calverex.smart.call.module.api.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ThingCall constructor(
    val appDeviceId: String,
    val callType: ThingCallType,
    val curId: String,
    val targetId: String,
    val sessionId: String,
    val timeout: Long,
    val extra: Map<String, Any> = emptyMap(),
    var targetState: ThingTargetState = ThingTargetState.UNKNOWN,
    val outgoing: Boolean = false,
    val isVideoCall: Boolean = true
) : Parcelable {
    /**
     * A null string becomes "", and a null enum name falls back to oneToOne or UNKNOWN. A name
     * that matches no constant makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        ThingCallType.valueOf(parcel.readString() ?: ThingCallType.oneToOne.name),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        mutableMapOf<String, Any>().apply {
            parcel.readMap(this, Map::class.java.classLoader)
        },
        ThingTargetState.valueOf(parcel.readString() ?: ThingTargetState.UNKNOWN.name),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    fun getBizType(): String {
        return extra["bizType"] as? String ?: ""
    }

    fun getCategory(): String {
        return extra["category"] as? String ?: ""
    }

    /**
     * Returns null when the key is missing or holds something other than an Int, so a Long such as
     * 5L also gives null.
     */
    fun getChannelType(): Int? {
        return if (extra["channelType"] is Int) {
            extra["channelType"] as Int
        } else null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appDeviceId)
        parcel.writeString(callType.name)
        parcel.writeString(curId)
        parcel.writeString(targetId)
        parcel.writeString(sessionId)
        parcel.writeLong(timeout)
        parcel.writeMap(extra)
        parcel.writeString(targetState.name)
        // True is written as 1 and false as 0. The reading constructor treats any nonzero byte as
        // true.
        parcel.writeByte(if (outgoing) 1 else 0)
        parcel.writeByte(if (isVideoCall) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ThingCall> {
        override fun createFromParcel(parcel: Parcel): ThingCall {
            return ThingCall(parcel)
        }

        override fun newArray(size: Int): Array<ThingCall?> {
            return arrayOfNulls(size)
        }
    }
}
