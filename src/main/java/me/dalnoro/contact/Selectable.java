/*
 * Marker interface adding nothing beyond what Dated declares.
 */
package me.dalnoro.contact;

public interface Selectable extends Dated
  {
  } // Selectable
