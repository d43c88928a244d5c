/*
 * Holds a single company id string, read from JSON and carried through a Parcel as one string.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SelectedCompanies implements Parcelable {

	private String CompanyID;

	public static final Parcelable.Creator<SelectedCompanies> CREATOR = new Parcelable.Creator<SelectedCompanies>() {

		@Override
		public SelectedCompanies createFromParcel(Parcel source) {
			return new SelectedCompanies(source);
		}

		@Override
		public SelectedCompanies[] newArray(int size) {
			return new SelectedCompanies[size];
		}

	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Parcel strings may be null, so a null id reads back as null in the Parcel constructor.
		dest.writeString(this.CompanyID);
	}

	/**
	 * A null object leaves the id null, while a missing key gives an empty string.
	 */
	public SelectedCompanies(JSONObject jsonObj) {
		if (jsonObj != null) {
			this.CompanyID = jsonObj.optString("CompanyID");
		}
	}

	public SelectedCompanies(Parcel in) {
		setCompanyID(in.readString());
	}

	public String getCompanyID() {
		return this.CompanyID;
	}

	public void setCompanyID(String id) {
		this.CompanyID = id;
	}
}
