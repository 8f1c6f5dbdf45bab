package me.dalnoro.contact;

/**
 * An Attachment read from a local file; the value is the file path.
 */
public final class LocalAttachment extends Attachment
  {
    private String value;

    public final String getValue() { return this.value; }

    public final void setValue(String value) { this.value = value; }
  } // LocalAttachment
