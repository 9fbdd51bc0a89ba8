/*
 * Shows the details of one order that is read from the local database. onActivityCreated takes the
 * order id from the fragment arguments and starts a loader that selects the Order row with that
 * Id. When the rows arrive, the first one is stored in mOrder, and setupView copies its fields
 * into the views that onCreateView bound. Click listeners open a navigation dialog for the pickup
 * and destination addresses and a phone dialer for the client's number, and they read mOrder,
 * which the loader sets. A loader reset clears mOrder, but the views keep their last text.
 */
package com.cynorio.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Address;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.PaymentType;
import com.cynorio.order.OrderHelper;
import com.cynorio.ui.fragment.dialog.NavigateDialogFragment;
import com.cynorio.ui.loader.OrdersLoader;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.util.List;
import java.util.Locale;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Loader id given to initLoader. The LoaderManager uses it to find this loader again, so it
     * must not clash with other loaders on the same manager.
     */
    private static final int LOADER_ORDER = 302;
    /**
     * Request code used when this fragment asks for the CALL_PHONE permission from the notes click
     * handler.
     */
    private static final int REQUEST_CALL_PHONE = 1000;
    private TextView mAddressFromTextView;
    private TextView mParkingTextView;
    private TextView mDestinationParkingTextView;
    private TextView mNoteTextView;
    private TextView mPriceTextView;
    private LinearLayout mNotesLayout;
    private LinearLayout mCommissionLayout;
    private TextView mCommissionTextView;
    private TextView mOrderTypeTextView;
    private TextView mCarTypeTextView;
    private TextView mOrderDateTextView;
    private TextView mOrderTimeTextView;
    private LinearLayout mDestinationsLayout;
    private View mExtrasLayout;
    private TextView mExtrasTextView;
    private TextView mClientTextView;
    private TextView mClientBalanceTextView;
    private TextView mClientSuccessOrdersTextView;
    private TextView mClientPhoneTextView;
    /**
     * Taken from the arguments in onActivityCreated, and -1 when the "extra_order_id" key is
     * missing. The loader query then looks for Id -1.
     */
    private long mOrderId;
    /**
     * Stays null until the loader delivers a row, and is cleared again on loader reset. The click
     * listeners read it without a null check.
     */
    private Order mOrder;
    /**
     * Passes the clicked item's row id straight to NavigateDialogFragment.show, so the adapter ids
     * must be ones that dialog can resolve.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NavigateDialogFragment.show(getActivity(), id);
        }
    };
    /**
     * Opens navigation for the pickup address only when the address exists and its coordinates are
     * not both zero. A lat/lng of (0, 0) counts as no location. A point such as lat -33, lng 151
     * still qualifies here, because either value only has to be non-zero.
     */
    private View.OnClickListener mAddressClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            Address address = mOrder.getAddress();
            if(address != null && (address.lat != 0 || address.lng != 0)) {
                NavigateDialogFragment.show(getActivity(), address.getId());
            }

        }
    };
    /**
     * Dials the client only when the device has telephony and the order has a phone number;
     * otherwise it shows a toast. The ACTION_DIAL intent carries a "tel:" URI built from the raw
     * phone string.
     */
    private View.OnClickListener mNotesLayoutClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            if (app.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TELEPHONY) && !TextUtils.isEmpty(mOrder.phoneNumber)) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(String.format("tel:%s", mOrder.phoneNumber)));

                // Without CALL_PHONE granted, this click only asks for the permission and does not
                // open the dialer, so the user has to tap again after granting it.
                if (ActivityCompat.checkSelfPermission(app, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            REQUEST_CALL_PHONE);
                } else {
                    startActivity(intent);
                }

            } else {
                Utils.makeToast(app, getString(R.string.phone_number_not_set));
            }
        }
    };
    private View mPaymentTypesLayout;
    private TextView mPaymentTypesTextView;
    private String currency;
    private View mMarkupLayout;
    private TextView mMarkupTextView;
    private View mDiscountLayout;
    private TextView mDiscountTextView;
    private TextView mSellerNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment receive options-menu callbacks from its host activity.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_order_details, container, false);

        mAddressFromTextView = view.findViewById(R.id.order_details_textView_addressFrom);
        mParkingTextView = view.findViewById(R.id.order_details_textView_parking);
        mDestinationParkingTextView = view.findViewById(R.id.order_details_textView_destination_parking);
        mOrderTypeTextView = view.findViewById(R.id.order_details_textView_orderType);
        mCarTypeTextView = view.findViewById(R.id.order_details_textView_carType);
        mOrderDateTextView = view.findViewById(R.id.order_details_textView_date);
        // The date and time rows are shown or hidden once, here, from the showPickupTime
        // preference. setupView still fills them with text even when they are hidden.
        mOrderDateTextView.setVisibility(app.getPreferences().showPickupTime() ? View.VISIBLE : View.GONE);
        mOrderTimeTextView = view.findViewById(R.id.order_details_textView_time);
        mOrderTimeTextView.setVisibility(app.getPreferences().showPickupTime() ? View.VISIBLE : View.GONE);
        mDestinationsLayout = view.findViewById(R.id.order_details_layout_destinations);
        mExtrasLayout = view.findViewById(R.id.order_details_layout_extras);
        mExtrasTextView = view.findViewById(R.id.order_details_textView_extras);
        mClientTextView = view.findViewById(R.id.order_details_textView_client);
        mClientBalanceTextView = view.findViewById(R.id.order_details_textView_client_balance);
        mClientSuccessOrdersTextView = view.findViewById(R.id.order_details_textView_client_success_orders);
        mClientPhoneTextView = view.findViewById(R.id.order_details_textView_client_phone);
        mSellerNameTextView = view.findViewById(R.id.order_details_textView_seller_name);
        mPriceTextView = view.findViewById(R.id.order_details_textView_price);
        mNoteTextView = view.findViewById(R.id.order_details_textView_note);
        mNotesLayout = view.findViewById(R.id.order_details_layout_notes);
        mCommissionLayout = view.findViewById(R.id.order_details_layout_commission);
        mCommissionTextView = view.findViewById(R.id.order_details_textView_commission);
        mPaymentTypesLayout = view.findViewById(R.id.order_details_layout_payment_types);
        mPaymentTypesTextView = view.findViewById(R.id.order_details_textView_payment_types);
        mMarkupLayout = view.findViewById(R.id.order_details_layout_markup);
        mMarkupTextView = view.findViewById(R.id.order_details_textView_markup);
        mDiscountLayout = view.findViewById(R.id.order_details_layout_discount);
        mDiscountTextView = view.findViewById(R.id.order_details_textView_discount);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOrderId = getArguments().getLong("extra_order_id", -1);
        // initLoader reuses an existing loader with the same id, for example after a configuration
        // change, instead of querying again.
        getLoaderManager().initLoader(LOADER_ORDER, null, mOrderLoaderCallbacks);
        // setupView uses currency for the plain price, the markup text and the discount text.
        currency = app.getPreferences().getCurrency();
    }


    /**
     * Copies mOrder into the views and does nothing while no order is loaded. The client, bonus
     * balance and success-order rows are only ever made visible here, so when their values are
     * empty they keep the visibility the layout gives them.
     */
    private void setupView() {
        if (mOrder == null) {
            return;
        }

        mAddressFromTextView.setText(mOrder.getAddress().address);

        String client = mOrder.client;
        if (!TextUtils.isEmpty(client)) {
            mClientTextView.setText(getString(R.string.client) + ": " + mOrder.client);
            mClientTextView.setVisibility(View.VISIBLE);
        }

        double clientBonusBalance = mOrder.clientBonusBalance;
        // The bonus balance appears only when it is positive and the showClientBonusBalance
        // preference is on. It is formatted with two decimals, so 12.5 shows as "12.50".
        if (clientBonusBalance > 0 && app.getPreferences().showClientBonusBalance()) {
            mClientBalanceTextView.setText(getString(R.string.client_bonus_balance) + ": "
                    + String.format(Locale.ENGLISH, "%.2f", clientBonusBalance));
            mClientBalanceTextView.setVisibility(View.VISIBLE);
        }

        int clientSuccessOrders = mOrder.clientSuccessOrders;
        // This row is gated by the same bonus-balance preference, not by a separate one.
        if (clientSuccessOrders > 0 && app.getPreferences().showClientBonusBalance()) {
            mClientSuccessOrdersTextView.setText(getString(R.string.client_success_orders) + ": "
                    + String.format(Locale.ENGLISH, "%d", clientSuccessOrders));
            mClientSuccessOrdersTextView.setVisibility(View.VISIBLE);
        }

        // The phone number is shown only when the order type's callToClient equals 2 and a number
        // exists. Only in that case does the notes layout get the dial click listener.
        boolean showClientPhone = mOrder.type != null && mOrder.type.callToClient == 2
                && !TextUtils.isEmpty(mOrder.phoneNumber);

        mClientPhoneTextView.setVisibility(showClientPhone ? View.VISIBLE : View.GONE);
        if (showClientPhone) {
            mClientPhoneTextView.setText(mOrder.phoneNumber);
            mNotesLayout.setOnClickListener(mNotesLayoutClickListener);
        }

        if (!TextUtils.isEmpty(mOrder.commission)) {
            mCommissionLayout.setVisibility(View.VISIBLE);
            mCommissionTextView.setText(mOrder.commission);
        } else {
            mCommissionLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mOrder.sellerName)) {
            mSellerNameTextView.setText(mOrder.sellerName);
            mSellerNameTextView.setVisibility(View.VISIBLE);
        } else {
            mSellerNameTextView.setVisibility(View.GONE);
        }

        String markup = OrderHelper.getMarkupText(app, mOrder, currency);
        if (!TextUtils.isEmpty(markup)) {
            mMarkupLayout.setVisibility(View.VISIBLE);
            mMarkupTextView.setText(markup);
        } else {
            mMarkupLayout.setVisibility(View.GONE);
        }

        String discount = OrderHelper.getDiscountText(app, mOrder, currency);
        if (!TextUtils.isEmpty(discount)) {
            mDiscountLayout.setVisibility(View.VISIBLE);
            mDiscountTextView.setText(discount);
        } else {
            mDiscountLayout.setVisibility(View.GONE);
        }

        String note = mOrder.note;
        // The notes block is shown if any client-facing value exists. A positive bonus balance
        // counts here even when the preference hides its own row. A null note becomes an empty
        // string before it is given to Html.fromHtml.
        boolean showNotes = !TextUtils.isEmpty(note)
                || !TextUtils.isEmpty(client)
                || !TextUtils.isEmpty(mOrder.sellerName)
                || clientBonusBalance > 0
                || showClientPhone;
        if (!showNotes) {
            mNotesLayout.setVisibility(View.GONE);
        } else {
            mNotesLayout.setVisibility(View.VISIBLE);
            mNoteTextView.setText(Html.fromHtml(note != null ? note : ""));
        }

        String price;
        // Both branches of the condition need the showPriceWithoutDiscount preference, combined
        // with either a positive percent discount or a positive fixed discount.
        if ((app.getPreferences().showPriceWithoutDiscount() && mOrder.discountPercent > 0D)
                || (app.getPreferences().showPriceWithoutDiscount() && mOrder.discountSum > 0D)) {

            // Undoes the fixed discount first, then the percent discount. For example, price 72,
            // discountSum 8 and discountPercent 20 give (72 + 8) / 0.8 = 100. With price 90, a 10
            // percent discount and no fixed sum, the result is 90 / 0.9 = 100.
            double priceWithoutDiscount = (mOrder.price + mOrder.discountSum)
                    / (1 - mOrder.discountPercent / 100); // without discounts

            // Both amounts are formatted with Locale.US to two decimals, so the decimal separator
            // is always a dot. The string resource takes four arguments: old price, currency, new
            // price, currency.
            price = String.format(app.getString(R.string.order_price_with_discount),
                    String.format(Locale.US, "%1$.2f", priceWithoutDiscount),
                    currency,
                    String.format(Locale.US, "%1$.2f", mOrder.price),
                    currency);
        } else {
            price = Format.formatDouble(mOrder.price, currency);
        }

        mPriceTextView.setText(price);
        mOrderDateTextView.setText(TimeUtils.getDateFormat().format(mOrder.date));
        mOrderTimeTextView.setText(TimeUtils.getTimeFormat().format(mOrder.date));

        if (mOrder.type != null) {
            mOrderTypeTextView.setText(mOrder.type.name);
            // The red, green and blue, without any alpha, are read as one number, and anything
            // above 0x666666 gets black text, otherwise white. So "#FFFFFF" gets black, while
            // "#333333" and "#00FFFF" (0x00FFFF is below 0x666666) get white.
            int color = Color.parseColor(mOrder.type.color) & 0xFFFFFF;
            int textColor = color > 0x666666 ? Color.BLACK : Color.WHITE;
            mOrderTypeTextView.setBackgroundColor(Color.parseColor(mOrder.type.color));
            mOrderTypeTextView.setTextColor(textColor);
        }

        // The car type badge uses the same rule as the order type above for choosing black or
        // white text.
        if (mOrder.carType != null) {
            mCarTypeTextView.setText(mOrder.carType.name);
            int color = Color.parseColor(mOrder.carType.color) & 0xFFFFFF;
            int textColor = color > 0x666666 ? Color.BLACK : Color.WHITE;
            mCarTypeTextView.setBackgroundColor(Color.parseColor(mOrder.carType.color));
            mCarTypeTextView.setTextColor(textColor);
        }
        // The parking and destination-parking names are written only when present. When absent,
        // the view keeps whatever text it already had.
        if (mOrder.parking != null) {
            mParkingTextView.setText(mOrder.parking.name);
        }

        if (mOrder.destinationParking != null) {
            mDestinationParkingTextView.setText(mOrder.destinationParking.name);
        }

        mAddressFromTextView.setOnClickListener(mAddressClickListener);

        List<CarExtra> carExtras = mOrder.carExtras;
        List<DriverExtra> driverExtras = mOrder.driverExtras;
        // The extras row is hidden only when both the car extras and the driver extras are empty,
        // and the text is filled only when at least one of them has entries.
        mExtrasLayout.setVisibility((carExtras.isEmpty() && driverExtras.isEmpty()) ? View.GONE : View.VISIBLE);
        if (!carExtras.isEmpty() || !driverExtras.isEmpty()) {
            mExtrasTextView.setText(mOrder.getExtras());
        }

        mDestinationsLayout.setVisibility(View.VISIBLE);
        // Old rows are removed first, so that when setupView runs again for new loader data the
        // destination rows are not added twice.
        mDestinationsLayout.removeAllViews();
        for (Address address : mOrder.destinations) {
            createDestinationView(address);
        }

        List<PaymentType> paymentTypes = mOrder.paymentTypes;
        mPaymentTypesLayout.setVisibility(paymentTypes.isEmpty() ? View.GONE : View.VISIBLE);
        if (!paymentTypes.isEmpty()) {
            // Joined with ", ", so two types read like "Cash, Card", using each type's toString.
            mPaymentTypesTextView.setText(TextUtils.join(", ", paymentTypes));
        }
    }

    /**
     * Builds one row for a destination and appends it to mDestinationsLayout. setupView ignores
     * the returned view. The row opens navigation only when both lat and lng are strictly
     * positive. That is stricter than the pickup check, so a point at lat -33 gets no click here.
     */
    private View createDestinationView(final Address address) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with a null parent drops the root's layout_* attributes, so addView later
        // gives the row the container's default layout params.
        View view = inflater.inflate(R.layout.list_item_address, null);
        // The cast requires the root element of list_item_address to be a TextView.
        TextView textView = (TextView) view;
        textView.setText(address.address);
        if (address.lat > 0 && address.lng > 0) {
            view.setOnClickListener(new ViewOnClickListener() {
                @Override
                public void onViewClick(View v) {
                    NavigateDialogFragment.show(getActivity(), address.getId());
                }
            });
        }
        mDestinationsLayout.addView(view);
        return view;
    }

    private LoaderManager.LoaderCallbacks<List<Order>> mOrderLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Order>>() {
                @Override
                public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
                    // Queries the Order table for the single row whose Id matches mOrderId. At
                    // this point mOrderId has already been set in onActivityCreated.
                    return new OrdersLoader(getActivity(), new Select()
                            .from(Order.class)
                            .where("Id = ?", mOrderId));
                }

                @Override
                public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {
                    // Only the first row is used. A null or empty result leaves the previous
                    // mOrder and the views unchanged.
                    if (data != null && data.size() > 0) {
                        mOrder = data.get(0);
                        setupView();
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Order>> loader) {
                    // Only the field is cleared; the views keep showing the last order that was
                    // loaded.
                    mOrder = null;
                }
            };

}
