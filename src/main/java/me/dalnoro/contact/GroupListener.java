/*
 * Receives a Conversation's state and refresh events; ContactGroupManager implements it to forward
 * them.
 */
package me.dalnoro.contact;

public interface GroupListener
  {
    public void onGroupStateChanged(Conversation group, ItemState state);
    
    public void onGroupRefresh(Conversation group, ChangeReason reason);
  } // GroupListener
