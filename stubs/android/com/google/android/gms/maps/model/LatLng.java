/*
 * Stand-in for the map library's LatLng (the map renderer is not served here): a latitude and a
 * longitude in degrees, kept as given.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
