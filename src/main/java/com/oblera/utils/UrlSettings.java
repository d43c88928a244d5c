/*
 * Stores and reads the web-service base URL in the app's private shared preferences, named after
 * its package name. Until a value has been set, reads fall back to WebService.URL_BASE.
 */
package com.oblera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblera.networking.WebService;

public class UrlSettings {
	private static final String KEY = "url_settings_carconnection";
	/**
	 * Reassigned on every call, so no setup is needed before either method.
	 */
	private static SharedPreferences preferences;
	
	public static String getUrl(Context context) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getString(KEY, WebService.URL_BASE);
	}

	public static void setUrl(Context context, String url) {
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = preferences.edit();
	    
	    editor.putString(KEY, url);
	    // commit writes synchronously, so a getUrl call made right after setUrl returns the new
	    // value.
	    editor.commit();
	}

}
