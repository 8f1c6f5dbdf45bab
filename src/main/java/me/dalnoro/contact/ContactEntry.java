/*
 * Holds a typed contact value, normalizing e-mail and phone values at construction so equal
 * addresses compare equal. Types convert to and from strings through parseType and formatType, and
 * equality and hashing use only type and value. getFormattedValue fills a blank label from the
 * value and keeps it, which later getDisplayLabel calls return.
 */
package me.dalnoro.contact;

import org.apache.commons.lang3.StringUtils;

public class ContactEntry
  {
    public ContactEntry()
      {
      } // ContactEntry

    public ContactEntry(Enum typeIn, String valueIn, String labelIn)
      {
        type = typeIn;
        if (type == ContactType.MAILTO)
          {
            value = PhoneNumbers.normalizeEmail(valueIn);
          }
        else
        if (type == ContactType.TEL)
          {
            value = PhoneNumbers.normalizePhone(valueIn);
          }
        else
          {
            // UNKNOWN and any other type keep the value as given.
            value = valueIn;
          } // if
        label = labelIn;
      } // ContactEntry

    /**
     * Any other string, null included, maps to UNKNOWN, so parseType(formatType(x)) returns x for
     * all three constants.
     */
    public static Enum parseType(String typeIn)
      {
        Enum result = null;
        if ("tel".equals(typeIn))
          {
            result = ContactType.TEL;
          }
        else
        if ("mailto".equals(typeIn))
          {
            result = ContactType.MAILTO;
          }
        else
          {
            result = ContactType.UNKNOWN;
          } // if
        return result;
      } // parseType

    public static String formatType(Enum typeIn)
      {
        String result = null;
        if (typeIn == ContactType.TEL)
          {
            result = "tel";
          }
        else
        if (typeIn == ContactType.MAILTO)
          {
            result = "mailto";
          }
        else
          {
            result = "unknown";
          } // if
        return result;
      } // formatType

    @Override
    public boolean equals(Object o)
      {
        // Equal when type and value are equal, the two parts that hashCode combines.
        return (o instanceof ContactEntry) && (type == ((ContactEntry)o).type)
            && java.util.Objects.equals(value, ((ContactEntry)o).value);
      } // equals

    @Override
    public int hashCode()
      {
        // Matches equals: equal type and value give the same string, such as "tel:" plus the
        // value; a null value becomes "tel:null".
        return (formatType(type) + ":" + value).hashCode();
      } // hashCode

    /**
     * Package-private, so same-package code can set type and value directly; the no-argument
     * constructor leaves both null.
     */
    Enum type;

    public final Enum getType() { return type; }

    String value;

    public final String getValue() { return value; }

    private String normalizedValue;

    public final synchronized String getNormalizedValue()
      {
        // Computed on first call and then cached; synchronized so concurrent first calls store one
        // result.
        if (normalizedValue == null)
          {
            normalizedValue = me.dalnoro.lookup.Hashes.sha1Hex(this.value);
          } // if
        return this.normalizedValue;
      } // getNormalizedValue

    private String label;

    public final String getFormattedValue()
      {
        // A blank label, whitespace included, is replaced here and stays replaced.
        if (StringUtils.isBlank(label))
          {
            if (this.isPhone())
              {
                label = this.value;
                String numberLeadingSymbolsRemoved = PhoneNumbers.normalizePhone(label);
                boolean letNorthAmericaDominateWithSurety = false;
                // Example: if normalizePhone gives "+15551234567", the length is 12 and it starts
                // with "+1", so the label becomes "+1 (555) 123-4567" from substrings 2-5, 5-8 and
                // 8-12.
                if (numberLeadingSymbolsRemoved.length() == 12) /* * length of normalized number */
                  {
                    if (StringUtils.startsWith(numberLeadingSymbolsRemoved, "+1")) /* * includes US and Canada */
                      {
                        letNorthAmericaDominateWithSurety = true;
                      } // if
                  } // if
                if (letNorthAmericaDominateWithSurety)
                  {
                    label =
                        "+1 (" + numberLeadingSymbolsRemoved.substring(2, 5) + ") "
                        + numberLeadingSymbolsRemoved.substring(5, 8) + "-"
                        + numberLeadingSymbolsRemoved.substring(8, 12);
                  } // if
              }
            else
              {
                label = this.value;
              } // if
          } // if
        return label;
      } // getFormattedValue

    public final String getDisplayLabel()
      {
        // Label first, then value; "???" only when both are null, while a blank non-null label is
        // returned as is.
        String result = "???";
        if (label != null)
          {
            result = label;
          }
        else
        if (value != null)
          {
            result = value;
          } // if
        return result;
      } // getDisplayLabel

    public final boolean isEmail()
      {
        return (type == ContactType.MAILTO);
      } // isEmail
  
    public final boolean isPhone()
      {
        return (type == ContactType.TEL);
      } // isPhone

    String note = "";

    public final String getNote() { return note; }

    public final void setNote(String noteIn) { note = noteIn; }
  } // ContactEntry
