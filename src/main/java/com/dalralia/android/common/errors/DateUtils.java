/*
 * Converts between dates and text in fixed layouts. formatDate writes a zero-padded year-month-day
 * string in UTC, and parseDate reads an RFC 3339 / ISO 8601 string field by field into a Calendar.
 * parseDate relies on parseIntField and expectChar, which turn a bad number, a short string or a
 * wrong separator into IllegalArgumentException.
 */
package com.dalralia.android.common.errors;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateUtils {

  /** Formats a date in YYYY-MM-DD format, using the UTC time zone. */
  public static String formatDate(Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // The zone is changed after the time is set, so the same instant is reported through UTC
    // fields rather than the default zone's.
    calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
    StringBuffer buffer = new StringBuffer();
    buffer.append(calendar.get(Calendar.YEAR));
    buffer.append("-");
    // Calendar months are zero-based, so month index 2 prints as 03. Values below 10 get a leading
    // zero, and so does the day.
    if (calendar.get(Calendar.MONTH) + 1 < 10) buffer.append("0");
    buffer.append(calendar.get(Calendar.MONTH) + 1);
    buffer.append("-");
    if (calendar.get(Calendar.DAY_OF_MONTH) < 10) buffer.append("0");
    buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
    return buffer.toString();
  }

  /** Parses an RFC3339-style date (aka ISO8601) into a Calendar. */
  public static Calendar parseDate(String date, TimeZone zone) {
    int ms = 0;
    if (date == null) {
      throw new IllegalArgumentException("Date string is null");
    }
    int year;
    // Fields absent from a shorter string keep these defaults, so a bare year parses as midnight
    // on the first day of its first month.
    int month = 1;
    int day = 1;
    int hour = 0;
    int minute = 0;
    int second = 0;
    try {
      // Every date string must at least be a year number.
      year = parseIntField(date, 0, 4, "year");
      // Each part is parsed only if the string goes on past the previous one. Length 4 is a year,
      // 7 adds the month and 10 the day; anything longer must have T followed by hh:mm.
      if (date.length() > 4) {
        expectChar(date, 4, '-');
        month = parseIntField(date, 5, 2, "month");
        if (date.length() > 7) {
          expectChar(date, 7, '-');
          day = parseIntField(date, 8, 2, "dayOfMonth");
          if (date.length() > 10) {
            expectChar(date, 10, 'T');
            hour = parseIntField(date, 11, 2, "hourOfDay");
            expectChar(date, 13, ':');
            minute = parseIntField(date, 14, 2, "minute");
            int timeZonePos = 16;
            // Seconds are optional. Without them, any zone suffix starts right after the minutes,
            // at index 16.
            if (date.length() > 16 && date.charAt(16) == ':') {
              second = parseIntField(date, 17, 2, "second");
              timeZonePos = 19;
              if (date.length() > 19 && date.charAt(19) == '.') {
                int fracSecondsLength = 0;
                // Counts the digits after the dot, starting at index 20. More than three digits
                // are cut to milliseconds, and fewer are scaled: .5 gives 500, .12 gives 120, and
                // .123456 gives 123 with the zone starting at index 26.
                while (date.length() > fracSecondsLength + 20 && Character.isDigit(date.charAt(fracSecondsLength + 20))) {
                  fracSecondsLength++;
                }
                if (fracSecondsLength > 3) {
                  ms = parseIntField(date, 20, 3, "millisecond");
                } else {
                  ms = parseIntField(date, 20, fracSecondsLength, "millisecond");
                  if (fracSecondsLength == 1) ms *= 100;
                  else if (fracSecondsLength == 2) ms *= 10;
                }
                timeZonePos = fracSecondsLength + 20;
              }
            }
            if (date.length() > timeZonePos) {
              // Z selects UTC, and a signed offset such as +05:30 becomes the zone GMT+05:30. With
              // no suffix, the caller's zone is kept.
              if (date.charAt(timeZonePos) == 'z' || date.charAt(timeZonePos) == 'Z') {
                zone = TimeZone.getTimeZone("UTC");
              } else if (date.charAt(timeZonePos) == '-' || date.charAt(timeZonePos) == '+') {
                zone = TimeZone.getTimeZone("GMT" + date.substring(timeZonePos, date.length()));
              } else {
                throw new IllegalArgumentException("Error parsing date '" + date + "': Invalid time-zone.");
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      // Every failure in the block, including those from the helpers, is rethrown as
      // IllegalArgumentException that quotes the input.
      throw new IllegalArgumentException("Error parsing date '" + date + "': " + ex.toString());
    }
    Calendar calendar = Calendar.getInstance();
    // The zone is set before the fields so they are read in that zone. Every field from year to
    // millisecond is set, so nothing from the current time remains.
    calendar.setTimeZone(zone);
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month - 1);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    calendar.set(Calendar.MILLISECOND, ms);
    return calendar;
  }

  /**
   * Parses the characters in [startIndex, startIndex + length). Text that is not a number gives a
   * "Not a number" error, and a string too short gives "String is truncated".
   */
  private static int parseIntField(String string, int startIndex, int length, String name) {
    try {
      return Integer.parseInt(string.substring(startIndex, startIndex + length));
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException("Error parsing " + name + " field of date '" + string + "': Not a number.");
    } catch (IndexOutOfBoundsException ex) {
      throw new IllegalArgumentException("Error parsing " + name + " field of date '" + string + "': String is truncated.");
    }
  }

  private static void expectChar(String string, int index, char c) {
    // Fails both when the string ends before index and when the character at index differs.
    if (string.length() <= index || string.charAt(index) != c) {
      throw new IllegalArgumentException("Error parsing date '" + string + "': Expected char '" + c + "' at index " + index + ".");
    }
  }

}
