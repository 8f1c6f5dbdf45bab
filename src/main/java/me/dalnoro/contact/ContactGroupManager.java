/*
 * Sorts incoming and outgoing items into Conversation groups and tells ChangeListeners when groups
 * change. For each unselected item, refresh picks the first group whose isCovered accepts it,
 * creating and registering a new group if none does, and adds the item there. The manager listens
 * to every group it creates, so a group's own refresh or state events also reach the
 * ChangeListeners. Groups sit in a HashSet, so which covering group is found first follows set
 * order.
 */
package me.dalnoro.contact;

public final class ContactGroupManager implements GroupListener
  {
    private java.util.Set groups;

    /**
     * Called in insertion order; a listener that adds or removes listeners during onChanged can
     * break the iteration with ConcurrentModificationException.
     */
    private java.util.List listeners = new java.util.ArrayList(); /* * List<ChangeListener> */

    private Conversation parent;

    public ContactGroupManager()
      {
        groups = new java.util.HashSet();
      } // ContactGroupManager

    public final java.util.Set getGroups() { return groups; }

    public final void addListener(ChangeListener listener)
      {
        listeners.add(listener);
      } // addListener

    public final void removeListener(ChangeListener listener)
      {
        listeners.remove(listener);
      } // removeListener

    public final Conversation findOrCreateGroup(Draft contact)
      {
        Conversation groupFound = null;
        for (java.util.Iterator i = groups.iterator(); i.hasNext();)
          {
            Conversation g = (Conversation)i.next();
            if (g.isCovered(contact))
              {
                groupFound = g;
                break;
              } // if
          } // for
        if (groupFound == null)
          {
            groupFound = new Conversation();
            groupFound.addListener(this);
            groups.add(groupFound);
          } // if
        return groupFound;
      } // findOrCreateGroup

    /**
     * Sum of every group's countUnprocessed.
     */
    public final int countContacts()
      {
        int count = 0;
        for (java.util.Iterator i = groups.iterator(); i.hasNext();)
          {
            final Conversation g = (Conversation)i.next();
            count += g.countUnprocessed();
          } // for
        return count;
      } // countContacts

    /**
     * maxCount goes to each group's trimToWindow separately, and the results are concatenated in
     * set order.
     */
    public final java.util.List getContacts(int maxCount)
      {
        final java.util.List result = new java.util.LinkedList();
        for (java.util.Iterator i = groups.iterator(); i.hasNext();)
          {
            final Conversation g = (Conversation)i.next();
            result.addAll(g.trimToWindow(maxCount));
          } // for
        return result;
      } // getContacts

    public final void removeGroup(Conversation group)
      {
        // Only a group that was in the set is unregistered and announced; an unknown group changes
        // nothing.
        if (groups.remove(group))
          {
            group.removeListener(this);
            final java.util.Set groupsAdded = new java.util.HashSet();
            groupsAdded.add(group);
            for (java.util.Iterator i = listeners.iterator(); i.hasNext();)
              {
                ((ChangeListener)i.next()).onChanged();
              } // for
          } // if
      } // removeGroup

    public final void refresh
      (java.util.List inbox, /* * List<Incoming> */
        java.util.List outbox, /* * List<Outgoing> */
        ChangeReason reason
      )
      {
        boolean newInboxMessage = false, newOutboxMessage = false;
        final java.util.Set groupsAdded = new java.util.HashSet();
        // A null box is skipped; each item must be both Incoming and ContactInfo, or a cast throws
        // ClassCastException.
        if (inbox != null)
          {
            for (java.util.Iterator i = inbox.iterator(); i.hasNext();)
              {
                Incoming c = (Incoming)i.next();
                // Selected items, already in a conversation, are skipped and never create a group.
                if (!c.isSelected())
                  {
                    // A group created by findGroupFor stays in the set even if addItem then
                    // rejects the item.
                    Conversation group = findGroupFor((ContactInfo)c);
                    boolean added = group.addItem(c, reason);
                    if (added)
                      {
                        // A set, so a group receiving several items is notified once.
                        groupsAdded.add(group);
                        newInboxMessage = true;
                      } // if
                  } // if
              } // for
          } // if
        if (outbox != null)
          {
            for (java.util.Iterator i = outbox.iterator(); i.hasNext();)
              {
                Outgoing c = (Outgoing)i.next();
                if (!c.isSelected())
                  {
                    Conversation group = findGroupFor((ContactInfo)c);
                    boolean added = group.addItem(c, reason);
                    if (added)
                      {
                        groupsAdded.add(group);
                        newOutboxMessage = true;
                      } // if
                  } // if
              } // for
          } // if
        // EventBus events fire only for REFRESH, at most once per box however many items were
        // added.
        if (reason == ChangeReason.REFRESH)
          {
            if (newInboxMessage)
              {
                EventBus.getInstance().dispatch(MessageEvent.INCOMING_INBOX_MESSAGE);
              } // if
            if (newOutboxMessage)
              {
                EventBus.getInstance().dispatch(MessageEvent.INCOMING_OUTBOX_MESSAGE);
              } // if
          } // if
        // INIT suppresses all notifications; otherwise each changed group is notified first, then
        // the manager's listeners once, only if something was added.
        if (reason != ChangeReason.INIT)
          {
            for (java.util.Iterator i = groupsAdded.iterator(); i.hasNext();)
              {
                Conversation g = (Conversation)i.next();
                g.notifyListeners(reason);
              } // for
            if (!groupsAdded.isEmpty())
              {
                notifyListeners();
              } // if
          } // if
      } // refresh

    /**
     * Linear scan; the first covering group wins, else a new group is created, registered with
     * this manager as listener and stored.
     */
    private Conversation findGroupFor(ContactInfo info)
      {
        Conversation group = null;
        for (java.util.Iterator i = groups.iterator(); i.hasNext();)
          {
            Conversation g = (Conversation)i.next();
            if (g.isCovered(info))
              {
                group = g;
                break;
              } // if
          } // for
        if (group == null)
          {
            group = new Conversation();
            group.addListener(this);
            groups.add(group);
          } // if
        return group;
      } // findGroupFor

    public final void notifyListeners()
      {
        for (java.util.Iterator i = listeners.iterator(); i.hasNext();)
          {
            ((ChangeListener)i.next()).onChanged();
          } // for
      } // notifyListeners

    /**
     * Forwards any group event to the ChangeListeners, whatever the group or reason.
     */
    @Override
    public final void onGroupRefresh(Conversation group, ChangeReason reason) /* * GroupListener */
      {
        java.util.Set groupsToAdd = new java.util.HashSet();
        groupsToAdd.add(group);
        notifyListeners();
      } // onGroupRefresh

    @Override
    public final void onGroupStateChanged(Conversation group, ItemState state) /* * GroupListener */
      {
        java.util.Set groupsToAdd = new java.util.HashSet();
        groupsToAdd.add(group);
        notifyListeners();
      } // onGroupStateChanged

    /**
     * parent is only stored and returned.
     */
    public final Conversation getParent() { return parent; }

    public final void setParent(Conversation parentIn) { parent = parentIn; }
  } // ContactGroupManager
