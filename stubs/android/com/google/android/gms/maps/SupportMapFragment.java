/*
 * Stand-in for the map library's SupportMapFragment (the map renderer is not served here). It
 * draws nothing: its view is a plain View, and getMap() hands out the GoogleMap stand-in that
 * keeps what the app puts on the map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null here; the same map for the whole life of the fragment.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
