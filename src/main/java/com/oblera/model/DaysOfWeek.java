/*
 * Keeps a list of day strings read from a JSON array or restored from a Parcel. A list built from
 * JSON goes through Sort.sortDays before it is stored.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.oblera.utils.Sort;

import java.util.ArrayList;

import org.json.JSONArray;

public class DaysOfWeek implements Parcelable {

    private ArrayList<String> Day;


    /**
     * A null array leaves Day null and skips the sort. Each element is read with optString, so
     * non-string entries are kept in their string form.
     */
    public DaysOfWeek(JSONArray jsonArrDays) {
        if (jsonArrDays != null) {
            Day = new ArrayList<>();

            if (jsonArrDays != null) {
                for (int i = 0; i < jsonArrDays.length(); i++) {

                    String day = jsonArrDays.optString(i);

                    if (day != null) {
                        Day.add(day);
                    }
                }
            }
            Sort.sortDays(Day);
        }
    }

    /**
     * Restores the list as written, without calling Sort.sortDays again.
     */
    public DaysOfWeek(Parcel parcel) {
        Day = new ArrayList<>();
        parcel.readList(Day, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(Day);
    }

    public static final Parcelable.Creator<DaysOfWeek> CREATOR = new Parcelable.Creator<DaysOfWeek>() {
        public DaysOfWeek createFromParcel(Parcel in) {
            return new DaysOfWeek(in);
        }

        public DaysOfWeek[] newArray(int size) {
            return new DaysOfWeek[size];
        }
    };

    public ArrayList<String> getDays() {
        return Day;
    }

    public void setDays(ArrayList<String> days) {
        Day = days;
    }
}
