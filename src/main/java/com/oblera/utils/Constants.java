/*
 * Collects the literal keys and codes the app shares: string keys sorted by its own heading
 * comments into bundle parameters, fragment tags, JSON keys, display settings, request fields and
 * brace-wrapped placeholder tokens, plus int codes for side menu entries, notifications,
 * schedules, time actions and device settings layouts. Nothing here runs. Callers name a field
 * instead of repeating the literal, so the writer and the reader of a key agree on its text.
 * Several fields share one value, so two names do not always mean two distinct keys or codes.
 * Several keys differ from one another only in letter case.
 */
package com.oblera.utils;

/**
 * Except for the four Integer fields near the end, every field is public static final with a
 * primitive or String type and a literal value. The compiler therefore copies these values into
 * each class that uses them, and a changed value reaches a user only after that user is
 * recompiled.
 */
public class Constants {
	/**
	 * Holds the same text as ID and STATE_ID, so these three names reach one key, and a value
	 * written under one of them is read back under any of the others.
	 */
	public static final String Id = "Id";

	/**
	 * Differs from DEVICE_ID_LC only in the case of its first letter; Java string comparison and
	 * hash lookups are case-sensitive, so a value stored under one is not found under the other.
	 */
	public static final String DEVICE_ID = "DeviceId";

	/**
	 * The four side menu codes run from 8193 to 8196 with no gaps and match no other int code in
	 * this class, so a receiver can tell each one apart from every other code here.
	 */
	public static final int SIDE_MENU_ADD_WEGO_PHONE = 8193;
	public static final int SIDE_MENU_MY_ACCOUNT = 8194;
	public static final int SIDE_MENU_CHANGE_PASSWORD = 8195;
	public static final int SIDE_MENU_SIGN_OUT = 8196;

	/**
	 * Shares the value 20481 with BUNDLE_PARAM_NOTIFICATIONS, so a switch cannot list both as case
	 * labels, because the compiler rejects duplicate labels, and a received 20481 alone does not
	 * tell which of the two was meant.
	 */
	public static final int UPDATE_TIME = 20481;
	/**
	 * The notification codes are 10, 12, 14 and 15, which is not a run, so a loop from
	 * NOTIFICATION_1 to NOTIFICATION_4 in steps of one would also visit 11 and 13.
	 */
	public static final int NOTIFICATION_1 = 10;
	public static final int NOTIFICATION_2 = 12;
	public static final int NOTIFICATION_3 = 14;
	public static final int NOTIFICATION_4 = 15;
	public static final int ADD_NEW_DEVICE_SCHEDULE = 16384;
	public static final int OPEN_EXISTING_DEVICE_SCHEDULE = 16385;

	/**
	 * An int, unlike the String bundle keys further down, and equal to ADD_NEW_TIME, so the two
	 * cannot be told apart by value.
	 */
	public static final int BUNDLE_PARAM_DEVICE_SETTINGS = 20480;
	public static final int ADD_NEW_TIME = 20480;
	/**
	 * The time action codes fill 20480 to 20482, with UPDATE_TIME in the middle; 20480 and 20481
	 * are also the values of BUNDLE_PARAM_DEVICE_SETTINGS and BUNDLE_PARAM_NOTIFICATIONS.
	 */
	public static final int DELETE_TIME = 20482;
	public static final int BUNDLE_PARAM_NOTIFICATIONS = 20481;

	/**
	 * The seven layout codes run from 12288 to 12294 with no gaps, so a range check from
	 * DEVICE_SETTINGS_DISPLAY_SETTINGS_LAYOUT to DEVICE_SETTINGS_CHANGE_PASSWORD_LAYOUT covers all
	 * of them, and a new layout at 12295 keeps the run unbroken.
	 */
	public static final int DEVICE_SETTINGS_DISPLAY_SETTINGS_LAYOUT = 12288;
	public static final int DEVICE_SETTINGS_PHONE_SETTINGS_LAYOUT = 12289;
	public static final int DEVICE_SETTINGS_SPEED_DETECTION_LAYOUT = 12290;
	public static final int DEVICE_SETTINGS_WAKE_ALARM_LAYOUT = 12291;
	public static final int DEVICE_SETTINGS_SCHOOL_HOUR_SILENCE_LAYOUT = 12292;
	public static final int DEVICE_SETTINGS_ALLOWED_CONTACTS_LAYOUT = 12293;
	public static final int DEVICE_SETTINGS_CHANGE_PASSWORD_LAYOUT = 12294;

