/*
 * Converts between Date and the server's text form. formatDate always writes UTC, with no fraction
 * and no zone. parseDate checks the text against ISO_DATE, parses the part up to the seconds with
 * a strict format in the zone the text names, then adds the fraction as milliseconds.
 */
package ch.beekeeper.sdk.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as the server writes and reads them: ISO 8601 in UTC, e.g. "2017-03-01T09:05:00".
 */
public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Date and time, then optional fractions of a second and an optional zone ("Z", "+01:00" or
     * "+0100"); without a zone the time is UTC.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    public static String formatDate(Date date) {
        return createFormat(TimeZone.getTimeZone("UTC")).format(date);
    }

    /**
     * @throws ParseException if the text is no date in the server's format
     */
    public static Date parseDate(String text) throws ParseException {
        // Surrounding whitespace is ignored, and matches() needs all of the rest to fit the
        // pattern.
        Matcher matcher = ISO_DATE.matcher(text.trim());
        if (!matcher.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + text, 0);
        }
        String zone = matcher.group(3);
        // "Z" or a missing zone mean UTC; "+01:00" becomes "GMT+01:00", a custom zone id that
        // TimeZone understands, and "+0100" works the same way.
        TimeZone timeZone = TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone);
        // The pattern allows a space as separator, but FORMAT needs the 'T'.
        Date date = createFormat(timeZone).parse(matcher.group(1).replace(' ', 'T'));
        String fraction = matcher.group(2);
        if (fraction != null) {
            // Only milliseconds fit in a Date; "5" means 500 ms, digits after the third are dropped.
            String millis = (fraction + "00").substring(0, 3);
            // Example: "123456" is padded to "12345600" and keeps "123", which adds 123 ms.
            date = new Date(date.getTime() + Integer.parseInt(millis));
        }
        return date;
    }

    private static SimpleDateFormat createFormat(TimeZone timeZone) {
        // A new format each time: SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        // Non-lenient, so out-of-range fields such as month 13 throw ParseException instead of
        // rolling over.
        format.setLenient(false);
        format.setTimeZone(timeZone);
        return format;
    }
}
