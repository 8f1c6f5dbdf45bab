package me.dalnoro.contact;

/**
 * Dated objects expose a date and can be ordered.
 */
public interface Dated extends Comparable {
    org.a.a.r getDate();
}