	// Bundles parameters
	public static final String BUNDLE_PARAM_USER = "user";
	public static final String BUNDLE_PARAM_DEVICE = "device";
	/**
	 * Same text as TAG_FRAG_CREATE_ACC. Likewise, connect_phones, allowed_contacts and
	 * security_code each appear both as a bundle parameter and as a fragment tag.
	 */
	public static final String BUNDLE_PARAM_CREATE_ACCOUNT = "create_account";
	public static final String BUNDLE_PARAM_CONNECT_PHONES = "connect_phones";
	public static final String BUNDLE_PARAM_ALLOWED_CONTACTS = "allowed_contacts";
	public static final String BUNDLE_PARAM_DEVICE_ID = "device_id";
	public static final String BUNDLE_PARAM_TIME_INDEX = "time_index";
	public static final String BUNDLE_PARAM_SECURITY_CODE = "security_code";
	public static final String BUNDLE_PARAM_DEVICE_NAME = "device_name";
	public static final String BUNDLE_PARAM_PERSONAL_INFORMATION = "personal_information";
	public static final String BUNDLE_PARAM_EULA = "eula";
	public static final String BUNDLE_PARAM_GUIDED_SETUP = "guided_setup";
	/**
	 * The text my_account is also the start of both my_account flow keys below, so a startsWith
	 * test on it matches all three values, while equals matches only this one.
	 */
	public static final String BUNDLE_PARAM_IS_MY_ACCOUNT = "my_account";
	public static final String BUNDLE_PARAM_WHITE_LIST_CONTACT_DETAILS = "white_list_contact_details";
	public static final String BUNDLE_PARAM_CONTACT_DETAILS = "contact_details";
	public static final String BUNDLE_PARAM_ALLOWED_CONTACTS_APP = "allowed_contacts_app";
	public static final String BUNDLE_PARAM_ENTITY_ID = "entity_id";
	public static final String BUNDLE_PARAM_ENTITY = "entity";
	public static final String BUNDLE_PARAM_MY_ACCOUNT_FLOW_REGISTRATION = "my_account_registration";
	public static final String BUNDLE_PARAM_MY_ACCOUNT_FLOW_APPLICATION = "my_account_applicaiton";
	public static final String BUNDLE_PARAM_USER_PROFILE = "user_profile";
	public static final String BUNDLE_PARAM_ADD_TIME = "add_time";
	public static final String BUNDLE_PARAM_EXISTING_TIME = "existing_time";
	public static final String BUNDLE_PARAM_DELETE_TIME = "delete_time";
	public static final String BUNDLE_PARAM_DEVICES_LIST = "devices_list";
	public static final String BUNDLE_PARAM_SEC_CODE_IS_REG = "param_sec_code";
	public static final String BUNDLE_PARAM_DEVICE_SCHEDULE = "device_schedule";
	public static final String BUNDLE_PARAM_LOGIN_ID = "login_id";
	public static final String BUNDLE_PARAM_CONTACTS_OR_DEVICES = "contact_or_devices";

	public static final String SILENCE_HOURS_IS_NEW = "silence_hours_is_new";
	public static final String WAKE_ALARM_IS_NEW = "wake_alarm_is_new";
	public static final String DEVICE_SCHEDULE_IS_NEW = "device_sch_is_new";
	public static final String DEVICE_SCHEDULE_IS_EXISTING = "device_sch_is_exisitng";

	// fragments tags
	public static final String TAG_ALLOWED_CONTACTS = "allowed_contacts";
	public static final String TAG_FRAG_CREATE_ACC = "create_account";
	public static final String TAG_FRAG_CONN_PNS = "connect_phones";
	/**
	 * Same text as TAG_ALLOWED_CONTACTS and BUNDLE_PARAM_ALLOWED_CONTACTS, so these two tag names
	 * cannot label two different fragments apart.
	 */
	public static final String TAG_FRAG_ALLOWED = "allowed_contacts";
	public static final String TAG_FRAG_SEC_CODE = "security_code";
	public static final String TAG_FRAG_WAKE = "wake_alarm";
	public static final String TAG_FRAG_SILENCE = "silence_hours";
	public static final String TAG_FRAG_MYACCOUNT = "fragment_myaccount";
	public static final String TAG_FRAG_CNG_PASS = "change_password";
	public static final String TAG_FRAG_SETT = "fragment_settings";
	public static final String TAG_FRAG_SETT_TIME = "fragment_settings_time";

	// Json Keys
	public static final String LOGIN_ID_REQUEST = "LoginId";

