package me.dalnoro.lookup;

import java.util.Scanner;

public final class Versions {
    // Returns true when version is older than otherVersion.
    public static boolean isOlderVersion(String version, String otherVersion) {
        boolean flag = true;
        int i = 0;
        Scanner scanner = new Scanner(version);
        Scanner scanner1 = new Scanner(otherVersion);
        // Both "b" and "." split parts, so "1.2b3" compares as 1, 2, 3.
        scanner.useDelimiter("[b\\.]");
        scanner1.useDelimiter("[b\\.]");
        do {
            if(!scanner.hasNextInt() || !scanner1.hasNextInt())
                break;
            int part = scanner.nextInt();
            int otherPart = scanner1.nextInt();
            if(part < otherPart) {
                i = -1;
                break;
            }
            if(part > otherPart) {
                // The first larger part means not older.
                i = ((flag) ? 1 : 0);
                break;
            }
        } while(true);
        if(i == 0)
            i = ((scanner.hasNextInt()) ? 1 : scanner1.hasNextInt() ? -1 : 0);
        if(i != -1)
            flag = false;
        return flag;
    }
}
