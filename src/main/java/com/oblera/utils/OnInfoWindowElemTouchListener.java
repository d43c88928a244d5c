package com.oblera.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener set on an info window view (which MapWrapperLayout feeds with touches) that
 * makes one view inside it act as a button: pressed background while a touch rests on it, and
 * onClickConfirmed when the touch is lifted on it.
 */
public abstract class OnInfoWindowElemTouchListener implements OnTouchListener {
	private final View view;
	private final View infoWindow;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private final Handler handler = new Handler();

	private Marker marker;
	private boolean pressed = false;

	/**
	 * view is the button, a descendant of infoWindow; the touch coordinates are infoWindow's.
	 */
	public OnInfoWindowElemTouchListener(View view, View infoWindow,
			Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.infoWindow = infoWindow;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	/**
	 * The marker whose window is shown; passed on to onClickConfirmed.
	 */
	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		// The button's place inside the info window, summed up its parents.
		int left = 0;
		int top = 0;
		for (View child = view; child != infoWindow; child = (View) child.getParent()) {
			left += child.getLeft();
			top += child.getTop();
		}

		if (left <= event.getX() && event.getX() <= left + view.getWidth()
				&& top <= event.getY() && event.getY() <= top + view.getHeight()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startPress();
				break;
			// The release is delayed a little so the pressed background is seen
			case MotionEvent.ACTION_UP:
				handler.postDelayed(confirmClickRunnable, 150);
				break;
			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;
			default:
				break;
			}
		} else {
			// A touch that leaves the button releases it without a click
			endPress();
		}
		return false;
	}

	private void startPress() {
		if (!pressed) {
			pressed = true;
			handler.removeCallbacks(confirmClickRunnable);
			view.setBackground(bgDrawablePressed);
			// The map shows the window as a picture, so it is shown again to take the new
			// background
			if (marker != null)
				marker.showInfoWindow();
		}
	}

	/**
	 * Returns true only when the button was pressed.
	 */
	private boolean endPress() {
		if (pressed) {
			pressed = false;
			handler.removeCallbacks(confirmClickRunnable);
			view.setBackground(bgDrawableNormal);
			if (marker != null)
				marker.showInfoWindow();
			return true;
		} else
			return false;
	}

	private final Runnable confirmClickRunnable = new Runnable() {
		public void run() {
			if (endPress()) {
				onClickConfirmed(view, marker);
			}
		}
	};

	protected abstract void onClickConfirmed(View v, Marker marker);
}
