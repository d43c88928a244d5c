package com.oblera.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;

import com.priroro.oblera.R;

/**
 * The platform time picker with the app's fixed title. The listener gets hourOfDay 0..23 in both
 * the 12-hour and the 24-hour view.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

	public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
			int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
		setTitle(R.string.time_picker);
	}
}
