/*
 * A comparable item that exposes a Joda DateTime date.
 */
package me.dalnoro.contact;

import org.joda.time.DateTime;

public interface Dated extends Comparable {
    DateTime getDate();
}