	/**
	 * Ends in an uppercase ID, while LOGIN_ID_REQUEST, ENTITY_ID and USER_CONSENT_FORM_ID end in
	 * Id, so a key only matches when written with exactly this casing.
	 */
	public static final String USER_ID = "UserID";
	/**
	 * deviceId, loginId and password each have a capitalized counterpart in this class (DeviceId,
	 * LoginId, Password), and the two spellings are separate keys.
	 */
	public static final String DEVICE_ID_LC = "deviceId";
	public static final String LOGIN_ID_LC = "loginId";
	public static final String PASSWORD_LC = "password";
	public static final String USER_PREFERENCE = "UserPreference";
	public static final String EULA = "Eula";
	public static final String CONSENT_CONTENT = "ConsentContent";
	public static final String USER_CONSENT_FORM_ID = "UserConsentFormId";
	public static final String PRIVACY_POLICY = "PrivacyPolicy";
	public static final String NAME = "Name";
	public static final String ID = "Id";
	public static final String PASSWORD = "Password";
	public static final String OLD_PASSWORD = "OldPassword";
	public static final String NEW_PASSWORD = "NewPassword";
	public static final String CELL_PHONE = "CellPhone";
	public static final String WORK_PHONE = "WorkPhone";
	public static final String COUNT = "Count";
	public static final String INDEX = "Index";
	/**
	 * LoginID here, LoginId in LOGIN_ID_REQUEST and loginId in LOGIN_ID_LC are three different
	 * keys; a value put under one is not found under the other two.
	 */
	public static final String LOGIN_ID = "LoginID";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String ACCURACY = "Accuracy";
	public static final String LOCATION_TYPE = "LocationType";
	public static final String DEVICE_TYPE = "DeviceType";
	public static final String CUSTOM_LOCATION = "CustomLocation";
	public static final String ZONE_NAME = "ZoneName";
	public static final String IS_LOITER_FIX = "IsLoiterFix";
	public static final String TIME_ZONE_ID = "TimeZoneId";
	public static final String LAST_COMMUNICATED_DATE = "LastCommunicatedDate";
	public static final String BATTERY_LEVEL = "BatteryLevel";
	public static final String REMOVED = "Removed";
	public static final String DEVICE_SETTING = "DeviceSetting";
	public static final String LAST_MODIFIED = "LastModified";
	public static final String ALERT_TYPE_ID = "AlertTypeId";
	public static final String STATE_PROVINCE = "StateProvince";
	public static final String OPTIONS = "Options";
	public static final String STATUS = "Status";
	public static final String TYPE = "Type";
	public static final String ALERT_NAME = "AlertName";
	public static final String ALERT_DESCRIPTION = "AlertDescription";
	public static final String LAST_LOCATION_TIME = "LastLocationTime";
	/**
	 * The three location tracking keys hold the plain texts SessionId, StartTime and EndTime, so
	 * the LOCATION_TRACKING prefix of the names does not appear in the key text.
	 */
	public static final String LOCATION_TRACKING_SESSION_ID = "SessionId";
	public static final String LOCATION_TRACKING_START_TIME = "StartTime";
	public static final String LOCATION_TRACKING_END_TIME = "EndTime";
	public static final String START = "Start";
	public static final String END = "End";
	public static final String TEXT = "Text";
	public static final String APPLICATION = "Application";
	public static final String APPLICATION_PATH = "ApplicationPath";
	public static final String GUIDED_SETUP_COMPLETE = "GuidedSetupComplete";

	// Displays
	public static final String DISPLAY_SETTINGS_ENERGYSAVING = "ENERGYSAVING";
	public static final String DISPLAY_SETTINGS_FONTSIZE = "FONTSIZE";
	public static final String DISPLAY_SETTINGS_LANGUAGE = "LANGUAGE";
	public static final String DISPLAY_SETTINGS_TIMEZONE = "TIMEZONE";
	public static final String DISPLAY_SETTINGS_MESAGERECIEPT = "MESAGERECIEPT";
	public static final String DISPLAY_SETTINGS_ROAMING = "ROAMING";
	public static final String DISPLAY_SETTINGS_TIMEFORMAT = "TIMEFORMAT";
	public static final String PHONE_SETTINGS_CALLMODE = "CALLMODE";
	/**
	 * Same text as DISPLAY_SETTINGS_ENERGYSAVING, so within one map or JSON object both names
	 * address a single entry.
	 */
	public static final String PHONE_SETTINGS_ENERGYSAVING = "ENERGYSAVING";

