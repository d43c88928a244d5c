/*
 * Robolectric tests of the account and phone registration flows: connecting a device number to a
 * parent number, creating the account, the EULA, the guided setup that saves account details and a
 * security code, and adding a phone from the side menu. They also cover Back prompts on those
 * screens, the number, password and security code checks, rotation, and a screen closed while a
 * request runs. Each test drives real activities. It reads the fragment in fragmentHolder with
 * showing, and it follows started activities with follow. The private helpers at the end bundle
 * the repeated steps. connect, for example, clears the last dialog and toast first, so that
 * dialogText and toast report only the attempt in hand.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.fragments.AllowedContactsFragment;
import com.oblera.fragments.ConnectPhonesFragment;
import com.oblera.fragments.CreateAccountFragment;
import com.oblera.fragments.LoginFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.fragments.SecurityCodeFragment;
import com.oblera.model.User;
import com.oblera.model.WhiteListDC;
import com.oblera.networking.WebService;
import com.priroro.oblera.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration: connect phones, create account, EULA, the guided setup, adding a phone from the
 * side menu, and Back on these screens; then the phone number, password and security code rules.
 */
public class RegistrationTest extends JobTestBase {

	@Test
	public void registerConnectsPhonesAndCreatesAccount() {
		Activity start = openConnectPhones();
		// An unknown device number is refused with conn_pns_error; the known one then leads to
		// Create Account.
		connect(start, "5550000099", "5553334444");
		assertEquals(app.getString(R.string.conn_pns_error), dialogText());
		connect(start, "5550000001", "5553334444");
		waitFor(() -> showing(start) instanceof CreateAccountFragment);
		// The parent number typed on the connect step is filled in as the login id.
		assertEquals("5553334444", text(start, R.id.login_id_value));
		leavePassword(start, "Hq7mXz2p");
		assertEquals(app.getString(R.string.create_account_medium_level), text(start, R.id.medium_lbl));
		type(start, R.id.conf_password_value, "Hq7mXz2p");
		click(start, R.id.create_account_btn);
		// The started activity is the EULA, with the guided_setup extra set to true.
		Activity eula = follow(start);
		assertTrue(eula instanceof EulaActivity);
		assertTrue(eula.getIntent().getBooleanExtra("guided_setup", false));
		assertEquals("5553334444", DataCache.getUserName(app));
		assertEquals("5550000001", app.getCurrentDeviceId());
		assertFalse(app.getCurrentUser().isGuidedSetupComplete());
		// the number is now on an account: a second registration with it is refused
		Activity again = openConnectPhones();
		connect(again, "5550000001", "5553334444");
		assertEquals(app.getString(R.string.conn_pns_error), dialogText());
	}

	@Test
	public void eulaIsShownDeclineReturnsToSignInAgreeGoesOn() {
		Activity eula = signIn("newparent@example.com", "secret3");
		assertTrue(eulaText(eula).contains("Terms of use"));
		// Back on the EULA asks registration_back_msg, and Cancel keeps the screen.
		eula.onBackPressed();
		assertEquals(app.getString(R.string.registration_back_msg), dialogText());
		clickDialog(R.id.buttonCancel);
		click(eula, R.id.disagree_btn);
		assertEquals(app.getString(R.string.decline_eula), dialogText());
		clickDialog(R.id.buttonCancel);
		// Cancelling the decline prompt must start no activity.
		assertNull(shadowOf(eula).peekNextStartedActivity());
		click(eula, R.id.disagree_btn);
		clickDialog(R.id.buttonSubmit);
		assertTrue(follow(eula) instanceof StartActivity);
		// After the decline, auto login is off and the app is back on the start screen.
		assertFalse(DataCache.isAutoLogin(app));

		eula = signIn("newparent@example.com", "secret3");
		eulaText(eula);
		click(eula, R.id.agree_btn);
		Activity reg = follow(eula);
		assertTrue(reg instanceof RegistrationActivity);
		// Agreeing leads to the registration activity, whose My Account fragment has the
		// fragment_myaccount tag.
		assertTrue(frag(reg, "fragment_myaccount") instanceof MyAccountFragment);
		// accepted: the next sign-in goes straight to the guided setup
		Activity next = signIn("newparent@example.com", "secret3");
		assertTrue(next instanceof RegistrationActivity);
		// Once the EULA is accepted, the next sign-in skips it and passes the parent's device id
		// to registration.
		assertEquals("5551230005", next.getIntent().getStringExtra("device_id"));
	}

