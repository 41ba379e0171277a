package com.alnolio.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.alnolio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

    public static final SimpleDateFormat ISO_DATETIME_TIMEZONE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    public static final SimpleDateFormat EXPRESSIVE_DATE_FORMAT = new SimpleDateFormat("EEE, dd/MM/yyyy");

    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");


    public static String formatDateTime(Calendar cal) {
        return formatDateTime(cal.getTime());
    }

    public static String formatDateTime(Date date) {
        return ISO_DATETIME_TIMEZONE_FORMAT.format(date);
    }

    public static String formatDateForReadability(Calendar cal) {
        return formatDate(cal, EXPRESSIVE_DATE_FORMAT);
    }

    public static String formatDate(Calendar cal, SimpleDateFormat fmt) {
        return fmt.format(cal.getTime());
    }

    public static String formatTime(Calendar cal) {
        return TIME_FORMAT.format(cal.getTime());
    }

    public static Calendar parse(String date) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(ISO_DATETIME_TIMEZONE_FORMAT.parse(date));
        return cal;
    }

    /**
     * Converts an ISO date string to a CharSequence representing a readable relative time span.
     *
     * @param ctx the context
     * @param dateToFormat the date to convert
     * @return the relative time span, or an empty string if the date can't be parsed
     */
    public static CharSequence getRelativeTimeSpanWithoutExeption(Context ctx, String dateToFormat) {
        try {
            return getRelativeTimeSpan(ctx, dateToFormat);
        } catch (ParseException e) {
            return "";
        }
    }

    public static CharSequence getRelativeTimeSpan(Context ctx, String dateToFormat) throws ParseException {
        Calendar cal = DateTimeUtils.parse(dateToFormat);
        return getRelativeTimeSpan(ctx, cal.getTimeInMillis());
    }

    /**
     * Converts a time in milliseconds to a CharSequence representing a readable date
     * @see {@link DateUtils#getRelativeTimeSpanString(long, long, long, int)}
     *
     * @param ctx the context
     * @param date a date in milliseconds
     * @return a CharSequence containing a readable date
     */
    public static CharSequence getRelativeTimeSpan(Context ctx, long date) {
        long now = System.currentTimeMillis();
        long difference = now - date;
        CharSequence rel;
        if (difference >= 0 && difference <= DateUtils.MINUTE_IN_MILLIS) {
            rel = ctx.getString(R.string.now);
        } else {
            rel = DateUtils.getRelativeTimeSpanString(date, now, DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE);
        }
        return rel;
    }

}
