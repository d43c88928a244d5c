/*
 * Exercises the Basic Settings and Security Code screens under Device Settings by tapping their
 * views and reading the results back as text. settings() joins the seven value views with spaces,
 * and code() joins the four digit views. Each open helper waits until the fragment is in
 * fragmentHolder and no progress dialog shows, so assertions see loaded values. Save-then-reopen
 * pairs check that values outlast the screen. actionStatusRules calls the fragments' action-status
 * handlers directly with built DeviceActionResponse objects.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblera.dialogs.ProgressDialog;
import com.oblera.fragments.BasicSettingsFragment;
import com.oblera.fragments.DeviceSettingsFragment;
import com.oblera.fragments.SecurityCodeFragment;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.model.response.DeviceActionResponse;
import com.priroro.oblera.R;

import java.time.Duration;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Device Settings: phone settings and the security code, reached as a user does: sign in, open a
 * device, Device Settings. Seed devices: row 0 applies saved changes (status 3, code 1234), row 1
 * has every action pending ("1"), row 2 every action failed ("4"; Spanish, 24HR, code 2580).
 */
public class DeviceSettingsTest extends JobTestBase {

	/**
	 * Order of the views settings() joins: every expected string lists language, font size, hour
	 * format, energy saving, roaming, message receipt and call mode in this order.
	 */
	private static final int[] SETTINGS = {R.id.language_value, R.id.fontsize_value, R.id.hourtime_value,
			R.id.energy_value, R.id.roaming_value, R.id.msg_receipt_value, R.id.callmode_value};

	/**
	 * The digit views, first to fourth, that code() reads and setCode() writes.
	 */
	private static final int[] DIGITS = {R.id.firtsItem, R.id.secondItem, R.id.thirdItem, R.id.fourthItem};

	@Test
	public void phoneSettingsChangeSaveAndReadBack() {
		FragmentActivity a = openBasic(openDeviceSettings(0));
		// Device row 0 shows these values on load.
		assertEquals("English Standard 12 Off Off On Phonebook", settings(a));
		pick(a, R.id.fontsize_value, R.id.spinnerFontSize, "Large");
		pick(a, R.id.hourtime_value, R.id.spinnerHourtime, "24");
		// Each tap flips a toggle: energy and roaming go from Off to On, message receipt from On
		// to Off.
		click(a, R.id.energy_value);
		click(a, R.id.roaming_value);
		click(a, R.id.msg_receipt_value);
		pick(a, R.id.callmode_value, R.id.spinnerCallmode, "Auto dial");
		save(a);
		back(a);
		openBasic(a);
		assertEquals("English Large 24 On On Off Auto dial", settings(a));
		pick(a, R.id.language_value, R.id.spinnerLanguage, "Spanish");
		// Picking Spanish resets the font size from Large to Standard and leaves the other values
		// alone.
		assertEquals("Spanish Standard 24 On On Off Auto dial", settings(a));
		save(a);
		back(a);
		openBasic(a);
		assertEquals("Spanish Standard 24 On On Off Auto dial", settings(a));
	}

	@Test
	public void pendingChangeLocksAndFailedOneOffersResyncOrRetry() {
		FragmentActivity a = openBasic(openDeviceSettings(1));
		assertEquals(app.getString(R.string.basic_sett_process_action), dialogText());
		assertFalse(a.findViewById(R.id.save_btn).isEnabled());
		assertFalse(a.findViewById(R.id.language_value).isEnabled());
		a = openBasic(openDeviceSettings(2));
		// Row 2's settings load, but its failed action locks Save behind the retry dialog.
		assertEquals("Spanish Standard 24 Off Off On Phonebook", settings(a));
		assertEquals(app.getString(R.string.schedule_process_basic), dialogText());
		assertFalse(a.findViewById(R.id.save_btn).isEnabled());
		// Cancel picks retry: its toast shows and the failed notice returns on reopening. Submit
		// below picks resync, after which Save is enabled.
		clickDialog(R.id.buttonCancel);
		waitFor(() -> app.getString(R.string.basic_conf_msg).equals(toast()));
		back(a);
		openBasic(a);
		assertEquals(app.getString(R.string.schedule_process_basic), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> app.getString(R.string.resync_succ).equals(toast()));
		back(a);
		openBasic(a);
		assertNull(dialogText());
		assertTrue(a.findViewById(R.id.save_btn).isEnabled());
	}

