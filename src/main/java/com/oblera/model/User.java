/*
 * Builds an account object from a server JSON object and moves it between Android components as a
 * Parcelable. The JSON constructor reads scalar values with org.json opt defaults, always creates
 * the nested Address, Eula and PrivacyPolicy objects, and turns four object arrays and one string
 * array into lists. writeToParcel and the Parcel constructor are a matched pair that handle every
 * field in one fixed order. CREATOR calls the Parcel constructor when the platform rebuilds a
 * User. Getters and setters pass lists and nested objects by reference, so callers share state
 * with the instance instead of receiving copies.
 */
package com.oblera.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account of the signed-in user, parsed from a server JSON object; every field travels through a
 * Parcel.
 */
public class User implements Parcelable {
    /// <summary>
    /// User Id
    /// </summary>
    private long UserID;

    /// <summary>
    /// First Name
    /// </summary>
    private String FirstName;

    /// <summary>
    /// Last Name
    /// </summary>
    private String LastName;

    /// <summary>
    /// Login Id
    /// </summary>
    private String LoginID;

    /// <summary>
    /// Company Id
    /// </summary>
    private String CompanyID;

    /// <summary>
    /// User Locale
    /// </summary>
    private String UILocale;

    /// <summary>
    /// User Status
    /// </summary>
    private String UserStatus;

    /// <summary>
    /// Selected Company Ids
    /// </summary>
    private ArrayList<String> SelectedCompanies;

    /// <summary>
    /// Address
    /// </summary>
    private Address Address;

    /// <summary>
    /// User Preferences
    /// </summary>
    private ArrayList<UserPreference> Preferences;


    /// <summary>
    /// Timezone Id
    /// </summary>
    private int TimeZone;

    /// <summary>
    /// GmtOffset
    /// </summary>
    private int GmtOffset;

    /// <summary>
    /// GMT Offset with daylight savings
    /// </summary>
    private int GmtOffsetWithDST;

    /// <summary>
    /// Company Specific Preferences
    /// </summary>
    private ArrayList<CompanyPreference> CompanyPreferences;

    /// <summary>
    /// Eula
    /// </summary>
    private Eula Eula;

    /// <summary>
    /// Privacy Policy
    /// </summary>
    private PrivacyPolicy PrivacyPolicy;

    /// <summary>
    /// List of roles assigned to user
    /// </summary>
    private ArrayList<Role> Roles;

    /// <summary>
    /// Primary Email
    /// </summary>
    private String PrimaryEmail;

    /// <summary>
    /// Carrier of this user
    /// </summary>
    private String CarrierId;

    /// <summary>
    /// List of Permissions
    /// </summary>
    private ArrayList<Permission> Permissions;

    /// <summary>
    /// Home Phone
    /// </summary>
    private String HomePhone;

    /// <summary>
    /// Cell Phone
    /// </summary>
    private String CellPhone;

    /// <summary>
    /// Account Type
    /// </summary>
    private String AccountType;

    /// <summary>
    /// Date Display Format
    /// </summary>
    private String DateDisplayFormat;

    /// <summary>
    /// Distance Display Unit
    /// </summary>
    private String DistanceDisplayUnit;

    /// <summary>
    /// Time Display Format
    /// </summary>
    private String TimeDisplayFormat;

    /// <summary>
    /// Guided Setup Complete
    /// </summary>
    private boolean GuidedSetupComplete;

