/*
 * Maps an order onto a row of the Orders table and, through loadDetails, gathers its child rows
 * from the Addresses, CarExtras, DriverExtras and PaymentTypes tables, each linked back by
 * OrderRef to this row's id. Until loadDetails runs, the pickup is null and the lists are empty.
 * get runs it for the order it finds, while rows from getBroadcastOrdersQuery come without
 * details. Implementing Connectable lets an order sit beside Header rows in the list that
 * MainActivity builds.
 */
package com.cynorio.db;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cynorio.ui.listItemTemplate.Connectable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "Orders")
public class Order extends Model implements Connectable {
    public enum Kind { BROADCAST, PERSONAL }

    public enum State { NEW, ACCEPTED, ON_ROUTE }

    /** The server's id of the order; getId() is the row's id. */
    @Column(name = "OrderId") public long orderId;
    @Column(name = "Kind") public Kind kind;
    @Column(name = "State") public State state;
    @Column(name = "Acceptable") public boolean acceptable;
    @Column(name = "Date") public Date date;
    @Column(name = "Address") public String address;
    @Column(name = "Lat") public double lat;
    @Column(name = "Lng") public double lng;
    @Column(name = "DestinationAddress") public String destinationAddress;
    /** In metres. */
    @Column(name = "Distance") public double distance;
    @Column(name = "Price") public double price;
    @Column(name = "DiscountPercent") public double discountPercent;
    @Column(name = "DiscountSum") public double discountSum;
    @Column(name = "Markup") public double markup;
    @Column(name = "Commission") public String commission;
    @Column(name = "Note") public String note;
    @Column(name = "Client") public String client;
    @Column(name = "ClientBonusBalance") public double clientBonusBalance;
    @Column(name = "ClientSuccessOrders") public int clientSuccessOrders;
    @Column(name = "PhoneNumber") public String phoneNumber;
    @Column(name = "SellerName") public String sellerName;
    @Column(name = "CarType") public CarType carType;
    @Column(name = "Type") public OrderType type;
    @Column(name = "Parking") public Parking parking;
    @Column(name = "DestinationParking") public Parking destinationParking;

    // Filled from the database by loadDetails.
    private Address pickup;
    /**
     * loadDetails replaces these lists wholesale; they start empty so an order without details
     * shows no destinations or extras.
     */
    public List<Address> destinations = new ArrayList<>();
    public List<CarExtra> carExtras = new ArrayList<>();
    public List<DriverExtra> driverExtras = new ArrayList<>();
    public List<PaymentType> paymentTypes = new ArrayList<>();

    public boolean isNewState() {
        return state == State.NEW;
    }

    public boolean isOnRouteState() {
        return state == State.ON_ROUTE;
    }

    /** The pickup address: this order's address at position 0, once loadDetails has run. */
    public Address getAddress() {
        return pickup;
    }

    /** The names of the car extras, then of the driver extras, joined with ", ". */
    public String getExtras() {
        // Copies carExtras so that adding the driver extras leaves the field's own list untouched.
        List<OrderItem> extras = new ArrayList<>(carExtras);
        extras.addAll(driverExtras);
        // Joins through OrderItem.toString, which is the name: car extra A and driver extra B give
        // "A, B", and no extras give an empty string.
        return TextUtils.join(", ", extras);
    }

    /** Fills the pickup address, destinations, extras and payment types from the database. */
    public void loadDetails() {
        // The row id, not the server's OrderId, links the addresses; sorting by Position puts a
        // pickup row first.
        List<Address> addresses = new Select().from(Address.class).where("OrderRef = ?", getId()).orderBy("Position").execute();
        // Only a row at position 0 counts as the pickup; otherwise every address becomes a
        // destination and pickup keeps its earlier value.
        if (!addresses.isEmpty() && addresses.get(0).position == 0) {
            pickup = addresses.remove(0);
        }
        destinations = addresses;
        carExtras = items(CarExtra.class);
        driverExtras = items(DriverExtra.class);
        paymentTypes = items(PaymentType.class);
    }

    private <T extends OrderItem> List<T> items(Class<T> type) {
        return new Select().from(type).where("OrderRef = ?", getId()).execute();
    }

    /** The order with the server's id orderId, with its details, or null. */
    public static Order get(long orderId) {
        // executeSingle gives the first matching row, or null when none matches.
        Order order = new Select().from(Order.class).where("OrderId = ?", orderId).executeSingle();
        if (order != null) {
            order.loadDetails();
        }
        return order;
    }

    public static From getBroadcastOrdersQuery() {
        // Sorted ascending by date; MainActivity's grouping by day relies on this order.
        return new Select().from(Order.class).where("Kind = ?", Kind.BROADCAST).orderBy("Date");
    }
}
