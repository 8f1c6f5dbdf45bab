package me.dalnoro.ui.util;

import java.text.DateFormat;
import java.util.Date;

import org.a.a.r;

public final class DateFormatter {

  private static DateFormat dateTimeFormat;

  public static String formatDateTime(r dateTime) {
    // 3 is DateFormat.SHORT for both date and time. The formatter is built once, in the default
    // locale at first call.
    if (dateTimeFormat == null) dateTimeFormat = DateFormat.getDateTimeInstance(3, 3);
    return dateTimeFormat.format(new Date(dateTime.a()));
  }
}
