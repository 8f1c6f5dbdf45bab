/*
 * ContactEntry read from a stored contact, adding primary and visible flags and an id. equals and
 * hashCode are inherited, so details with the same type and value are equal even with different
 * ids; isEditable is always true.
 */
package me.dalnoro.contact;

public final class ContactDetail extends ContactEntry
  {
    private boolean primary;
    private boolean visible;
    private long id;

    public ContactDetail(Enum typeIn, String valueIn, String labelIn, boolean primaryIn, boolean visibleIn, long detailIdIn)
      {
        super(typeIn, valueIn, labelIn);
        primary = primaryIn;
        visible = visibleIn;
        id = detailIdIn;
      } // ContactDetail

    public final boolean isPrimary() { return primary; }
    public final boolean isVisible() { return visible; }
    public final long getId() { return id; }
    public final boolean isEditable() { return true; }
  } // ContactDetail
