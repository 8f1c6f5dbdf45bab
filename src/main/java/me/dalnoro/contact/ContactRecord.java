/*
 * Mutable holder for a stored contact: name, label, number, date, starred and hidden flags, and a
 * list of ContactDetail items. getPrimaryDetails and getSecondaryDetails split the items by
 * isPrimary into new sets.
 */
package me.dalnoro.contact;

import org.joda.time.DateTime;

public final class ContactRecord
  {
    public ContactRecord()
      {
      } // ContactRecord

    public ContactRecord
      (
        String nameIn,
        String labelIn,
        String numberIn,
        DateTime dateIn,
        java.util.List itemsIn
      )
      {
        name = nameIn;
        label = labelIn;
        number = numberIn;
        date = dateIn;
        items = itemsIn;
      } // ContactRecord

    private String name;

    public final String getName() { return name; }

    private String label;

    public final String getLabel() { return label; }

    private DateTime date;

    public final DateTime getDate() { return date; }

    /**
     * Starts as an empty LinkedList; the full constructor and setItems store the caller's list
     * itself, so later changes to it show here.
     */
    private java.util.List items = new java.util.LinkedList(); /* * List<ContactDetail> */

    public final java.util.List getItems() { return items; }

    public final void setItems(java.util.LinkedList toValue)
      {
        items = toValue;
      } // setItems

    public final java.util.Set getPrimaryDetails()
      {
        java.util.Set result = new java.util.HashSet();
        // Every item must be a ContactDetail or the cast throws. Since equality uses type and
        // value, two details sharing both collapse into one element, even with different ids.
        for (java.util.Iterator i = items.iterator(); i.hasNext();)
          {
            final me.dalnoro.contact.ContactDetail cd = (me.dalnoro.contact.ContactDetail)i.next();
            if (cd.isPrimary())
              {
                result.add(cd);
              } // if
          } // for
        return result;
      } // getPrimaryDetails

    public final java.util.Set getSecondaryDetails()
      {
        // Holds exactly the items getPrimaryDetails rejects, with the same collapsing of equal
        // details.
        java.util.Set result = new java.util.HashSet();
        for (java.util.Iterator i = items.iterator(); i.hasNext();)
          {
            final me.dalnoro.contact.ContactDetail cd = (me.dalnoro.contact.ContactDetail)i.next();
            if (!cd.isPrimary())
              {
                result.add(cd);
              } // if
          } // for
        return result;
      } // getSecondaryDetails

    private String number;

    public final String getNumber() { return number; }

    public final void setName(String nameIn) { name = nameIn; }

    public final void setLabel(String labelIn) { label = labelIn; }

    private boolean starred;

    public final boolean isStarred() { return starred; }

    public final void setStarred(boolean starredIn) { starred = starredIn; }

    private boolean hidden;

    public final boolean isHidden() { return hidden; }

    public final void setHidden(boolean hiddenIn) { hidden = hiddenIn; }
  } // ContactRecord
