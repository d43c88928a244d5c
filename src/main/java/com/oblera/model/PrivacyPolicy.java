/*
 * Holds one consent-form record, read from a server JSON object and passed between Android
 * components as a Parcelable. Three ids come first, then the start date, end date and content
 * strings, then a user form id and a string of user form fields. The JSON constructor, the Parcel
 * constructor and writeToParcel all follow that order. Reading and writing a Parcel must keep
 * exactly the same sequence of int and string calls, or every later field is read from the wrong
 * position.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PrivacyPolicy implements Parcelable {
    /// <summary>
    /// Company Consent Form Id
    /// </summary>
    private int CompanyConsentFormId;

    /// <summary>
    /// Consent Form Type Id
    /// </summary>
    private int ConsentFormTypeId;

    /// <summary>
    /// Consent Form Id
    /// </summary>
    private int ConsentFormId;

    /// <summary>
    /// Start Date
    /// </summary>
    private String StartDate;

    /// <summary>
    /// End Date
    /// </summary>
    private String EndDate;

    /// <summary>
    /// Consent Content
    /// </summary>
    private String ConsentContent;
    
    /// <summary>
    /// User Consent FormId
    /// </summary>
    private int UserConsentFormId;


    /// <summary>
    /// User Input Consent Fields
    /// </summary>
    private String UserConsentFormFields;

    /**
     * A null object leaves the ints at 0 and the strings at null. A present object with a missing
     * key gives 0 for an id and an empty string for text, so a null string can only come from a
     * null object or from a setter.
     */
    public PrivacyPolicy (JSONObject jsonObj) {
        if (jsonObj != null) {
            this.CompanyConsentFormId = jsonObj.optInt("CompanyConsentFormId");
            this.ConsentFormTypeId = jsonObj.optInt("ConsentFormTypeId");
            this.ConsentFormId = jsonObj.optInt("ConsentFormId");
            this.StartDate = jsonObj.optString("StartDate");
            this.EndDate = jsonObj.optString("EndDate");
            this.ConsentContent = jsonObj.optString("ConsentContent");
            this.UserConsentFormId = jsonObj.optInt("UserConsentFormId");
            this.UserConsentFormFields = jsonObj.optString("UserConsentFormFields");
        }
    }

    /**
     * Strings restored here are never null, because writeToParcel replaces null with an empty
     * string before writing.
     */
    public PrivacyPolicy (Parcel in) {
        setCompanyConsentFormId(in.readInt());
        setConsentFormTypeId(in.readInt());
        setConsentFormId(in.readInt());
        setStartDate(in.readString());
        setEndDate(in.readString());
        setConsentContent(in.readString());
        setUserConsentFormId(in.readInt());
        setUserConsentFormFields(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CompanyConsentFormId);
        dest.writeInt(ConsentFormTypeId);
        dest.writeInt(ConsentFormId);
        // Null is written as an empty string. A policy built from a null JSON object therefore
        // comes back from a Parcel with StartDate "" instead of null, and the other strings behave
        // the same way.
        dest.writeString(StartDate != null ? StartDate : "");
        dest.writeString(EndDate != null ? EndDate : "");
        dest.writeString(ConsentContent != null ? ConsentContent : "");
        dest.writeInt(UserConsentFormId);
        dest.writeString(UserConsentFormFields != null ? UserConsentFormFields : "");
    }

    /**
     * The platform, including User's readParcelable call, uses this to rebuild a PrivacyPolicy
     * from a Parcel.
     */
    public static final Creator<PrivacyPolicy> CREATOR = new Creator<PrivacyPolicy>() {
        @Override
        public PrivacyPolicy createFromParcel(Parcel in) {
            return new PrivacyPolicy(in);
        }

        @Override
        public PrivacyPolicy[] newArray(int size) {
            return new PrivacyPolicy[size];
        }
    };

    public int getCompanyConsentFormId () {
        return this.CompanyConsentFormId;
    }

    public void setCompanyConsentFormId(int id) {
        this.CompanyConsentFormId = id;
    }

    public int getConsentFormTypeId () {
        return this.ConsentFormTypeId;
    }

    public void setConsentFormTypeId(int id) {
        this.ConsentFormTypeId = id;
    }

    
    public int getConsentFormId () {
        return this.ConsentFormId;
    }

    public void setConsentFormId(int id) {
        this.ConsentFormId = id;
    }

    public String getStartDate () {
        return this.StartDate;
    }

    public void setStartDate(String date) {
        this.StartDate = date;
    }

    public String getEndDate () {
        return this.EndDate;
    }

    public void setEndDate(String date) {
        this.EndDate = date;
    }

    public String getConsentContent () {
        return this.ConsentContent;
    }

    public void setConsentContent(String content) {
        this.ConsentContent = content;
    }

    public int getUserConsentFormId () {
        return this.UserConsentFormId;
    }

    public void setUserConsentFormId(int id) {
        this.UserConsentFormId = id;
    }

    public String getUserConsentFormFields () {
        return this.UserConsentFormFields;
    }

    public void setUserConsentFormFields(String string) {
        this.UserConsentFormFields = string;
    }
}
