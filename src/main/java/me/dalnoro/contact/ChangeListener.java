/*
 * Callback ContactGroupManager fires, without arguments, whenever its groups change.
 */
package me.dalnoro.contact;

public interface ChangeListener
  {
    public void onChanged();
  } // ChangeListener