	@Test
	public void securityCodeShowsStepsAndSaves() {
		FragmentActivity a = openCode(openDeviceSettings(0));
		assertEquals("1234", code(a));
		click(a, R.id.firtsItemUp);
		click(a, R.id.secondItemDown);
		// Up on the first digit turns 1 into 2 and Down on the second turns 2 into 1, so 1234
		// becomes 2134.
		assertEquals("2134", code(a));
		click(a, R.id.btnSave);
		waitFor(() -> current(a) instanceof DeviceSettingsFragment);
		openCode(a);
		assertEquals("2134", code(a));
	}

	/** Pending (row 1) shows its notice; failed (row 2) offers Retry, which sends the code again. */
	@Test
	public void securityCodePendingAndFailed() {
		FragmentActivity a = openCode(openDeviceSettings(1));
		assertEquals(app.getString(R.string.sec_code_process_action), dialogText());
		assertFalse(a.findViewById(R.id.firtsItemUp).isEnabled());
		FragmentActivity b = openCode(openDeviceSettings(2));
		assertEquals("2580", code(b));
		assertEquals(app.getString(R.string.schedule_process_seccode), dialogText());
		assertFalse(b.findViewById(R.id.btnSave).isEnabled());
		// Dismiss on the failed dialog returns to Device Settings.
		clickDialog(R.id.buttonDismiss);
		waitFor(() -> current(b) instanceof DeviceSettingsFragment);
	}

	/** Arrows wrap 0-9; all-equal, ascending and descending codes are refused, others are sent. */
	@Test
	public void codeRules() {
		FragmentActivity a = openCode(openDeviceSettings(0));
		click(a, R.id.firtsItemDown);
		click(a, R.id.firtsItemDown);
		// Two Downs from 1 wrap to 0 and then 9; Up from 9 wraps back to 0.
		assertEquals("9234", code(a));
		click(a, R.id.firtsItemUp);
		assertEquals("0234", code(a));
		// Refused: all-equal 5555, ascending 0123 and 6789, descending 3210. The 9012 below is
		// sent even though it ascends across the 9-to-0 wrap.
		for (String refused : new String[] {"5555", "0123", "6789", "3210"}) {
			// Writes the digit views directly, skipping the arrows.
			setCode(a, refused);
			click(a, R.id.btnSave);
			assertEquals(refused, app.getString(R.string.passcode_validation), dialogText());
			clickDialog(R.id.buttonDismiss);
		}
		setCode(a, "9012");
		click(a, R.id.btnSave);
		waitFor(() -> current(a) instanceof DeviceSettingsFragment);
		openCode(a);
		assertEquals("9012", code(a));
	}

	/**
	 * Status of the screen's request type: 1 and 2 lock with a notice, 3 (and anything unknown)
	 * opens, 4, 5, 6 lock with a retry dialog; other types don't count.
	 */
	@Test
	public void actionStatusRules() {
		FragmentActivity a = openBasic(openDeviceSettings(0));
		BasicSettingsFragment basic = (BasicSettingsFragment) current(a);
		// The basic settings screen reacts to request type 132 and the security code screen to
		// 130.
		gate(a, basic::handleGetDeviceActionResponse, "132", R.id.save_btn,
				R.string.basic_sett_process_action, R.string.schedule_process_basic);
		back(a);
		openCode(a);
		SecurityCodeFragment code = (SecurityCodeFragment) current(a);
		gate(a, code::handleGetDeviceActionResponse, "130", R.id.btnSave,
				R.string.sec_code_process_action, R.string.schedule_process_seccode);
	}

