/*
 * Compares two version strings number by number, splitting on dots and the letter b, and reports
 * whether the first is older.
 */
package me.dalnoro.lookup;

import java.util.Scanner;

public final class Versions {
    // Returns true when version is older than otherVersion.
    public static boolean isOlderVersion(String version, String otherVersion) {
        // Starts true and is cleared unless the comparison ends at -1.
        boolean older = true;
        int comparison = 0;
        Scanner scanner = new Scanner(version);
        Scanner otherScanner = new Scanner(otherVersion);
        // Dots and "b" both split parts, so "1.2b3" reads as 1, 2, 3; a non-numeric part ends the
        // scan as though that side ran out.
        scanner.useDelimiter("[b\\.]");
        otherScanner.useDelimiter("[b\\.]");
        do {
            if(!scanner.hasNextInt() || !otherScanner.hasNextInt())
                break;
            int part = scanner.nextInt();
            int otherPart = otherScanner.nextInt();
            if(part < otherPart) {
                comparison = -1;
                break;
            }
            if(part > otherPart) {
                // The first differing part decides; since older is still true here, this yields 1.
                // Example: "1.10" against "1.9" ties at 1, then 10 beats 9, so the result is not
                // older.
                comparison = ((older) ? 1 : 0);
                break;
            }
        } while(true);
        // With all shared parts equal, the side that still has a part is newer: "1.2" against
        // "1.2.1" gives -1, so older; equal versions give 0, not older.
        if(comparison == 0)
            comparison = ((scanner.hasNextInt()) ? 1 : otherScanner.hasNextInt() ? -1 : 0);
        if(comparison != -1)
            older = false;
        return older;
    }
}
