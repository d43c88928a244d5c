/*
 * Describes a device schedule: type, active and removed flags, detection speed, days of the week
 * and time ranges. It is built from a JSON object or restored from a Parcel. Days and TimeRanges
 * are nested Parcelables, so DaysOfWeek and Ranges must each round-trip through the parcel for a
 * schedule to come back intact. The parcel order differs from the order in which the JSON keys are
 * read.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSchedule implements Parcelable {

    private String Type;
    private boolean isActive;
    private boolean removed;
    private int DetectionSpeed;
    private DaysOfWeek Days;
    private Ranges TimeRanges;
    /**
     * Filled from the JSON key "Id"; optInt gives 0 when that key is missing.
     */
    private int id;

    /**
     * A null object leaves Type, Days and TimeRanges null and every number and flag at its default
     * of 0 or false.
     */
    public DeviceSchedule(JSONObject jsonObj) {
        if (jsonObj != null) {
            Type = jsonObj.optString("Type");
            isActive = jsonObj.optBoolean("IsActive");
            // Always builds DaysOfWeek and Ranges objects; a missing array gives an empty list.
            Days = new DaysOfWeek(jsonObj.has("DaysOfWeek") ? jsonObj.optJSONArray("DaysOfWeek") : new JSONArray());
            DetectionSpeed = jsonObj.optInt("DetectionSpeed");
            removed = jsonObj.optBoolean("Removed");
            id = jsonObj.optInt("Id");
            TimeRanges = new Ranges(jsonObj.has("TimeRanges") ? jsonObj.optJSONArray("TimeRanges") : new JSONArray());
        }
    }

    public DeviceSchedule(Parcel parcel) {
        setType(parcel.readString());
        // Booleans travel as single bytes: writeToParcel stores 1 or 0, and any non-zero byte
        // reads back as true.
        setIsActive(parcel.readByte() != 0);
        // Each nested Parcelable needs its own class loader to find its CREATOR. The order here
        // must match writeToParcel: type, active flag, days, ranges, speed, removed flag, id.
        Days = parcel.readParcelable(DaysOfWeek.class.getClassLoader());
        TimeRanges = parcel.readParcelable(Ranges.class.getClassLoader());
        setDetectionSpeed(parcel.readInt());
        setRemoved(parcel.readByte() != 0);
        setId(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Type);
        parcel.writeByte((byte) (isActive ? 1 : 0));
        parcel.writeParcelable(Days, i);
        parcel.writeParcelable(TimeRanges, i);
        parcel.writeInt(DetectionSpeed);
        parcel.writeByte((byte) (removed ? 1 : 0));
        parcel.writeInt(id);
    }

    public static final Parcelable.Creator<DeviceSchedule> CREATOR = new Parcelable.Creator<DeviceSchedule>() {
        public DeviceSchedule createFromParcel(Parcel in) {
            return new DeviceSchedule(in);
        }

        public DeviceSchedule[] newArray(int size) {
            return new DeviceSchedule[size];
        }
    };

    public String getType() {
        return Type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean getRemoved() {
        return removed;
    }

    public int getDetectionSpeed() {
        return DetectionSpeed;
    }

    public void setDetectionSpeed(int det_speed) {
        DetectionSpeed = det_speed;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setType(String type) {
        Type = type;
    }

    public DaysOfWeek getDays() {
        return Days;
    }

    public void setDays(DaysOfWeek days) {
        Days = days;
    }

    public Ranges getTimeRanges() {
        return TimeRanges;
    }

    public void setTimeRanges(Ranges ranges) {
        TimeRanges = ranges;
    }
}
