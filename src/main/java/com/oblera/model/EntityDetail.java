/*
 * Holds contact and status details for an entity, filled either from a server JSON object or from
 * an Android Parcel, and written back to a Parcel so it can pass between components. The JSON
 * constructor reads named keys and nests an Address built from the "Address" sub-object. The
 * Parcel constructor and writeToParcel handle the nine strings and then the Address in the same
 * order, since a Parcel is read by position. The accessors are plain get/set pairs over the
 * fields.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EntityDetail implements Parcelable {

    private Address Address;
    private String Status;
    private String HomePhone;
    private String WorkPhone;
    private String Gender;
    private String CellPhone;
    private String Fax;
    private String PrimaryEmail;
    private String SecondaryEmail;
    private String WorkExtension;

    /**
     * With a null argument nothing is set, so all fields stay null. optString yields an empty
     * string for a missing key, so a JSON object without "Fax" gives a Fax of "" rather than null.
     */
    public EntityDetail(JSONObject jsonObj) {
        if(jsonObj != null)
        {
            setGender(jsonObj.optString("Gender"));
            setStatus(jsonObj.optString("Status"));
            setHomePhone(jsonObj.optString("HomePhone"));
            setWorkPhone(jsonObj.optString("WorkPhone"));
            setWorkExtension(jsonObj.optString("WorkExtension"));
            setCellPhone(jsonObj.optString("CellPhone"));
            setFax(jsonObj.optString("Fax"));
            setPrimaryEmail(jsonObj.optString("PrimaryEmail"));
            setSecondaryEmail(jsonObj.optString("SecondaryEmail"));
            // The Address is built even when the key is absent; optJSONObject then passes null to
            // its constructor.
            setAddress(new Address(jsonObj.optJSONObject("Address")));
        }
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: Gender, Status, HomePhone,
     * WorkPhone, WorkExtension, CellPhone, Fax, PrimaryEmail, SecondaryEmail, then Address.
     * Reordering either side alone shifts every later value into the wrong field.
     */
    public EntityDetail(Parcel in) {
        setGender(in.readString());
        setStatus(in.readString());
        setHomePhone(in.readString());
        setWorkPhone(in.readString());
        setWorkExtension(in.readString());
        setCellPhone(in.readString());
        setFax(in.readString());
        setPrimaryEmail(in.readString());
        setSecondaryEmail(in.readString());
        // The Address class loader is passed so the nested Parcelable's CREATOR can be found when
        // unmarshalling.
        Address = in.readParcelable(Address.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<EntityDetail> CREATOR = new Parcelable.Creator<EntityDetail>() {

        @Override
        public EntityDetail createFromParcel(Parcel in) {
            return new EntityDetail(in);
        }

        @Override
        public EntityDetail[] newArray(int size) {
            return new EntityDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Gender);
        dest.writeString(Status);
        dest.writeString(HomePhone);
        dest.writeString(WorkPhone);
        dest.writeString(WorkExtension);
        dest.writeString(CellPhone);
        dest.writeString(Fax);
        dest.writeString(PrimaryEmail);
        dest.writeString(SecondaryEmail);
        // writeParcelable records the Address class name ahead of its data. When Address is null
        // it writes a null marker, which readParcelable turns back into null.
        dest.writeParcelable(Address, flags);
    }

    public Address getAddress() {
        return this.Address;
    }

    public void setAddress(Address address) {
        this.Address = address;
    }

    public String getStatus() {
        return this.Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getHomePhone() {
        return this.HomePhone;
    }

    public void setHomePhone(String homePhone) {
        this.HomePhone = homePhone;
    }

    public String getWorkPhone() {
        return this.WorkPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.WorkPhone = workPhone;
    }

    public String getGender() {
        return this.Gender;
    }

    public void setGender(String gender) {
        this.Gender = gender;
    }

    public String getCellPhone() {
        return this.CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.CellPhone = cellPhone;
    }

    public String getFax() {
        return this.Fax;
    }

    public void setFax(String fax) {
        this.Fax = fax;
    }

    public String getPrimaryEmail() {
        return this.PrimaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.PrimaryEmail = primaryEmail;
    }

    public String getSecondaryEmail() {
        return this.SecondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        this.SecondaryEmail = secondaryEmail;
    }

    public String getWorkExtension() {
        return this.WorkExtension;
    }

    public void setWorkExtension(String workExtension) {
        this.WorkExtension = workExtension;
    }
}
