/*
 * Normalizes email addresses and phone numbers, and checks North American numbers against a fixed
 * set of area codes. normalizePhone produces the form that validatePhone and hasUnknownAreaCode
 * both test, and the area-code set is built on first use into a static field. partitionAndSort
 * splits contact entries into separately sorted phone and email lists.
 */
package me.dalnoro.contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;

public final class PhoneNumbers {
    public static String normalizeEmail(String address) {
        String normalized = StringUtils.lowerCase(address).trim();
        if(normalized.endsWith("gmail.com"))
            return StringUtils.remove(normalized, ".").replace("@gmailcom", "@gmail.com");
        else
            return normalized;
    }

    /**
     * Keeps only digits and a leading plus; example: "(416) 555-1234" becomes "4165551234", which
     * has ten digits and no leading 0, so it returns "+14165551234".
     */
    public static String normalizePhone(String number) {
        boolean international = StringUtils.startsWith(number, "+");
        StringBuilder stringbuilder = new StringBuilder();
        for(int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if(Character.isDigit(c))
                stringbuilder.append(c);
        }

        String normalized = stringbuilder.toString();
        if(international) {
            normalized = (new StringBuilder()).append("+").append(normalized).toString();
        } else {
            // Ten digits get "+1" unless they start with 0, 11 to 13 digits get "+" alone, and any
            // other length comes back as bare digits.
            switch(normalized.length()) {
                case 10:
                    if(!StringUtils.startsWith(normalized, "0") || StringUtils.startsWith(normalized, "1"))
                        normalized = (new StringBuilder()).append("+1").append(normalized).toString();
                    break;

                case 11:
                case 12:
                case 13:
                    normalized = (new StringBuilder()).append("+").append(normalized).toString();
                    break;

                default:
                    break;
            }
        }
        return normalized;
    }

    /**
     * Filled on the first call, and later calls return the same set.
     */
    private static HashSet getAreaCodes() {
        if(areaCodes == null) {
            String codes[] = {
                "403", "780", "250", "604", "778", "204", "506", "709", "902", "289",
                "416", "519", "613", "647", "705", "807", "905", "418", "450", "514",
                "819", "306", "867", "264", "268", "242", "246", "441", "284", "345",
                "767", "809", "829", "849", "473", "876", "664", "869", "758", "784",
                "868", "649"
            };
            int count = codes.length;
            areaCodes = new HashSet(count);
            areaCodes.addAll(Arrays.asList(codes).subList(0, count));
        }
        return areaCodes;
    }

    // Accepts only +1 numbers whose area code is not in the listed set.
    public static String validatePhone(String number) throws ConversationException {
        boolean valid = false;
        String normalized = normalizePhone(number);
        // Only a 12-character "+1" number has an area code here, taken from the three digits after
        // "+1"; example: "212 555 1234" gives "212", which is not listed, so "+12125551234" is
        // returned, while a "416" number throws.
        if(normalized.length() == 12 && StringUtils.startsWith(normalized, "+1")) {
            String areaCode = normalized.substring(2, 5);
            if(!getAreaCodes().contains(areaCode))
                valid = true;
        }
        if(!valid)
            throw new ConversationException();
        else
            return normalized;
    }

    /**
     * Applies the same test as validatePhone but returns a flag; numbers that are not 12-character
     * "+1" numbers give false.
     */
    public static boolean hasUnknownAreaCode(String number) {
        boolean unknown = false;
        String normalized = normalizePhone(number);
        if(normalized.length() == 12 && StringUtils.startsWith(normalized, "+1")) {
            String areaCode = normalized.substring(2, 5);
            if(!getAreaCodes().contains(areaCode))
                unknown = true;
        }
        return unknown;
    }

    /**
     * Returns exactly two lists, phones first and emails second; entries that are neither are
     * dropped.
     */
    public static List partitionAndSort(Set entries) {
        ArrayList sortedLists = new ArrayList();
        ArrayList phoneEntries = new ArrayList();
        ArrayList emailEntries = new ArrayList();
        ContactEntry entry;
        for(Iterator iterator = entries.iterator(); iterator.hasNext();) {
            entry = (ContactEntry)iterator.next();
            // Email is checked first, so an entry that is both lands only in the email list.
            if(entry.isEmail())
                emailEntries.add(entry);
            else
            if(entry.isPhone())
                phoneEntries.add(entry);
        }

        EntryComparator comparator = new EntryComparator();
        Collections.sort(phoneEntries, comparator);
        Collections.sort(emailEntries, comparator);
        sortedLists.add(phoneEntries);
        sortedLists.add(emailEntries);
        return sortedLists;
    }

    private static HashSet areaCodes = null;

}
