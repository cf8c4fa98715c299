/*
 * Converts between date strings and epoch-millisecond longs for three format names, "wsdl1" (also
 * used when the format is null), "iso8601" and "millis", matched without regard to case. In both
 * directions 0 stands for no value: parsing null, empty, unparsable or unknown-format input yields
 * 0, and formatting 0 yields an empty string. The hasDate and hasTime flags pick the pattern for
 * "wsdl1" and decide whether "iso8601" output carries a time part.
 */
package com.dalralia.android.common.adl.ui.form;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
  private static final String TAG = DateUtils.class.getName();


  public DateUtils()
  {
  }


  /**
   * Returns as soon as a parse succeeds; each failure falls through to the shared warning below
   * and returns the initial 0.
   */
  public static long parseDate( String rawDate, String format, boolean hasDate, boolean hasTime )
  {
    long rc = 0;
    if( (rawDate != null) && !rawDate.equals("") ) {
      if( (format == null) || format.equalsIgnoreCase("wsdl1") ) {
        String dateFormatString;
        if( hasDate ) {
          if( hasTime ) {
            dateFormatString = "MM/dd/yyyy HH:mm:ss";
          }
          else {
            dateFormatString = "MM/dd/yyyy";
          }
        }
        else if( hasTime ) {
          dateFormatString = "HH:mm:ss";
        }
        else {
          // With neither flag there is no pattern to use, so 0 is returned without logging a
          // warning.
          return( rc );
        }
        // SimpleDateFormat reads and writes in the device's default time zone, so the same text
        // can give different millisecond values on devices in different zones.
        SimpleDateFormat isoFormatter = new SimpleDateFormat( dateFormatString );
        try {
          rc = isoFormatter.parse(rawDate).getTime();

          return( rc );
        }
        catch( ParseException e ) {
          // we'll handle this below
        }
      }
      else if( format.equalsIgnoreCase("iso8601") ) {
        try {
          // Failure from the errors-package DateUtils is caught as IllegalArgumentException and
          // treated like any other failed parse.
          Calendar date = com.dalralia.android.common.errors.DateUtils.parseDate(rawDate, TimeZone.getDefault());
          rc = date.getTimeInMillis();

          return( rc );
        }
        catch( IllegalArgumentException e ) {
          // we'll handle this below
        }
      }
      else if( format.equalsIgnoreCase("millis") ) {
        try {
          rc = Long.parseLong(rawDate);

          return( rc );
        }
        catch( NumberFormatException e ) {
          // we'll handle this below
        }
      }
      else {
        Log.w(TAG, "Unknown date format type "+format);
        return( rc );
      }

      // Reached only when one of the recognised formats failed to parse its input.
      Log.w(TAG, "Cannot parse date value "+rawDate);
    }

    return( rc );
  }


  public static String formatDate( long date, String format, boolean hasDate, boolean hasTime )
  {
    String rc = "";
    // A value of 0 is always written as an empty string, whatever the format.
    if( date == 0 ) {
      // blank value
    }
    else if( (format == null) || format.equalsIgnoreCase("wsdl1") ) {
      String dateFormatString;
      if( hasDate ) {
        if( hasTime ) {
          dateFormatString = "MM/dd/yyyy HH:mm:ss";
        }
        else {
          dateFormatString = "MM/dd/yyyy";
        }
      }
      else if( hasTime ) {
        dateFormatString = "HH:mm:ss";
      }
      else {
        return( rc );
      }
      SimpleDateFormat isoFormatter = new SimpleDateFormat( dateFormatString );
      rc = isoFormatter.format( new Date( date ) );
    }
    else if( format.equalsIgnoreCase("iso8601") ) {
      // With a time part the result is the date text, then 'T', then zero-padded HH:mm:ss, then
      // 'Z'; for example hour 7, minute 5 and second 30 give "07:05:30".
      if( hasTime ) {
        Date rawDate = new Date( date );
        Calendar c = Calendar.getInstance();
        c.setTime( rawDate );
        // Changing the zone after setTime keeps the same instant, so the get calls below return
        // UTC fields, which is why the result ends in 'Z'.
        c.setTimeZone( TimeZone.getTimeZone("UTC") );

        StringBuffer sb = new StringBuffer();
        sb.append( com.dalralia.android.common.errors.DateUtils.formatDate(c.getTime()) );
        sb.append( 'T' );
        if( c.get(Calendar.HOUR_OF_DAY) < 10 ) {
          sb.append( "0" );
        }
        sb.append( c.get(Calendar.HOUR_OF_DAY) );
        sb.append( ':' );
        if( c.get(Calendar.MINUTE) < 10 ) {
          sb.append( "0" );
        }
        sb.append( c.get(Calendar.MINUTE) );
        sb.append( ':' );
        if( c.get(Calendar.SECOND) < 10 ) {
          sb.append( "0" );
        }
        sb.append( c.get(Calendar.SECOND) );
        sb.append( 'Z' );
        rc = sb.toString();
      }
      else {
        rc = com.dalralia.android.common.errors.DateUtils.formatDate(new Date(date));
      }
    }
    else if( format.equalsIgnoreCase("millis") ) {
      // The millis format is simply the decimal form of the long value.
      rc = Long.toString( date );
    }
    else {
      Log.w(TAG, "Unknown date format type "+format);
      return( rc );
    }
    return( rc );
  }


}
