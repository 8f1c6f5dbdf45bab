/*
 * Pins two helpers: isOlderVersion compares numbers split at dots and at "b", a shorter prefix
 * being older; sha1Hex must match fixed digests for an ASCII and a non-ASCII string.
 */
package me.dalnoro.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LookupTest {

    @Test
    public void olderVersionComparesNumericPartsSplitAtDotsAndB() {
        // 1.2 is older than 1.10 because 2 < 10 as numbers, though "1.2" sorts after "1.10" as
        // text.
        assertTrue(Versions.isOlderVersion("1.2", "1.10"));
        assertTrue(Versions.isOlderVersion("1.0", "1.0.1"));
        assertTrue(Versions.isOlderVersion("1.2b3", "1.2b4"));
        assertFalse(Versions.isOlderVersion("1.1", "1.1"));
        assertFalse(Versions.isOlderVersion("2.0", "1.9.9"));
        assertFalse(Versions.isOlderVersion("1.0.1", "1.0"));
    }

    @Test
    public void sha1IsLowerHexOfLatin1BytesWithLeadingZeros() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hashes.sha1Hex("abc"));
        assertEquals("1599e9fa41ec68c80230491902786bee889f5bcb", Hashes.sha1Hex("\u00e9"));
    }
}
