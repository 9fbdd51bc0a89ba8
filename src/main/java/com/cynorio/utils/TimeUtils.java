/*
 * Builds 24-hour HH:mm time formatters and day.month.year date formatters in the default locale
 * and time zone; each call returns a new instance, which the caller owns.
 */
package com.cynorio.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeUtils {
    private TimeUtils() {
    }

    public static DateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }
}
