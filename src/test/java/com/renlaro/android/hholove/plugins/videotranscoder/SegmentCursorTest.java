/*
 * Checks SegmentCursor.findTargets over three segments: a time inside a segment returns that
 * segment, a time in a gap or at the last end returns null, and asking for an earlier time after a
 * later one still finds the right segment.
 */
package com.renlaro.android.hholove.plugins.videotranscoder;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class SegmentCursorTest {

    private static BurnSegment segment(long startMs, long endMs) {
        return new BurnSegment(startMs, endMs, 2f, 0xFFFF800E, new ArrayList<>());
    }

    @Test
    public void findTargetsWalksForwardFindsGapsAndRecoversAfterRewind() {
        BurnSegment first = segment(0, 100);
        BurnSegment second = segment(200, 300);
        BurnSegment third = segment(300, 400);
        SegmentCursor cursor = new SegmentCursor(Arrays.asList(first, second, third));

        assertSame(first, cursor.findTargets(50));
        assertNull(cursor.findTargets(100));
        // At 300 the second segment ends and the third starts, and the third is returned, so a
        // segment's end is exclusive and its start inclusive.
        assertSame(third, cursor.findTargets(300));
        assertSame(second, cursor.findTargets(250));
        assertSame(first, cursor.findTargets(0));
        assertNull(cursor.findTargets(400));
    }
}
