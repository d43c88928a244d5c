/*
 * Loads the Arial regular and bold typefaces from the app's assets and applies them to text views.
 * The get methods return a Typeface built from the asset file. The set methods build one the same
 * way and also add subpixel text rendering to the view's existing paint flags. Each call reads the
 * asset again and creates a new Typeface, with no caching between calls.
 */
package com.oblera.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Fonts {
	public static Typeface getArialRegular(AssetManager appAssetsManager) {

		// Typeface.createFromAsset throws a RuntimeException when the asset is missing, so
		// fonts/arial.ttf has to ship in the app's assets.
		return Typeface.createFromAsset(appAssetsManager, "fonts/arial.ttf");
	}

	public static void setArialRegular(Context context, View view) {
		// Only a TextView or one of its subclasses, which include EditText and Button, is changed;
		// any other view passes through untouched.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/arial.ttf"));
			((TextView) view).setPaintFlags(((TextView) view).getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);

		} else if (view instanceof EditText) {
			((EditText) view).setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/arial.ttf"));
			((EditText) view).setPaintFlags(((TextView) view).getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);

		} else if (view instanceof Button) {
			((Button) view).setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/arial.ttf"));
			((Button) view).setPaintFlags(((Button) view).getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	public static Typeface getArialBold(AssetManager appAssetsManager) {

		return Typeface.createFromAsset(appAssetsManager, "fonts/arialbd.ttf");
	}

	public static void setArialBold(Context context, View view) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/arialbd.ttf"));
			((TextView) view).setPaintFlags(((TextView) view).getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);

		} else if (view instanceof EditText) {
			((EditText) view).setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/arialbd.ttf"));
			((EditText) view).setPaintFlags(((EditText) view).getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);

		} else if (view instanceof Button) {
			((Button) view).setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/arialbd.ttf"));
			((Button) view).setPaintFlags(((Button) view).getPaintFlags()
					| Paint.SUBPIXEL_TEXT_FLAG);
		}
	}
}
