package com.renlaro.android.hholove.plugins.videotranscoder

/** One burn window: its boxes plus the resolved stroke style. */
data class BurnSegment(
    val startMs: Long,
    val endMs: Long,
    val lineWidth: Float,
    val colorArgb: Int,
    val targets: ArrayList<BurnTarget>,
)
