/*
 * Shared base for dated items such as Incoming and Outgoing. It keeps the UUID identity, title,
 * date, participants, sender, linked contacts, attachments and selection and mark flags. Subclass
 * constructors fill the protected fields. Each subclass builds getLinks on recipientCache, which
 * it rebuilds only while stale is true.
 */
package me.dalnoro.contact;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import org.joda.time.DateTime;

public abstract class BaseItem extends SortableItem
        implements ContactInfo {
    protected UUID guid;
    protected String title;
    protected DateTime date;
    protected Set participants;
    protected PersonName sender;
    private boolean selected;
    private Set attachments;
    private boolean attachmentFlag;
    /**
     * The contacts this item is linked to; subclass constructors replace this set with the one
     * ContactIndex returns.
     */
    protected Set groups = new HashSet();
    /**
     * Cached result of getLinks, built from the item's own addresses plus every entry of its
     * contacts.
     */
    protected Set recipientCache = new HashSet();
    /**
     * Starts true so the first getLinks call builds the cache; setGroups sets it again so the
     * cache is rebuilt.
     */
    protected boolean stale = true;
    private boolean marked = false;

    /**
     * hashCode and equals both depend only on guid, so guid must be set before the item goes into
     * any hash set.
     */
    @Override
    public int hashCode() {
        return guid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual;
        // Any ContactInfo with the same UUID is equal, whatever its concrete class.
        if (obj instanceof ContactInfo) {
            ContactInfo item = (ContactInfo) obj;
            isEqual = guid.equals(item.getUuid());
        } else {
            isEqual = false;
        }
        return isEqual;
    }

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public UUID getUuid() {
        return guid;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The expiry is the item's own date; Conversation compares it against its anchor date.
     */
    @Override
    public DateTime getExpiry() {
        return date;
    }

    @Override
    public DateTime getDate() {
        return date;
    }

    @Override
    public Set getParticipants() {
        return participants;
    }

    @Override
    public PersonName getSender() {
        return sender;
    }

    @Override
    public final Set getGroups() {
        return groups;
    }

    public final void setGroups(Set groups) {
        this.groups = groups;
        stale = true;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    public final boolean isMarked() {
        return marked;
    }

    @Override
    public final Set getAttachments() {
        // The set is created on first access, so callers never receive null.
        if (attachments == null) {
            attachments = new HashSet();
        }
        return attachments;
    }

    /**
     * Any JPEG attachment sets the flag that hasImage reports.
     */
    @Override
    public final synchronized void addAttachment(Attachment attachment) {
        // The flag is cleared only by clearAttachments; removing a JPEG through the set returned
        // by getAttachments leaves hasImage true.
        if (attachment.isJpeg()) {
            attachmentFlag = true;
        }
        getAttachments().add(attachment);
    }

    @Override
    public final boolean hasImage() {
        return attachmentFlag;
    }

    @Override
    public final Attachment getImageAttachment() {
        Attachment attachment = null;

        // Returns the first JPEG in the set's iteration order. The attachment variable is reset to
        // null after each non-JPEG, so a loop that runs out returns null.
        for (Iterator iterator = getAttachments().iterator();
             iterator.hasNext(); ) {
            attachment = (Attachment) iterator.next();
            if (attachment.isJpeg()) {
                break;
            }
            attachment = null;
        }

        return attachment;
    }

    /**
     * Synchronized together with addAttachment so the set and the flag change together.
     */
    public final synchronized void clearAttachments() {
        getAttachments().clear();
        attachmentFlag = false;
    }

    @Override
    public abstract Set getLinks();
}
