/*
 * Converts between minutes counted from midnight and clock strings in 24-hour or 12-hour form,
 * picked by the format argument "24" or "12". getTimeOffset turns a TimeRange's start and its
 * start plus duration into a "start - end" label. convertTimeToMinutes parses one "hh:mm" or
 * "hh:mm AM/PM" string back into minutes. Both methods are static, share no state, and return a
 * sentinel value on failure.
 */
package com.oblera.utils;

import android.util.Log;

import com.oblera.model.TimeRange;

public class Time {

	/**
	 * Returns null when anything in the try block throws, such as a null range or format. Returns
	 * an empty string when the format is neither "24" nor "12", ignoring case.
	 */
	public static String getTimeOffset(TimeRange timeRange, String time_format) {
		String result = "";
		int start, duration, hours, minutes;
		String start_hh, end_hh;
		String start_extension = "", end_extension = "";

		try {

			if (time_format.equalsIgnoreCase("24")) {
				duration = timeRange.getDuration();
				start = timeRange.getStartMinutes();
				// A start of 570 gives 570 / 60 = 9 and 570 % 60 = 30, formatted as 09:30.
				hours = start / 60 % 24;
				minutes = start % 60;
				start_hh = String.format("%02d", hours) + ":" + String.format("%02d", minutes);

				// Hours wrap at 24, so an end past midnight reads as the next day: start 1380 with
				// duration 120 gives 1500 minutes, shown as 01:00.
				hours = (start + duration) / 60 % 24;
				minutes = (start + duration) % 60;
				end_hh = String.format("%02d", hours) + ":" + String.format("%02d", minutes);
				result = start_hh + " - " + end_hh;
			} else if (time_format.equalsIgnoreCase("12")) {
				duration = timeRange.getDuration();
				start = timeRange.getStartMinutes();

				if (start / 60 < 12) {
					start_extension = " AM";
				}
				if ((start + duration) / 60 < 12) {
					end_extension = " AM";
				}

				// Reducing modulo 12 and then mapping 0 to 12 gives clock hours: 780 minutes is 13
				// % 12 = 1, shown as 01:00, while 0 or 720 minutes is shown as 12:00.
				hours = start / 60 % 12;
				if (hours > 12) {
					hours = hours % 12;
				}
				if (hours == 0) {
					hours = 12;
				}

				minutes = start % 60;
				start_hh = String.format("%02d", hours) + ":" + String.format("%02d", minutes);

				hours = (start + duration) / 60 % 12;
				if (hours > 12) {
					hours = hours % 12;
				}
				if (hours == 0) {
					hours = 12;
				}

				minutes = (start + duration) % 60;
				end_hh = String.format("%02d", hours) + ":" + String.format("%02d", minutes);

				// settamento dell'estensione
				if (start >= 720) {
					// Any start from 720 minutes, that is noon, onward takes PM; these assignments
					// replace the suffixes set earlier.
					start_extension = " PM";
				} else {
					start_extension = " AM";
				}

				// The end wraps past midnight as in the 24-hour branch, so 23:00 plus 120 minutes
				// is 01:00 AM.
				if ((start + duration) % 1440 >= 720) {
					end_extension = " PM";
				} else {
					end_extension = " AM";
				}

				// Handle exception on midnight
				if (start == 1440 && duration == 0) {
					// A start of 1440 would otherwise be labelled PM, since it is at least 720, so
					// the label is forced to 12:00 AM - 12:00 AM.
					start_hh = "12:00";
					end_hh = "12:00";
					start_extension = " AM";
					end_extension = " AM";
				}

				// A full day from midnight ends at 1440, which already wraps to 12:00 AM; this
				// sets both ends explicitly.
				if (start == 0 && duration == 1440) {
					start_hh = "12:00";
					end_hh = "12:00";
					start_extension = " AM";
					end_extension = " AM";
				}

				result = start_hh + start_extension + " - " + end_hh + end_extension;
			}

		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Returns -1 after logging when parsing throws, and 0 for an unrecognised format or suffix. A
	 * null time throws to the caller, because the split runs outside the try.
	 */
	public static int convertTimeToMinutes(String time, String time_format) {
		String str_hh;
		String str_mm;
		int result = 0, hours = 0;
		String[] splits = time.split(" ");

		try {
			if (time_format.equalsIgnoreCase("12")) {
				// A missing AM/PM token makes splits[1] throw, which the catch turns into -1.
				if (splits[1].equalsIgnoreCase("AM")) {
					if (Integer.valueOf(splits[0].substring(0,
							splits[0].indexOf(":"))) < 12) {
						str_hh = splits[0].substring(0,
								splits[0].indexOf(":"));
						hours = Math.round(Integer.valueOf(str_hh) * 60);
						str_mm = splits[0].substring(splits[0].indexOf(":") + 1,
										splits[0].length());
						result = hours + Integer.valueOf(str_mm);
					} else if (Integer.valueOf(splits[0].substring(0,
							splits[0].indexOf(":"))) > 12) {
    					str_hh = splits[0].substring(0,
								splits[0].indexOf(":"));
						
						hours = Math.round(Integer.valueOf(str_hh) * 60);
						str_mm = splits[0].substring(
										splits[0].indexOf(":") + 1,
										splits[0].length());
						result = hours + Integer.valueOf(str_mm);
					} else {
						// Hour 12 with AM is midnight, so only the minutes count: "12:30 AM" gives
						// 30.
						result = 0
								+ Integer.valueOf(
										splits[0].substring(
												splits[0].indexOf(":") + 1,
												splits[0].length()));
					}
				} else if (splits[1].equalsIgnoreCase("PM")) {
					if (Integer.valueOf(splits[0].substring(0,
							splits[0].indexOf(":"))) < 12) {
						str_hh = splits[0].substring(0,
								splits[0].indexOf(":"));
						hours = Math.round(Integer.valueOf(str_hh) * 60);
						str_mm = splits[0].substring(splits[0].indexOf(":") + 1,
										splits[0].length());
						// PM adds 720 minutes: "01:15 PM" gives 720 + 60 + 15 = 795.
						result = 720 + hours + Integer.valueOf(str_mm);
					} else if (Integer.valueOf(splits[0].substring(0,
							splits[0].indexOf(":"))) > 12) {
						str_hh = splits[0].substring(0,
								splits[0].indexOf(":"));
						hours = Math.round(Integer.valueOf(str_hh) * 60);
						str_mm = splits[0].substring(splits[0].indexOf(":") + 1, splits[0].length());
						result = 720 + hours + Integer.valueOf(str_mm);
					} else {
						// Hour 12 with PM is noon: "12:45 PM" gives 720 + 45 = 765.
						result = 720
								+ Integer.valueOf(
										splits[0].substring(
												splits[0].indexOf(":") + 1,
												splits[0].length()));
					}
				}
			} else if (time_format.equalsIgnoreCase("24")) {
				str_hh = splits[0].substring(0,
						splits[0].indexOf(":"));
				str_mm = splits[0].substring(splits[0].indexOf(":") + 1,
								splits[0].length());
				hours = Math.round(Integer.valueOf(str_hh).intValue() * 60);
				// "13:05" gives 13 * 60 + 5 = 785; the hour and minute ranges are not checked.
				result = hours + Integer.valueOf(str_mm);
			}
		} catch (Exception e) {
			Log.e("CONVERT TIME ERROR", e.getMessage());
			result = -1;
		}
		
		return result;
	}

}
