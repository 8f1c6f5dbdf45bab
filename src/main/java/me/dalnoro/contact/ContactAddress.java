package me.dalnoro.contact;

/**
 * A ContactField that holds one string value.
 */
public final class ContactAddress extends ContactField
  {
    private String value;

    public final String getValue() { return this.value; }

    public final void setValue(String value) { this.value = value; }
  } // ContactAddress
