/*
 * Edits and shows a date-only profile field whose stored value is a yyyy-MM-dd string read and
 * written in UTC. In editing mode the text view is read-only. onClick opens a date picker whose
 * Save button sets temporaryValue and whose Delete button clears it, and each change redraws the
 * view through updateView. Nothing reaches the field until commitValue formats temporaryValue back
 * into a string, which is an empty string when no date is chosen.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFieldWrapper extends FieldWrapper {

    private static final String FORMAT = "yyyy-MM-dd";
    private static final String TIMEZONE = "UTC";
    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance, built
     * lazily by getDateFormat, instead of sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<>();

    private DatePickerDialog datePicker;
    /**
     * Pending date shown while editing; null means no date, and it is written to the field only by
     * commitValue.
     */
    private Date temporaryValue;

    protected DateFieldWrapper(Context context, BeekeeperColors colors) {
        super(context, colors);
    }

    @Override
    protected void setupViewForViewing(ViewGroup parent) {
        super.setupViewForViewing(parent);
        // Clearing the auto-link mask keeps the formatted date as plain text, since the inherited
        // viewing setup makes links clickable.
        valueView.setAutoLinkMask(0);
    }

    @Override
    protected void setupViewForEditing(ViewGroup parent) {
        // Reuses the read-only viewing layout instead of the editable one, so the value cannot be
        // typed and changes only through the picker opened by onClick.
        setupViewForViewing(parent);
        valueView.setTextIsSelectable(false);
        valueView.setClickable(false);
    }

    @Override
    protected void showValueForViewing() {
        if (TextUtils.isEmpty(field.getValue())) {
            valueView.setText("");
        } else {
            Date date = timestampToDate(field.getValue());
            String value = DateUtils.getTimezoneIndependentFormattedDate(date, context);
            valueView.setText(value);
        }
    }

    @Override
    protected void showValueForEditing() {
        temporaryValue = timestampToDate(field.getValue());
        updateView();
    }

    private void updateView() {
        valueView.setText(temporaryValue == null ? "" : DateUtils.getTimezoneIndependentFormattedDate(temporaryValue, context));
    }

    @Override
    public void commitValue() {
        field.setValue(dateToTimestamp(temporaryValue));
    }

    @Override
    public void onClick() {
        Calendar newDate = Calendar.getInstance();
        // Both calendars use UTC to match the stored format, so the picked day is not shifted by
        // the device time zone when formatted. Without a current value the picker opens on today's
        // UTC date.
        newDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (temporaryValue != null) {
            cal.setTime(temporaryValue);
        }

        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The one added here is taken off again when passing to the dialog, whose month is
        // zero-based like Calendar.MONTH; for example, March is 2 in both.
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        datePicker = new DatePickerDialog(context, null, year, month - 1, day);
        datePicker.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.btn_save), new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int which) {
                int day = datePicker.getDatePicker().getDayOfMonth();
                int month = datePicker.getDatePicker().getMonth();
                int year = datePicker.getDatePicker().getYear();
                // Only year, month and day are replaced; the time of day left from getInstance is
                // dropped when the date is formatted as yyyy-MM-dd.
                newDate.set(year, month, day);
                temporaryValue = newDate.getTime();
                updateView();
            }
        });
        datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.btn_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete empties the pending value, which commitValue later stores as an empty
                // string.
                temporaryValue = null;
                updateView();
            }
        });
        datePicker.setCancelable(true);
        datePicker.setCanceledOnTouchOutside(true);
        datePicker.show();
    }

    private Date timestampToDate(String timestamp) {
        Date date = null;
        // Null and unparseable text both give null, so a bad stored value shows as an empty field
        // instead of failing.
        if (timestamp != null) {
            try {
                date = getDateFormat().parse(timestamp);
            } catch (ParseException ignored) {
            }
        }
        return date;
    }

    private String dateToTimestamp(Date date) {
        return date == null ? "" : getDateFormat().format(date);
    }

    private static DateFormat getDateFormat() {
        SimpleDateFormat format = DATE_FORMAT.get();
        if (format == null) {
            format = new SimpleDateFormat(FORMAT);
            format.setTimeZone(TimeZone.getTimeZone(TIMEZONE));
            DATE_FORMAT.set(format);
        }
        return format;
    }
}
