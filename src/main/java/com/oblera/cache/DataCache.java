package com.oblera.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept between runs: the session token, the saved credentials, the sign-in flags and the
 * highest allowed-contact index. Each save is committed at once, so the next get already reads it.
 */
public class DataCache {
	private static final String PREFS = "data_cache";
	private static final String TOKEN = "token";
	private static final String USER_NAME = "user_name";
	private static final String PASSWORD = "password";
	private static final String LOGGED_IN = "logged_in";
	private static final String AUTO_LOGIN = "auto_login";
	private static final String MAX_INDEX = "max_index";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Storing null removes the key, so the matching get returns null again; "" is kept as "".
	 */
	private static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void saveToken(Context context, String token) {
		saveString(context, TOKEN, token);
	}

	/**
	 * Null until a token is saved; then sent as the session header.
	 */
	public static String getToken(Context context) {
		return getPreferences(context).getString(TOKEN, null);
	}

	public static void saveUserName(Context context, String userName) {
		saveString(context, USER_NAME, userName);
	}

	public static String getUserName(Context context) {
		return getPreferences(context).getString(USER_NAME, null);
	}

	public static void savePassword(Context context, String password) {
		saveString(context, PASSWORD, password);
	}

	public static String getPassword(Context context) {
		return getPreferences(context).getString(PASSWORD, null);
	}

	public static void saveLoggedIn(Context context, boolean loggedIn) {
		getPreferences(context).edit().putBoolean(LOGGED_IN, loggedIn).commit();
	}

	public static boolean getLoggedIn(Context context) {
		return getPreferences(context).getBoolean(LOGGED_IN, false);
	}

	public static void saveAutoLogin(Context context, boolean autoLogin) {
		getPreferences(context).edit().putBoolean(AUTO_LOGIN, autoLogin).commit();
	}

	public static boolean isAutoLogin(Context context) {
		return getPreferences(context).getBoolean(AUTO_LOGIN, false);
	}

	public static void saveMaxIndex(Context context, int maxIndex) {
		getPreferences(context).edit().putInt(MAX_INDEX, maxIndex).commit();
	}

	/**
	 * 0 until an index is saved, so the first new contact gets index 1.
	 */
	public static int getMaxIndex(Context context) {
		return getPreferences(context).getInt(MAX_INDEX, 0);
	}
}