	@Test
	public void guidedSetupSavesAccountAndSecurityCodeThenSignInGoesToDevices() {
		Activity reg = guidedSetup();
		// The carrier spinner gets its adapter only after loading, so the test waits for it before
		// picking values.
		waitFor(() -> ((Spinner) reg.findViewById(R.id.spinnerCarrier)).getAdapter() != null);
		assertEquals("5551112233", text(reg, R.id.phone_value));
		type(reg, R.id.lastName_value, "Jones");
		type(reg, R.id.mail_value, "jones@example.com");
		click(reg, R.id.timezone_value);
		// Timezone spinner position 2 is read back as time zone 3, and carrier position 0 as
		// carrier id "1".
		select(reg, R.id.spinnerTimeZone, 2);
		click(reg, R.id.carrier_value);
		select(reg, R.id.spinnerCarrier, 0);
		click(reg, R.id.my_account_btn);
		securityCode(reg);
		// A single press down on the first digit; the fetched code is checked at characters 1 to
		// 4, where it must read 8999.
		click(reg, R.id.firtsItemDown);
		click(reg, R.id.btnSave);
		waitFor(() -> showing(reg) instanceof AllowedContactsFragment && reg.findViewById(R.id.done_btn) != null);
		click(reg, R.id.done_btn);
		assertTrue(follow(reg) instanceof DevicesActivity);

		Activity devices = signIn("newparent@example.com", "secret3");
		assertTrue(devices instanceof DevicesActivity);
		User user = app.getCurrentUser();
		assertEquals("Jones", user.getLastName());
		assertEquals("jones@example.com", user.getPrimaryEmail());
		assertEquals(3, user.getTimeZone());
		assertEquals("1", user.getCarrierId());
		assertTrue(user.isGuidedSetupComplete());
		String[] code = new String[1];
		// Fetches the code for the parent's device directly through the web service, then waits
		// for the callback to fill code[0].
		WebService.executeGetSecurityCode(DataCache.getToken(app), "5551230005", r -> code[0] = r.getSecurityCode());
		waitFor(() -> code[0] != null);
		assertEquals("8999", code[0].substring(1, 5));
	}

	@Test
	public void addPhoneFromSideMenu() {
		Activity devices = signIn("parent@example.com", "secret1");
		Activity reg = addPhone(devices);
		// The parent number is filled in with the signed-in parent's number.
		assertEquals("5551234567", text(reg, R.id.parent_value));
		connect(reg, "5550000002", "5551234567");
		securityCode(reg);
		// The new phone joins three existing entities, at index 3.
		assertEquals(4, app.getEntities().size());
		assertEquals("5550000002", app.getEntities().get(3).getDevice().getId());
		click(reg, R.id.btnSave);
		// The wait needs add_btn enabled, not just the fragment, so the contact screen is ready to
		// edit.
		waitFor(() -> showing(reg) instanceof AllowedContactsFragment && reg.findViewById(R.id.add_btn).isEnabled());
		// the new phone's contact screen is editable, and its contact is saved with the list
		click(reg, R.id.add_btn);
		assertTrue(reg.findViewById(R.id.name_value).isEnabled());
		type(reg, R.id.name_value, "Ann");
		type(reg, R.id.phone_value, "5552223333");
		click(reg, R.id.save_btn);
		waitFor(() -> showing(reg) instanceof AllowedContactsFragment);
		click(reg, R.id.done_btn);
		assertTrue(follow(reg) instanceof DevicesActivity);
		Activity again = openDevice(3);
		click(again, R.id.deviceSettings);
		click(again, R.id.allowed_contacts_layout);
		ListView list = (ListView) again.findViewById(R.id.listView);
		// The adapter must hold more than one item, because the added contact Ann is expected at
		// index 1.
		waitFor(() -> showing(again) instanceof AllowedContactsFragment && list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("Ann", ((WhiteListDC) list.getAdapter().getItem(1)).getName());
	}

	@Test
	public void backAsksBeforeUnsavedChangesAreLost() {
		// registration from sign-in: the typed number is asked about, then the step itself
		Activity start = openConnectPhones();
		// A partly typed number counts as an unsaved change: Back first asks about saving and then
		// asks registration_back_msg.
		type(start, R.id.required_value, "555");
		start.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		assertEquals(app.getString(R.string.registration_back_msg), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> showing(start) instanceof LoginFragment);
		// the create-account step asks about its own typed password
		click(start, R.id.btnRegister);
		waitFor(() -> showing(start) instanceof ConnectPhonesFragment && start.findViewById(R.id.required_value) != null);
		connect(start, "5550000001", "5553334444");
		waitFor(() -> showing(start) instanceof CreateAccountFragment);
		// The typed password alone is enough to make Back ask on the create-account step.
		type(start, R.id.password_value, "Hq7mXz2p");
		start.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		assertEquals(app.getString(R.string.registration_back_msg), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> showing(start) instanceof ConnectPhonesFragment);

		// adding a phone: the security code asks about a changed code, then goes back a step
		Activity reg = addPhone(signIn("parent@example.com", "secret1"));
		connect(reg, "5550000003", "5551234567");
		securityCode(reg);
		// Raising the third digit changes the code, so Back asks; Cancel stays on the code screen.
		click(reg, R.id.thirdItemUp);
		reg.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonCancel);
		assertTrue(showing(reg) instanceof SecurityCodeFragment);
		reg.onBackPressed();
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> showing(reg) instanceof ConnectPhonesFragment);
		reg.onBackPressed();
		clickDialog(R.id.buttonSubmit);
		// Back from the first step of adding a phone closes the registration activity.
		assertTrue(reg.isFinishing());

