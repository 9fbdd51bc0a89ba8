/*
 * Wraps one private SharedPreferences file with typed getters that fall back to a default when a
 * key is unset. The defaults are string resources for the servers and currency, an empty login, 0
 * for the order id and the sorts, and true for every display flag except the
 * price-without-discount one. Of these keys, the class itself writes only the virtual company id
 * and the per-tab sorts. HttpRequest reads the server list on every execute, so an edited list
 * applies to the next request.
 */
package com.cynorio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/** The app's settings, kept in the SharedPreferences file NAME under the keys below. */
public class Preferences {
    public static final String NAME = "settings";
    /** The dispatch servers' base addresses, separated by commas, asked in turn. */
    public static final String SERVERS = "servers";
    public static final String LOGIN = "login";
    public static final String CURRENCY = "currency";
    public static final String CURRENT_ORDER_ID = "current_order_id";
    public static final String VIRTUAL_COMPANY_ID = "virtual_company_id";
    public static final String PRICE_WITHOUT_DISCOUNT = "show_price_without_discount";
    public static final String DISTANCE_WITHOUT_DESTINATION = "show_distance_without_destination";
    public static final String DISCOUNT_IN_BROADCAST = "show_discount_in_broadcast";
    public static final String PICKUP_TIME = "show_pickup_time";
    public static final String DRIVER_EARNINGS = "show_driver_earnings";
    public static final String RATING = "rating_enabled";
    public static final String CLIENT_BONUS_BALANCE = "show_client_bonus_balance";
    /**
     * Prefix of the per-tab sort keys; tab 1 is stored under sort_1.
     */
    private static final String SORT = "sort_";

    private final Context context;
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public List<String> getServers() {
        // Spaces around each comma are dropped, so "a , b" gives the two entries a and b; the list
        // is fixed-size, as Arrays.asList returns.
        return Arrays.asList(preferences.getString(SERVERS, context.getString(R.string.default_servers)).split("\\s*,\\s*"));
    }

    public String getLogin() {
        return preferences.getString(LOGIN, "");
    }

    public String getCurrency() {
        return preferences.getString(CURRENCY, context.getString(R.string.default_currency));
    }

    /** The server's id of the driver's current order, 0 when there is none. */
    public long getCurrentOrderId() {
        return preferences.getLong(CURRENT_ORDER_ID, 0);
    }

    public void setVirtualCompanyId(long virtualCompanyId) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putLong(VIRTUAL_COMPANY_ID, virtualCompanyId).apply();
    }

    /** The sort chosen for a list tab, one of SortOrdersDialog's SORT_ values. */
    public int getSort(int tabId) {
        // A tab that was never set reads 0, which is SortOrdersDialog.SORT_TIME.
        return preferences.getInt(SORT + tabId, 0);
    }

    public void setSort(int tabId, int sort) {
        preferences.edit().putInt(SORT + tabId, sort).apply();
    }

    public boolean showPriceWithoutDiscount() {
        // Unlike the other display flags, this one defaults to off.
        return preferences.getBoolean(PRICE_WITHOUT_DISCOUNT, false);
    }

    public boolean showDistanceWithoutDestination() {
        return preferences.getBoolean(DISTANCE_WITHOUT_DESTINATION, true);
    }

    public boolean showDiscountInBroadcast() {
        return preferences.getBoolean(DISCOUNT_IN_BROADCAST, true);
    }

    public boolean showPickupTime() {
        return preferences.getBoolean(PICKUP_TIME, true);
    }

    public boolean showDriverEarnings() {
        return preferences.getBoolean(DRIVER_EARNINGS, true);
    }

    public boolean isRatingEnabled() {
        return preferences.getBoolean(RATING, true);
    }

    public boolean showClientBonusBalance() {
        return preferences.getBoolean(CLIENT_BONUS_BALANCE, true);
    }
}
