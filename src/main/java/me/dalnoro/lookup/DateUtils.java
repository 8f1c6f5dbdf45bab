package me.dalnoro.lookup;

import org.a.a.b.l;
import org.a.a.b.m;
import org.a.a.r;
import org.a.a.y;

public final class DateUtils {

    public static r parseDateTime(String s) {
        // The formatter is created lazily and shared, without synchronization.
        if(formatter == null)
            formatter = l.e().a(y.a);
        return formatter.b(s);
    }

    public static String formatDate(r r1) {
        if(formatter == null)
            formatter = l.e().a(y.a);
        return formatter.a(r1);
    }

    public static r today() {
        // Today is derived from the current time in zone y.a.
        return (new r(y.a)).a(0);
    }

    private static m formatter = null;
}