    /**
     * With a null object nothing is assigned, so strings, lists and nested objects stay null and
     * numbers stay 0. With a missing key, a number becomes 0, the boolean false and a string
     * empty.
     */
    public User(JSONObject jsonObj) {
        if (jsonObj != null) {
            // optLong reads the id as 64-bit, so ids beyond the int range are kept.
            this.UserID = jsonObj.optLong("UserID");
            this.GmtOffset = jsonObj.optInt("GmtOffset");
            this.GmtOffsetWithDST = jsonObj.optInt("GmtOffsetWithDST");
            this.FirstName = jsonObj.optString("FirstName");
            this.LastName = jsonObj.optString("LastName");
            this.LoginID = jsonObj.optString("LoginID");
            this.CompanyID = jsonObj.optString("CompanyID");
            this.UILocale = jsonObj.optString("UILocale");
            this.setAccountType(jsonObj.optString("AccountType"));
            this.setGuidedSetupComplete(jsonObj.optBoolean("GuidedSetupComplete"));
            this.setDateDisplayFormat(jsonObj.optString("DateDisplayFormat"));
            this.setDistanceDisplayUnit(jsonObj.optString("DistanceDisplayUnit"));
            this.setTimeDisplayFormat(jsonObj.optString("TimeDisplayFormat"));
            this.setCarrierId(jsonObj.optString("CarrierId"));
            this.UserStatus = jsonObj.optString("UserStatus");
            this.PrimaryEmail = jsonObj.optString("PrimaryEmail");
            this.CarrierId = jsonObj.optString("CarrierId");
            this.TimeZone = jsonObj.optInt("TimeZone");
            this.HomePhone = jsonObj.optString("HomePhone");
            this.setCellPhone(jsonObj.optString("CellPhone"));
            // These three nested objects are built even when their key is absent, in which case
            // their constructor receives null. PrivacyPolicy then keeps its own defaults.
            this.Address = new Address(jsonObj.optJSONObject("Address"));
            this.Eula = new Eula(jsonObj.optJSONObject("Eula"));
            this.PrivacyPolicy = new PrivacyPolicy(jsonObj.optJSONObject("PrivacyPolicy"));
            // Array entries that are not JSON objects are skipped. A Preferences array of [{...},
            // 5, {...}] gives a list of two entries, and a missing array gives an empty list.
            this.Preferences = new ArrayList<UserPreference>();
            JSONArray jsonArrUserPrefs = jsonObj.optJSONArray("Preferences");
            if (jsonArrUserPrefs != null) {
                for (int i = 0; i < jsonArrUserPrefs.length(); i++) {
                    JSONObject jsonObjUserPref = jsonArrUserPrefs.optJSONObject(i);
                    if (jsonObjUserPref != null) {
                        this.Preferences.add(new UserPreference(jsonObjUserPref));
                    }
                }
            }

            this.SelectedCompanies = new ArrayList<String>();
            JSONArray jsonArrSelectedCompanies = jsonObj.optJSONArray("SelectedCompanies");
            if (jsonArrSelectedCompanies != null) {
                for (int i = 0; i < jsonArrSelectedCompanies.length(); i++) {
                    // Each slot is taken in its string form, so numeric company ids also end up as
                    // strings.
                    String selectedCompany = jsonArrSelectedCompanies.optString(i);
                    if (selectedCompany != null) {
                        this.SelectedCompanies.add(selectedCompany);
                    }
                }
            }

            // Built like Preferences: only JSON-object entries become CompanyPreference elements.
            this.CompanyPreferences = new ArrayList<CompanyPreference>();
            JSONArray jsonArrCompanyPrefs = jsonObj.optJSONArray("CompanyPreferences");
            if (jsonArrCompanyPrefs != null) {
                for (int i = 0; i < jsonArrCompanyPrefs.length(); i++) {
                    JSONObject jsonObjCompanyPref = jsonArrCompanyPrefs.optJSONObject(i);
                    if (jsonObjCompanyPref != null) {
                        this.CompanyPreferences.add(new CompanyPreference(jsonObjCompanyPref));
                    }
                }
            }

            // Roles and Permissions follow the same rule, and the list order matches the order of
            // object entries in the array.
            this.Roles = new ArrayList<Role>();
            JSONArray jsonArrRoles = jsonObj.optJSONArray("Roles");
            if (jsonArrRoles != null) {
                for (int i = 0; i < jsonArrRoles.length(); i++) {
                    JSONObject jsonObjRole = jsonArrRoles.optJSONObject(i);
                    if (jsonObjRole != null) {
                        this.Roles.add(new Role(jsonObjRole));
                    }
                }
            }
            this.Permissions = new ArrayList<Permission>();
            JSONArray jsonArrPermissions = jsonObj.optJSONArray("Permissions");
            if (jsonArrPermissions != null) {
                for (int i = 0; i < jsonArrPermissions.length(); i++) {
                    JSONObject jsonObjPermission = jsonArrPermissions.optJSONObject(i);
                    if (jsonObjPermission != null) {
                        this.Permissions.add(new Permission(jsonObjPermission));
                    }
                }
            }
        }
    }

