/*
 * Turns dates and time spans into localized display strings. getFormattedDate and
 * getFormattedTimestamp both sort a date into today, yesterday or older with getDateOffsetType,
 * which relies on isSameDay and getCalendar. Today and yesterday become resource labels, and older
 * dates use the device's date format. Timestamps also append the device's time format for today
 * and yesterday. getFormattedInterval stands apart and reduces a millisecond span to one rounded,
 * pluralized unit.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;

import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Day classes returned by getDateOffsetType and switched on by both formatters; only their
     * distinct values matter.
     */
    private static final int TODAY = 0;
    private static final int YESTERDAY = 1;
    private static final int FURTHER_IN_THE_PAST = 2;

    public static String getFormattedTimestamp(Date timestamp, Context context) {
        return getFormattedTimestamp(timestamp, true, context);
    }

    /**
     * For today or yesterday, the day label and the time are merged through the label_date_time
     * pattern, date as first argument and time as second; older dates get the date alone. With
     * adjustToTimeZone false, the date and time text are formatted in UTC.
     */
    private static String getFormattedTimestamp(Date timestamp, boolean adjustToTimeZone, Context context) {
        String dateString = getFormattedDate(timestamp, adjustToTimeZone, context);
        switch (getDateOffsetType(timestamp)) {
            case YESTERDAY:
            case TODAY:
                java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                if (!adjustToTimeZone) {
                    timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                String timeString = timeFormat.format(timestamp);
                String dateTimeFormat = context.getString(R.string.label_date_time);
                dateString = StringFormatter.format(dateTimeFormat, dateString, timeString).toString();
                break;
            case FURTHER_IN_THE_PAST:
            default:
                break;
        }

        return dateString;
    }

    /**
     * Compares first with the current moment and then with one calendar day earlier, both in the
     * default time zone. Calendar.add rolls across month and year boundaries, so on 1 January the
     * check for yesterday lands on 31 December. Any other date, future dates included, yields
     * FURTHER_IN_THE_PAST.
     */
    private static int getDateOffsetType(Date date) {
        Calendar cal = Calendar.getInstance();
        if (isSameDay(date, cal.getTime())) {
            return TODAY; // Date is today
        } else {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            if (isSameDay(date, cal.getTime())) {
                return YESTERDAY; // Date is last day
            } else {
                return FURTHER_IN_THE_PAST; // Date is further in the past
            }
        }
    }

    /**
     * Both day-of-year and year must agree in the default time zone; without the year check, 5
     * March of two different non-leap years would count as the same day.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = getCalendar(date1);
        Calendar c2 = getCalendar(date2);
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    private static Calendar getCalendar(Date date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        return cal1;
    }

    /**
     * Returns a string that represents the date.
     */
    public static String getFormattedDate(Date date, Context context) {
        return getFormattedDate(date, true, context);
    }

    public static String getTimezoneIndependentFormattedDate(Date date, Context context) {
        return getFormattedDate(date, false, context);
    }

    /**
     * With adjustToTimeZone false, the device date pattern is applied in UTC, so a date stored as
     * midnight UTC prints as that calendar day on every device.
     */
    private static String getFormattedDate(Date date, boolean adjustToTimeZone, Context context) {
        String dateString;
        switch (getDateOffsetType(date)) {
            case TODAY:
                dateString = context.getString(R.string.label_today);
                break;
            case YESTERDAY:
                dateString = context.getString(R.string.label_yesterday);
                break;
            case FURTHER_IN_THE_PAST:
            default:
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                if (!adjustToTimeZone) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                dateString = dateFormat.format(date);
                break;
        }

        return dateString;
    }

    /**
     * Returns a string that represents the time.
     */
    public static String getFormattedTime(Date date, Context context) {
        DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        return format.format(date);
    }

    /**
     * Picks the largest fitting unit from rounded counts. For example, 5,400,000 ms (90 minutes)
     * gives hours = round(1.5) = 2, so the result is "2 hours".
     */
    public static CharSequence getFormattedInterval(long millis, Context context) {
        // Negative spans are clamped and so render as 0 seconds.
        if (millis < 0) {
            millis = 0;
        }
        int years = (int) (Math.round(millis / (365 * 24 * 60 * 60 * 1000f)));
        int weeks = (int) (Math.round(millis / (7 * 24 * 60 * 60 * 1000f)));
        int days = (int) (Math.round(millis / (24 * 60 * 60 * 1000f)));
        int hours = (int) (Math.round(millis / (60f * 60f * 1000f)));
        int minutes = (int) (Math.round(millis / (60000f)));
        int seconds = (int) (Math.round(millis / (1000f)));

        // weeks rounds up from 3.5 days, and days from 1.5 days. At 280 days, weeks is 40, so
        // years = round(0.77) = 1 is shown rather than 40 weeks.
        if (weeks >= 40) {
            return QuantityStrings.get(context, R.plurals.label_years, years);
        } else if (weeks >= 1) {
            return QuantityStrings.get(context, R.plurals.label_weeks, weeks);
        } else if (days >= 2) {
            return QuantityStrings.get(context, R.plurals.label_days, days);
        } else if (hours > 1) {
            return QuantityStrings.get(context, R.plurals.label_hours, hours);
        } else if (minutes > 50) {
            return QuantityStrings.get(context, R.plurals.label_hours, 1);
        } else if (minutes > 1) {
            return QuantityStrings.get(context, R.plurals.label_minutes, minutes);
        } else if (seconds > 50) {
            return QuantityStrings.get(context, R.plurals.label_minutes, 1);
        } else {
            return QuantityStrings.get(context, R.plurals.label_seconds, seconds);
        }
    }
}
