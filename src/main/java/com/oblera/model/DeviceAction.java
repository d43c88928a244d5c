/*
 * Pairs a device id with an AllRequests list, built from a JSON object or restored from a Parcel.
 * The requests are nested as a Parcelable, so this class can only be restored correctly if
 * AllRequests writes and reads its own data in the same order.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DeviceAction implements Parcelable {
    private String DeviceId;
    private AllRequests requests;

    /**
     * Passes the AllRequests class loader so readParcelable can find its CREATOR; the id is read
     * first, matching writeToParcel.
     */
    public DeviceAction(Parcel parcel) {
        DeviceId = parcel.readString();
        requests = parcel.readParcelable(AllRequests.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(DeviceId);
        parcel.writeParcelable(requests, i);
    }

    public static final Parcelable.Creator<DeviceAction> CREATOR = new Parcelable.Creator<DeviceAction>() {
        public DeviceAction createFromParcel(Parcel in) {
            return new DeviceAction(in);
        }

        public DeviceAction[] newArray(int size) {
            return new DeviceAction[size];
        }
    };

    /**
     * A missing "Requests" array still creates an AllRequests, but its list is null rather than
     * empty.
     */
    public DeviceAction(JSONObject jsonObj) {
        if (jsonObj != null) {
            DeviceId = jsonObj.optString("DeviceId");
            requests = new AllRequests(jsonObj.optJSONArray("Requests"));
        }
    }

    public void setDeviceId(String id) {
        DeviceId = id;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setRequests(AllRequests req) {
        requests = req;
    }

    public AllRequests getRequests() {
        return requests;
    }

}
