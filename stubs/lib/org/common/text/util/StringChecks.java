// Stand-in for an outside library class (text checks), handing on to commons-lang3's StringUtils
package org.common.text.util;

import org.apache.commons.lang3.StringUtils;

public final class StringChecks {
    /** has a non-whitespace character: isNotBlank */
    public static boolean hasText(String s) {
        return StringUtils.isNotBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }
}
