/*
 * Person name held as one display string or as given, middle and family parts, with structured
 * telling which.
 */
package me.dalnoro.contact;

import org.apache.commons.lang3.StringUtils;

public final class PersonName {
    String givenName = "";
    private String middleName = "";
    String familyName = "";
    String displayName = "";
    /**
     * True only for the three-part constructor with at least one non-empty part.
     */
    boolean structured = false;

    public PersonName(String fullName) {
        displayName = fullName;
    }

    public PersonName(String first, String middle, String last) {
        givenName = first;
        middleName = middle;
        familyName = last;
        structured = StringUtils.isNotEmpty(givenName)
                || StringUtils.isNotEmpty(middleName)
                || StringUtils.isNotEmpty(familyName);
    }

    public final String getGivenName() {
        return givenName;
    }

    public final String getMiddleName() {
        return middleName;
    }

    public final String getFamilyName() {
        return familyName;
    }

    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Parts join with a space and are trimmed, so a missing part leaves no extra space.
     */
    public final String formatName() {
        String name;
        if (!structured) {
            name = displayName;
        } else {
            // Example: "Ann", "", "Lee" becomes "Ann" after the first step and "Ann Lee" after the
            // second.
            name = (givenName + " " + middleName).trim();
            name = (name + " " + familyName).trim();
        }
        return name;
    }
}
