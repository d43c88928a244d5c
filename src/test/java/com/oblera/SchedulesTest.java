/*
 * Tests the schedule screens end to end under Robolectric: each test signs in, opens a device's
 * Device Settings row, and then works the time editor, time pickers and days dialog the way a user
 * would. Each check reads the rendered rows, dialogs and toasts, and then fetches the stored
 * schedule JSON from the server over HTTP to confirm what was saved. The helpers share the
 * activity field that open() sets, and they find views only in the fragment shown in
 * fragmentHolder, so open() must run before any of them. Each click waits until no progress dialog
 * shows, so the screen's requests have finished before the next step.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.dialogs.CustomTimePickerDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.fragments.DeviceSettingsFragment;
import com.oblera.fragments.SilenceHoursFragment;
import com.oblera.model.TimeRange;
import com.oblera.utils.Time;
import com.priroro.oblera.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Silence hours, wake alarm and speed detection schedules with their time editors, from the
 * device list through Device Settings, against the server replacement.
 */
public class SchedulesTest extends JobTestBase {

	/**
	 * Set by open() at sign-in and read by top(), str(), back() and the tests' own back presses;
	 * it stays null until open() runs.
	 */
	private FragmentActivity activity;

	@Test
	public void silenceHoursIn12HourFormat() throws Exception {
		open(0, R.id.school_hour_silence_layout);
		assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", text(R.id.days_value));
		assertEquals("[08:00 AM - 03:00 PM]", rows());
		assertEquals("ON", text(R.id.enabled_value));

		// Saving a new range before either time is picked is refused with the input error.
		click(R.id.add_time_btn);
		click(R.id.save_btn);
		assertEquals(str(R.string.wake_alarm_input_error), dialogText());
		// An end time before the start time (13:00 to 11:00) is refused on save; the account shows
		// 12-hour times, so 13:00 displays as 01:00 PM.
		pick(R.id.starts_value, 13, 0);
		pick(R.id.ends_value, 11, 0);
		assertEquals("01:00 PM", text(R.id.starts_value));
		click(R.id.save_btn);
		assertEquals(str(R.string.wake_alarm_time_level_error), dialogText());
		pick(R.id.ends_value, 14, 30);
		click(R.id.save_btn);
		// A range that overlaps the 08:00 to 15:00 range is accepted, and rows keep the order they
		// were added in rather than sorting by start.
		addRange(11, 0, 13, 0);
		assertEquals("[08:00 AM - 03:00 PM, 01:00 PM - 02:30 PM, 11:00 AM - 01:00 PM]", rows());

		// Row 1 is the 01:00 PM range, so its editor opens with 02:30 PM as the end time.
		row(1).performClick();
		idle();
		assertEquals("02:30 PM", text(R.id.ends_value));
		pick(R.id.ends_value, 15, 0);
		click(R.id.save_btn);
		row(0).performClick();
		idle();
		click(R.id.delete_btn);
		clickDialog(R.id.buttonSubmit);
		assertEquals("[01:00 PM - 03:00 PM, 11:00 AM - 01:00 PM]", rows());
		addRange(16, 0, 17, 0);
		addRange(18, 0, 19, 0);
		addRange(20, 0, 21, 0);
		// With five ranges listed, a sixth add is refused with the limit message.
		click(R.id.add_time_btn);
		assertEquals(str(R.string.det_sett_times_limit), dialogText());

		// days() flips entries, so flipping 0 to 4 clears the preset Monday to Friday and leaves
		// no day, which save refuses.
		days(0, 1, 2, 3, 4);
		click(R.id.save_btn);
		assertEquals(str(R.string.days_error), dialogText());
		// Index 0 is Monday, so flipping 5 and 6 leaves Saturday and Sunday.
		days(5, 6);
		click(R.id.save_btn);
		waitFor(() -> str(R.string.silence_conf_msg).equals(toast()));
		// After a save the screen has no unsaved changes, so the save button is disabled.
		assertFalse(view(R.id.save_btn).isEnabled());

		// Reopening the screen reloads from the server, so these rows show what was stored, in the
		// order it was stored.
		activity.onBackPressed();
		idle();
		click(R.id.school_hour_silence_layout);
		idle();
		assertEquals("Saturday,Sunday", text(R.id.days_value));
		assertEquals("[01:00 PM - 03:00 PM, 11:00 AM - 01:00 PM, 04:00 PM - 05:00 PM, 06:00 PM - 07:00 PM, "
				+ "08:00 PM - 09:00 PM]", rows());
		// Type 2 holds silence hours. Range 1 is 11:00 AM to 01:00 PM: it starts at 11 × 60 = 660
		// and lasts 120 minutes.
		JSONObject saved = schedules("5551230001", "2").getJSONObject(0);
		assertEquals(21, saved.getInt("Id"));
		assertEquals(660, saved.getJSONArray("TimeRanges").getJSONObject(1).getInt("StartMinutes"));
		assertEquals(120, saved.getJSONArray("TimeRanges").getJSONObject(1).getInt("Duration"));
	}

