/*
 * Carries one device's identity and its battery and charging state, parsed from a JSON object or
 * restored from a Parcel and written back to one. Both constructors pass values through the
 * setters. The Parcel constructor must read fields in the same order writeToParcel writes them:
 * Id, BatteryLevel, BatteryTime, LastCommunicatedDate, DeviceType, SerialNumber, LastBatteryEvent,
 * IsCharging, ChargeStartTime. The getters and setters are simple field accessors.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EntityDevice implements Parcelable {

    private String Id;
    /**
     * BatteryLevel and LastBatteryEvent are kept as the raw ints received; nothing here checks
     * their range.
     */
    private int BatteryLevel;
    private String BatteryTime;
    private int LastBatteryEvent;
    private boolean IsCharging;
    private String ChargeStartTime;
    private String LastCommunicatedDate;
    private String DeviceType;
    private String SerialNumber;

    /**
     * A null object leaves strings null, ints 0 and IsCharging false. For missing keys, optInt
     * gives 0, optBoolean gives false and optString gives an empty string, so a BatteryLevel of 0
     * cannot be told apart from an absent value.
     */
    public EntityDevice(JSONObject jsonObj) {
        if(jsonObj != null)
        {
            setId(jsonObj.optString("Id"));
            setBatteryLevel(jsonObj.optInt("BatteryLevel"));
            setBatteryTime(jsonObj.optString("BatteryTime"));
            setLastCommunicatedDate(jsonObj.optString("LastCommunicatedDate"));
            setDeviceType(jsonObj.optString("DeviceType"));
            setSerialNumber(jsonObj.optString("SerialNumber"));
            setLastBatteryEvent(jsonObj.optInt("LastBatteryEvent"));
            setIsCharging(jsonObj.optBoolean("IsCharging"));
            setChargeStartTime(jsonObj.optString("ChargeStartTime"));
        }
    }

    /**
     * Reads in the exact order of writeToParcel, with the two readInt calls at positions two and
     * seven. Moving a string read before either of them would misread the rest of the stream.
     */
    public EntityDevice(Parcel in) {
        setId(in.readString());
        setBatteryLevel(in.readInt());
        setBatteryTime(in.readString());
        setLastCommunicatedDate(in.readString());
        setDeviceType(in.readString());
        setSerialNumber(in.readString());
        setLastBatteryEvent(in.readInt());
        // The flag travels as one byte, and any nonzero byte reads back as true, matching the 1 or
        // 0 written in writeToParcel.
        setIsCharging(in.readByte() != 0);
        setChargeStartTime(in.readString());
    }

    public static final Parcelable.Creator<EntityDevice> CREATOR = new Parcelable.Creator<EntityDevice>() {

        @Override
        public EntityDevice createFromParcel(Parcel in) {
            return new EntityDevice(in);
        }

        @Override
        public EntityDevice[] newArray(int size) {
            return new EntityDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeInt(BatteryLevel);
        dest.writeString(BatteryTime);
        dest.writeString(LastCommunicatedDate);
        dest.writeString(DeviceType);
        dest.writeString(SerialNumber);
        dest.writeInt(LastBatteryEvent);
        // The boolean is encoded as byte 1 or 0 to pair with the readByte() != 0 test in the
        // Parcel constructor.
        dest.writeByte((byte) (IsCharging ? 1 : 0));
        dest.writeString(ChargeStartTime);
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getBatteryLevel() {
        return BatteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        BatteryLevel = batteryLevel;
    }

    public String getBatteryTime() {
        return BatteryTime;
    }

    public void setBatteryTime(String batteryTime) {
        BatteryTime = batteryTime;
    }

    public String getLastCommunicatedDate() {
        return LastCommunicatedDate;
    }

    public void setLastCommunicatedDate(String lastCommunicatedDate) {
        LastCommunicatedDate = lastCommunicatedDate;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public int getLastBatteryEvent() {
        return LastBatteryEvent;
    }

    public void setLastBatteryEvent(int lastBatteryEvent) {
        LastBatteryEvent = lastBatteryEvent;
    }

    public String getChargeStartTime() {
        return ChargeStartTime;
    }

    public void setChargeStartTime(String chargeStartTime) {
        ChargeStartTime = chargeStartTime;
    }

    public boolean isIsCharging() {
        return IsCharging;
    }

    public void setIsCharging(boolean isCharging) {
        IsCharging = isCharging;
    }
}
