package com.renlaro.android.hholove.plugins.videotranscoder

/** Encoded and display geometry of a video frame. */
data class FrameGeometry(
    val encodedWidth: Int,
    val encodedHeight: Int,
    val displayWidth: Int,
    val displayHeight: Int,
    val rotationDegrees: Int,
)