	@Test
	public void wakeAlarmIn24HourFormat() throws Exception {
		// The server must be restarted with the 24-hour format before open() signs in, because the
		// format comes with the account.
		serve24HourParent();
		open(0, R.id.wake_alarm_layout);
		assertEquals("OFF", text(R.id.enabled_value));
		// While the alarm is OFF the days row is hidden; switching it ON shows the days and the
		// add button.
		assertEquals(View.GONE, view(R.id.days_layout).getVisibility());
		click(R.id.enabled_value);
		assertEquals("ON", text(R.id.enabled_value));
		assertEquals(View.VISIBLE, view(R.id.add_time_btn).getVisibility());
		// Turning the alarm on counts as an unsaved change, so the left button asks before
		// leaving, and Cancel stays on the screen.
		click(R.id.imageButtonLeft);
		assertEquals(str(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonCancel);
		// Days are checked before ranges: with no days the days error shows, and once days are set
		// the empty range list gives the range error.
		click(R.id.save_btn);
		assertEquals(str(R.string.days_error), dialogText());
		days(0, 2);
		click(R.id.save_btn);
		assertEquals(str(R.string.range_error), dialogText());

		addRange(6, 30, 7, 15);
		addRange(12, 0, 13, 0);
		// Equal start and end times mean a whole day, stored as start 0 with duration 1440.
		addRange(0, 0, 0, 0);
		assertEquals("[06:30 - 07:15, 12:00 - 13:00, 00:00 - 00:00]", rows());
		row(0).performClick();
		idle();
		// The first save_btn below is the range editor's and the second is the schedule screen's.
		// 06:30 to 07:45 is stored as start 6 × 60 + 30 = 390 with duration 75.
		pick(R.id.ends_value, 7, 45);
		assertEquals("07:45", text(R.id.ends_value));
		click(R.id.save_btn);
		// Row 1 is 12:00 to 13:00, so only it leaves the saved list.
		row(1).performClick();
		idle();
		click(R.id.delete_btn);
		clickDialog(R.id.buttonSubmit);
		click(R.id.save_btn);
		waitFor(() -> str(R.string.wake_conf_msg).equals(toast()));

		// Type 1 holds the wake alarm; day indices 0 and 2 are Monday and Wednesday.
		JSONObject saved = schedules("5551230001", "1").getJSONObject(0);
		assertEquals("[\"0\",\"2\"]", saved.getJSONArray("DaysOfWeek").toString());
		assertEquals("[{\"StartMinutes\":390,\"Duration\":75},{\"StartMinutes\":0,\"Duration\":1440}]",
				saved.getJSONArray("TimeRanges").toString());
		activity.onBackPressed();
		idle();
		click(R.id.wake_alarm_layout);
		assertEquals("ON", text(R.id.enabled_value));
		assertEquals("Monday,Wednesday", text(R.id.days_value));
		assertEquals("[06:30 - 07:45, 00:00 - 00:00]", rows());
	}

	@Test
	public void timeEditorsOpenAtTheRangesTimes() {
		open(0, R.id.wake_alarm_layout);
		click(R.id.enabled_value);
		addRange(0, 30, 12, 30);
		assertEquals("[12:30 AM - 12:30 PM]", reopenRange());
		// Leaving with the new range unsaved asks first, and Yes discards the change and returns
		// to Device Settings.
		back(1);
		clickDialog(R.id.buttonSubmit);
		click(R.id.school_hour_silence_layout);
		addRange(0, 30, 12, 30);
		assertEquals("[08:00 AM - 03:00 PM, 12:30 AM - 12:30 PM]", reopenRange());
		back(1);
		clickDialog(R.id.buttonSubmit);
		click(R.id.speed_detection_layout);
		click(R.id.add_btn);
		addRange(0, 30, 12, 30);
		assertEquals("[12:30 AM - 12:30 PM]", reopenRange());
	}

	/** Opens the last range in its editor, accepts both pickers as they open, and saves it. */
	private String reopenRange() {
		// The last child of the time container is the range just added.
		row(((ViewGroup) view(R.id.time_container)).getChildCount() - 1).performClick();
		idle();
		// The positive button is pressed without setting a time, so the value kept is whatever the
		// picker opened with.
		for (int id : new int[] {R.id.starts_value, R.id.ends_value}) {
			click(id);
			((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		click(R.id.save_btn);
		return rows();
	}

	@Test
	public void speedDetection() throws Exception {
		open(0, R.id.speed_detection_layout);
		// The preset schedule covers all seven days with the whole-day range and a limit of 50.
		assertEquals("Mon,Tue,Wed,Thu,Fri,Sat,Sun|12:00 AM - 12:00 AM|50", listRow(0));
		((ListView) view(R.id.listView)).performItemClick(null, 0, 0);
		idle();
		assertEquals("50", text(R.id.speed_limit_value));
		click(R.id.delete_btn);
		assertEquals(str(R.string.delete_speed_msg), dialogText());
		clickDialog(R.id.buttonSubmit);
		idle();

		// Once the only schedule is deleted, the list is hidden and speed_value starts a new
		// schedule with limit 45, Monday to Friday, and a whole-day range.
		assertEquals(View.GONE, view(R.id.listView).getVisibility());
		click(R.id.speed_value);
		assertEquals("45", text(R.id.speed_limit_value));
		assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", text(R.id.days_value));
		assertEquals("[12:00 AM - 12:00 AM]", rows());
		// A limit of 100 is refused as soon as it is typed, and the field is cleared.
		type(R.id.speed_limit_value, "100");
		assertEquals(str(R.string.general_speed_det_error), dialogText());
		assertEquals("", text(R.id.speed_limit_value));
		type(R.id.speed_limit_value, "60");
		click(R.id.save_btn);
		idle();
		assertEquals("Mon,Tue,Wed,Thu,Fri|12:00 AM - 12:00 AM|60", listRow(0));
		// Type 3 holds speed detection; the whole-day range is stored with duration 1440.
		assertEquals(1440, schedules("5551230001", "3").getJSONObject(0).getJSONArray("TimeRanges")
				.getJSONObject(0).getInt("Duration"));

		// A new schedule with days and a range but no limit is refused with the speed error.
		click(R.id.add_btn);
		days(5, 6);
		addRange(7, 0, 8, 30);
		click(R.id.save_btn);
		assertEquals(str(R.string.speed_error), dialogText());
		type(R.id.speed_limit_value, "30");
		click(R.id.save_btn);
		idle();
		assertEquals(2, ((ListView) view(R.id.listView)).getAdapter().getCount());
		assertEquals("Sat,Sun|07:00 AM - 08:30 AM|30", listRow(1));
	}

	@Test
	public void pendingAndFailedActionsAndUnsavedChanges() throws Exception {
		// Device 1 has an action in progress: the app shows the first processing message and
		// disables save and add.
		open(1, R.id.school_hour_silence_layout);
		assertEquals(str(R.string.schedule_process_action1), dialogText());
		assertFalse(view(R.id.save_btn).isEnabled());
		assertFalse(view(R.id.add_time_btn).isEnabled());

		back(3);
		// Device 2's speed screen offers a retry through Cancel. When it succeeds, the server
		// reports status 3 for action type 135 and holds a detection speed of 40.
		device(2, R.id.speed_detection_layout);
		assertEquals(str(R.string.schedule_process_action2), dialogText());
		assertFalse(view(R.id.add_btn).isEnabled());
		clickDialog(R.id.buttonCancel);
		waitFor(() -> str(R.string.retry_succ).equals(toast()));
		assertEquals("3", status("5551230003", "135"));
		assertEquals(40, schedules("5551230003", "3").getJSONObject(0).getInt("DetectionSpeed"));
		back(1);
		click(R.id.school_hour_silence_layout);
		// On the silence screen Submit resends, and the resync is checked under action type 133.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> str(R.string.resync_succ).equals(toast()));
		assertEquals("3", status("5551230003", "133"));
		back(1);
		click(R.id.wake_alarm_layout);
		assertEquals(str(R.string.schedule_process_action2), dialogText());
		clickDialog(R.id.buttonCancel);
		waitFor(() -> str(R.string.retry_succ).equals(toast()));
		assertEquals("3", status("5551230003", "134"));
		back(1);
		// Once the retry has succeeded, reopening the wake alarm screen shows no dialog.
		click(R.id.wake_alarm_layout);
		assertNull(dialogText());

		back(3);
		device(0, R.id.school_hour_silence_layout);
		click(R.id.add_time_btn);
		pick(R.id.starts_value, 9, 0);
		// Back from the range editor with a picked time asks first; Yes drops the new range and
		// returns to the schedule screen.
		activity.onBackPressed();
		assertEquals(str(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		idle();
		assertEquals("[08:00 AM - 03:00 PM]", rows());
		days(6);
		// Yes on this prompt leaves the screen without saving, so the server still holds days 0 to
		// 4.
		activity.onBackPressed();
		assertEquals(str(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		idle();
		assertFalse(top() instanceof SilenceHoursFragment);
		assertEquals("[\"0\",\"1\",\"2\",\"3\",\"4\"]", schedules("5551230001", "2").getJSONObject(0)
				.getJSONArray("DaysOfWeek").toString());
	}

	@Test
	public void sideMenuDiscardLeavesOnlyTheShownRanges() throws Exception {
		open(0, R.id.school_hour_silence_layout);
		addRange(16, 0, 17, 0);
		// The discard must drop the range added before it, so the save that follows stores only
		// the one range already there.
		discardThroughSideMenu();
		click(R.id.save_btn);
		waitFor(() -> str(R.string.silence_conf_msg).equals(toast()));
		assertEquals(1, schedules("5551230001", "2").getJSONObject(0).getJSONArray("TimeRanges").length());
		back(1);
		click(R.id.speed_detection_layout);
		((ListView) view(R.id.listView)).performItemClick(null, 0, 0);
		idle();
		addRange(7, 0, 8, 0);
		discardThroughSideMenu();
		click(R.id.save_btn);
		assertEquals(1, schedules("5551230001", "3").getJSONObject(0).getJSONArray("TimeRanges").length());
		back(1);
		click(R.id.wake_alarm_layout);
		click(R.id.enabled_value);
		// Turning the alarm on and adding a range are both discarded, so after turning it on again
		// and picking Monday, the save fails on ranges.
		addRange(6, 0, 7, 0);
		discardThroughSideMenu();
		click(R.id.enabled_value);
		days(0);
		click(R.id.save_btn);
		assertEquals(str(R.string.range_error), dialogText());
	}

	@Test
	public void editsStayUnsavedWhenTheSaveIsRefused() {
		open(0, R.id.school_hour_silence_layout);
		addRange(16, 0, 17, 0);
		// A refused save must leave the edits marked unsaved, so the side menu still asks first,
		// and Yes restores what the server holds.
		days(0, 1, 2, 3, 4);
		click(R.id.save_btn);
		assertEquals(str(R.string.days_error), dialogText());
		discardThroughSideMenu();
		assertEquals("Monday,Tuesday,Wednesday,Thursday,Friday", text(R.id.days_value));
		assertEquals("[08:00 AM - 03:00 PM]", rows());
		back(1);
		click(R.id.speed_detection_layout);
		((ListView) view(R.id.listView)).performItemClick(null, 0, 0);
		idle();
		type(R.id.speed_limit_value, "60");
		// All seven days were set, so flipping every index clears them.
		days(0, 1, 2, 3, 4, 5, 6);
		click(R.id.save_btn);
		assertEquals(str(R.string.days_error), dialogText());
		discardThroughSideMenu();
		assertEquals("50", text(R.id.speed_limit_value));
		assertEquals("[12:00 AM - 12:00 AM]", rows());
		// Two back presses go from the speed editor to its list and then to Device Settings.
		back(2);
		click(R.id.wake_alarm_layout);
		click(R.id.enabled_value);
		addRange(6, 0, 7, 0);
		click(R.id.save_btn);
		assertEquals(str(R.string.days_error), dialogText());
		discardThroughSideMenu();
		assertEquals("OFF", text(R.id.enabled_value));
	}

	@Test
	public void discardedNewSpeedScheduleKeepsNoDaysOrRanges() {
		open(0, R.id.speed_detection_layout);
		click(R.id.add_btn);
		days(5, 6);
		addRange(7, 0, 8, 30);
		// Once discarded, the side menu opens with no prompt, and the save fails on ranges, so the
		// picked range was dropped.
		discardThroughSideMenu();
		click(R.id.imageButtonRight);
		assertNull(dialogText());
		click(R.id.imageButtonRight);
		type(R.id.speed_limit_value, "30");
		days(0);
		click(R.id.save_btn);
		assertEquals(str(R.string.range_error), dialogText());
	}

	@Test
	public void leavingAScheduleScreenWhileItLoads() {
		open(0, R.id.speed_detection_layout);
		back(1);
		// Each screen's request waits until the user has left, as on a slow network.
		ArrayList<Runnable> requests = new ArrayList<>();
		// AsyncTask work is collected in the list instead of running, so each screen's request is
		// still pending after the back press.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		for (int row : new int[] {R.id.speed_detection_layout, R.id.school_hour_silence_layout, R.id.wake_alarm_layout}) {
			view(row).performClick();
			// Only the main looper is idled here: idle() would wait for a progress dialog that
			// cannot close while the request is held.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDialog.getLatestDialog().cancel();
			activity.onBackPressed();
			// The one-second idle also lets delayed main-thread posts run before the held requests
			// do.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The held requests finish after their screen has gone, and the app must still show
			// Device Settings.
			requests.forEach(Runnable::run);
			requests.clear();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(top() instanceof DeviceSettingsFragment);
		}
	}

	/** Opens the side menu over unsaved changes, discards them with Yes, and closes the menu. */
	private void discardThroughSideMenu() {
		click(R.id.imageButtonRight);
		assertEquals(str(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		// The second tap closes the menu, so the next lookups reach the schedule screen.
		click(R.id.imageButtonRight);
	}

	@Test
	public void timeRules() {
		assertEquals("09:30 - 11:00", Time.getTimeOffset(range(570, 90), "24"));
		assertEquals("11:00 - 13:00", Time.getTimeOffset(range(660, 120), "24"));
		// The end wraps past midnight: 1380 + 120 = 1500 minutes, which shows as 01:00.
		assertEquals("23:00 - 01:00", Time.getTimeOffset(range(1380, 120), "24"));
		assertEquals("00:00 - 00:00", Time.getTimeOffset(range(0, 1440), "24"));
		assertEquals("11:00 AM - 01:00 PM", Time.getTimeOffset(range(660, 120), "12"));
		assertEquals("12:00 PM - 12:30 PM", Time.getTimeOffset(range(720, 30), "12"));
		assertEquals("12:15 AM - 12:45 AM", Time.getTimeOffset(range(15, 30), "12"));
		assertEquals("11:00 PM - 01:00 AM", Time.getTimeOffset(range(1380, 120), "12"));
		// An end at 1440 minutes, as in 720 + 720, shows as 12:00 AM; a format other than "12" or
		// "24" gives an empty string.
		assertEquals("12:00 PM - 12:00 AM", Time.getTimeOffset(range(720, 720), "12"));
		assertEquals("12:00 AM - 12:00 AM", Time.getTimeOffset(range(0, 1440), "12"));
		assertEquals("", Time.getTimeOffset(range(0, 60), "x"));

		// 12 AM counts as hour 0 and 12 PM as hour 12, so 12:30 PM is 12 × 60 + 30 = 750 and 01:05
		// PM is 13 × 60 + 5 = 785.
		assertEquals(30, Time.convertTimeToMinutes("12:30 AM", "12"));
		assertEquals(750, Time.convertTimeToMinutes("12:30 PM", "12"));
		assertEquals(785, Time.convertTimeToMinutes("01:05 PM", "12"));
		assertEquals(1439, Time.convertTimeToMinutes("11:59 PM", "12"));
		assertEquals(540, Time.convertTimeToMinutes("09:00 AM", "12"));
		assertEquals(825, Time.convertTimeToMinutes("13:45", "24"));
		assertEquals(0, Time.convertTimeToMinutes("00:00", "24"));
		// Unparsable text, or a 12-hour value without AM or PM, gives -1; an unknown format gives
		// 0.
		assertEquals(-1, Time.convertTimeToMinutes("ab:cd", "24"));
		assertEquals(-1, Time.convertTimeToMinutes("08:00", "12"));
		assertEquals(0, Time.convertTimeToMinutes("08:00", "x"));
	}

	// ---------------------------------------------------------------- helpers

	/** Signs in as the parent and opens a Device Settings row of the device at that list position. */
	private void open(int device, int settingsRow) {
		// The result is cast to FragmentActivity because the screens are support-library
		// fragments.
		activity = (FragmentActivity) signIn("parent@example.com", "secret1");
		device(device, settingsRow);
	}

	/** From the device list, opens a Device Settings row of the device at that list position. */
	private void device(int device, int settingsRow) {
		ListView list = (ListView) view(R.id.listView);
		// The device list fills after its request returns, so this waits until the wanted position
		// exists.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > device);
		list.performItemClick(null, device, 0);
		idle();
		click(R.id.deviceSettings);
		click(settingsRow);
	}

	private void back(int times) {
		for (int i = 0; i < times; i++) {
			activity.onBackPressed();
			idle();
		}
	}

	/** A 24-hour account: the server replacement restarted with the parent's TimeDisplayFormat "24". */
	private void serve24HourParent() throws Exception {
		JSONObject seed = seed();
		seed.getJSONArray("users").getJSONObject(0).put("TimeDisplayFormat", "24");
		restartServer(seed);
	}

	/** Idles until no progress dialog shows: the screen's requests are answered. */
	private void idle() {
		waitFor(() -> {
			// This also passes when no dialog has been shown at all.
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	private Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	/**
	 * Dialogs are outside the shown fragment's view tree, so their buttons are reached through
	 * ShadowDialog instead.
	 */
	private View view(int id) {
		return top().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String str(int id) {
		return activity.getString(id);
	}

	private void click(int id) {
		view(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int index) {
		return ((ViewGroup) view(R.id.time_container)).getChildAt(index);
	}

	/** The time rows as shown. */
	private String rows() {
		ViewGroup container = (ViewGroup) view(R.id.time_container);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < container.getChildCount(); i++)
			b.append(i == 0 ? "" : ", ").append(((TextView) container.getChildAt(i).findViewById(R.id.time_offset_txt)).getText());
		return "[" + b + "]";
	}

	/** Taps a time value and sets the time in the picker the app shows. */
	private void pick(int id, int hour, int minute) {
		click(id);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The app must use its own picker class for every time value.
		assertTrue(picker instanceof CustomTimePickerDialog);
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a range through the time editor. */
	private void addRange(int h1, int m1, int h2, int m2) {
		click(R.id.add_time_btn);
		pick(R.id.starts_value, h1, m1);
		pick(R.id.ends_value, h2, m2);
		click(R.id.save_btn);
	}

	/** Flips the given days in the days dialog and taps OK. */
	private void days(int... which) {
		click(R.id.days_value);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int day : which)
			dialog.getListView().performItemClick(null, day, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A speed detection list row as "days|times|speed". */
	private String listRow(int position) {
		ListView list = (ListView) view(R.id.listView);
		// The adapter builds a fresh row, so this works even for rows that are not laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.days_txt)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.times_txt)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.speed_limit_value)).getText();
	}

	private static TimeRange range(int start, int duration) {
		// Starts from an empty JSONObject and sets only the two fields that the formatting reads.
		TimeRange range = new TimeRange(new JSONObject());
		range.setStartMinutes(start);
		range.setDuration(duration);
		return range;
	}

	/** The status of a device's action request type as the server reports it. */
	private String status(String deviceId, String actionType) throws Exception {
		// Reads the first entry's Requests and returns the Status of the first request of that
		// type, or null if the server reports none.
		JSONArray requests = new JSONArray(get("/DeviceService.svc/Devices/Device/" + deviceId + "/Actions/Status"))
				.getJSONObject(0).getJSONArray("Requests");
		for (int i = 0; i < requests.length(); i++)
			if (requests.getJSONObject(i).getString("ActionRequestType").equals(actionType))
				return requests.getJSONObject(i).getString("Status");
		return null;
	}

	/** The device's schedules of a type as the server holds them. */
	private JSONArray schedules(String deviceId, String scheduleType) throws Exception {
		return new JSONArray(get("/DeviceService.svc/Devices/Device/" + deviceId + "/Schedules/" + scheduleType));
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/ObleRaServices"
				+ path).openConnection();
		// The session token from sign-in goes in the header, as the app's own requests carry it.
		c.setRequestProperty("omnilinksid", DataCache.getToken(app));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
