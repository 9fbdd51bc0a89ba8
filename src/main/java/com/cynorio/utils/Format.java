/*
 * Formats doubles for display with a US-locale DecimalFormat, so the decimal separator stays a dot
 * whatever the device locale; the unit overload appends a space and the unit.
 */
package com.cynorio.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Format {
    private Format() {
    }

    /** At most two decimals and no trailing zeros, with a '.' separator: 12.5, 12, 0.33. */
    public static String formatDouble(double value) {
        // The pattern has no grouping separator, so 1234.5 prints as 1234.5 and not with a
        // thousands mark.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String formatDouble(double value, String unit) {
        return formatDouble(value) + " " + unit;
    }
}
