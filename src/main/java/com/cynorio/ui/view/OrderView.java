/*
 * A compound view that inflates view_order into itself and shows one Order: its pickup address,
 * time and date, distance, car and order type badges, parking, commission, markup, discount, note,
 * destination, price, extras, seller and payment types. Both constructors run init, which finds
 * every child view once and reads the currency from the App's preferences. setOrder then fills the
 * sections through per-section setters. Each setter shows or hides its own section, so a view that
 * is reused for another order drops sections the new order lacks. Outside the layout editor, app
 * is set, and setOrder and the setters that read preferences depend on it.
 */
package com.cynorio.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.PaymentType;
import com.cynorio.order.OrderHelper;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.util.List;
import java.util.Locale;

public class OrderView extends LinearLayout {
    /**
     * Set only outside edit mode. It supplies the preferences and is passed to OrderHelper for the
     * markup and discount texts.
     */
    private App app;
    /**
     * Read once in init, so an existing view keeps the currency that was current when it was
     * built.
     */
    private String currency;
    private TextView addressTextView;
    private TextView timeTextView;
    private TextView dateTextView;
    private TextView parkingTextView;
    private TextView commissionTextView;
    private TextView markupTextView;
    private TextView discountTextView;
    private TextView carTypeTextView;
    private TextView orderTypeTextView;
    private LinearLayout priceLayout;
    private LinearLayout commissionLayout;
    private LinearLayout markupLayout;
    private LinearLayout discountLayout;
    private LinearLayout extrasLayout;
    private LinearLayout destinationLayout;
    private TextView extrasTextView;
    private TextView destinationAddressTextView;
    private TextView destinationParkingTextView;
    private TextView priceTextView;
    private LinearLayout noteLayout;
    private TextView noteTextView;
    private LinearLayout sellerLayout;
    private TextView sellerTextView;
    private TextView distanceTextView;
    private TextView paymentTypesTextView;
    private LinearLayout paymentTypesLayout;

    public OrderView(Context context) {
        super(context);
        init();
    }

    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating must come before the findViewById calls below. They look up the children that
        // this call attaches to this view.
        inflate(getContext(), R.layout.view_order, this);

        if (!isInEditMode()) {
            app = (App) getContext().getApplicationContext();
            currency = app.getPreferences().getCurrency();
        }

