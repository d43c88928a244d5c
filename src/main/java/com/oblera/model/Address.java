package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Postal address of a user, an entity detail or a location fix. Only the first street line is
 * read; it titles the map marker.
 */
public class Address implements Parcelable {

    private String Street1;

    /**
     * A null jsonObj, as optJSONObject gives for a missing "Address", leaves Street1 null.
     */
    public Address(JSONObject jsonObj) {
        if (jsonObj != null) {
            Street1 = jsonObj.optString("Street1");
        }
    }

    public Address(Parcel in) {
        Street1 = in.readString();
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Street1);
    }

    public String getStreet1() {
        return Street1;
    }
}
