/*
 * Models a consent form record: numeric form identifiers, start and end date strings, the consent
 * text and the user's filled-in fields string. It is built from a JSON object or from a Parcel.
 * writeToParcel emits the fields in the order the Parcel constructor reads them: three ints, three
 * strings, an int, then a string. Dates and field data stay as the raw strings received, and
 * nothing here parses them.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Eula implements Parcelable {
    private int CompanyConsentFormId;
    private int ConsentFormTypeId;
    private int ConsentFormId;
    private String StartDate;
    private String EndDate;
    private String ConsentContent;
    private int UserConsentFormId;
    private String UserConsentFormFields;

    /**
     * Null input leaves ints at 0 and strings null. For absent keys, optInt supplies 0 and
     * optString an empty string, so an id of 0 also stands for a missing id.
     */
    public Eula(JSONObject jsonObj) {
        if(jsonObj != null)
        {
            setCompanyConsentFormId(jsonObj.optInt("CompanyConsentFormId"));
            setConsentFormTypeId(jsonObj.optInt("ConsentFormTypeId"));
            setConsentFormId(jsonObj.optInt("ConsentFormId"));
            setStartDate(jsonObj.optString("StartDate"));
            setEndDate(jsonObj.optString("EndDate"));
            setConsentContent(jsonObj.optString("ConsentContent"));
            setUserConsentFormId(jsonObj.optInt("UserConsentFormId"));
            // UserConsentFormFields is read with optString, so if the server sends a nested object
            // or array, its JSON text is stored as a string.
            setUserConsentFormFields(jsonObj.optString("UserConsentFormFields"));
        }
    }

    /**
     * Order here must mirror writeToParcel line for line. Swapping StartDate and EndDate on one
     * side only, for example, would silently exchange the two dates.
     */
    public Eula(Parcel in) {
        setCompanyConsentFormId(in.readInt());
        setConsentFormTypeId(in.readInt());
        setConsentFormId(in.readInt());
        setStartDate(in.readString());
        setEndDate(in.readString());
        setConsentContent(in.readString());
        setUserConsentFormId(in.readInt());
        setUserConsentFormFields(in.readString());
    }

    /**
     * Used by Android to rebuild Eula objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Eula> CREATOR = new Parcelable.Creator<Eula>() {

        @Override
        public Eula createFromParcel(Parcel in) {
            return new Eula(in);
        }

        @Override
        public Eula[] newArray(int size) {
            return new Eula[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored since no nested Parcelable is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CompanyConsentFormId);
        dest.writeInt(ConsentFormTypeId);
        dest.writeInt(ConsentFormId);
        dest.writeString(StartDate);
        dest.writeString(EndDate);
        dest.writeString(ConsentContent);
        dest.writeInt(UserConsentFormId);
        dest.writeString(UserConsentFormFields);
    }

    public int getCompanyConsentFormId() {
        return CompanyConsentFormId;
    }

    public void setCompanyConsentFormId(int companyConsentFormId) {
        CompanyConsentFormId = companyConsentFormId;
    }

    public int getConsentFormTypeId() {
        return ConsentFormTypeId;
    }

    public void setConsentFormTypeId(int consentFormTypeId) {
        ConsentFormTypeId = consentFormTypeId;
    }

    public int getConsentFormId() {
        return ConsentFormId;
    }

    public void setConsentFormId(int consentFormId) {
        ConsentFormId = consentFormId;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getConsentContent() {
        return ConsentContent;
    }

    public void setConsentContent(String consentContent) {
        ConsentContent = consentContent;
    }

    public int getUserConsentFormId() {
        return UserConsentFormId;
    }

    public void setUserConsentFormId(int userConsentFormId) {
        UserConsentFormId = userConsentFormId;
    }

    public String getUserConsentFormFields() {
        return UserConsentFormFields;
    }

    public void setUserConsentFormFields(String userConsentFormFields) {
        UserConsentFormFields = userConsentFormFields;
    }
}
