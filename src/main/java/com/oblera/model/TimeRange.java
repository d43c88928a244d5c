package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A time range of a schedule: the start in minutes from midnight and the length in minutes.
 */
public class TimeRange implements Parcelable {

    private int StartMinutes;
    private int Duration;

    /**
     * A null or empty object gives a range starting at 0 with Duration 0.
     */
    public TimeRange(JSONObject jsonObj) {
        if (jsonObj != null) {
            StartMinutes = jsonObj.optInt("StartMinutes");
            Duration = jsonObj.optInt("Duration");
        }
    }

    public TimeRange(Parcel in) {
        StartMinutes = in.readInt();
        Duration = in.readInt();
    }

    public static final Parcelable.Creator<TimeRange> CREATOR = new Parcelable.Creator<TimeRange>() {

        @Override
        public TimeRange createFromParcel(Parcel in) {
            return new TimeRange(in);
        }

        @Override
        public TimeRange[] newArray(int size) {
            return new TimeRange[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(StartMinutes);
        dest.writeInt(Duration);
    }

    public int getStartMinutes() {
        return StartMinutes;
    }

    public void setStartMinutes(int startMinutes) {
        StartMinutes = startMinutes;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }
}