		// guided setup: the same on the security code, which goes back to My Account
		Activity guided = guidedSetup();
		waitFor(() -> ((Spinner) guided.findViewById(R.id.spinnerCarrier)).getAdapter() != null);
		type(guided, R.id.lastName_value, "Jones");
		// A typed last name makes Back ask on My Account, and Cancel keeps the entered fields.
		guided.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonCancel);
		type(guided, R.id.mail_value, "jones@example.com");
		click(guided, R.id.my_account_btn);
		securityCode(guided);
		// On the guided setup, leaving the code screen after a change returns to My Account, not
		// to the connect step.
		click(guided, R.id.fourthItemDown);
		guided.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> showing(guided) instanceof MyAccountFragment);
	}

	@Test
	public void phoneNumberRules() {
		Activity start = openConnectPhones();
		// Empty fields are reported by toast, and a parent number of only spaces counts as empty.
		connect(start, "", "5553334444");
		assertEquals(app.getString(R.string.wego_phone_number_empty), toast());
		connect(start, "5550000001", "  ");
		assertEquals(app.getString(R.string.parent_phone_number_empty), toast());
		// Dashes and a leading plus give invalid_phone; 9 or 11 digits give numbers_error, so 10
		// digits are needed.
		connect(start, "555-000-0001", "5553334444");
		assertEquals(app.getString(R.string.invalid_phone), dialogText());
		connect(start, "5550000001", "+15553334444");
		assertEquals(app.getString(R.string.invalid_phone), dialogText());
		connect(start, "555000000", "5553334444");
		assertEquals(app.getString(R.string.numbers_error), dialogText());
		connect(start, "5550000001", "55533344445");
		assertEquals(app.getString(R.string.numbers_error), dialogText());
	}

	@Test
	public void passwordRulesAndScore() {
		Activity start = openConnectPhones();
		connect(start, "5550000001", "5553334444");
		waitFor(() -> showing(start) instanceof CreateAccountFragment);
		// Each pair is a refused password and the name of the string resource its dialog must
		// show: too short, runs or repeats, plain keyboard or digit strings, and spaces or
		// symbols.
		String[][] refused = {{"Hq7m2", "pass_length"}, {"Hq7abc2p", "pass_cons"}, {"Hq7mXz321", "pass_cons"},
				{"Hq7mmmXz", "pass_cons"}, {"qwertyui", "pass_plain"}, {"29475816", "pass_plain"},
				{"Hq7m Xz2p", "week_pass"}, {"Hq7m!Xz2p", "week_pass"}};
		for (String[] r : refused) {
			leavePassword(start, r[0]);
			// The password is the assertion message, so a failure names the entry that broke.
			assertEquals(r[0], app.getString(app.getResources().getIdentifier(r[1], "string", app.getPackageName())), dialogText());
			// A refused password is cleared from the field.
			assertEquals("", text(start, R.id.password_value));
			clickDialog(R.id.buttonDismiss);
		}
		// score: log10 of the pool size to the power of the length; below 10 weak, below 20 medium
		String[][] scored = {{"hq7mxz", "week_lbl", "create_account_week_level"},
				{"hq7mxz2p", "medium_lbl", "create_account_medium_level"},
				{"Hq7mXz2pWk4rTn8v", "strong_lbl", "create_account_strong_level"}};
		// With a pool of 36 for lowercase and digits, hq7mxz scores 6 × 1.56 ≈ 9.3 (weak) and
		// hq7mxz2p ≈ 12.4 (medium); with 62 for mixed case, the 16-character one ≈ 28.7 (strong).
		for (String[] s : scored) {
			leavePassword(start, s[0]);
			assertNull(dialogText());
			int label = app.getResources().getIdentifier(s[1], "id", app.getPackageName());
			assertEquals(app.getString(app.getResources().getIdentifier(s[2], "string", app.getPackageName())), text(start, label));
		}
		// the create button's own checks, in order
		String[][] fields = {{"", "Hq7mXz2p", "Hq7mXz2p", "login_id_empty"}, {"5553334444", "", "x", "password_empty"},
				{"5553334444", "Hq7mXz2p", "", "confirm_password_empty"},
				{"5553334444", "Hq7mXz2p", "Hq7mXz2q", "confirm_password_not_match"},
				{"5553334444", "Hq7m2", "Hq7m2", "pass_length"}};
		for (String[] f : fields) {
			type(start, R.id.login_id_value, f[0]);
			type(start, R.id.password_value, f[1]);
			type(start, R.id.conf_password_value, f[2]);
			click(start, R.id.create_account_btn);
			assertEquals(app.getString(app.getResources().getIdentifier(f[3], "string", app.getPackageName())), toast());
		}
		// None of the failed attempts started the EULA.
		assertNull(shadowOf(start).peekNextStartedActivity());
	}

	@Test
	public void securityCodeRules() {
		Activity reg = addPhone(signIn("parent@example.com", "secret1"));
		connect(reg, "5550000004", "5551234567");
		securityCode(reg);
		// the arrows wrap around 0 and 9
		click(reg, R.id.firtsItemUp);
		click(reg, R.id.secondItemUp);
		click(reg, R.id.secondItemDown);
		click(reg, R.id.secondItemDown);
		// The expected 08 fits digits that start at 9: the first goes up and wraps to 0, the
		// second goes up to 0 and then down twice, through 9, to 8.
		assertEquals("08", text(reg, R.id.firtsItem) + text(reg, R.id.secondItem));
		// Repeated digits and rising or falling runs are refused with passcode_validation; 9012 is
		// accepted below.
		for (String code : new String[] {"5555", "0000", "1234", "6789", "4321", "3210"}) {
			setCode(reg, code);
			click(reg, R.id.btnSave);
			assertEquals(code, app.getString(R.string.passcode_validation), dialogText());
			clickDialog(R.id.buttonDismiss);
		}
		setCode(reg, "9012");
		click(reg, R.id.btnSave);
		waitFor(() -> showing(reg) instanceof AllowedContactsFragment);
	}

	@Test
	public void screensKeptWhenRotated() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		click(start.get(), R.id.btnRegister);
		waitFor(() -> showing(start.get()) instanceof ConnectPhonesFragment);
		// Recreating the activity keeps the connect-phones fragment in place.
		start.recreate();
		assertTrue(showing(start.get()) instanceof ConnectPhonesFragment);
		start.get().onBackPressed();
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> showing(start.get()) instanceof LoginFragment);

		signIn("parent@example.com", "secret1");
		// Started with my_account set to false, the registration activity opens on the
		// connect-phones step.
		ActivityController<RegistrationActivity> reg = Robolectric.buildActivity(RegistrationActivity.class,
				new Intent(app, RegistrationActivity.class).putExtra("my_account", false)).setup();
		waitFor(() -> showing(reg.get()) instanceof ConnectPhonesFragment && reg.get().findViewById(R.id.required_value) != null);
		connect(reg.get(), "5550000005", "5551234567");
		securityCode(reg.get());
		reg.recreate();
		assertTrue(showing(reg.get()) instanceof SecurityCodeFragment);
	}

	@Test
	public void eulaOpenedWithoutExtrasShowsTheText() {
		signIn("newparent@example.com", "secret3");
		// Launched with no extras, the EULA still fetches and shows its text.
		assertTrue(eulaText(launch(EulaActivity.class)).contains("Terms of use"));
	}

	@Test
	public void backOnAnEmptyRegistrationWaitsForTheAnswer() {
		Activity main = launch(MainActivity.class);
		click(main, R.id.RegisterBtn);
		Activity reg = follow(main);
		reg.onBackPressed();
		assertEquals(app.getString(R.string.registration_back_msg), dialogText());
		// Back only shows the prompt; the activity stays open both before the answer and after
		// Cancel.
		assertFalse(reg.isFinishing());
		clickDialog(R.id.buttonCancel);
		assertFalse(reg.isFinishing());
	}

	@Test
	public void closingCreateAccountWhileItRunsStillCreatesIt() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		click(start.get(), R.id.btnRegister);
		waitFor(() -> showing(start.get()) instanceof ConnectPhonesFragment && start.get().findViewById(R.id.required_value) != null);
		connect(start.get(), "5550000001", "5553334444");
		waitFor(() -> showing(start.get()) instanceof CreateAccountFragment);
		type(start.get(), R.id.password_value, "Hq7mXz2p");
		type(start.get(), R.id.conf_password_value, "Hq7mXz2p");
		// the screen goes away before the reply comes
		start.get().findViewById(R.id.create_account_btn).performClick();
		// The activity is paused, stopped and destroyed right after the click; a later sign-in
		// with the new login reaching the EULA shows that the account was still created.
		start.pause().stop().destroy();
		assertTrue(signIn("5553334444", "Hq7mXz2p") instanceof EulaActivity);
	}

	// ---------------------------------------------------------------- steps

	private Fragment frag(Activity a, String tag) {
		// Returns null when no fragment holds the tag.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private Fragment showing(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The sign-in screen's Register button. */
	private Activity openConnectPhones() {
		Activity start = launch(StartActivity.class);
		click(start, R.id.btnRegister);
		waitFor(() -> showing(start) instanceof ConnectPhonesFragment && start.findViewById(R.id.required_value) != null);
		return start;
	}

	private void connect(Activity a, String wego, String parent) {
		// Dismisses the previous attempt's dialog and resets toasts, so the wait below reacts only
		// to this attempt.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		ShadowToast.reset();
		type(a, R.id.required_value, wego);
		type(a, R.id.parent_value, parent);
		click(a, R.id.connect_phone_btn);
		// Returns on a dialog, a toast, or a move away from the connect step, whichever comes
		// first.
		waitFor(() -> dialogText() != null || toast() != null || !(showing(a) instanceof ConnectPhonesFragment));
	}

	/** Types a password and leaves the field, which rates it. */
	private void leavePassword(Activity a, String password) {
		type(a, R.id.password_value, password);
		View field = a.findViewById(R.id.password_value);
		// Calls the focus listener with false directly, which runs the rating the field does when
		// focus leaves it.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	/** Signs in the seed's parent whose EULA and guided setup are pending, and accepts the EULA. */
	private Activity guidedSetup() {
		Activity eula = signIn("newparent@example.com", "secret3");
		eulaText(eula);
		click(eula, R.id.agree_btn);
		Activity reg = follow(eula);
		waitFor(() -> showing(reg) instanceof MyAccountFragment);
		return reg;
	}

	/** Waits for the EULA screen to show the fetched text, and returns it. */
	private String eulaText(Activity eula) {
		WebView web = (WebView) eula.findViewById(R.id.web_view_eula);
		// The text is loaded with loadDataWithBaseURL once fetched, so the wait ends when that
		// call has been made.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** The side menu's "Add WeGo Phone" item. */
	private Activity addPhone(Activity devices) {
		ViewGroup menu = (ViewGroup) devices.findViewById(R.id.sideMenu);
		waitFor(() -> menu.getChildCount() > 0);
		// Every item whose label matches add_wego_phone is clicked, and follow then returns the
		// started activity.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			if (((TextView) item.findViewById(R.id.name_txt)).getText().toString().equals(app.getString(R.string.add_wego_phone))) {
				item.performClick();
			}
		}
		Activity reg = follow(devices);
		waitFor(() -> showing(reg) instanceof ConnectPhonesFragment && reg.findViewById(R.id.required_value) != null);
		return reg;
	}

	/** Waits for the security code screen to take its device's pending actions. */
	private void securityCode(Activity a) {
		// Expects a latest dialog to exist; the wait ends once that dialog has closed and btnSave
		// is present.
		waitFor(() -> showing(a) instanceof SecurityCodeFragment && a.findViewById(R.id.btnSave) != null
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	private void setCode(Activity a, String code) {
		int[] ids = {R.id.firtsItem, R.id.secondItem, R.id.thirdItem, R.id.fourthItem};
		// code needs at least four characters, one typed into each digit view in order; a shorter
		// code makes substring throw.
		for (int i = 0; i < 4; i++) {
			type(a, ids[i], code.substring(i, i + 1));
		}
	}
}
