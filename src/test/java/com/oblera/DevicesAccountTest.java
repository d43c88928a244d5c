/*
 * Drives the sign-in, device list, device menu, device settings, side menu, My Account, Change
 * Password and sign-out screens through Robolectric against the stub server that JobTestBase
 * starts fresh for each test. Each test signs in through StartActivity, builds every activity the
 * app starts with follow, and reads the visible screen as the fragment in fragmentHolder. Server
 * replies arrive on background threads, so each check that depends on a reply sits inside waitFor,
 * which idles the main looper until it holds. Within one test the server keeps its changes, so
 * signing out and back in reads back what was saved. The token tests overwrite the stored token
 * with one the server does not know, to exercise signing in again on a 403.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.fragments.AllowedContactsFragment;
import com.oblera.fragments.BasicSettingsFragment;
import com.oblera.fragments.ChangePasswordFragment;
import com.oblera.fragments.ConnectPhonesFragment;
import com.oblera.fragments.DeviceMenuFragment;
import com.oblera.fragments.DeviceSettingsFragment;
import com.oblera.fragments.MapFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.fragments.NotificationsFragment;
import com.oblera.fragments.SecurityCodeFragment;
import com.oblera.fragments.SilenceHoursFragment;
import com.oblera.fragments.SpeedDetectionFragment;
import com.oblera.fragments.WakeAlarmFragment;
import com.oblera.model.User;
import com.priroro.oblera.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/**
 * The device list, device menu, device settings menu, side menu, My Account, Change Password,
 * sign out and the sign-in again on a 403, each from the sign-in screen against the server
 * replacement.
 */
public class DevicesAccountTest extends JobTestBase {

