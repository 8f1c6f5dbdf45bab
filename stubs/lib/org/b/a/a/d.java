// Stand-in for an obfuscated library class: commons-lang3's StringUtils
package org.b.a.a;

import org.apache.commons.lang3.StringUtils;

public final class d {
    /** isEmpty */
    public static boolean a(CharSequence s) {
        return StringUtils.isEmpty(s);
    }

    /** lowerCase */
    public static String a(String s) {
        return StringUtils.lowerCase(s);
    }

    /** remove */
    public static String a(String s, String remove) {
        return StringUtils.remove(s, remove);
    }

    /** contains */
    public static boolean a(CharSequence s, CharSequence search) {
        return StringUtils.contains(s, search);
    }

    /** join */
    public static String a(Iterable<?> items, String separator) {
        return StringUtils.join(items, separator);
    }

    /** isNotBlank */
    public static boolean b(CharSequence s) {
        return StringUtils.isNotBlank(s);
    }

    /** startsWith */
    public static boolean b(CharSequence s, CharSequence prefix) {
        return StringUtils.startsWith(s, prefix);
    }

    /** isBlank */
    public static boolean c(CharSequence s) {
        return StringUtils.isBlank(s);
    }

    /** isNotEmpty */
    public static boolean d(CharSequence s) {
        return StringUtils.isNotEmpty(s);
    }

    /** indexOf(s, ' ') */
    public static int e(CharSequence s) {
        return StringUtils.indexOf(s, ' ');
    }
}
