package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One request of a device action: its action type ("130".."135") and its status ("1".."6").
 */
public class Requests implements Parcelable {

    private String ActionRequestType;
    private String Status;

    /**
     * A null jsonObj, as optJSONObject gives for a slot that is not an object, reads as an empty
     * object, so both values are "" and never null.
     */
    public Requests(JSONObject jsonObj) {
        if (jsonObj == null) {
            jsonObj = new JSONObject();
        }
        ActionRequestType = jsonObj.optString("ActionRequestType");
        Status = jsonObj.optString("Status");
    }

    public Requests(Parcel in) {
        ActionRequestType = in.readString();
        Status = in.readString();
    }

    public static final Parcelable.Creator<Requests> CREATOR = new Parcelable.Creator<Requests>() {

        @Override
        public Requests createFromParcel(Parcel in) {
            return new Requests(in);
        }

        @Override
        public Requests[] newArray(int size) {
            return new Requests[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ActionRequestType);
        dest.writeString(Status);
    }

    public String getActionRequestType() {
        return ActionRequestType;
    }

    public String getStatus() {
        return Status;
    }
}
