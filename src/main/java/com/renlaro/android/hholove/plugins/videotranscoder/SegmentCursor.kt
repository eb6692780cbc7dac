package com.renlaro.android.hholove.plugins.videotranscoder

/** Binary search with a monotonic fast-path cursor; playback frames are mostly forward. */
class SegmentCursor(private val segments: List<BurnSegment>) {
    /**
     * The index is kept from the last hit, so forward playback rarely needs a full search.
     */
    var index: Int = 0
    var lastSecond: Long = Long.MIN_VALUE

    /**
     * Returns the segment covering [nowMs], or null in gaps.
     *
     * * fast path:
     *   On normal frame-by-frame playback the next call lands within
     *   the same segment (or just past one end), so just advancing
     *   the index past expired segments usually lands on the right one,
     *   avoiding a full search.
     *
     * * Seek / rewind detection:
     *   The fast path only makes sense if time moves forward.
     *   When the time jumps *backward* the cursor is stale, so it is
     *   reset to the start. Using lastSecond lets us detect this without
     *   any external hint.
     *
     * * Out-of-range time:
     *   If the time is past all segments or before the first one, the
     *   binary search finds no covering segment and null is returned
     *   without an exception.
     *
     * * Precondition:
     *   Segments MUST be sorted ascending by startMs
     *   to prevent silent mis-lookups.
     */
    fun findTargets(nowMs: Long): BurnSegment? {
        if (segments.isEmpty()) return null

        // Seek / rewind detection:
        // if the time moved backward, the forward-walking cursor is stale — reset it.
        if (nowMs < lastSecond) index = 0
        // This is recorded before any lookup, so a call that returns null still counts for rewind
        // detection.
        lastSecond = nowMs

        // fast path:
        // advance past expired segments only.
        while (index < segments.size && segments[index].endMs <= nowMs) index++
        val candidate = if (index < segments.size) segments[index] else null
        // If nowMs lies before the first unexpired segment, this is a gap; the search below then
        // also returns null.
        if (candidate != null && candidate.startMs <= nowMs && nowMs < candidate.endMs) return candidate

        // Fallback (seek / cursor far behind / out-of-range):
        // binary search for a segment covering [startMs, endMs) — if none, we're in a gap.
        var lastIndex = segments.lastIndex
        var first = 0
        while (first <= lastIndex) {
            // Using ushr keeps the midpoint correct even if first + lastIndex overflows Int.
            val mid = (first + lastIndex) ushr 1
            val segment = segments[mid]
            when {
                nowMs < segment.startMs -> lastIndex = mid - 1
                nowMs < segment.endMs -> {
                    // Storing the hit resyncs the fast path for the next frame.
                    index = mid
                    return segment
                }

                else -> first = mid + 1
            }
        }
        return null
    }
}
