/*
 * Stand-in for the map library's BitmapDescriptor (the map renderer is not served here). It keeps
 * the drawable resource id or the bitmap it was made from, for reading back.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/**
	 * 0 when made from a bitmap.
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * null when made from a resource.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
