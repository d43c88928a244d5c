/*
 * Wraps a list of TimeRange entries built from a JSON array and lets that list cross Android
 * components as a Parcelable.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ranges implements Parcelable {
    private ArrayList<TimeRange> TimeRanges;

    public static final Parcelable.Creator<Ranges> CREATOR = new Parcelable.Creator<Ranges>() {

        @Override
        public Ranges createFromParcel(Parcel source) {
            return new Ranges(source);
        }

        @Override
        public Ranges[] newArray(int size) {
            return new Ranges[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.TimeRanges);
    }

    /**
     * A null array leaves the list null, so getRanges then returns null. Each array slot produces
     * one TimeRange, and a slot that is not a JSON object reaches the TimeRange constructor as
     * null yet still adds an element.
     */
    public Ranges(JSONArray jsonArrRanges) {
        if (jsonArrRanges != null) {
            this.TimeRanges = new ArrayList<TimeRange>();
            if (jsonArrRanges != null) {
                for (int i = 0; i < jsonArrRanges.length(); i++) {
                    JSONObject obj = jsonArrRanges.optJSONObject(i);
                    TimeRange range = new TimeRange(obj);
                    if (range != null) {
                        this.TimeRanges.add(range);
                    }
                }
            }
        }
    }

    /**
     * The list is always allocated before readList fills it, so a Ranges rebuilt from a Parcel
     * never returns null from getRanges.
     */
    public Ranges(Parcel parcel) {
        this.TimeRanges = new ArrayList<TimeRange>();
        parcel.readList(this.TimeRanges, getClass().getClassLoader());
    }

    public ArrayList<TimeRange> getRanges() {
        return this.TimeRanges;
    }

    public void setRanges(ArrayList<TimeRange> ranges) {
        this.TimeRanges = ranges;
    }
}
