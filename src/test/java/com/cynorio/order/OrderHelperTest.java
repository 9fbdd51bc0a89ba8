/*
 * Checks the text helpers for an order's markup and discount and the shared number formatter,
 * using orders that set only the markup, discount percent and discount sum.
 */
package com.cynorio.order;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cynorio.db.Order;
import com.cynorio.utils.Format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Not saved to the database; every other field keeps its default.
     */
    private static Order order(double markup, double discountPercent, double discountSum) {
        Order order = new Order();
        order.markup = markup;
        order.discountPercent = discountPercent;
        order.discountSum = discountSum;
        return order;
    }

    @Test
    public void markupTextIsEmptyWithoutMarkup() {
        // A markup of 2.5 gives a plus sign and the number, with or without the currency; a zero
        // markup gives empty text even when discounts are set.
        assertEquals("+2.5 USD", OrderHelper.getMarkupText(app, order(2.5, 0, 0), "USD"));
        assertEquals("+2.5", OrderHelper.getMarkupTextWithoutCurrency(app, order(2.5, 0, 0)));
        assertEquals("", OrderHelper.getMarkupText(app, order(0, 10, 5), "USD"));
        assertEquals("", OrderHelper.getMarkupTextWithoutCurrency(app, order(0, 10, 5)));
    }

    @Test
    public void discountTextNamesPercentSumOrBoth() {
        // The markup is 1 throughout, so only the discount fields vary: percent alone, sum with
        // the currency, both joined by " + ", or empty text when both are zero.
        assertEquals("10%", OrderHelper.getDiscountText(app, order(1, 10, 0), "USD"));
        assertEquals("5 USD", OrderHelper.getDiscountText(app, order(1, 0, 5), "USD"));
        assertEquals("12.5% + 5 USD", OrderHelper.getDiscountText(app, order(1, 12.5, 5), "USD"));
        assertEquals("", OrderHelper.getDiscountText(app, order(1, 0, 0), "USD"));
    }

    @Test
    public void formatKeepsAtMostTwoDecimalsWithADot() {
        assertEquals("12", Format.formatDouble(12.0));
        // One third rounds to 0.33, and 105.555555 rounds up to 105.56; 1234.5 gets no grouping
        // separator.
        assertEquals("0.33", Format.formatDouble(1 / 3.0));
        assertEquals("105.56", Format.formatDouble(105.555555));
        assertEquals("1234.5 km", Format.formatDouble(1234.5, "km"));
    }
}
