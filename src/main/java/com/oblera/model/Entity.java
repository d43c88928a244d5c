package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A person the account watches, with the device it carries and its last known location. Built from
 * a server JSON object or from a Parcel; the Parcel constructor reads in the order writeToParcel
 * writes.
 */
public class Entity implements Parcelable {

    private String Id;
    private String FirstName;
    private String LastName;
    private EntityDevice Device;
    /**
     * The last Location as its JSON text (Location.getJson()), or null when none is known.
     */
    private String Location;

    /**
     * Missing strings become "" through optString, so the names are never null. The device is
     * always created, from a null object when "Device" is missing.
     */
    public Entity(JSONObject jsonObj) {
        if (jsonObj != null) {
            Id = jsonObj.optString("Id");
            FirstName = jsonObj.optString("FirstName");
            LastName = jsonObj.optString("LastName");
            Device = new EntityDevice(jsonObj.optJSONObject("Device"));
            JSONObject jsonLocation = jsonObj.optJSONObject("Location");
            if (jsonLocation != null) {
                Location = jsonLocation.toString();
            }
        }
    }

    public Entity(Parcel in) {
        Id = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Device = in.readParcelable(EntityDevice.class.getClassLoader());
        Location = in.readString();
    }

    public static final Parcelable.Creator<Entity> CREATOR = new Parcelable.Creator<Entity>() {

        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeParcelable(Device, flags);
        dest.writeString(Location);
    }

    public String getId() {
        return Id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public EntityDevice getDevice() {
        return Device;
    }

    public String getLocation() {
        return Location;
    }

    /**
     * Keeps the given Location JSON text as the last known location, replacing the earlier one.
     */
    public void setLocation(String json) {
        Location = json;
    }
}