        addressTextView = findViewById(R.id.order_textView_address);
        timeTextView = findViewById(R.id.order_textView_time);
        // Pickup time and date visibility are fixed when the view is built, not on each setOrder
        // call. The layout editor, which has no app, shows them.
        timeTextView.setVisibility(isInEditMode() || app.getPreferences().showPickupTime() ? VISIBLE : GONE);
        dateTextView = findViewById(R.id.order_textView_date);
        dateTextView.setVisibility(isInEditMode() || app.getPreferences().showPickupTime() ? VISIBLE : GONE);
        parkingTextView = findViewById(R.id.order_textView_parking);
        commissionTextView = findViewById(R.id.order_textView_commission);
        markupTextView = findViewById(R.id.order_textView_markup);
        discountTextView = findViewById(R.id.order_textView_discount);
        carTypeTextView = findViewById(R.id.order_textView_carType);
        orderTypeTextView = findViewById(R.id.order_textView_orderType);
        priceLayout = findViewById(R.id.order_layout_price);
        commissionLayout = findViewById(R.id.order_layout_commission);
        markupLayout = findViewById(R.id.order_layout_markup);
        discountLayout = findViewById(R.id.order_layout_discount);
        extrasLayout = findViewById(R.id.order_linearLayout_extras);
        destinationLayout = findViewById(R.id.order_layout_destination);
        extrasTextView = findViewById(R.id.order_textView_extras);
        destinationAddressTextView = findViewById(R.id.order_textView_destination_address);
        destinationParkingTextView = findViewById(R.id.order_textView_destination_parking);
        priceTextView = findViewById(R.id.order_textView_price);
        noteLayout = findViewById(R.id.order_linearLayout_note);
        noteTextView = findViewById(R.id.order_textView_note);
        sellerLayout = findViewById(R.id.order_linearLayout_seller);
        sellerTextView = findViewById(R.id.order_textView_seller);
        distanceTextView = findViewById(R.id.order_textView_distance);
        paymentTypesTextView = findViewById(R.id.order_textView_payment_types);
        paymentTypesLayout = findViewById(R.id.order_linearLayout_payment_types);
    }

    /**
     * A null order is ignored and leaves whatever the view showed before. The time and date texts
     * are set even when those views were hidden in init.
     */
    public void setOrder(Order order) {
        if (order == null) return;

        addressTextView.setText(order.address);
        timeTextView.setText(TimeUtils.getTimeFormat().format(order.date));
        dateTextView.setText(TimeUtils.getDateFormat().format(order.date));

        // With no destination, the distance is filled in only when the preference allows it.
        // Otherwise it is cleared.
        if (app.getPreferences().showDistanceWithoutDestination() && TextUtils.isEmpty(order.destinationAddress)) {
            // Both branches that have a distance format it the same way. A distance of zero or
            // less gives an empty text rather than a number.
            distanceTextView.setText(order.distance > 0 ?
                    Format.formatDouble(DistanceUtils.mToKm(order.distance), getContext().getString(R.string.distance_unit)) : "");
        } else if (!TextUtils.isEmpty(order.destinationAddress)) {
            distanceTextView.setText(order.distance > 0 ?
                    Format.formatDouble(DistanceUtils.mToKm(order.distance), getContext().getString(R.string.distance_unit)) : "");
        } else {
            distanceTextView.setText("");
        }

        // Each setter writes only its own views. Their order here does not change the result, and
        // each can also be called alone with a non-null order.
        setCarType(order);
        setType(order);
        setParking(order);
        setCommission(order);
        setMarkup(order);
        setDiscount(order);
        setNote(order);
        setDestination(order);
        setPrice(order);
        setExtras(order);
        setSeller(order);
        setPaymentTypes(order);
    }

    public void setCarType(Order order) {
        // Without a car type the view is hidden, so a reused view shows no earlier order's.
        if (order.carType != null) {
            carTypeTextView.setVisibility(VISIBLE);
            carTypeTextView.setText(order.carType.name);

            // Dark text on light backgrounds, white text otherwise
            int textColor = Color.WHITE;
            // The colour's red, green and blue, without any alpha, are read as one packed number,
            // so the red byte weighs most in this comparison. A string that Color.parseColor
            // cannot parse throws IllegalArgumentException here.
            if ((Color.parseColor(order.carType.color) & 0xFFFFFF) > 0x666666) {
                textColor = Color.BLACK;
            }
            // The colour string is parsed a second time here. It yields the same colour that was
            // used for the text-colour choice above.
            carTypeTextView.setBackgroundColor(Color.parseColor(order.carType.color));
            carTypeTextView.setTextColor(textColor);
        } else {
            carTypeTextView.setVisibility(GONE);
        }
    }

    /**
     * Works like setCarType for the order type. For example, "#0000FF" masks to 0x0000FF, which is
     * below 0x666666, so the text is white. "#700000" masks to 0x700000, which is above it, so the
     * text is black.
     */
    public void setType(Order order) {
        if (order.type != null) {
            orderTypeTextView.setVisibility(VISIBLE);
            orderTypeTextView.setText(order.type.name);

            // Dark text on light backgrounds, white text otherwise
            int textColor = Color.WHITE;
            // The same packed-number comparison as for the car type applies, to a "#RRGGBB" or
            // "#AARRGGBB" colour string.
            if ((Color.parseColor(order.type.color) & 0xFFFFFF) > 0x666666) {
                textColor = Color.BLACK;
            }
            orderTypeTextView.setBackgroundColor(Color.parseColor(order.type.color));
            orderTypeTextView.setTextColor(textColor);
        } else {
            orderTypeTextView.setVisibility(GONE);
        }
    }

    public void setParking(Order order) {
        // A missing parking hides the view, so a reused view keeps no earlier order's parking.
        if (order.parking != null) {
            parkingTextView.setVisibility(VISIBLE);
            parkingTextView.setText(order.parking.name);
        } else {
            parkingTextView.setVisibility(GONE);
        }
    }

    public void setCommission(Order order) {
        // An empty or null commission hides the whole commission row, label included, not just its
        // text.
        if (!TextUtils.isEmpty(order.commission)) {
            commissionLayout.setVisibility(VISIBLE);
            commissionTextView.setText(order.commission);
        } else {
            commissionLayout.setVisibility(GONE);
        }
    }

    private void setMarkup(Order order) {
        // OrderHelper builds the text from the order and the cached currency. An empty result
        // hides the markup row. The "%s" format passes the text through unchanged.
        String markupText = OrderHelper.getMarkupText(app, order, currency);
        if (!TextUtils.isEmpty(markupText)) {
            markupLayout.setVisibility(VISIBLE);
            markupTextView.setText(String.format("%s", markupText));
        } else {
            markupLayout.setVisibility(GONE);
        }
    }

    private void setDiscount(Order order) {
        String discountText = OrderHelper.getDiscountText(app, order, currency);
        // The discount row needs both a non-empty text and the broadcast-discount preference. A
        // text of "50" is shown as "-50".
        if (!TextUtils.isEmpty(discountText) && app.getPreferences().showDiscountInBroadcast()) {
            discountLayout.setVisibility(VISIBLE);
            discountTextView.setText(String.format("-%s", discountText));
        } else {
            discountLayout.setVisibility(GONE);
        }
    }

    public void setNote(Order order) {
        if (!TextUtils.isEmpty(order.note)) {
            noteLayout.setVisibility(VISIBLE);
            noteTextView.setText(order.note);
        } else {
            noteLayout.setVisibility(GONE);
        }
    }

    public void setDestination(Order order) {
        // The layout is hidden for an empty destination, but the address text still receives the
        // default_address string. That string is what shows if the layout is made visible by other
        // means.
        destinationLayout.setVisibility(!TextUtils.isEmpty(order.destinationAddress) ? VISIBLE : GONE);
        destinationAddressTextView.setText(!TextUtils.isEmpty(order.destinationAddress) ?
                order.destinationAddress : getContext().getString(R.string.default_address));
        // A missing destination parking clears the text, so a reused view keeps no earlier order's
        // parking.
        destinationParkingTextView.setText(order.destinationParking != null ? order.destinationParking.name : "");
    }

    public void setPrice(Order order) {
        // A price of zero or less hides the price row, but the text below is still computed and
        // set.
        priceLayout.setVisibility(order.price > 0 ? VISIBLE : GONE);

        String price;
        // The original price is shown only when the preference is on and the order has a
        // percentage or a fixed discount.
        if (app.getPreferences().showPriceWithoutDiscount() && order.discountPercent > 0 ||
            app.getPreferences().showPriceWithoutDiscount() && order.discountSum > 0) {
            // Undoes both discounts. For example, price 90 with percent 10 gives 90 / 0.9 = 100.
            // Price 90 with sum 10 gives 100 / 1.0 = 100. Price 80 with sum 10 and percent 10
            // gives 90 / 0.9 = 100.
            double priceWithoutDiscount = (order.price + order.discountSum) / (1.0 - (order.discountPercent / 100.0));
            // Both amounts use Locale.US with two decimals, so the decimal separator is a dot
            // whatever the device locale. The string resource takes four arguments in this order:
            // original amount, currency, discounted amount, currency.
            price = String.format(app.getString(R.string.order_price_with_discount),
                    String.format(Locale.US, "%1$.2f", priceWithoutDiscount),
                    currency,
                    String.format(Locale.US, "%1$.2f", order.price),
                    currency
            );
        } else {
            // Without a shown discount, the price goes through the same Format.formatDouble helper
            // used for the distance.
            price = Format.formatDouble(order.price, currency);
        }

        priceTextView.setText(price);
    }

    public void setExtras(Order order) {
        List<CarExtra> carExtras = order.carExtras;
        List<DriverExtra> driverExtras = order.driverExtras;
        // Both lists are dereferenced, so an order must carry non-null extras lists. When both are
        // empty, the layout is hidden and the old text is left in place.
        extrasLayout.setVisibility(!carExtras.isEmpty() || !driverExtras.isEmpty() ? VISIBLE : GONE);
        if (!carExtras.isEmpty() || !driverExtras.isEmpty()) {
            extrasTextView.setText(order.getExtras());
        }
    }

    private void setSeller(Order order) {
        // An empty or null seller name hides the seller row.
        if (!TextUtils.isEmpty(order.sellerName)) {
            sellerLayout.setVisibility(VISIBLE);
            sellerTextView.setText(order.sellerName);
        } else {
            sellerLayout.setVisibility(GONE);
        }
    }

    private void setPaymentTypes(Order order) {
        List<PaymentType> paymentTypes = order.paymentTypes;
        // The list must be non-null. Each payment type is joined through its toString with ", ",
        // so [A, B] shows as "A, B".
        paymentTypesLayout.setVisibility(paymentTypes.isEmpty() ? GONE : VISIBLE);
        if (!paymentTypes.isEmpty()) {
            paymentTypesTextView.setText(TextUtils.join(", ", paymentTypes));
        }
    }

}
