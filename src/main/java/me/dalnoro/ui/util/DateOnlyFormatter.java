package me.dalnoro.ui.util;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public final class DateOnlyFormatter {

  private static DateFormat dateFormat;

  public static String formatDate(DateTime dateTime)
  {
    // Short style, date only. The formatter is built once, in the default locale at
    // first call.
    if (dateFormat == null) dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    // Converts through epoch millis, so the date shown is in the JVM default time zone.
    return dateFormat.format(new Date(dateTime.getMillis()));
  }
}
