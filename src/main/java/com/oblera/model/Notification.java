/*
 * Describes an alert and which delivery channels and send modes apply to it, parsed from a JSON
 * object or moved through a Parcel. The seven channel and mode flags are parcelled as single
 * bytes, after the three strings and the AlertTypeId int, in the order Fax, Pager, Email, Voice,
 * SMS, SendImmediate, SendSummary. The Parcel constructor reads them back in that same order. The
 * accessors are one-line get/set pairs, some named differently from their fields.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Notification implements Parcelable {
    private String AlertName;
    private String EventAlertType;
    private String AlertDescription;
    private int AlertTypeId;
    private boolean Fax;
    private boolean Pager;
    private boolean Email;
    private boolean Voice;
    private boolean SMS;
    private boolean SendImmediate;
    private boolean SendSummary;
    private String ChargeStartTime;

    /**
     * Null input leaves strings null, AlertTypeId 0 and all seven flags false. Missing flag keys
     * also read as false through optBoolean, so an absent "Email" means email is off.
     */
    public Notification(JSONObject jsonObj) {
        if(jsonObj != null)
        {
            setAlertName(jsonObj.optString("AlertName"));
            setEventAlertType(jsonObj.optString("EventAlertType"));
            setAlertDescription(jsonObj.optString("AlertDescription"));
            setAlertTypeId(jsonObj.optInt("AlertTypeId"));
            setFax(jsonObj.optBoolean("Fax"));
            setPager(jsonObj.optBoolean("Pager"));
            setEmail(jsonObj.optBoolean("Email"));
            setVoice(jsonObj.optBoolean("Voice"));
            // The JSON keys SMS and SendSummary map to setSms and setSummary, which write the SMS
            // and SendSummary fields.
            setSms(jsonObj.optBoolean("SMS"));
            setSendImmediate(jsonObj.optBoolean("SendImmediate"));
            setSummary(jsonObj.optBoolean("SendSummary"));
        }
    }

    public Notification(Parcel in) {
        setAlertName(in.readString());
        setEventAlertType(in.readString());
        setAlertDescription(in.readString());
        setAlertTypeId(in.readInt());
        // Each flag is one byte, and any nonzero byte reads as true. The seven reads must stay in
        // writeToParcel's order, or flags land on the wrong channel.
        setFax(in.readByte() != 0);
        setPager(in.readByte() != 0);
        setEmail(in.readByte() != 0);
        setVoice(in.readByte() != 0);
        setSms(in.readByte() != 0);
        setSendImmediate(in.readByte() != 0);
        setSummary(in.readByte() != 0);
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {

        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AlertName);
        dest.writeString(EventAlertType);
        dest.writeString(AlertDescription);
        dest.writeInt(AlertTypeId);
        // True is written as 1 and false as 0, to match the readByte() != 0 test in the Parcel
        // constructor.
        dest.writeByte((byte) (Fax ? 1 : 0));
        dest.writeByte((byte) (Pager ? 1 : 0));
        dest.writeByte((byte) (Email ? 1 : 0));
        dest.writeByte((byte) (Voice ? 1 : 0));
        dest.writeByte((byte) (SMS ? 1 : 0));
        dest.writeByte((byte) (SendImmediate ? 1 : 0));
        dest.writeByte((byte) (SendSummary ? 1 : 0));
    }

    public void setAlertName(String aname){AlertName = aname;}

    public String getAlertName(){return AlertName;}

    public void setEventAlertType(String type){EventAlertType = type;}

    /**
     * Returns the EventAlertType value, which the JSON constructor takes from the "EventAlertType"
     * key.
     */
    public String getAlertType(){return EventAlertType;}

    public void setAlertDescription(String desc){AlertDescription = desc;}

    public String getAlertDescription(){return AlertDescription;}

    public void setAlertTypeId(int id){AlertTypeId = id;}

    public int getAlertTypeId(){return AlertTypeId;}

    public void setFax(boolean fax){Fax = fax;}

    public boolean getFax(){return Fax;}

    public void setPager(boolean pager){Pager = pager;}

    public boolean getPager(){return Pager;}

    public void setEmail(boolean email){Email = email;}

    public boolean getEmail(){return Email;}

    public void setVoice(boolean voice){Voice = voice;}

    public boolean getVoice(){return Voice;}

    public void setSms(boolean sms){SMS = sms;}

    public boolean getSms(){return SMS;}

    public void setSendImmediate(boolean immediate){SendImmediate = immediate;}

    public boolean getSendImmediate(){return SendImmediate;}

    public void setSummary(boolean summary){SendSummary = summary;}

    public boolean getSummary(){return SendSummary;}
}
