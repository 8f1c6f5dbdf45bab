package me.dalnoro.contact;

import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * A message being composed or sent, identified by its address; listeners hear when it is marked
 * deleted.
 */
public final class Draft extends BaseItem implements ContactInfo
  {
    private String address;

    private boolean deleted;

    private java.util.Set labels;

    private java.util.List listeners; /* * List<CompletionListener> */
  
    private DateTime timestamp;

    public Draft()
      {
        super();
        // The date starts at Long.MAX_VALUE, so it sorts after any real date.
        timestamp = new DateTime(Long.MAX_VALUE);
        listeners = new java.util.LinkedList();
      } // Draft

    public final void addListener(CompletionListener listener)
      {
        listeners.add(listener);
      } // addListener

    public final boolean removeListener(CompletionListener listener)
      {
        return listeners.remove(listener);
      } // removeListener

    @Override
    public final DateTime getDate() /* * ContactInfo */
      {
        return this.timestamp;
      } // getDate

    @Override
    public final UUID getUuid() /* * ContactInfo */
      {
        return null;
      } // getUuid

    @Override
    public final boolean equals(Object o) /* * ContactInfo */
      {
        boolean result = false;
        // Equality rests on address alone, as does hashCode below.
        if (o instanceof me.dalnoro.contact.Draft)
          {
            me.dalnoro.contact.Draft c = (me.dalnoro.contact.Draft)o;
            result = java.util.Objects.equals(this.address, c.address);
          } // if
        return result;
      } // equals

    @Override
    public final int hashCode()
      {
        return java.util.Objects.hashCode(address);
      } // hashCode

    @Override
    public final DateTime getExpiry() /* * ContactInfo */
      {
        DateTime result = null;
        return result;
      } // getExpiry

    @Override
    public final java.util.Set getParticipants() /* * ContactInfo */
      {
        java.util.Set result = new java.util.HashSet();
        return result;
      } // getParticipants

    @Override
    public final PersonName getSender() /* * ContactInfo */
      {
        // Kind, expiry and UUID are always null here; children and links are always new empty
        // sets.
        PersonName result = null;
        return result;
      } // getSender

    @Override
    public final boolean isSelected() /* * ContactInfo */
      {
        return false;
      } // isSelected

    @Override
    public final java.util.Set getLinks() /* * ContactInfo */
      {
        java.util.Set result = new java.util.HashSet();
        return result;
      } // getLinks

    public final String getAddress() { return address; }

    public final void setAddress(String addressIn) { this.address = addressIn; }

    public final java.util.Set getLabels() { return labels; }

    /**
     * Swaps the labels and recomputes the groups in one synchronized step so the two stay in step.
     */
    public final synchronized void setLabels(java.util.Set toValue)
      {
        labels = toValue;
        this.setGroups(ContactIndex.getInstance().resolveAll(labels));
      } // setLabels

    public final boolean matches(Outgoing o)
      {
        return StringUtils.contains(o.getSubject(), address);
      } // matches

    public final boolean isDeleted()
      {
        return this.deleted;
      } // isDeleted
    
    /**
     * Sets the flag before notifying, so listeners already see isDeleted() as true.
     */
    public final void markDeleted()
      {
        this.deleted = true;
        // Iterates over a copy, so a listener may remove itself while it is notified.
        for (java.util.Iterator i = new java.util.ArrayList(listeners).iterator(); i.hasNext();)
          {
            ((CompletionListener)i.next()).onCompleted();
          } // for
      } // markDeleted
  } // Draft
