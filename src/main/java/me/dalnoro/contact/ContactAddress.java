package me.dalnoro.contact;

/**
 * An Attachment that holds one string value.
 */
public final class ContactAddress extends Attachment
  {
    private String value;

    public final String getValue() { return this.value; }

    public final void setValue(String value) { this.value = value; }
  } // ContactAddress
