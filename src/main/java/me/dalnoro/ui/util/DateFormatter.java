package me.dalnoro.ui.util;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public final class DateFormatter {

  private static DateFormat dateTimeFormat;

  public static String formatDateTime(DateTime dateTime) {
    // Short style for both date and time. The formatter is built once, in the default
    // locale at first call.
    if (dateTimeFormat == null) dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    return dateTimeFormat.format(new Date(dateTime.getMillis()));
  }
}
