/*
 * Records which parts of time from a request start onward are covered, as an ordered list of
 * MutableRange spans, and derives the uncovered gaps as FixedRange objects. addSpan extends,
 * inserts or merges spans, moves end forward and recomputes gaps; the constructor computes gaps
 * from an initial list. getEnd and addSpan are synchronized; getSpans returns the live list,
 * getGaps the list built by the last update.
 */
package me.dalnoro.contact;

import org.joda.time.DateTime;

public class RangeSet
  {
    private DateTime start, end;

    private java.util.List spans; /* * List<MutableRange> */

    private java.util.List gaps; /* * List<FixedRange> */

    public RangeSet(java.util.ArrayList spansIn, DateTime spansEnd, DateTime requestStart)
      /* * spans must be in order, each starting after the previous one ends */
      {
        start = requestStart;
        spans = spansIn;
        // The order check runs only with assertions enabled; a null list becomes empty, and a null
        // spansEnd makes end equal requestStart.
        assert ((spans == null) || isOrdered(spans));
        if (spans == null)
          {
            spans = new java.util.ArrayList();
          } // if
        if (spansEnd != null)
          {
            end = spansEnd;
          }
        else
          {
            end = requestStart;
          } // if
        updateGaps();
      } // RangeSet

    /**
     * Passes if each span starts no earlier than the previous end, the first no earlier than
     * start; touching spans such as [1,3] then [3,5] pass.
     */
    private boolean isOrdered(java.util.List spans)
      {
        boolean result = true;
        DateTime current = this.start;
        for (java.util.Iterator i = spans.iterator(); i.hasNext();)
          {
            final MutableRange r = (MutableRange)i.next();
            final DateTime s = r.getStart(), e = r.getEnd();
            if (s.isBefore(current))
              {
                result = false;
                break;
              }
            else
              {
                current = e;
              } // if
          } // for
        return result;
      } // isOrdered

    public final java.util.List getSpans() { return spans; }

    public final java.util.List getGaps() { return gaps; }

    public synchronized final DateTime getEnd()
      {
        return end;
      } // getEnd

    public synchronized final void addSpan(DateTime spanStart, DateTime spanEnd)
      /* * extends the first touching span, or adds a new one in order, then merges adjacent spans */
      {
        assert (spanStart.isBefore(spanEnd));
        // end only moves forward, to the later of itself and spanEnd.
        if ((end == null) || spanEnd.isAfter(end))
          {
            end = spanEnd;
          } // if
        boolean split = false, extended = false;
        for (java.util.Iterator i = spans.iterator(); i.hasNext();)
          {
            if (extended)
              break;
            final MutableRange r = (MutableRange)i.next();
            final DateTime s = r.getStart(), e = r.getEnd();
            // First case: the new span starts at r's end or crosses it, so r's end grows to
            // spanEnd. Second: it ends at r's start or crosses it, so r's start moves back. Third:
            // it lies inside r, needing no change. Only an extension ends the loop.
            if (spanStart.isEqual(e) || (spanStart.isBefore(e) && spanEnd.isAfter(e)))
              {
                r.setEnd(spanEnd);
                // A span reaching past both ends of r widens it both ways.
                if (spanStart.isBefore(s))
                  {
                    r.setStart(spanStart);
                  } // if
                extended = true;
              }
            else
            if (spanEnd.isEqual(s) || (spanStart.isBefore(s) && spanEnd.isAfter(s)))
              {
                r.setStart(spanStart);
                extended = true;
              }
            else
              if (!spanStart.isBefore(s) && !spanEnd.isAfter(e))
                {
                  split = true;
                } // if
          } // for
        if (!split)
          {
            if (!extended)
              {
                final MutableRange r = new MutableRange(spanStart, spanEnd);
                spans.add(r);
                // Relies on MutableRange's natural ordering to keep spans sorted.
                java.util.Collections.sort(spans);
              }
            else
              {
                // Merges neighbours once an extension makes a span touch or overlap the next one;
                // each merged pair keeps the later object with the earlier start and the later end.
                DateTime lastEnd = null, lastStart = null;
                java.util.List spansRemoved = new java.util.ArrayList();
                MutableRange lastRange = null;
                // Example: spans [1,3] and [5,7] with addSpan(3,5) first grow [1,3] to [1,5]; it
                // touches [5,7], so [1,5] is removed and [5,7] becomes [1,7].
                for (java.util.Iterator i = spans.iterator(); i.hasNext();)
                  {
                    final MutableRange l = (MutableRange)i.next();
                    final DateTime s = l.getStart(), e = l.getEnd();
                    if (lastEnd != null && !lastEnd.isBefore(s))
                      {
                        spansRemoved.add(lastRange);
                        l.setStart(lastStart);
                        if (lastEnd.isAfter(e))
                          {
                            l.setEnd(lastEnd);
                          } // if
                      } // if
                    lastRange = l;
                    lastStart = l.getStart();
                    lastEnd = l.getEnd();
                  } // for
                spans.removeAll(spansRemoved);
              } // if
          } // if
        assert (isOrdered(spans));
        updateGaps();
      } // addSpan

    private void updateGaps()
      {
        // A new list each call, so a list taken earlier from getGaps keeps its old contents.
        java.util.List result = new java.util.ArrayList();
        if (spans.isEmpty())
          {
            if (!start.isEqual(end))
              {
                result.add(new FixedRange(start, end));
              } // if
          }
        else
          {
            // Gaps run from start or the previous span's end up to each span's start; time after
            // the last span up to end is not listed. Example: start 0 with spans [2,4] and [6,8]
            // gives gaps [0,2] and [4,6].
            DateTime lastEnd = start;
            for (java.util.Iterator i = spans.iterator(); i.hasNext();)
              {
                final MutableRange r = (MutableRange)i.next();
                final DateTime s = r.getStart(), e = r.getEnd();
                if (!lastEnd.isEqual(s))
                  {
                    result.add(new FixedRange(lastEnd, s));
                  } // if
                lastEnd = e;
              } // for
          } // if
        gaps = result;
      } // updateGaps
  } // RangeSet
