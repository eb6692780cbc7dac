/*
 * Orders burn segments by ascending start time only; equal starts compare as equal.
 */
package com.renlaro.android.hholove.plugins.videotranscoder

class BurnSegmentStartComparator : Comparator<BurnSegment> {
    override fun compare(a: BurnSegment, b: BurnSegment): Int = a.startMs.compareTo(b.startMs)
}
