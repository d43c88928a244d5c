/*
 * Holds the fields of a location record: ids, a type, a status and two time strings. It is filled
 * from a JSON object or restored from a Parcel, so it can pass between Android components. Both
 * constructors go through the setters, and the Parcel constructor reads values in the same order
 * writeToParcel writes them.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CurrentLocation implements Parcelable {

    private String Id;
    private String Type;
    private String DeviceId;
    private String InitiatorId;
    /**
     * This is the only numeric field. It is written and read as an int in the parcel, between
     * InitiatorId and Status.
     */
    private int EntityId;
    private String Status;
    private String LastModified;
    private String LastLocationTime;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getInitiatorId() {
        return InitiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        InitiatorId = initiatorId;
    }

    public int getEntityId() {
        return EntityId;
    }

    public void setEntityId(int entityId) {
        EntityId = entityId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLastModified() {
        return LastModified;
    }

    public void setLastModified(String lastModified) {
        LastModified = lastModified;
    }

    public String getLastLocationTime() {
        return LastLocationTime;
    }

    public void setLastLocationTime(String lastLocationTime) {
        LastLocationTime = lastLocationTime;
    }


    /**
     * A null object leaves the strings null and EntityId at 0. Missing string keys give empty
     * strings, and optInt gives 0 for a missing or non-numeric EntityId, so a value of 0 cannot
     * tell absent apart from a real zero.
     */
    public CurrentLocation(JSONObject jsonObj) {
        if (jsonObj != null) {
            setId(jsonObj.optString("Id"));
            setType(jsonObj.optString("Type"));
            setDeviceId(jsonObj.optString("DeviceId"));
            setInitiatorId(jsonObj.optString("InitiatorId"));
            setEntityId(jsonObj.optInt("EntityId"));
            setStatus(jsonObj.optString("Status"));
            setLastModified(jsonObj.optString("LastModified"));
            setLastLocationTime(jsonObj.optString("LastLocationTime"));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings and one int; the order must match the Parcel constructor field for
     * field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Id);
        parcel.writeString(Type);
        parcel.writeString(DeviceId);
        parcel.writeString(InitiatorId);
        parcel.writeInt(EntityId);
        parcel.writeString(Status);
        parcel.writeString(LastModified);
        parcel.writeString(LastLocationTime);
    }

    public static final Parcelable.Creator<CurrentLocation> CREATOR = new Parcelable.Creator<CurrentLocation>() {
        public CurrentLocation createFromParcel(Parcel in) {
            return new CurrentLocation(in);
        }

        public CurrentLocation[] newArray(int size) {
            return new CurrentLocation[size];
        }
    };

    /**
     * Reads values back through the setters in the same order writeToParcel wrote them. Swapping
     * two readString calls would silently exchange fields rather than fail.
     */
    public CurrentLocation(Parcel parcel) {
        setId(parcel.readString());
        setType(parcel.readString());
        setDeviceId(parcel.readString());
        setInitiatorId(parcel.readString());
        setEntityId(parcel.readInt());
        setStatus(parcel.readString());
        setLastModified(parcel.readString());
        setLastLocationTime(parcel.readString());
    }


}
