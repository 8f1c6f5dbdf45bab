/*
 * Common view of a message item: participants, attachments, links, groups, selection, expiry,
 * sender and title, plus Comparable and Dated. ContactGroupManager casts inbox and outbox items to
 * it to find their Conversation.
 */
package me.dalnoro.contact;

import org.joda.time.DateTime;

public interface ContactInfo extends Comparable, Dated
  {
    public java.util.Set getParticipants();

    public void addAttachment(Attachment attachment);

    public void setSelected(boolean selected);

    public DateTime getExpiry();

    public Attachment getImageAttachment();

    public java.util.Set getLinks();
    
    public java.util.Set getGroups();

    public java.util.Set getAttachments();

    public java.util.UUID getUuid();

    public PersonName getSender();

    public String getTitle();

    public boolean isSelected();

    public boolean hasImage();
  } // ContactInfo