    /**
     * Reads each value in the exact order writeToParcel writes it. Changing, adding or removing a
     * field on one side without the other makes every later read take the wrong bytes.
     */
    public User(Parcel in) {
        this.UserID = in.readLong();
        this.GmtOffset = in.readInt();
        this.GmtOffsetWithDST = in.readInt();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.LoginID = in.readString();
        this.CompanyID = in.readString();
        this.UILocale = in.readString();
        this.setAccountType(in.readString());
        // Any nonzero byte is true, which matches the 0x01 written for true.
        this.setGuidedSetupComplete(in.readByte() != 0);
        this.setDateDisplayFormat(in.readString());
        this.setDistanceDisplayUnit(in.readString());
        this.setTimeDisplayFormat(in.readString());
        this.setCarrierId(in.readString());
        this.UserStatus = in.readString();
        this.PrimaryEmail = in.readString();
        // TimeZone sits after PrimaryEmail here, in a different spot than in the JSON constructor;
        // only the Parcel order has to match writeToParcel.
        this.TimeZone = in.readInt();
        this.HomePhone = in.readString();
        this.setCellPhone(in.readString());
        // readParcelable returns null when null was written, so these may be null after restoring.
        this.Address = in.readParcelable(Address.class.getClassLoader());
        this.Eula = in.readParcelable(Eula.class.getClassLoader());
        this.PrivacyPolicy = in.readParcelable(PrivacyPolicy.class.getClassLoader());
        // The class loaders let the Parcel find each element's class while rebuilding the list.
        // SelectedCompanies holds plain strings, so it uses the string-list reader instead.
        this.Preferences = in.readArrayList(UserPreference.class.getClassLoader());
        this.SelectedCompanies = in.createStringArrayList();
        this.CompanyPreferences = in.readArrayList(CompanyPreference.class.getClassLoader());
        this.Roles = in.readArrayList(Role.class.getClassLoader());
        this.Permissions = in.readArrayList(Permission.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings are written as they are, so a null string reads back as null rather than an empty
     * string. Lists written with writeList must hold elements the Parcel knows how to write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.UserID);
        dest.writeInt(this.GmtOffset);
        dest.writeInt(this.GmtOffsetWithDST);
        dest.writeString(this.FirstName);
        dest.writeString(this.LastName);
        dest.writeString(this.LoginID);
        dest.writeString(this.CompanyID);
        dest.writeString(this.UILocale);
        dest.writeString(this.AccountType);
        // The boolean is stored as one byte: 0x01 for true, 0x00 for false.
        dest.writeByte((byte) (this.GuidedSetupComplete ? 0x01 : 0x00));
        dest.writeString(this.DateDisplayFormat);
        dest.writeString(this.DistanceDisplayUnit);
        dest.writeString(this.TimeDisplayFormat);
        dest.writeString(this.CarrierId);
        dest.writeString(this.UserStatus);
        dest.writeString(this.PrimaryEmail);
        dest.writeInt(this.TimeZone);
        dest.writeString(this.HomePhone);
        dest.writeString(this.CellPhone);
        // Each nested object writes its class name and its own fields, and readParcelable uses
        // that name to pick its CREATOR.
        dest.writeParcelable(this.Address, flags);
        dest.writeParcelable(this.Eula, flags);
        dest.writeParcelable(this.PrivacyPolicy, flags);
        dest.writeList(this.Preferences);
        // Written as a string list so that it pairs with createStringArrayList in the Parcel
        // constructor.
        dest.writeStringList(this.SelectedCompanies);
        dest.writeList(this.CompanyPreferences);
        dest.writeList(this.Roles);
        dest.writeList(this.Permissions);
    }

