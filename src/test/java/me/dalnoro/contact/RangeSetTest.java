/*
 * Exercises RangeSet, which tracks the loaded spans of time and the gaps left between them. A set
 * starts with one gap from its start to its end, or none when the end is null. Added spans merge
 * with any span they touch or overlap and push the end forward. The gaps are recomputed as the
 * holes before each span. FixedRange rejects a reversed range and reports whether it covers more
 * than one UTC day.
 */
package me.dalnoro.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class RangeSetTest {
    /**
     * One day in milliseconds, 86,400,000, so whole-day instants are easy to read.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Instant that lies the given number of whole days after the epoch.
     */
    private static DateTime t(long days) {
        return new DateTime(days * DAY);
    }

    /**
     * Bounds are given in days as start/end pairs, so 0, 20, 30, 40 means the gaps 0–20 and 30–40.
     */
    private static void assertGaps(RangeSet set, long... bounds) {
        List gaps = set.getGaps();
        assertEquals(bounds.length / 2, gaps.size());
        for (int i = 0; i < gaps.size(); i++) {
            FixedRange gap = (FixedRange) gaps.get(i);
            assertEquals(bounds[2 * i] * DAY, gap.getStart().getMillis());
            assertEquals(bounds[2 * i + 1] * DAY, gap.getEnd().getMillis());
        }
    }

    @Test
    public void newAccountHasOneGapUntilTheEndOrNoneWithoutAnEnd() {
        // With a null end there is nothing to fill, so no gap; an end of day 100 gives one gap
        // from day 0.
        assertGaps(new RangeSet(new ArrayList(), null, t(0)));
        assertGaps(new RangeSet(new ArrayList(), t(100), t(0)), 0, 100);
    }

    @Test
    public void addingSpansLeavesGapsBeforeEachSpanAndWidensTheEnd() {
        RangeSet set = new RangeSet(new ArrayList(), t(10), t(0));
        set.addSpan(t(20), t(30));
        // The span reaches day 30, past the end of day 10, so the end moves up to 30.
        assertEquals(30 * DAY, set.getEnd().getMillis());
        set.addSpan(t(40), t(50));
        assertGaps(set, 0, 20, 30, 40);
        // a span lying inside one already held changes nothing
        set.addSpan(t(42), t(45));
        assertEquals(2, set.getSpans().size());
        assertGaps(set, 0, 20, 30, 40);
    }

    @Test
    public void fillingAGapMergesTheNeighbouringSpans() {
        RangeSet set = new RangeSet(new ArrayList(), t(50), t(0));
        set.addSpan(t(20), t(30));
        set.addSpan(t(40), t(50));
        // The span 30–40 touches both neighbours, leaving one span from 20 to 50 and a single gap
        // from 0 to 20.
        set.addSpan(t(30), t(40));
        assertEquals(1, set.getSpans().size());
        MutableRange only = (MutableRange) set.getSpans().get(0);
        assertEquals(20 * DAY, only.getStart().getMillis());
        assertEquals(50 * DAY, only.getEnd().getMillis());
        assertGaps(set, 0, 20);
        // loading part of the remaining gap from its newer end shrinks it, keeping its start
        FixedRange before = (FixedRange) set.getGaps().get(0);
        // Loading 12–20 meets the span's start, so the gap becomes 0–12.
        set.addSpan(t(12), t(20));
        assertGaps(set, 0, 12);
        assertTrue(((FixedRange) set.getGaps().get(0)).startsAfter(before));
        // touching the end of the last span extends it
        set.addSpan(t(50), t(60));
        assertEquals(1, set.getSpans().size());
        assertEquals(60 * DAY, set.getEnd().getMillis());
    }

    @Test
    public void aSpanClearOfTheOthersKeepsItsGapsAndOneReachingAcrossJoinsThem() {
        RangeSet set = new RangeSet(new ArrayList(), t(50), t(0));
        set.addSpan(t(20), t(30));
        set.addSpan(t(40), t(50));
        set.addSpan(t(5), t(10));
        // Three separate spans leave four gaps: 0–5, 10–20, 30–40.
        assertGaps(set, 0, 5, 10, 20, 30, 40);
        // 8–45 overlaps all three spans and merges them into 5–50, leaving only the gap 0–5.
        set.addSpan(t(8), t(45));
        assertEquals(1, set.getSpans().size());
        assertGaps(set, 0, 5);
        // a span reaching past both ends of the one held widens it both ways
        set.addSpan(t(2), t(60));
        assertGaps(set, 0, 2);
    }

    @Test
    public void fixedRangeRefusesAnEndBeforeItsStartAndTellsMultiDay() {
        try {
            // An end before the start must throw.
            new FixedRange(t(2), t(1));
            fail();
        } catch (RuntimeException expected) {
        }
        // A zero-length range at midnight of day 1 stays within one day.
        assertFalse(new FixedRange(t(1), t(1)).isMultiDay());
        // ranges are kept in UTC, where both ends fall on day 1
        assertFalse(new FixedRange(new DateTime(DAY + 1000).withZone(DateTimeZone.UTC), new DateTime(2 * DAY - 1000).withZone(DateTimeZone.UTC)).isMultiDay());
        // Midnight of day 1 to midnight of day 2 counts as two days.
        assertTrue(new FixedRange(t(1), t(2)).isMultiDay());
    }
}
