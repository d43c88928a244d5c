/*
 * Stand-in for the map library's GoogleMap (the map renderer is not served here). It draws
 * nothing; it keeps the markers, the last camera update and the info window adapter it is given,
 * and the getters below read them back.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private boolean myLocationEnabled;
	private CameraUpdate cameraUpdate;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap() {
	}

	/**
	 * getInfoWindow is asked first; when it returns null the view of getInfoContents is used.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/**
	 * Only remembers the update; each call replaces the previous one.
	 */
	public void moveCamera(CameraUpdate update) {
		cameraUpdate = update;
	}

	/**
	 * The last update given to moveCamera, or null before the first.
	 */
	public CameraUpdate getCameraUpdate() {
		return cameraUpdate;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/**
	 * Removes every marker and closes any info window shown.
	 */
	public void clear() {
		for (Marker marker : markers) {
			marker.hideInfoWindow();
		}
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * The markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}
}
