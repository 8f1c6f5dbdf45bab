/*
 * Entry kinds; ContactEntry maps them to and from "tel", "mailto" and "unknown".
 */
package me.dalnoro.contact;

public enum ContactType
  {
    UNKNOWN, MAILTO, TEL
  }