	// Remote Services
	public static final String RESOURCE_NAME_SPACE = "ResourceNameSpace";
	public static final String COMPANY_CONSENT_FORM_ID = "CompanyConsentFormId";
	public static final String EULA_CONTENT = "EulaContent";
	/**
	 * An int code in a section of string keys. At 4097 it lies outside the three-digit range of
	 * HTTP status codes, so it cannot equal a real status sent by a server.
	 */
	public static final int HTTP_NO_CONNECTION = 4097;
	public static final String CONSENT_FORM_ID = "ConsentFormId";
	public static final String SEND_IMMEDIATE = "SendImmediate";
	public static final String SEND_SUMMARY = "SendSummary";
	public static final String DAYS_OF_WEEK = "DaysOfWeek";
	public static final String START_MINUTES = "StartMinutes";

	// Requests/Responses
	public static final String PERMISSIONS = "Permissions";
	public static final String ROLES = "Roles";
	public static final String ALERTS = "Alerts";
	public static final String DEVICE = "Device";
	public static final String USER = "User";
	public static final String SMS = "SMS";

	public static final String SERIAL_NUMBER = "SerialNumber";
	public static final String CARRIER_ID = "CarrierId";
	public static final String EMAIL = "Email";
	public static final String PHONE = "Phone";
	public static final String GENDER = "Gender";
	public static final String WEIGHT = "Weight";
	public static final String ADDRESS = "Address";
	public static final String STREET1 = "Street1";
	public static final String STREET2 = "Street2";
	public static final String CITY = "City";
	public static final String STATE_PROVINCE_NAME = "StateProvinceName";
	public static final String COMPANY_ID = "CompanyID";
	public static final String POSTAL_CODE = "PostalCode";

	public static final String LAST_NAME = "LastName";
	public static final String FIRST_NAME = "FirstName";
	public static final String COUNTRY = "Country";
	public static final String ROLE_TYPE = "RoleType";
	public static final String ROLE_NAME = "RoleName";

	public static final String BILLING_PLAN = "BillingPlan";
	public static final String BILLING_PLAN_TYPE_ID = "BillingPlanTypeId";
	public static final String BILLING_PLAN_TYPE_NAME = "BillingPlanTypeName";

	// COUNTRY_PARSER
	public static final String STATES = "States";
	/**
	 * A brace-wrapped token; String.replace matches it literally, while replaceAll would read the
	 * braces as regex syntax.
	 */
	public static final String COMPANY_EULA_ID_REPLACEMENT = "{companyEULAId}";
	public static final String COMPANY = "Company";
	public static final String SECONDARY_EMAIL = "SecondaryEmail";
	public static final String PRIMARY_EMAIL = "PrimaryEmail";
	public static final String HOME_PHONE = "HomePhone";
	public static final String FAX = "Fax";
	public static final String WORK_EXTENSION = "WorkExtension";
	public static final String STATE_CODE = "StateCode";
	/**
	 * The four-letter text null, not the null reference; it is matched only by equals, and a real
	 * null value never equals it.
	 */
	public static final String NULL = "null";
	public static final String PREFERENCES = "Preferences";
	public static final String COMPANY_PREFERENCES = "CompanyPreferences";
	public static final String COMPANY_PREFERENCE = "CompanyPreference";
	public static final String SELECTED_COMPANIES = "SelectedCompanies";
	public static final String SELECTED_ITEM = "SelectedItem";
	public static final String TIME_ZONE = "TimeZone";
	/**
	 * Same text as STATE_ABB. Likewise, TIMEZONE_NAME holds the same text as NAME and STATE_NAME.
	 */
	public static final String TIMEZONE_ABB = "Abbreviation";
	public static final String TIMEZONE_DESCRIPTION = "Description";
	public static final String TIMEZONE_NAME = "Name";
	/**
	 * GMTOffset here and GmtOffset in GMT_OFFSET differ only in case, so they are separate keys.
	 */
	public static final String TIMEZONE_OFFSET = "GMTOffset";
	public static final String ENTITY_ID = "EntityId";
	public static final String USER_STATUS = "UserStatus";
	public static final String INITIATOR_ID = "InitiatorId";
	public static final String CHARGE_START_TIME = "ChargeStartTime";
	public static final String LAST_BATTERY_EVENT = "LastBatteryEvent";
	public static final String STATE_ID = "Id";
	public static final String TIMEZONE_DST = "DST";
	public static final String STATE_NAME = "Name";
	public static final String STRING = "String";
	/**
	 * Same text as CELL_PHONE.
	 */
	public static final String USER_CELL_PHONE = "CellPhone";
	public static final String ACCOUNT_TYPE = "AccountType";
	public static final String USER_CONSENT_FORM_FIELDS = "UserConsentFormFields";
	public static final String LOCATION = "Location";
	public static final String DETAIL = "Detail";
	public static final String TIME_RANGES = "TimeRanges";
	public static final String TIME_RANGE = "TimeRange";
	public static final String DAY = "Day";
	/**
	 * Same text as SPEED_DET_VALUE in the device settings group.
	 */
	public static final String VALUE = "Value";
	public static final String START_DATE = "StartDate";
	public static final String END_DATE = "EndDate";
	public static final String CONSENT_FORM_TYPE_ID = "ConsentFormTypeId";

