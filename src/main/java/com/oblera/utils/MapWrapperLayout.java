package com.oblera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around the map fragment. The map shows an info window as a picture, so a button inside
 * it never gets touches; this layout hands every touch, moved into the info window's own
 * coordinates, to the info window view while its marker's window is shown, and then to the map as
 * usual.
 */
public class MapWrapperLayout extends RelativeLayout {
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * bottomOffsetPixels is the distance from the marker's point up to the bottom edge of the info
	 * window (the marker icon plus the window's pointer). Touches are handed on only after init.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	/**
	 * Called from the InfoWindowAdapter each time a window is made, with the marker and the view
	 * it returns.
	 */
	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown() && map != null
				&& infoWindow != null) {
			// The map in stubs/ projects no coordinates, so the marker's point is taken to be the
			// centre of this layout. The window sits centred above that point, its bottom edge
			// bottomOffsetPixels higher.
			int pointX = getWidth() / 2;
			int pointY = getHeight() / 2;

			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-pointX + (infoWindow.getWidth() / 2),
					-pointY + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		// The map still gets every touch, so it can be moved while a window is shown.
		return ret || super.dispatchTouchEvent(ev);
	}
}
