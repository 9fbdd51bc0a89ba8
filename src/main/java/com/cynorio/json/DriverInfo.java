/*
 * Holds the driver-info JSON as Gson fills it by field name. It passes between components as a
 * Parcelable by writing the whole object as one JSON string and parsing that string back in
 * CREATOR. Stats and Earnings share the same five period fields.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** The driver's info as the server sends it; parcelled as the same JSON. */
public class DriverInfo implements Parcelable {
    public String name;
    public String phone;
    public String car;
    public String group;
    public double balance;
    public double rating;
    public int ratingPosition;
    public long virtualCompanyId;
    /** Counts of finished orders. */
    public Stats stats;
    public Earnings earnings;

    public static class Stats {
        public int session;
        public int week;
        public int month;
        public int lastMonth;
        public int last30Days;
    }

    public static class Earnings {
        public double session;
        public double week;
        public double month;
        public double lastMonth;
        public double last30Days;
    }

    public static final Creator<DriverInfo> CREATOR = new Creator<DriverInfo>() {
        @Override
        public DriverInfo createFromParcel(Parcel in) {
            // Must read exactly the one string that writeToParcel writes, so the two methods
            // change together.
            return new Gson().fromJson(in.readString(), DriverInfo.class);
        }

        @Override
        public DriverInfo[] newArray(int size) {
            return new DriverInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(new Gson().toJson(this));
    }
}
