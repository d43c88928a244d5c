/*
 * Describes a country with its states, zip code rules and labels, and a phone number format, built
 * from a JSON object or restored from a Parcel. The JSON constructor fills the fields directly and
 * turns each entry of the "States" array into a State. The Parcel constructor goes through the
 * setters instead, reading values back in the order writeToParcel wrote them. Several setters and
 * getters use shorter names than the fields they touch.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Parcelable {

    /**
     * Fields have package access, so other classes in com.oblera.model can read or change them
     * without going through the setters.
     */
    String Id;
    String Name;
    ArrayList<State> States;
    String ZipCodeRegex;
    String StateLabel;
    String ZipCodeLabel;
    String PhoneNumberFormat;

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering either side puts every
     * later value into the wrong field.
     */
    public Country(Parcel parcel) {

        setId(parcel.readString());
        setName(parcel.readString());
        States = new ArrayList<>();
        parcel.readList(States, getClass().getClassLoader());
        setRegex(parcel.readString());
        setStateLabel(parcel.readString());
        setZipCodeLabel(parcel.readString());
        setPhoneNmbFormat(parcel.readString());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Id);
        parcel.writeString(Name);
        parcel.writeList(States);
        parcel.writeString(ZipCodeRegex);
        parcel.writeString(StateLabel);
        parcel.writeString(ZipCodeLabel);
        parcel.writeString(PhoneNumberFormat);
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };


    /**
     * A null object leaves every field null. Missing string keys become empty strings, because
     * optString falls back to an empty string.
     */
    public Country(JSONObject jsonObj) {
        if (jsonObj != null) {
            Id = jsonObj.optString("Id");
            Name = jsonObj.optString("Name");
            States = new ArrayList<>();

            // A missing or non-array "States" key yields null here and leaves States empty.
            JSONArray jsonArrStates = jsonObj.optJSONArray("States");
            for (int i = 0; jsonArrStates != null && i < jsonArrStates.length(); i++) {
                State state = null;
                // getJSONObject throws for an entry that is not an object; the exception is
                // printed and only that entry is skipped, so the remaining states are still added.
                try {
                    state = new State(jsonArrStates.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (state != null) {
                    States.add(state);
                }
            }
            ZipCodeRegex = jsonObj.optString("ZipCodeRegex");
            StateLabel = jsonObj.optString("StateLabel");
            ZipCodeLabel = jsonObj.optString("ZipCodeLabel");
            PhoneNumberFormat = jsonObj.optString("PhoneNumberFormat");
        }
    }

    public void setId(String id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setStates(ArrayList<State> states) {
        States = states;
    }

    /**
     * Sets ZipCodeRegex despite the shorter name; getRegex reads the same field.
     */
    public void setRegex(String regex) {
        ZipCodeRegex = regex;
    }

    public void setStateLabel(String stateLabel) {
        StateLabel = stateLabel;
    }

    public void setZipCodeLabel(String zipCodeLabel) {
        ZipCodeLabel = zipCodeLabel;
    }

    /**
     * Stores PhoneNumberFormat, which getNmbFormat returns.
     */
    public void setPhoneNmbFormat(String nmb_format) {
        PhoneNumberFormat = nmb_format;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public ArrayList<State> getStates() {
        return States;
    }

    public String getRegex() {
        return ZipCodeRegex;
    }

    public String getStateLabel() {
        return StateLabel;
    }

    public String getZipCodeLabel() {
        return ZipCodeLabel;
    }

    public String getNmbFormat() {
        return PhoneNumberFormat;
    }

}