	/**
	 * These tokens use the same brace form as COMPANY_EULA_ID_REPLACEMENT, and none is a substring
	 * of another, so replacing one token leaves the others intact.
	 */
	public static final String GROUP_POINTS_REPLACEMENT = "{groupPoints}";
	public static final String MAXPOINT_REPLACEMENT = "{maxpoint}";
	public static final String USER_ID_REPLACEMENT = "{userId}";
	public static final String VALIDATE_REGISTRATION_PHONENMB_REPLACEMENT = "{accountPrimaryPhoneNumber}";
	public static final String VALIDATE_REGISTRATION_CTDEVICE_REPLACEMENT = "{obleRaDeviceID}";
	public static final String DEVICE_ID_REPLACEMENT = "{deviceId}";
	public static final String COMMAND_ID_REPLACEMENT = "{commandId}";
	public static final String ACTION_TYPE_REPLACEMENT = "{actionType}";
	public static final String ENTITY_ID_REPLACEMENT = "{entityId}";
	public static final String SESSION_ID_REPLACEMENT = "{sessionId}";
	public static final String SCHEDULE_TYPE_REPLACEMENT = "{scheduleType}";
	public static final String LAST_LOCATION_TIME_REPLACEMENT = "{lastLocationTime}";
	public static final String NEW_SECURITY_CODE_REPLACEMENT = "{newSecurityCode}";

	public static final String COUNTRY_ID = "CountryId";
	public static final String COUNTRY_NAME = "CountryName";
	public static final String COUNTRY_REGEX = "ZipCodeRegex";
	public static final String COUNTRY_ZIP = "ZipCodeLabel";
	public static final String COUNTRY_STATE = "StateLabel";
	public static final String COUNTRY_NMB_FORMAT = "PhoneNumberFormat";
	public static final String LOGIN = "Login";

	public static final String STATE_ABB = "Abbreviation";

	// Device Settings
	public static final String SPEED_DET_VALUE = "Value";
	public static final String SPEED_DET_DAYS = "Days";
	public static final String SPEED_DET_TIMES = "Times";

	public static final String IS_ACTIVE = "IsActive";

	public static final String INBOUND_SMS = "InboundSMS";
	public static final String OUTBOUND_SMS = "OutboundSMS";
	public static final String INBOUND_CALL = "InboundCall";
	public static final String OUTBOUND_CALL = "OutboundCall";
	public static final String VOICE = "Voice";

	public static final String WHITE_LIST_DC = "WhiteListDC";

	public static final String EVENT_ALERT_TYPE = "EventAlertType";
	/**
	 * These four codes are boxed Integer, not int, so they are not compile-time constants and
	 * cannot be switch case labels. An == test between two Integer objects holding 4098 to 4101
	 * compares references, which can differ even when the numbers match, because by default only
	 * small values are cached.
	 */
	public static final Integer ALLOWED_CONTACTS_ADD_NEW = 4099;
	public static final Integer ALLOWED_CONTACTS_DONE = 4098;
	public static final Integer ALLOWED_CONTACTS_DETAILS = 4100;
	public static final Integer SECURITY_CODE_EXIT = 4101;

	// device_settings formating
	public static final String DATE_DISPLAY_FORMAT = "DateDisplayFormat";
	public static final String DISTANCE_DISPLAY_UNIT = "DistanceDisplayUnit";
	public static final String TIME_DISPLAY_FORMAT = "TimeDisplayFormat";
	public static final String DETECTION_SPEED = "DetectionSpeed";
	public static final String UI_LOCALE = "UILocale";

	public static final String IS_CHARGING = "IsCharging";
	public static final String DURATION = "Duration";
	public static final String BATTERY_TIME = "BatteryTime";
	/**
	 * GmtOffset is a prefix of GmtOffsetWithDST, so a startsWith test on this value also matches
	 * GMT_OFFSET_WITH_DST.
	 */
	public static final String GMT_OFFSET = "GmtOffset";
	public static final String GMT_OFFSET_WITH_DST = "GmtOffsetWithDST";
	public static final String PAGER = "Pager";
}
