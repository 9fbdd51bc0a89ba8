/*
 * Static helpers that format an order's markup and discount through string resources and
 * Format.formatDouble; an amount of zero or below contributes nothing.
 */
package com.cynorio.order;

import android.content.Context;
import android.text.TextUtils;

import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.utils.Format;

import java.util.ArrayList;
import java.util.List;

/** The markup and discount texts of an order; each is empty when the order has none. */
public final class OrderHelper {
    private OrderHelper() {
    }

    public static String getMarkupText(Context context, Order order, String currency) {
        return order.markup > 0 ? context.getString(R.string.markup, Format.formatDouble(order.markup, currency)) : "";
    }

    public static String getMarkupTextWithoutCurrency(Context context, Order order) {
        // Uses the same test as getMarkupText, but formats the amount without a currency.
        return order.markup > 0 ? context.getString(R.string.markup, Format.formatDouble(order.markup)) : "";
    }

    /** The percentage, the fixed sum with the currency, or both joined with " + ". */
    public static String getDiscountText(Context context, Order order, String currency) {
        // A 10 percent discount plus a sum of 50 gives the discount_percent text for 10, then " +
        // ", then 50 with the currency; when only one is set, only that part appears.
        List<String> parts = new ArrayList<>();
        if (order.discountPercent > 0) {
            parts.add(context.getString(R.string.discount_percent, Format.formatDouble(order.discountPercent)));
        }
        if (order.discountSum > 0) {
            parts.add(Format.formatDouble(order.discountSum, currency));
        }
        return TextUtils.join(" + ", parts);
    }
}
