/*
 * Holds a list of Requests parsed from a JSON array or restored from a Parcel, so the list can
 * pass between Android components. The list is the only thing written to or read from the Parcel.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllRequests implements Parcelable {
    private ArrayList<Requests> requests;

    /**
     * Reads back the list written by writeToParcel, rebuilding elements with this class's class
     * loader.
     */
    public AllRequests(Parcel parcel) {
        requests = new ArrayList<>();
        parcel.readList(requests, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(requests);
    }

    public static final Parcelable.Creator<AllRequests> CREATOR = new Parcelable.Creator<AllRequests>() {
        public AllRequests createFromParcel(Parcel in) {
            return new AllRequests(in);
        }

        public AllRequests[] newArray(int size) {
            return new AllRequests[size];
        }
    };


    /**
     * A null array leaves requests null, so getRequests returns null. Every index is handed to the
     * Requests constructor, including entries where optJSONObject yields null because they are not
     * objects.
     */
    public AllRequests(JSONArray jsonArrRequests) {
        if (jsonArrRequests != null) {
            requests = new ArrayList<>();

            if (jsonArrRequests != null) {
                for (int i = 0; i < jsonArrRequests.length(); i++) {
                    JSONObject obj = jsonArrRequests.optJSONObject(i);
                    Requests request = new Requests(obj);

                    if (request != null) {
                        requests.add(request);
                    }
                }
            }
        }
    }

    public void setRequests(ArrayList<Requests> req) {
        requests = req;
    }

    public ArrayList<Requests> getRequests() {
        return requests;
    }
}
