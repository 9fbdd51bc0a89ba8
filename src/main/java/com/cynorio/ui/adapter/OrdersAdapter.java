/*
 * Renders a mixed list of header rows and order rows for one tab of an order list in a
 * RecyclerView. The row type comes from each element's class: Header elements get the header
 * layout, and any other Connectable is cast to Order when bound, so the list may hold only those
 * two kinds. The list given to the constructor is kept as the backing store. setData and resetData
 * change it in place and then rebind everything. Header rows open the sort dialog or the broadcast
 * map for this tab, and order rows report taps through an optional listener.
 */
package com.cynorio.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.order.OrderHelper;
import com.cynorio.ui.activity.BroadcastOrdersMapActivity;
import com.cynorio.ui.fragment.dialog.SortOrdersDialog;
import com.cynorio.ui.listItemTemplate.Connectable;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.view.ViewHelper;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than the header one inflates an order row.
     */
    private static final int TYPE_HEADER_ITEM = 0;

    private static final int TYPE_CONTENT_ITEM = 1;

    /**
     * Application object cast from the given context and read for preferences each time a row is
     * bound.
     */
    private final App app;
    /**
     * Tab identifier passed unchanged to the sort dialog and the map screen; it also decides
     * whether the header's sort link shows.
     */
    private final int tabId;
    /**
     * The adapter stores this reference, not a copy. Changes the caller makes to the list outside
     * setData or resetData are therefore not announced to the RecyclerView.
     */
    private final List<Connectable> dataList;
    /**
     * Read once at construction, so a currency change in preferences takes effect only in a newly
     * built adapter.
     */
    private final String currency;
    private final FragmentManager fragmentManager;

    /**
     * Time-only formatter for each order's pickup time.
     */
    private final DateFormat mTimeFormat = TimeUtils.getTimeFormat();

    /**
     * May stay null; taps on order rows are then ignored.
     */
    private OnOrderClickListener clickListener;

    public OrdersAdapter(Context context, List<Connectable> dataList, int tabId, FragmentManager fragmentManager) {
        app = (App) context.getApplicationContext();
        this.tabId = tabId;
        currency = app.getPreferences().getCurrency();
        this.dataList = dataList;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM) {
            View view = layoutInflater.inflate(R.layout.list_header_orders, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = layoutInflater.inflate(R.layout.list_item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The instanceof checks match the holder classes created in onCreateViewHolder for each
        // view type, so the cast in each bind method holds.
        if(holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) holder, position);
        } else if(holder instanceof OrderViewHolder) {
            bindOrderViewHolder((OrderViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The row type depends on the element's class, not on its index, so headers may sit anywhere
     * in the list.
     */
    private boolean isPositionHeader(int position) {
        return dataList.get(position) instanceof Header;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    private void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        Header currentItem = (Header) dataList.get(position);
        // A null header or null header text shows as empty rather than keeping the text of a
        // recycled row.
        holder.dateTextView.setText(currentItem != null && currentItem.getHeader() != null ? currentItem.getHeader() : "");
        // The sort link shows only on a header at position 0 and only for a positive tab id other
        // than 999. For example, tab 3 at position 0 shows it, while tab 0 or tab 999 hides it,
        // and lower headers always hide it.
        holder.sortTextView.setVisibility(position == 0 && tabId > 0 && tabId != 999 ? View.VISIBLE : View.GONE);
    }

    private void bindOrderViewHolder(OrderViewHolder holder, final int position) {
        Order order = (Order) dataList.get(position);
        holder.addressTextView.setText(order.address);
        // When the preference asks for the pre-discount price and any discount exists, the
        // discount is undone. The fixed sum is added back, then the total is divided by the share
        // left after the percentage. Example: price 80, discountSum 10 and discountPercent 10 give
        // (80 + 10) / 0.9 = 100.
        double price;
        if (app.getPreferences().showPriceWithoutDiscount() &&
                (order.discountPercent > 0 | order.discountSum > 0)) {
            price = order.price;
            price += order.discountSum;
            price /= 1.0d - (order.discountPercent/100.0);

            holder.priceTextView.setText(Format.formatDouble(price, currency));
        } else {
            holder.priceTextView.setText(Format.formatDouble(order.price, currency));
        }
        // Visibility follows the stored price, not the shown one, so an order priced 0 hides the
        // field even when its pre-discount value would be positive.
        holder.priceTextView.setVisibility(order.price > 0 ? View.VISIBLE : View.GONE);
        // Every branch sets the text on each bind because holders are recycled and would otherwise
        // keep an earlier order's values.
        if (order.date != null) {
            holder.timeTextView.setText(mTimeFormat.format(order.date));
        } else {
            holder.timeTextView.setText("");
        }

        if (TextUtils.isEmpty(order.destinationAddress)) {
            holder.destinationTextView.setText("");
            holder.destinationTextView.setVisibility(TextView.GONE);
        } else {
            // Only the last line of a multi-line destination is shown. For example, "City\nStreet
            // 5" shows "Street 5", while a destination without a line break shows whole.
            String[] parts = order.destinationAddress.split("\n");
            holder.destinationTextView.setText(parts[parts.length - 1]);
            holder.destinationTextView.setVisibility(TextView.VISIBLE);
        }

        // Distance is converted from metres to kilometres and shows only when it is positive and
        // the preference allows it. Otherwise the field is blanked and made INVISIBLE, which keeps
        // its space in the row, unlike the GONE fields.
        if (order.distance > 0) {
            if (app.getPreferences().showDistanceWithoutDestination()) {
                if (order.distance > 0) {
                    holder.distanceTextView.setVisibility(TextView.VISIBLE);
                    holder.distanceTextView.setText(Format.formatDouble(DistanceUtils.mToKm(order.distance)));
                } else {
                    holder.distanceTextView.setText("");
                    holder.distanceTextView.setVisibility(TextView.INVISIBLE);
                }
            } else {
                holder.distanceTextView.setText("");
                holder.distanceTextView.setVisibility(TextView.INVISIBLE);
            }
        } else {
            holder.distanceTextView.setText("");
            holder.distanceTextView.setVisibility(TextView.INVISIBLE);
        }

        if (order.parking != null) {
            holder.parkingTextView.setVisibility(TextView.VISIBLE);
            holder.parkingTextView.setText(order.parking.name);
        } else {
            holder.parkingTextView.setVisibility(TextView.GONE);
            holder.parkingTextView.setText("");
        }

        // The chip background is the car type's colour string as parsed by Color.parseColor, and
        // the text colour is picked from the same value below.
        if (order.carType != null) {
            holder.carTypeTextView.setVisibility(TextView.VISIBLE);
            holder.carTypeTextView.setText(order.carType.name);
            int textColor;
            // The colour's red, green and blue, without any alpha, are compared as one packed
            // value. Values above 0x666666 get black text and the rest get white. Because the
            // whole packed value is compared, red dominates: "#7F0000" gives black and "#333333"
            // gives white.
            int colorToInt = Color.parseColor(order.carType.color) & 0xFFFFFF;
            textColor = (colorToInt > 0x666666) ? Color.BLACK : Color.WHITE;
            holder.carTypeTextView.setBackgroundColor(Color.parseColor(order.carType.color));
            holder.carTypeTextView.setTextColor(textColor);
        } else {
            holder.carTypeTextView.setVisibility(TextView.GONE);
        }
        if (order.type != null) {
            holder.orderTypeTextView.setVisibility(TextView.VISIBLE);
            holder.orderTypeTextView.setText(order.type.name);
            int textColor;
            // Same packed-RGB threshold as the car-type chip: values above 0x666666 get black
            // text, the rest white.
            int colorToInt = Color.parseColor(order.type.color) & 0xFFFFFF;
            textColor = (colorToInt > 0x666666) ? Color.BLACK : Color.WHITE;
            holder.orderTypeTextView.setBackgroundColor(Color.parseColor(order.type.color));
            holder.orderTypeTextView.setTextColor(textColor);
        } else {
            holder.orderTypeTextView.setVisibility(TextView.GONE);
        }

        // The markup is shown without a currency symbol; an empty result hides the field but keeps
        // its space.
        String markup = OrderHelper.getMarkupTextWithoutCurrency(app, order);
        if(!TextUtils.isEmpty(markup)) {
            holder.markupTextView.setText(String.format("%s", markup));
            holder.markupTextView.setVisibility(TextView.VISIBLE);
        } else {
            holder.markupTextView.setVisibility(TextView.INVISIBLE);
        }

        String discount = OrderHelper.getDiscountText(app, order, currency);
        // The discount shows with a leading minus only when the text is non-empty and the
        // broadcast-discount preference is on.
        if(!TextUtils.isEmpty(discount) && app.getPreferences().showDiscountInBroadcast()) {
            holder.discountTextView.setText(String.format("-%s", discount));
            holder.discountTextView.setVisibility(TextView.VISIBLE);
        } else {
            holder.discountTextView.setVisibility(TextView.INVISIBLE);
        }

        // Broadcast orders that cannot be accepted are drawn at half opacity. Every other row is
        // set back to full opacity, which undoes the dimming left on a recycled holder.
        if (order.kind == Order.Kind.BROADCAST && !order.acceptable) {
            ViewHelper.setAlpha(holder.itemView, 0.5f);
        } else {
            ViewHelper.setAlpha(holder.itemView, 1f);
        }
    }

    /**
     * Callback that receives the Order behind a tapped row.
     */
    public interface OnOrderClickListener {
        void onOrderClick(Order order);
    }

    /**
     * Copies the entries into the existing backing list instead of swapping the reference, so the
     * list first given to the constructor also changes. The whole list is then rebound.
     */
    public void setData(List<Connectable> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Leaves the shared list empty and rebinds, so the RecyclerView shows no rows.
     */
    public void resetData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnOrderClickListener(OnOrderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Click handlers are attached once per holder. They use only the adapter's fragment manager
     * and tab id, never the bound position.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateTextView;
        TextView sortTextView;
        TextView mapTextView;

        public HeaderViewHolder(View view) {
            super(view);
            dateTextView = view.findViewById(R.id.orders_header_textView_date);
            sortTextView = view.findViewById(R.id.orders_header_textView_sort);
            sortTextView.setOnClickListener(view1 -> SortOrdersDialog.show(fragmentManager, tabId));
            mapTextView = view.findViewById(R.id.orders_header_textView_map);
            mapTextView.setOnClickListener(view1 -> BroadcastOrdersMapActivity.start(view.getContext(), tabId));
        }
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView addressTextView;
        TextView destinationTextView;
        TextView priceTextView;
        TextView distanceTextView;
        TextView timeTextView;
        TextView parkingTextView;
        TextView carTypeTextView;
        TextView orderTypeTextView;
        TextView markupTextView;
        TextView discountTextView;

        public OrderViewHolder(View view) {
            super(view);
            addressTextView = view.findViewById(R.id.order_textView_address);
            destinationTextView = view.findViewById(R.id.order_textView_destination);

            priceTextView = view.findViewById(R.id.order_textView_company);
            distanceTextView = view.findViewById(R.id.order_textView_distance);
            timeTextView = view.findViewById(R.id.order_textView_time);
            // Pickup-time visibility is fixed from the preference when the holder is created;
            // binding does not change it later.
            timeTextView.setVisibility(app.getPreferences().showPickupTime() ? View.VISIBLE : View.GONE);
            parkingTextView = view.findViewById(R.id.order_textView_parking);
            carTypeTextView = view.findViewById(R.id.order_textView_carType);
            orderTypeTextView = view.findViewById(R.id.order_textView_orderType);
            markupTextView = view.findViewById(R.id.order_textView_markup);
            discountTextView = view.findViewById(R.id.order_textView_discount);

            view.setOnClickListener(view1 ->  {
                int position = getAdapterPosition();
                if (clickListener != null && position != RecyclerView.NO_POSITION) {
                    // The position is looked up at click time, so the click opens the order the
                    // row shows now; while the list is being updated it has none and the tap is
                    // ignored. The listener field is also read at click time, so setting it after
                    // binding still takes effect.
                    clickListener.onOrderClick((Order) dataList.get(position));
                }
            });
        }
    }
}