	@Test
	public void leavingWithChangesAsksAndSideMenuYesRestores() {
		FragmentActivity a = openBasic(openDeviceSettings(0));
		click(a, R.id.energy_value);
		back(a);
		// Back with an unsaved toggle asks to save, and Cancel stays on the screen.
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonCancel);
		// Run twice, so the discard also works after the menu has been closed once. Submit throws
		// away both the roaming and the earlier energy change, restores row 0's loaded values and
		// opens the side menu.
		for (int round = 0; round < 2; round++) {
			click(a, R.id.roaming_value);
			menuButton(a);
			assertEquals(app.getString(R.string.save_cngs_text), dialogText());
			clickDialog(R.id.buttonSubmit);
			frame();
			assertEquals("English Standard 12 Off Off On Phonebook", settings(a));
			assertTrue(((OnSideMenuCallback) a).getSideMenu().isMenuVisible());
			menuButton(a);
			// The second menu tap closes the menu, and idling 500 ms precedes the next round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		a.onBackPressed();
		waitFor(() -> current(a) instanceof DeviceSettingsFragment);
		openCode(a);
		// Fourth digit Up gives 1235; discarding through the side menu brings back 1234.
		click(a, R.id.fourthItemUp);
		a.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonCancel);
		menuButton(a);
		clickDialog(R.id.buttonSubmit);
		assertEquals("1234", code(a));
		assertTrue(((OnSideMenuCallback) a).getSideMenu().isMenuVisible());
		click(a, R.id.fourthItemUp);
		// Submit on the header back button's question leaves for Device Settings.
		back(a);
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> current(a) instanceof DeviceSettingsFragment);
	}

	/** After a save, the side menu's discard goes back to the saved values, not the loaded ones. */
	@Test
	public void discardAfterSaveKeepsSavedValues() {
		FragmentActivity a = openBasic(openDeviceSettings(0));
		click(a, R.id.energy_value);
		save(a);
		click(a, R.id.roaming_value);
		menuButton(a);
		clickDialog(R.id.buttonSubmit);
		frame();
		// Energy On was saved, and roaming's later change was discarded, so the restore uses the
		// saved set.
		assertEquals("English Standard 12 On Off On Phonebook", settings(a));
	}

	@Test
	public void callModeChangeAsksBeforeLeaving() {
		FragmentActivity a = openBasic(openDeviceSettings(0));
		pick(a, R.id.callmode_value, R.id.spinnerCallmode, "Auto dial");
		back(a);
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
	}

	/**
	 * Leaving while the settings still load (Back closes the progress, Back again), then coming
	 * back. Holding the server replacement's lock keeps its reply back until the screen has gone.
	 */
	@Test
	public void leavingWhileLoadingThenComingBack() {
		FragmentActivity a = openDeviceSettings(0);
		synchronized (server) {
			click(a, R.id.phone_settings_layout);
			// The first Back closes the progress dialog; the second leaves the screen while the
			// reply is still held.
			ShadowDialog.getLatestDialog().onBackPressed();
			a.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Once the lock is released, reopening must still show the normal values.
		openBasic(a);
		assertEquals("English Standard 12 Off Off On Phonebook", settings(a));
	}

	/**
	 * The server sends no energy saving entry, null roaming and message receipt, and a call mode
	 * without options: the screen opens and tapping the blank toggles changes nothing.
	 */
	@Test
	public void settingsWithoutValuesOrOptions() throws Exception {
		JSONObject seed = seed();
		JSONArray template = seed.getJSONArray("settingsTemplate");
		// Walks backwards so removing an entry does not shift the indexes still to visit.
		for (int i = template.length() - 1; i >= 0; i--) {
			String name = template.getJSONObject(i).getString("Name");
			if (name.equals("ENERGYSAVING"))
				template.remove(i);
			else if (name.equals("ROAMING") || name.equals("MESAGERECIEPT"))
				template.getJSONObject(i).put("SelectedItem", JSONObject.NULL);
			else if (name.equals("CALLMODE") || name.equals("LANGUAGE"))
				template.getJSONObject(i).remove("Options");
		}
		restartServer(seed);
		FragmentActivity a = openBasic(openDeviceSettings(0));
		click(a, R.id.energy_value);
		click(a, R.id.roaming_value);
		click(a, R.id.msg_receipt_value);
		// Every blank value adds no text. Language is empty and first, so no separator goes before
		// Standard. The empty last four each add only a space, leaving 'Standard 12' followed by
		// four spaces.
		assertEquals("Standard 12    ", settings(a));
	}

	/**
	 * Feeds the screen's action-status handler each status of its own request type, then a pending
	 * request of another type, and checks the lock and the dialog.
	 */
	private void gate(FragmentActivity a, Consumer<DeviceActionResponse> handler, String type, int save, int notice,
			int retry) {
		// Each case is three type digits and then a status. 1311 is a pending status of type 131,
		// which neither screen reacts to.
		String[] cases = {type + "1", type + "2", type + "3", type + "4", type + "5", type + "6", type + "7", "1311"};
		// Expected dialog per case, 0 meaning none with Save enabled: statuses 1 and 2 give the
		// notice, 3 and 7 leave the screen open, and 4 to 6 give the retry dialog.
		int[] texts = {notice, notice, 0, retry, retry, retry, 0, 0};
		for (int i = 0; i < cases.length; i++) {
			try {
				DeviceActionResponse r = new DeviceActionResponse(new JSONArray("[{\"DeviceId\":\"5551230001\",\"Requests\":"
						+ "[{\"ActionRequestType\":\"" + cases[i].substring(0, 3) + "\",\"Status\":\"" + cases[i].substring(3) + "\"}]}]"));
				// Given status 200, as in a successful reply.
				r.setStatusCode(200);
				handler.accept(r);
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
			// The case string, such as 1324, names the failing status in the assertion message.
			assertEquals(cases[i], texts[i] == 0 ? null : app.getString(texts[i]), dialogText());
			assertEquals(cases[i], texts[i] == 0, a.findViewById(save).isEnabled());
			// Closed so the next case reads its own dialog.
			if (texts[i] != 0)
				ShadowDialog.getLatestDialog().dismiss();
		}
	}

	private FragmentActivity openDeviceSettings(int row) {
		FragmentActivity a = openDevice(row);
		click(a, R.id.deviceSettings);
		waitFor(() -> current(a) instanceof DeviceSettingsFragment);
		return a;
	}

	private FragmentActivity openBasic(FragmentActivity a) {
		click(a, R.id.phone_settings_layout);
		// Waits for the fragment and the end of its progress dialog, then one frame so the
		// spinners report their selections.
		waitFor(() -> current(a) instanceof BasicSettingsFragment && loaded());
		frame();
		return a;
	}

	private FragmentActivity openCode(FragmentActivity a) {
		click(a, R.id.change_password_layout);
		waitFor(() -> current(a) instanceof SecurityCodeFragment && loaded());
		return a;
	}

	/** True once no progress dialog shows. */
	private boolean loaded() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog other than ProgressDialog, such as an action notice, does not count as still
		// loading.
		return !(d instanceof ProgressDialog && d.isShowing());
	}

	private Fragment current(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	private String settings(FragmentActivity a) {
		StringBuilder b = new StringBuilder();
		for (int id : SETTINGS)
			b.append(b.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
		return b.toString();
	}

	private String code(FragmentActivity a) {
		StringBuilder b = new StringBuilder();
		for (int id : DIGITS)
			b.append(((TextView) a.findViewById(id)).getText());
		return b.toString();
	}

	/** Puts the digits straight into the four digit views. */
	private void setCode(FragmentActivity a, String code) {
		for (int i = 0; i < 4; i++)
			((TextView) a.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
	}

	/** Taps the value, which opens its spinner, and picks the label given. */
	private void pick(FragmentActivity a, int value, int spinner, String label) {
		click(a, value);
		Spinner s = (Spinner) a.findViewById(spinner);
		// Selects the item whose adapter value equals the label; if none matches, the selection
		// stays unchanged.
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (label.equals(s.getAdapter().getItem(i)))
				s.setSelection(i);
		frame();
	}

	private void save(FragmentActivity a) {
		// Clears earlier toasts so the wait sees this save's confirmation, not one left from an
		// earlier save.
		ShadowToast.reset();
		click(a, R.id.save_btn);
		waitFor(() -> app.getString(R.string.basic_conf_msg).equals(toast()));
	}

	/** Lets a frame pass, so layout runs and the spinners report their selection. */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The header's back button. */
	private void back(FragmentActivity a) {
		current(a).getView().findViewById(R.id.imageButtonLeft).performClick();
		waitFor(() -> true);
	}

	/** The header's side-menu button. */
	private void menuButton(FragmentActivity a) {
		current(a).getView().findViewById(R.id.imageButtonRight).performClick();
		waitFor(() -> true);
	}
}
