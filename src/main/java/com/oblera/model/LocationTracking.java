/*
 * Holds a tracking session's id with start and end time strings, parsed from JSON or carried
 * through a Parcel.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LocationTracking implements Parcelable {

    private String SessionId;
    private String StartTime;
    private String EndTime;

    /**
     * With null input all three fields stay null; missing keys become empty strings through
     * optString.
     */
    public LocationTracking(JSONObject jsonObj) {
        if(jsonObj != null)
        {
            setSessionId(jsonObj.optString("SessionId"));
            setStartTime(jsonObj.optString("StartTime"));
            setEndTime(jsonObj.optString("EndTime"));
        }
    }

    /**
     * Reads SessionId, StartTime and EndTime in the same order writeToParcel writes them; changing
     * one side alone swaps values between fields.
     */
    public LocationTracking(Parcel in) {
        SessionId = in.readString();
        StartTime = in.readString();
        EndTime = in.readString();
    }

    public static final Parcelable.Creator<LocationTracking> CREATOR = new Parcelable.Creator<LocationTracking>() {

        @Override
        public LocationTracking createFromParcel(Parcel in) {
            return new LocationTracking(in);
        }

        @Override
        public LocationTracking[] newArray(int size) {
            return new LocationTracking[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags go unused because only strings are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(SessionId);
        dest.writeString(StartTime);
        dest.writeString(EndTime);
    }

    /**
     * The setters store the raw strings as given; no time format is checked.
     */
    public void setSessionId(String id)
    {
        SessionId = id;
    }

    public void setStartTime(String start_time)
    {
        StartTime = start_time;
    }

    public void setEndTime(String end_time)
    {
        EndTime = end_time;
    }

    public String getSessionId()
    {
        return SessionId;
    }

    public String getStartTime()
    {
        return StartTime;
    }

    public String getEndTime()
    {
        return EndTime;
    }
}
