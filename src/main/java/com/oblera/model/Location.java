/*
 * Represents one location record: coordinates, time range, accuracy and related ids kept as
 * strings, a Count, an optional Address and the full JSON text it was parsed from. The JSON
 * constructor fills fields through setters and then stores jsonObj.toString() in json, so getJson
 * returns the source object as text. The Parcel constructor assigns fields directly and must read
 * them in the order writeToParcel writes them, with the Address placed between LocationType and
 * json.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Location implements Parcelable {

    private String Id;
    private String Latitude;
    private String Longitude;
    private String StartDate;
    private String EndDate;
    private String Accuracy;
    private String IsLoiterFix;
    private String EntityId;
    private String DeviceId;
    private int Count;
    private String Text;
    private String LocationType;
    /**
     * Holds the whole source JSON object serialised as text; it is set from the JSON constructor,
     * the Parcel or setJson.
     */
    private String json;
    private Address Address;

    /**
     * A null object leaves all references null and Count 0. Latitude, Longitude and Accuracy are
     * read with optString, so numeric JSON values become their string form (12.5 becomes "12.5"),
     * and missing keys become empty strings.
     */
    public Location(JSONObject jsonObj) {
        if(jsonObj != null)
        {
            setId(jsonObj.optString("Id"));
            setLatitude(jsonObj.optString("Latitude"));
            setLongitude(jsonObj.optString("Longitude"));
            setStartDate(jsonObj.optString("StartDate"));
            setEndDate(jsonObj.optString("EndDate"));
            setAccuracy(jsonObj.optString("Accuracy"));
            setIsLoiterFix(jsonObj.optString("IsLoiterFix"));
            setEntityId(jsonObj.optString("EntityId"));
            setDeviceId(jsonObj.optString("DeviceId"));
            setCount(jsonObj.optInt("Count"));
            setText(jsonObj.optString("Text"));
            setLocationType(jsonObj.optString("LocationType"));
            // An Address is built even when the key is absent; optJSONObject gives null in that
            // case.
            setAddress(new Address(jsonObj.optJSONObject("Address")));
            // Taken from jsonObj itself, so it keeps every key of the source, including ones this
            // class does not read.
            setJson(jsonObj.toString());
        }
    }

    /**
     * Assigns fields directly instead of calling the setters, so any logic later added to a setter
     * will not run when unparcelling.
     */
    public Location(Parcel in) {
        Id = in.readString();
        Latitude = in.readString();
        Longitude = in.readString();
        StartDate = in.readString();
        EndDate = in.readString();
        Accuracy = in.readString();
        IsLoiterFix = in.readString();
        EntityId = in.readString();
        DeviceId = in.readString();
        Count = in.readInt();
        Text = in.readString();
        LocationType = in.readString();
        // Address is read before json because writeToParcel writes it before json. The class
        // loader lets the nested CREATOR be resolved.
        Address = in.readParcelable(Address.class.getClassLoader());
        json = in.readString();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(Latitude);
        dest.writeString(Longitude);
        dest.writeString(StartDate);
        dest.writeString(EndDate);
        dest.writeString(Accuracy);
        dest.writeString(IsLoiterFix);
        dest.writeString(EntityId);
        dest.writeString(DeviceId);
        dest.writeInt(Count);
        dest.writeString(Text);
        dest.writeString(LocationType);
        // A null Address is written as a null marker and read back as null.
        dest.writeParcelable(Address, flags);
        dest.writeString(json);
    }

    public String getLatitude()
    {
        return Latitude;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getJson() {
        return json;
    }

    public String getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(String longitude)
    {
        Longitude = longitude;
    }

    public String getStartDate()
    {
        return StartDate;
    }

    public void setStartDate(String startDate)
    {
        StartDate = startDate;
    }

    public String getEndDate()
    {
        return EndDate;
    }

    public void setEndDate(String endDate)
    {
        EndDate = endDate;
    }

    public String getAccuracy() {
        return Accuracy;
    }

    public void setAccuracy(String accuracy) {
        Accuracy = accuracy;
    }

    public String getIsLoiterFix() {
        return IsLoiterFix;
    }

    public void setIsLoiterFix(String isLoiterFix) {
        IsLoiterFix = isLoiterFix;
    }

    public String getEntityId() {
        return EntityId;
    }

    public void setEntityId(String entityId) {
        EntityId = entityId;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    public String getLocationType() {
        return LocationType;
    }

    public void setLocationType(String locationType) {
        LocationType = locationType;
    }

    public Address getAddress() {
        return Address;
    }

    public void setAddress(Address address) {
        Address = address;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
