/*
 * Pins down how PhoneNumbers normalizes emails and phone numbers, and which numbers validatePhone
 * accepts. Emails are trimmed and lower-cased, with dots dropped only at gmail.com. Phones keep
 * their digits and gain a +1 prefix only in the ten- and eleven-digit US shapes.
 */
package me.dalnoro.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PhoneNumbersTest {

    @Test
    public void emailIsLowerCasedAndTrimmedAndGmailLosesDots() {
        // Trims the spaces and lower-cases the whole address.
        assertEquals("ann@example.com", PhoneNumbers.normalizeEmail(" Ann@Example.COM "));
        assertEquals("ann.lee@example.com", PhoneNumbers.normalizeEmail("ann.lee@example.com"));
        // The dots in the local part go only for the gmail.com domain.
        assertEquals("annlee@gmail.com", PhoneNumbers.normalizeEmail("Ann.Lee@GMail.com"));
    }

    @Test
    public void phoneKeepsDigitsAndGainsACountryCode() {
        // Ten digits gain +1, and eleven starting with 1 gain +.
        assertEquals("+12125550100", PhoneNumbers.normalizePhone("(212) 555-0100"));
        assertEquals("+12125550100", PhoneNumbers.normalizePhone("1 212 555 0100"));
        assertEquals("+442071234567", PhoneNumbers.normalizePhone("+44 20 7123 4567"));
        // A leading 0 and a seven-digit number come back as bare digits with no prefix.
        assertEquals("0212555010", PhoneNumbers.normalizePhone("0212555010"));
        assertEquals("5550100", PhoneNumbers.normalizePhone("555-0100"));
    }

    @Test
    public void validatePhoneAcceptsOnlyUsNumbers() throws ConversationException {
        assertEquals("+12125550100", PhoneNumbers.validatePhone("212.555.0100"));
        // Each refused input must throw ConversationException, including the +1-shaped 416 number.
        for (String refused : new String[] {"416 555 0100", "+44 20 7123 4567", "555-0100", "0212555010"}) {
            try {
                PhoneNumbers.validatePhone(refused);
                fail(refused);
            } catch (ConversationException expected) {
            }
        }
    }
}
