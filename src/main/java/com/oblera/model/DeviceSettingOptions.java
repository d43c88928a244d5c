/*
 * Keeps a list of option strings taken from a JSON array, and carries that list through a Parcel
 * so it can pass between Android components. The list is the only data written and read.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;

public class DeviceSettingOptions implements Parcelable {

    /**
     * The field is named after the "String" array of the JSON options object it is read from.
     */
    private ArrayList<String> String;

    /**
     * Restores the list written by writeToParcel; the list is created here first, so it is
     * non-null after unparcelling.
     */
    public DeviceSettingOptions(Parcel parcel) {
        String = new ArrayList<>();
        parcel.readList(String, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(String);
    }

    public static final Parcelable.Creator<DeviceSettingOptions> CREATOR = new Parcelable.Creator<DeviceSettingOptions>() {
        public DeviceSettingOptions createFromParcel(Parcel in) {
            return new DeviceSettingOptions(in);
        }

        public DeviceSettingOptions[] newArray(int size) {
            return new DeviceSettingOptions[size];
        }
    };

    /**
     * A null array leaves the list null and getString then returns null. Otherwise each element is
     * added in its string form, numbers included, in array order.
     */
    public DeviceSettingOptions(JSONArray jsonArray) {
        if (jsonArray != null) {
            String = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                String setting = jsonArray.optString(i);

                if (setting != null) {
                    String.add(setting);
                }
            }
        }
    }

    public ArrayList<String> getString() {
        return String;
    }

    public void setString(ArrayList<String> string) {
        String = string;
    }
}
