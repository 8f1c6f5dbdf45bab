// Stand-in for an obfuscated library class: Joda-Time's DateTimeZone
package org.a.a;

import org.joda.time.DateTimeZone;

public final class y {
    public static final y a = new y(DateTimeZone.UTC);

    /** The Joda-Time zone this stands for. */
    public final DateTimeZone zone;

    private y(DateTimeZone zone) {
        this.zone = zone;
    }
}
