/*
 * Stand-in for the map library's Marker (the map renderer is not served here). It keeps the
 * options it was added with and whether its info window is shown. showInfoWindow asks the map's
 * InfoWindowAdapter for the view and lays that view out at its own measured size, as the library
 * does before it draws it; nothing is drawn, and the default frame the library puts around a
 * getInfoContents view is left out.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/**
	 * The options the marker was added with (icon and anchor are read from here).
	 */
	public MarkerOptions getOptions() {
		return options;
	}

	/**
	 * Shows this marker's info window and closes any other one on the map; calling it again
	 * asks the adapter for the view again.
	 */
	public void showInfoWindow() {
		for (Marker marker : map.getMarkers()) {
			marker.hideInfoWindow();
		}
		View view = null;
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null) {
			view = adapter.getInfoWindow(this);
			if (view == null) {
				view = adapter.getInfoContents(this);
			}
		}
		if (view != null) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		infoWindow = view;
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/**
	 * The view the adapter gave for the info window shown, or null (none shown, or no adapter).
	 */
	public View getInfoWindow() {
		return infoWindow;
	}
}
