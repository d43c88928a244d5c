/*
 * Holds one allowed contact in two forms: read from a server JSON object, and carried as a Parcel
 * through writeToParcel and the Parcel constructor. The setters let callers change the name, the
 * phone, the call and message flags, the index and the removal mark in place. Id has no setter, so
 * only JSON or a Parcel gives it a value.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One allowed contact of a device: name, number, which calls and messages it may make or take,
 * its position (Index) and whether it is marked for removal. Id 0 means not yet saved on the
 * server.
 */
public class WhiteListDC implements Parcelable {

    private int Id;
    private String Name;
    private String Phone;
    private boolean InboundCall;
    private boolean OutboundCall;
    private boolean InboundSMS;
    private boolean OutboundSMS;
    /**
     * Position among the device's allowed contacts; DataCache keeps the highest index used.
     */
    private int Index;
    /**
     * A marked contact is still written to and read from a Parcel like any other.
     */
    private boolean Removed;

    /**
     * An empty object gives Id 0, Index 0, every flag false, and "" for Name and Phone.
     */
    public WhiteListDC(JSONObject jsonObj) {
        if (jsonObj != null) {
            // optInt also parses a numeric string such as "12"; any other value gives 0, the
            // unsaved Id.
            Id = jsonObj.optInt("Id");
            Name = jsonObj.optString("Name");
            Phone = jsonObj.optString("Phone");
            // optBoolean accepts true or the strings "true" and "false" in any case; anything
            // else, or a missing key, gives false.
            InboundCall = jsonObj.optBoolean("InboundCall");
            OutboundCall = jsonObj.optBoolean("OutboundCall");
            InboundSMS = jsonObj.optBoolean("InboundSMS");
            OutboundSMS = jsonObj.optBoolean("OutboundSMS");
            Index = jsonObj.optInt("Index");
            Removed = jsonObj.optBoolean("Removed");
        }
    }

    /**
     * Reads in the order writeToParcel writes; each flag travels as one byte.
     */
    public WhiteListDC(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Phone = in.readString();
        // Any non-zero byte reads as true, though writeToParcel only ever writes 1 or 0.
        InboundCall = in.readByte() != 0;
        OutboundCall = in.readByte() != 0;
        InboundSMS = in.readByte() != 0;
        OutboundSMS = in.readByte() != 0;
        Index = in.readInt();
        Removed = in.readByte() != 0;
    }

    /**
     * Lets a Parcel rebuild single WhiteListDC objects and arrays of them through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WhiteListDC> CREATOR = new Parcelable.Creator<WhiteListDC>() {

        @Override
        public WhiteListDC createFromParcel(Parcel in) {
            return new WhiteListDC(in);
        }

        @Override
        public WhiteListDC[] newArray(int size) {
            return new WhiteListDC[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no contents flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must match the Parcel constructor read for read; a new field goes in at the
        // same place in both.
        dest.writeInt(Id);
        dest.writeString(Name);
        dest.writeString(Phone);
        dest.writeByte((byte) (InboundCall ? 1 : 0));
        dest.writeByte((byte) (OutboundCall ? 1 : 0));
        dest.writeByte((byte) (InboundSMS ? 1 : 0));
        dest.writeByte((byte) (OutboundSMS ? 1 : 0));
        dest.writeInt(Index);
        dest.writeByte((byte) (Removed ? 1 : 0));
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public boolean isInboundCall() {
        return InboundCall;
    }

    public void setInboundCall(boolean inboundCall) {
        InboundCall = inboundCall;
    }

    public boolean isOutboundCall() {
        return OutboundCall;
    }

    public void setOutboundCall(boolean outboundCall) {
        OutboundCall = outboundCall;
    }

    public boolean isInboundSMS() {
        return InboundSMS;
    }

    public void setInboundSMS(boolean inboundSMS) {
        InboundSMS = inboundSMS;
    }

    public boolean isOutboundSMS() {
        return OutboundSMS;
    }

    public void setOutboundSMS(boolean outboundSMS) {
        OutboundSMS = outboundSMS;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public boolean isRemoved() {
        return Removed;
    }

    public void setRemoved(boolean removed) {
        Removed = removed;
    }
}
