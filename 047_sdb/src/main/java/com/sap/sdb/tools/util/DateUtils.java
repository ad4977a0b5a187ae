package com.sap.sdb.tools.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides method for date formation output and parsing. The
 * RFC1123 date format and its producer and parser are provided. Also provides
 * a constant specifying the millenium start time conventionally recognized as
 * January 1, 2000 and a similar constant value specifying January 1, 1990.
 *
 */

public class DateUtils
{
    private static DateFormat sRFC1123DateFormat;
    private static DateFormat sMaxDBISODateFormat;

    /**
     * Both values are epoch milliseconds. 946684800000 is exactly 10957 days of 86400000 ms, and
     * 631152000000 is exactly 7305 days, so both fall on midnight GMT.
     */
    private static Date sDate01012000 = new Date(946684800000L);
    private static Date sDate01011990 = new Date(631152000000L);

    /**
     * Locale.ENGLISH keeps day and month names English whatever the default locale is. GMT makes
     * "z" print as GMT and makes parsed times GMT-based.
     */
    static
    {
        // the RFC1123 date format in GMT
        sRFC1123DateFormat =
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",
                                     Locale.ENGLISH);
        sRFC1123DateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        sMaxDBISODateFormat = 
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The ISO string carries no zone, so formatting and parsing both assume GMT for it to
        // round-trip.
        sMaxDBISODateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns the RFC1123 date format.
     *
     * @return The RFC1123 DateFormat instance.
     *
     */
    public static DateFormat getRFC1123DateFormat()
    {
        return sRFC1123DateFormat;
    }

    /**
     * Utility method to return the given date in RFC1123 format as a String.
     *
     * @param date The date to produce RFC1123 String for.
     *
     * @return The RFC1123 encoding of the given date.
     *
     */
    public static String toRFC1123DateString(Date date)
    {
        synchronized (sRFC1123DateFormat)
        {
            return sRFC1123DateFormat.format(date);
        }
    }

    /**
     * Utility method to parse the RFC1123 date specification and return a
     * corresponding Date instance.
     *
     * @param dateString A String containing a date in RFC1123 format.
     *
     * @return The decoded date as a Date instance.
     *
     * @exception ParseException Thrown if the date string is not in RFC1123
     * format.
     *
     */
    public static Date parseRFC1123Date(String dateString)
        throws ParseException
    {
        synchronized (sRFC1123DateFormat)
        {
            return sRFC1123DateFormat.parse(dateString);
        }
    }

    /**
     * Returns a Date instance specifying the millenium start as January 1,
     * 2000.
     *
     * @return A Date value specifying January 1, 2000.
     *
     */
    public static Date getMilleniumStart()
    {
        // This returns the shared Date itself. A caller that calls setTime on it changes the value
        // every later caller sees.
        return sDate01012000;
    }

    /**
     * Returns a Date instance specifying January 1, 1990.
     *
     * @return A Date value specifying January 1, 1990.
     *
     */
    public static Date get90thCenturyStart()
    {
        return sDate01011990;
    }

    /**
     * Returns a String representation of a date recognised as ISO date format.
     *
     * @param date The Date to produce an ISO String for.
     *
     * @return The String date specification of the given date.
     *
     */
    public static String toMaxDBISODateString(Date date)
    {
        // SimpleDateFormat keeps mutable state while formatting and parsing, so use of this shared
        // instance is serialized on the instance.
        synchronized (sMaxDBISODateFormat)
        {
            // The pattern gives 23 characters; appending "000" makes 26 with six fractional
            // digits, e.g. ".123" becomes ".123000".
            return 
                new StringBuffer().append(sMaxDBISODateFormat.format(date)).
                    append("000").toString();
        }
    }


    /**
     * Utility method to parse the ISO date specification and return a
     * corresponding Date instance. Note that the date format only allows seconds
     * fractions to be specified in milliseconds; any further digits are
     * ignored.
     *
     * @param dateString A String containing a date in ISO format.
     *
     * @return The decoded date as a Date instance.
     *
     * @exception ParseException Thrown if the date string is not in ISO format.
     *
     */
    public static Date parseMaxDBISODate(String dateString)
        throws ParseException
    {
        synchronized (sMaxDBISODateFormat)
        {
            // Only the first 23 characters are parsed, so ".123456" yields 123 ms. Input shorter
            // than 23 characters throws StringIndexOutOfBoundsException rather than
            // ParseException, and null throws NullPointerException.
            return sMaxDBISODateFormat.parse(dateString.substring(0,23));
        }
    }

}