	/** Signs in through StartActivity, "keep me signed in" as given, and waits for the device list. */
	private Activity signIn(String login, String password, boolean keep) {
		// launch runs setup, so StartActivity is created, started and resumed before its fields
		// are typed into.
		Activity start = launch(StartActivity.class);
		type(start, R.id.emailField, login);
		type(start, R.id.passwordField, password);
		((CheckBox) start.findViewById(R.id.checkb)).setChecked(keep);
		click(start, R.id.btnSignIn);
		// Robolectric records started activities but does not run them, so follow waits for the
		// started intent and builds the device list activity from it.
		Activity devices = follow(start);
		// The rows appear only once the device request answers; a nonzero count means callers
		// always receive a populated list.
		waitFor(() -> list(devices).getCount() > 0);
		return devices;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView);
	}

	/**
	 * The fragment currently in fragmentHolder, which the tests treat as the screen on show; null
	 * before any fragment is added.
	 */
	private static Fragment top(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the side menu with the header button and taps the row with this label. */
	private void menu(Activity a, int label) {
		// The header's right button toggles the side menu, so calling this while the menu is
		// already open would close it first.
		click(a, R.id.imageButtonRight);
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.sideMenu);
		// Rows are matched by their label rather than by position, because the number of rows
		// depends on the account: userAccountHasNoAddPhoneNorDeviceSettings sees 3.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.name_txt)).getText().toString().equals(a.getString(label))) {
				rows.getChildAt(i).performClick();
				// Idling runs whatever the row's click posted to the main thread before the caller
				// checks the result.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reached only when no row carries the label, which fails the test with that label in its
		// message.
		throw new AssertionError("no side menu row " + a.getString(label));
	}

	/** The dialog that is showing (the progress spinner while a screen loads), or null. */
	private static Dialog dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog still returns a dialog after it has been dismissed, so isShowing filters
		// those out.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private int menuRows(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.sideMenu)).getChildCount();
	}

	/** Taps a device in the list and waits for its device menu. */
	private void openDevice(Activity d, int position) {
		// The shadow's item click runs the list's item listener with this position, as a tap
		// would.
		shadowOf(list(d)).performItemClick(position);
		// The device menu may appear only after a reply, so the tap alone does not guarantee it is
		// on show.
		waitFor(() -> top(d) instanceof DeviceMenuFragment);
	}

	/** Opens My Account from the side menu and waits until the carrier, the second list, shows. */
	private void openMyAccount(Activity d) {
		menu(d, R.string.my_account);
		// Checking the fragment type alone could pass before the request has filled the fields
		// that callers read next.
		waitFor(() -> top(d) instanceof MyAccountFragment && text(d, R.id.carrier_value).length() > 0);
	}

	private void signOut(Activity d) {
		// The row shows a toast, signs out and starts StartActivity.
		menu(d, R.string.sign_out);
		// Takes the StartActivity intent off the record of started activities, so the follow in a
		// later signIn waits for the device list rather than returning this intent.
		shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void deviceListShowsDevicesAndOpensDeviceMenu() {
		Activity d = signIn("parent@example.com", "secret1", true);
		assertEquals("Devices", text(d, R.id.headerTitle));
		// Name and number for each row, in the order the seed lists the account's devices.
		String[][] rows = {{"Alex Smith", "5551230001"}, {"Jamie Smith", "5551230002"}, {"Robin Smith", "5551230003"}};
		// getChildCount counts rows that have been laid out, so this holds only while all three
		// rows fit on screen.
		assertEquals(rows.length, list(d).getChildCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list(d).getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.nmb_txt)).getText().toString());
		}

		// Position 1 is the second row, so the header must then show that device's name.
		openDevice(d, 1);
		assertEquals("Jamie Smith", text(d, R.id.headerTitle));
		// This account gets the Device Settings row; the user account in
		// userAccountHasNoAddPhoneNorDeviceSettings gets GONE here.
		assertEquals(View.VISIBLE, d.findViewById(R.id.deviceSettings).getVisibility());
	}

	@Test
	public void deviceMenuOpensFindSettingsScreensAndNotifications() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openDevice(d, 0);

		click(d, R.id.find);
		// Find starts MapActivity for a result with request code 55, carrying the id of the device
		// in row 0 as entity_id.
		ShadowActivity.IntentForResult find = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(55, find.requestCode);
		assertEquals(MapActivity.class.getName(), find.intent.getComponent().getClassName());
		assertEquals("101", find.intent.getStringExtra("entity_id"));
		// The map is started by hand, since Robolectric only records the intent.
		Activity map = launch(MapActivity.class, find.intent);
		assertTrue(top(map) != null);

		click(d, R.id.deviceSettings);
		// Device Settings opens for the same device, so the header keeps its name.
		waitFor(() -> top(d) instanceof DeviceSettingsFragment);
		assertEquals("Alex Smith", text(d, R.id.headerTitle));
		// The rows and the screens they open are paired by index: rows[i] must open screens[i].
		int[] rows = {R.id.phone_settings_layout, R.id.speed_detection_layout, R.id.wake_alarm_layout,
				R.id.school_hour_silence_layout, R.id.allowed_contacts_layout, R.id.change_password_layout};
		Class<?>[] screens = {BasicSettingsFragment.class, SpeedDetectionFragment.class, WakeAlarmFragment.class,
				SilenceHoursFragment.class, AllowedContactsFragment.class, SecurityCodeFragment.class};
		for (int i = 0; i < rows.length; i++) {
			Class<?> screen = screens[i];
			click(d, rows[i]);
			// Waiting for the progress dialog to close lets each screen's load answer before it is
			// left, so no reply lands on the next screen.
			waitFor(() -> screen.isInstance(top(d)) && dialogShowing() == null);
			((DevicesActivity) d).onBack(top(d));
			waitFor(() -> top(d) instanceof DeviceSettingsFragment);
		}

		// From Device Settings, the header's left button returns to the device menu.
		click(d, R.id.imageButtonLeft);
		waitFor(() -> top(d) instanceof DeviceMenuFragment);
		click(d, R.id.notifications);
		waitFor(() -> top(d) instanceof NotificationsFragment);
	}

	@Test
	public void sideMenuShowsHidesAndAddsPhone() {
		Activity d = signIn("parent@example.com", "secret1", true);
		View side = d.findViewById(R.id.sideMenu);
		// The side menu starts hidden after sign-in.
		assertNotEquals(View.VISIBLE, side.getVisibility());
		click(d, R.id.imageButtonRight);
		assertEquals(View.VISIBLE, side.getVisibility());
		click(d, R.id.imageButtonRight);
		// Closing slides the menu away, so the hide lands only after a second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(View.VISIBLE, side.getVisibility());

		menu(d, R.string.add_wego_phone);
		// The Add Phone row shows a toast with its own label before it starts the registration
		// screen.
		assertEquals("Add WeGo Phone", toast());
		Activity reg = follow(d);
		assertTrue(reg instanceof RegistrationActivity);
		// The default given is true, so this passes only if the intent really carries my_account
		// set to false.
		assertFalse(reg.getIntent().getBooleanExtra("my_account", true));
		waitFor(() -> top(reg) instanceof ConnectPhonesFragment);
	}

	@Test
	public void menuTappedWhileItSlides() {
		Activity d = signIn("parent@example.com", "secret1", true);
		View side = d.findViewById(R.id.sideMenu);
		View front = d.findViewById(R.id.fragmentHolder);
		// The app's own animation path, as on a phone: a slide starts when frontView is drawn,
		// and one that is cleared early posts its end callback to the main thread.
		ShadowView.setUseRealViewAnimations(true);
		try {
			// A 100 by 100 bitmap is only a target for draw calls; the slide starts when the front
			// view is drawn, so drawing is what moves the animation along.
			Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
			// This tap opens the menu and is not followed by an idle, so the slide has not run
			// yet.
			d.findViewById(R.id.imageButtonRight).performClick();
			((View) front.getParent()).draw(canvas);
			// A second tap while the menu slides open closes it again, leaving the front view's
			// left margin at 0.
			click(d, R.id.imageButtonRight);
			assertEquals(0, ((ViewGroup.MarginLayoutParams) front.getLayoutParams()).leftMargin);
			((View) front.getParent()).draw(canvas);
			// A third tap after another draw opens the menu again, which checks that the cleared
			// slide left the menu in a usable state.
			click(d, R.id.imageButtonRight);
			assertEquals(View.VISIBLE, side.getVisibility());
		} finally {
			// Real view animations are a static Robolectric switch, so it is turned off again even
			// when an assertion fails, before other tests run.
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	public void myAccountLoadsEditsAndSaves() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openMyAccount(d);
		// The last name, email, phone, time zone and carrier all come from the server's copy of
		// the account.
		assertEquals("Smith", text(d, R.id.lastName_value));
		assertEquals("parent@example.com", text(d, R.id.mail_value));
		assertEquals("5551234567", text(d, R.id.phone_value));
		assertTrue(text(d, R.id.timezone_value).contains("Eastern Time"));
		assertEquals("Carrier B", text(d, R.id.carrier_value));

		type(d, R.id.lastName_value, "Smith-Jones");
		type(d, R.id.mail_value, "pat@example.com");
		type(d, R.id.phone_value, "5550001111");
		// Carrier index 2 shows as Carrier C and is saved as carrier id "3" on the server, as
		// checked below.
		select(d, R.id.spinnerCarrier, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Carrier C", text(d, R.id.carrier_value));
		click(d, R.id.my_account_btn);
		// The save is done once the app's current user holds the new last name.
		waitFor(() -> "Smith-Jones".equals(app.getCurrentUser().getLastName()));

		// Signing out and in again reloads the user from the server, so the checks below prove the
		// server stored each field.
		signOut(d);
		signIn("parent@example.com", "secret1", true);
		User user = app.getCurrentUser();
		assertEquals("Smith-Jones", user.getLastName());
		assertEquals("pat@example.com", user.getPrimaryEmail());
		assertEquals("5550001111", user.getCellPhone());
		assertEquals("3", user.getCarrierId());
	}

	@Test
	public void myAccountSavedPickLeavesWithoutAsking() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openMyAccount(d);
		// Tapping the carrier value opens the picker and index 0 is chosen, before another field
		// is edited and everything is saved.
		click(d, R.id.carrier_value);
		select(d, R.id.spinnerCarrier, 0);
		type(d, R.id.lastName_value, "Smith-Jones");
		click(d, R.id.my_account_btn);
		waitFor(() -> "Smith-Jones".equals(app.getCurrentUser().getLastName()));

		// After a save nothing is left to discard, so back leaves without a dialog.
		d.onBackPressed();
		assertNull(dialogText());
		// The device list's screen is an AllowedContactsFragment here, as
		// deviceMenuKeptWhenRotated also shows by its list count.
		waitFor(() -> top(d) instanceof AllowedContactsFragment);
	}

	@Test
	public void changePasswordChangesItOnServer() {
		Activity d = signIn("parent@example.com", "secret1", true);
		menu(d, R.string.change_password);
		waitFor(() -> top(d) instanceof ChangePasswordFragment);
		type(d, R.id.old_pass_value, "secret1");
		type(d, R.id.new_pass_value, "Park7Lane");
		type(d, R.id.conf_pass_value, "Park7Lane");
		click(d, R.id.cng_pass_btn);
		// Success is reported by a toast, and the new password field is cleared afterwards.
		waitFor(() -> d.getString(R.string.cng_pass_success_msg).equals(toast()));
		assertEquals("", text(d, R.id.new_pass_value));

		signOut(d);
		// A new StartActivity is launched directly, since signOut only consumed the intent it
		// started.
		Activity start = launch(StartActivity.class);
		type(start, R.id.passwordField, "secret1");
		click(start, R.id.btnSignIn);
		waitFor(() -> dialogText() != null);
		// The old password is now refused by the server, which the app reports with login_error in
		// a dialog.
		assertEquals(start.getString(R.string.login_error), dialogText());
		// Signing in with the new password proves the server holds it.
		signIn("parent@example.com", "Park7Lane", true);
	}

	@Test
	public void signOutClearsUserAndReturnsToSignIn() {
		Activity d = signIn("parent@example.com", "secret1", true);
		menu(d, R.string.sign_out);
		assertEquals("Sign Out", toast());
		assertNull(app.getCurrentUser());
		assertFalse(DataCache.getLoggedIn(app));
		// The sign-out starts StartActivity and finishes the device list.
		assertEquals(StartActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
	}

	@Test
	public void signOutOnTheMapClosesTheDeviceList() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openDevice(d, 0);
		click(d, R.id.find);
		ShadowActivity.IntentForResult find = shadowOf(d).getNextStartedActivityForResult();
		Activity map = launch(MapActivity.class, find.intent);
		// Signing out from the map's side menu finishes MapActivity with a result.
		menu(map, R.string.sign_out);
		assertTrue(map.isFinishing());
		assertNull(app.getCurrentUser());
		// Delivering the map's result to the device list, as the system would, makes the device
		// list finish too and start StartActivity.
		shadowOf(d).receiveResult(find.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertTrue(d.isFinishing());
		assertEquals(StartActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownTokenSignsInAgainAndRepeatsTheCall() {
		Activity start = launch(StartActivity.class);
		type(start, R.id.emailField, "parent@example.com");
		type(start, R.id.passwordField, "secret1");
		// Clicking toggles the checkbox from its default, unlike signIn, which sets it.
		click(start, R.id.checkb);
		click(start, R.id.btnSignIn);
		// peek leaves the intent in place, so the token can be replaced before follow builds the
		// device list and its first request goes out.
		waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
		DataCache.saveToken(app, "token-the-server-forgot");
		Activity d = follow(start);
		// The list fills only after the app, on the 403, signs in again with the stored password
		// and repeats the device request.
		waitFor(() -> list(d).getCount() == 3);
		// Signing in again stored a fresh token in place of the unknown one.
		assertNotEquals("token-the-server-forgot", DataCache.getToken(app));

		DataCache.saveToken(app, "token-the-server-forgot");
		// The same recovery has to work for the My Account request.
		openMyAccount(d);
		assertEquals("Smith", text(d, R.id.lastName_value));
		assertNotEquals("token-the-server-forgot", DataCache.getToken(app));
	}

	@Test
	public void myAccountRefusesBadInputAndAsksBeforeDiscarding() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openMyAccount(d);
		// Each case holds last name, email, phone and the message expected on save; an empty phone
		// is reported by a toast, every other case by a dialog.
		String[][] cases = {
				{"Smith", "parent@example.com", "", d.getString(R.string.fill_fields)},
				{"Smith", "parent@example", "5551234567", d.getString(R.string.invalid_mail)},
				{"Smith", "parent@example.com", "555123456a", d.getString(R.string.invalid_phone)},
				{"Smith!", "parent@example.com", "5551234567", d.getString(R.string.invalid_name)},
				{"S".repeat(51), "parent@example.com", "5551234567", d.getString(R.string.name_error)},
				{"Smith", "parent@example.com", "555123456", d.getString(R.string.phone_error1)}};
		for (String[] c : cases) {
			type(d, R.id.lastName_value, c[0]);
			type(d, R.id.mail_value, c[1]);
			type(d, R.id.phone_value, c[2]);
			click(d, R.id.my_account_btn);
			assertEquals(c[3], c[2].isEmpty() ? toast() : dialogText());
		}
		// No refused save reached the app's user.
		assertEquals("5551234567", app.getCurrentUser().getCellPhone());

		d.onBackPressed();
		// Unsaved edits make back ask with save_cngs_text first.
		assertEquals(d.getString(R.string.save_cngs_text), dialogText());
		// Submitting the dialog leaves for the device list.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> top(d) instanceof AllowedContactsFragment);
	}

	@Test
	public void changePasswordChecksFieldsStrengthAndOldPassword() {
		Activity d = signIn("parent@example.com", "secret1", true);
		menu(d, R.string.change_password);
		waitFor(() -> top(d) instanceof ChangePasswordFragment);
		// Each case holds old, new and confirmation passwords and the toast expected; a single
		// space counts as an empty new password.
		String[][] cases = {
				{"", "Park7Lane", "Park7Lane", d.getString(R.string.cng_old_pass_empty)},
				{"secret1", " ", "Park7Lane", d.getString(R.string.cng_new_pass_empty)},
				{"secret1", "Park7Lane", "", d.getString(R.string.confirm_password_empty)},
				{"secret1", "Park7Lane", "Park7Lame", d.getString(R.string.confirm_password_not_match)},
				{"secret1", "Pa7", "Pa7", d.getString(R.string.pass_length)}};
		for (String[] c : cases) {
			type(d, R.id.old_pass_value, c[0]);
			type(d, R.id.new_pass_value, c[1]);
			type(d, R.id.conf_pass_value, c[2]);
			click(d, R.id.cng_pass_btn);
			assertEquals(c[3], toast());
		}

		// Each case holds a new password, the id name of the label expected to show its strength
		// and that label's text; a null id name means the password is refused in a dialog instead.
		String[][] strength = {{"a1b2c3", "week_lbl", "Weak"}, {"Park7Lane", "medium_lbl", "Medium"},
				{"Park7Lane9Xq", "strong_lbl", "Strong"}, {"Park 7Lane", null, d.getString(R.string.week_pass)},
				{"Park7Lane123", null, d.getString(R.string.pass_cons)}};
		View newPass = d.findViewById(R.id.new_pass_value);
		for (String[] c : strength) {
			type(d, R.id.new_pass_value, c[0]);
			// The strength check runs when the field loses focus, so the listener is called
			// directly with hasFocus false.
			newPass.getOnFocusChangeListener().onFocusChange(newPass, false);
			if (c[1] != null) {
				// getIdentifier turns the id name into the view id at run time, so the table can
				// name the label.
				assertEquals(c[2], text(d, d.getResources().getIdentifier(c[1], "id", d.getPackageName())));
			} else {
				assertEquals(c[2], dialogText());
				// A refused password is cleared from the field, and the dialog is dismissed before
				// the next case.
				assertEquals("", text(d, R.id.new_pass_value));
				clickDialog(R.id.buttonDismiss);
			}
		}

		type(d, R.id.old_pass_value, "wrong1");
		type(d, R.id.new_pass_value, "Park7Lane");
		type(d, R.id.conf_pass_value, "Park7Lane");
		click(d, R.id.cng_pass_btn);
		waitFor(() -> dialogText() != null);
		// A wrong old password passes the local checks but the server refuses it, and the app
		// shows error_code_14.
		assertEquals(d.getString(R.string.error_code_14), dialogText());
	}

	@Test
	public void userAccountHasNoAddPhoneNorDeviceSettings() {
		Activity d = signIn("user@example.com", "secret2", true);
		// The user account has one device and 3 side menu rows, fewer than the parent account.
		assertEquals(1, list(d).getCount());
		assertEquals(3, menuRows(d));
		openDevice(d, 0);
		assertEquals("Casey Lee", text(d, R.id.headerTitle));
		// Without rights the device menu hides Device Settings, and opening it adds no side menu
		// rows.
		assertEquals(View.GONE, d.findViewById(R.id.deviceSettings).getVisibility());
		assertEquals(3, menuRows(d));
	}

	@Test
	public void unknownTokenWithoutStoredPasswordSignsOut() {
		// Signing in without keep leaves no stored password, so a 403 cannot be answered by
		// signing in again.
		Activity d = signIn("parent@example.com", "secret1", false);
		DataCache.saveToken(app, "token-the-server-forgot");
		menu(d, R.string.change_password);
		waitFor(() -> top(d) instanceof ChangePasswordFragment);
		type(d, R.id.old_pass_value, "secret1");
		type(d, R.id.new_pass_value, "Park7Lane");
		type(d, R.id.conf_pass_value, "Park7Lane");
		click(d, R.id.cng_pass_btn);
		waitFor(() -> dialogText() != null);
		// Instead the app reports login_error, and cancelling that dialog signs out and starts
		// StartActivity.
		assertEquals(d.getString(R.string.login_error), dialogText());
		clickDialog(R.id.buttonCancel);
		assertNull(app.getCurrentUser());
		assertEquals(StartActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		Activity again = signIn("parent@example.com", "secret1", true);
		DataCache.saveToken(app, "token-the-server-forgot");
		// Clearing only the stored password gives the same state after a keep sign-in, and here
		// the app signs out and finishes without a dialog.
		DataCache.savePassword(app, null);
		menu(again, R.string.my_account);
		waitFor(() -> again.isFinishing());
		assertNull(app.getCurrentUser());
		assertFalse(DataCache.getLoggedIn(app));
	}

	@Test
	public void myAccountOnTheMapKeptWhenRotated() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openDevice(d, 0);
		click(d, R.id.find);
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
				shadowOf(d).getNextStartedActivityForResult().intent).setup();
		openMyAccount(map.get());
		// recreate destroys and rebuilds the map activity, as a rotation does, and the restored
		// fragment must still be My Account.
		map.recreate();
		assertTrue(top(map.get()) instanceof MyAccountFragment);
	}

	@Test
	public void deviceMenuKeptWhenRotated() {
		signIn("parent@example.com", "secret1", true);
		// The result of signIn is not used: this DevicesActivity, built from the stored session,
		// is the one that gets recreated.
		ActivityController<DevicesActivity> d = Robolectric.buildActivity(DevicesActivity.class).setup();
		openDevice(d.get(), 0);
		d.recreate();
		// Restoring the device menu shows a progress dialog while it reloads.
		waitFor(() -> dialogShowing() == null);
		assertTrue(top(d.get()) instanceof DeviceMenuFragment);
		assertEquals("Alex Smith", text(d.get(), R.id.headerTitle));
		d.get().onBackPressed();
		// Back from the restored menu returns to the device list with its 3 rows loaded again.
		waitFor(() -> top(d.get()) instanceof AllowedContactsFragment && list(d.get()).getCount() == 3);
	}

	@Test
	public void myAccountOnTheMapGoesBackToTheMap() {
		Activity d = signIn("parent@example.com", "secret1", true);
		openDevice(d, 0);
		click(d, R.id.find);
		Activity map = launch(MapActivity.class, shadowOf(d).getNextStartedActivityForResult().intent);
		openMyAccount(map);
		// From My Account opened on the map, the left header button shows the map again rather
		// than finishing the activity.
		click(map, R.id.imageButtonLeft);
		waitFor(() -> top(map) instanceof MapFragment);
		assertFalse(map.isFinishing());
	}

	@Test
	public void closingChangePasswordWhileItRunsStillChangesIt() {
		signIn("parent@example.com", "secret1", true);
		ActivityController<DevicesActivity> d = Robolectric.buildActivity(DevicesActivity.class).setup();
		waitFor(() -> list(d.get()).getCount() > 0);
		menu(d.get(), R.string.change_password);
		waitFor(() -> top(d.get()) instanceof ChangePasswordFragment);
		type(d.get(), R.id.old_pass_value, "secret1");
		type(d.get(), R.id.new_pass_value, "Park7Lane");
		type(d.get(), R.id.conf_pass_value, "Park7Lane");
		// the screen goes away before the reply comes
		d.get().findViewById(R.id.cng_pass_btn).performClick();
		// No idle runs between the click and destroy, so the request is still in flight when the
		// screen goes away.
		d.pause().stop().destroy();
		// Signing in with the new password passes only if the request still reached the server.
		signIn("parent@example.com", "Park7Lane", true);
	}

	@Test
	public void signedOutStaysSignedOutOnceTheSignInScreenCloses() {
		signOut(signIn("parent@example.com", "secret1", true));
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// Back on the sign-in screen, then destroying it, must not store a signed-in state.
		start.get().onBackPressed();
		start.pause().stop().destroy();
		Activity again = launch(StartActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The relaunched sign-in screen neither finds a signed-in flag nor moves straight on to
		// the device list.
		assertFalse(DataCache.getLoggedIn(app));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
