/*
 * Wraps a list of CompanyPreference entries read from the "CompanyPreference" array of a JSON
 * object, and carries that list through a Parcel so it can pass between Android components. The
 * Parcel constructor and writeToParcel move only the list, so any new field must be added to both,
 * in the same position.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyPreferences implements Parcelable {

    private ArrayList<CompanyPreference> CompanyPreference;


    /**
     * Restores the list written by writeToParcel, rebuilding each element with this class's class
     * loader. The list is created before reading, so it is non-null after unparcelling.
     */
    public CompanyPreferences(Parcel parcel) {
        CompanyPreference = new ArrayList<>();
        parcel.readList(CompanyPreference, getClass().getClassLoader());
    }

    public static final Parcelable.Creator<CompanyPreferences> CREATOR = new Parcelable.Creator<CompanyPreferences>() {
        public CompanyPreferences createFromParcel(Parcel in) {
            return new CompanyPreferences(in);
        }

        public CompanyPreferences[] newArray(int size) {
            return new CompanyPreferences[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(CompanyPreference);
    }

    public CompanyPreferences(JSONObject jsonObj) {
        // A null object leaves the list null; getCompanyPreference then returns null.
        if (jsonObj != null) {
            CompanyPreference = new ArrayList<>();

            // optJSONArray returns null when the key is missing or not an array; the list then
            // stays empty.
            JSONArray jsonArrCompanyPrefs = jsonObj.optJSONArray("CompanyPreference");
            for (int i = 0; jsonArrCompanyPrefs != null && i < jsonArrCompanyPrefs.length(); i++) {
                JSONObject jsonObjCompanyPref = jsonArrCompanyPrefs.optJSONObject(i);

                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (jsonObjCompanyPref != null) {
                    CompanyPreference.add(new CompanyPreference(jsonObjCompanyPref));
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this object and in what
     * writeToParcel later writes.
     */
    public ArrayList<CompanyPreference> getCompanyPreference() {
        return CompanyPreference;
    }

    public void setCompanyPreference(ArrayList<CompanyPreference> companyPreference) {
        CompanyPreference = companyPreference;
    }
}