    /**
     * Rebuilds a User through the Parcel constructor; newArray gives a typed array of the
     * requested size with null slots.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public long getUserID() {
        return this.UserID;
    }

    public void setUserID(long id) {
        this.UserID = id;
    }

    public String getFirstName() {
        return this.FirstName;
    }

    public void setFirstName(String name) {
        this.FirstName = name;
    }

    public String getLastName() {
        return this.LastName;
    }

    public void setLastName(String name) {
        this.LastName = name;
    }

    public String getLoginID() {
        return this.LoginID;
    }

    public void setLoginID(String id) {
        this.LoginID = id;
    }

    public String getCompanyID() {
        return this.CompanyID;
    }

    public void setCompanyID(String id) {
        this.CompanyID = id;
    }

    public String getUILocale() {
        return this.UILocale;
    }

    public void setUILocale(String locale) {
        this.UILocale = locale;
    }

    public String getUserStatus() {
        return this.UserStatus;
    }

    public void setUserStatus(String status) {
        this.UserStatus = status;
    }

    /**
     * Returns the stored list itself, so a caller that edits it also changes this User.
     */
    public ArrayList<String> getSelectedCompanies() {
        return this.SelectedCompanies;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show here.
     */
    public void setSelectedCompanies(ArrayList<String> selectedCompanies) {
        this.SelectedCompanies = selectedCompanies;
    }

    /**
     * Never null after parsing a non-null JSON object, since the constructor always builds an
     * Address.
     */
    public Address getAddress() {
        return this.Address;
    }

    public void setAddress(Address address) {
        this.Address = address;
    }

    /**
     * Holds the TimeZone value from JSON as an int, which is 0 when the key is missing.
     */
    public int getTimeZone() {
        return this.TimeZone;
    }

    public void setTimeZone(int timeZone) {
        this.TimeZone = timeZone;
    }

    public int getGmtOffset() {
        return this.GmtOffset;
    }

    public void setGmtOffset(int gmt) {
        this.GmtOffset = gmt;
    }

    /**
     * Like the other list getters, this hands out the live list, which is null if the User came
     * from a null JSON object.
     */
    public ArrayList<UserPreference> getPreferences() {
        return this.Preferences;
    }

    public void setPreferences(ArrayList<UserPreference> preferences) {
        this.Preferences = preferences;
    }

    public int getGmtOffsetWithDST() {
        return this.GmtOffsetWithDST;
    }

    public void setGmtOffsetWithDST(int gmtDST) {
        this.GmtOffsetWithDST = gmtDST;
    }

    /**
     * A shared reference, as with the other lists; it is empty rather than null when the JSON
     * array was missing.
     */
    public ArrayList<CompanyPreference> getCompanyPreferences() {
        return this.CompanyPreferences;
    }

    public void setCompanyPreferences(ArrayList<CompanyPreference> preferences) {
        this.CompanyPreferences = preferences;
    }

    /**
     * Built even without an Eula key, so it is non-null after parsing a non-null JSON object.
     */
    public Eula getEula() {
        return this.Eula;
    }

    public void setEula(Eula eula) {
        this.Eula = eula;
    }

    /**
     * Non-null after parsing a non-null JSON object, since the constructor always builds one;
     * after a Parcel round trip it is null only if null was written.
     */
    public PrivacyPolicy getPrivacyPolicy() {
        return this.PrivacyPolicy;
    }

    public void setPrivacyPolicy(PrivacyPolicy policy) {
        this.PrivacyPolicy = policy;
    }

    /**
     * Holds roles in array order, leaving out entries that were not JSON objects.
     */
    public ArrayList<Role> getRoles() {
        return this.Roles;
    }

    public void setRoles(ArrayList<Role> roles) {
        this.Roles = roles;
    }

    public String getPrimaryEmail() {
        return this.PrimaryEmail;
    }

    public void setPrimaryEmail(String email) {
        this.PrimaryEmail = email;
    }

    public String getCarrierId() {
        return this.CarrierId;
    }

    public void setCarrierId(String id) {
        this.CarrierId = id;
    }

    /**
     * Follows the same sharing and skipping rules as Roles.
     */
    public ArrayList<Permission> getPermissions() {
        return this.Permissions;
    }

    public void setPermissions(ArrayList<Permission> permissions) {
        this.Permissions = permissions;
    }

    public String getHomePhone() {
        return this.HomePhone;
    }

    public void setHomePhone(String phone) {
        this.HomePhone = phone;
    }

    public String getCellPhone() {
        return this.CellPhone;
    }

    public void setCellPhone(String cell) {
        this.CellPhone = cell;
    }

    public String getAccountType() {
        return this.AccountType;
    }

    public void setAccountType(String type) {
        this.AccountType = type;
    }

    public String getDateDisplayFormat() {
        return this.DateDisplayFormat;
    }

    public void setDateDisplayFormat(String dateDisplayFormat) {
        this.DateDisplayFormat = dateDisplayFormat;
    }

    public String getDistanceDisplayUnit() {
        return this.DistanceDisplayUnit;
    }

    public void setDistanceDisplayUnit(String distanceDisplayUnit) {
        this.DistanceDisplayUnit = distanceDisplayUnit;
    }

    public String getTimeDisplayFormat() {
        return this.TimeDisplayFormat;
    }

    public void setTimeDisplayFormat(String timeDisplayFormat) {
        this.TimeDisplayFormat = timeDisplayFormat;
    }

    /**
     * False when the key is missing from JSON or the object was null.
     */
    public boolean isGuidedSetupComplete() {
        return this.GuidedSetupComplete;
    }

    public void setGuidedSetupComplete(boolean guidedSetupComplete) {
        this.GuidedSetupComplete = guidedSetupComplete;
    }
}
