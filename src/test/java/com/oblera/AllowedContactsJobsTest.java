/*
 * Drives the allowed contacts screens through the UI. One path signs in, taps a device row, and
 * opens Device Settings and then the list. The other walks the guided setup from EULA through My
 * Account and the security code to the same list. Helpers find the fragment in fragmentHolder and
 * read its list adapter's WhiteListDC items, so each assertion compares the row names in order.
 * Some tests first write a device's list with WebService.executeSetWhiteList and the stored token.
 * Others switch the connection with setOnline to bring up try-again dialogs.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblera.fragments.AllowedContactDetailsFragment;
import com.oblera.fragments.AllowedContactsFragment;
import com.oblera.fragments.DeviceMenuFragment;
import com.oblera.fragments.DeviceSettingsFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.fragments.SecurityCodeFragment;
import com.oblera.cache.DataCache;
import com.oblera.model.WhiteListDC;
import com.oblera.networking.WebService;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The allowed contacts jobs: the device's white list from Device Settings and in the guided setup,
 * from StartActivity against the server replacement.
 */
public class AllowedContactsJobsTest extends JobTestBase {

	/**
	 * Every screen these flows walk is a fragment placed in fragmentHolder, so this returns
	 * whichever one shows now.
	 */
	private Fragment shown(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	private ListView list(Activity a) {
		// Looks up listView inside the shown fragment's own view. The same helper reads the
		// devices list or the contacts list, depending on which screen is open.
		return (ListView) shown(a).getView().findViewById(R.id.listView);
	}

	private void tapRow(Activity a, int position) {
		// Goes through the list's item-click listener with no row view, so the row need not be
		// laid out. The always-true waitFor lets the tap's work run before the caller asserts.
		list(a).performItemClick(null, position, 0);
		waitFor(() -> true);
	}

	/** Names of the rows the list shows, in order. */
	private List<String> rows(Activity a) {
		List<String> names = new ArrayList<>();
		// Every adapter item is a WhiteListDC. Only the name is collected here; phones and
		// permission flags are read from the items where a test needs them.
		for (int i = 0; i < list(a).getAdapter().getCount(); i++)
			names.add(((WhiteListDC) list(a).getAdapter().getItem(i)).getName());
		return names;
	}

	/** Signs in as the seed's parent and opens Device Settings → Allowed Contacts of one device. */
	private Activity openContacts(int device) {
		// The parent account's devices list shows three rows, which openContacts waits for before
		// tapping one.
		return openContacts(signIn("parent@example.com", "secret1"), device);
	}

	private Activity openContacts(Activity devices, int device) {
		// A row index means nothing until all three devices are listed, so tapping earlier could
		// miss the row.
		waitFor(() -> list(devices).getAdapter().getCount() == 3);
		tapRow(devices, device);
		// The row tap opens the device menu, and deviceSettings then shows Device Settings, where
		// reopen taps Allowed Contacts.
		click(devices, R.id.deviceSettings);
		reopen(devices);
		return devices;
	}

	/** From Device Settings, opens Allowed Contacts and waits for the list and its action status. */
	private void reopen(Activity devices) {
		click(devices, R.id.allowed_contacts_layout);
		// The list is ready once it has rows and either Add is enabled or a dialog is up. Device
		// rows 1 and 2 leave Add disabled and show a notice instead, so waiting for Add alone
		// would never end there.
		waitFor(() -> shown(devices) instanceof AllowedContactsFragment && list(devices).getAdapter() != null
				&& list(devices).getAdapter().getCount() > 0 && (devices.findViewById(R.id.add_btn).isEnabled() || dialogText() != null));
	}

	/** Waits until no dialog (the progress spinner) shows: the screen's requests are answered. */
	private void settle() {
		// The latest dialog is null when none was ever shown, or it may exist but be closed; both
		// count as settled.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Fills the details screen and taps its Save button. */
	private void saveContact(Activity a, String name, String phone) {
		// Checks that the previous tap really opened the details screen, so the typed values reach
		// the contact being added or edited.
		assertTrue(shown(a) instanceof AllowedContactDetailsFragment);
		type(a, R.id.name_value, name);
		type(a, R.id.phone_value, phone);
		click(a, R.id.save_btn);
		waitFor(() -> true);
	}

	@Test
	public void settingsListAddEditDeleteSaveAndReopen() {
		Activity a = openContacts(0);
		// Device row 0 starts with these three contacts.
		assertEquals(List.of("Mom", "Dad", "Emergency"), rows(a));
		assertEquals("911", ((TextView) list(a).getChildAt(2).findViewById(R.id.nmb_txt)).getText().toString());
		// Tapping Emergency leaves the list in place, while the other rows open the details
		// screen.
		tapRow(a, 2);
		assertTrue(shown(a) instanceof AllowedContactsFragment);
		// add
		click(a, R.id.add_btn);
		// Opened from Add, the details screen labels Save with the add-contact text.
		assertEquals(a.getString(R.string.allowed_contact_det_add_cont), ((Button) a.findViewById(R.id.save_btn)).getText().toString());
		saveContact(a, "Ann", "5552223333");
		// A new contact goes in before Emergency, which stays last.
		assertEquals(List.of("Mom", "Dad", "Ann", "Emergency"), rows(a));
		// edit
		tapRow(a, 0);
		// Row 0 is Mom; saving new values replaces her in place as Mother.
		saveContact(a, "Mother", "5551112299");
		// delete
		tapRow(a, 1);
		click(a, R.id.delete_btn);
		assertEquals(a.getString(R.string.delete_contact_msg), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> true);
		assertEquals(List.of("Mother", "Ann", "Emergency"), rows(a));
		// save returns to Device Settings
		click(a, R.id.done_btn);
		waitFor(() -> shown(a) instanceof DeviceSettingsFragment);
		reopen(a);
		assertEquals(List.of("Mother", "Ann", "Emergency"), rows(a));
		assertEquals("5551112299", ((WhiteListDC) list(a).getAdapter().getItem(0)).getPhone());
		// once saved, leaving Device Settings asks about no unsaved changes
		shown(a).getView().findViewById(R.id.imageButtonLeft).performClick();
		waitFor(() -> shown(a) instanceof DeviceSettingsFragment);
		a.onBackPressed();
		waitFor(() -> true);
		// No save-changes question: after a save, Back from Device Settings goes straight to the
		// device menu.
		assertNull(dialogText());
		assertTrue(shown(a) instanceof DeviceMenuFragment);
	}

	@Test
	public void editingTheSecondOfTwoAddedContactsKeepsTheFirst() {
		Activity a = openContacts(0);
		click(a, R.id.add_btn);
		saveContact(a, "Ann", "5552223333");
		click(a, R.id.add_btn);
		saveContact(a, "Bob", "5554445555");
		// Row 3 is Bob, after Mom, Dad and Ann. Both added contacts must remain, with only Bob
		// renamed.
		tapRow(a, 3);
		saveContact(a, "Bobby", "5554445555");
		assertEquals(List.of("Mom", "Dad", "Ann", "Bobby", "Emergency"), rows(a));
	}

	@Test
	public void addRefusesAt21Rows() throws Exception {
		// the device holds 19 contacts, saved as the list screen saves them
		Activity a = signIn("parent@example.com", "secret1");
		ArrayList<WhiteListDC> contacts = new ArrayList<>();
		// The phones run from 5550000010 to 5550000028. The list later shows 20 rows for these 19.
		for (int i = 0; i < 19; i++)
			contacts.add(new WhiteListDC(new JSONObject().put("Name", "Kid " + i).put("Phone", "55500000" + (10 + i)).put("InboundCall", true)));
		boolean[] saved = new boolean[1];
		// Writes straight to the server for the device that openContacts(a, 0) then opens,
		// bypassing the UI. The flag is set only on a 200 reply.
		WebService.executeSetWhiteList(contacts, "5551230001", DataCache.getToken(app), r -> saved[0] = r.getStatusCode() == 200);
		waitFor(() -> saved[0]);
		openContacts(a, 0);
		assertEquals(20, list(a).getAdapter().getCount());
		click(a, R.id.add_btn);
		saveContact(a, "Ann", "5552223333");
		assertEquals(21, list(a).getAdapter().getCount());
		// At 21 rows Add no longer opens the details screen, so the list fragment stays shown.
		click(a, R.id.add_btn);
		assertTrue(shown(a) instanceof AllowedContactsFragment);
	}

	@Test
	public void contactRulesShowTheCodesOwnMessages() {
		Activity a = openContacts(0);
		click(a, R.id.add_btn);
		// Each case holds a name, a phone, and the name of the string resource the error dialog
		// must show. 21 letters give name_error, and 9 or 11 digits give phone_error1. The last
		// case shows that a bad name is reported before a short phone.
		String[][] cases = {{"", "5552223333", "disabled_contact_error"}, {"Ann", "", "disabled_contact_error"},
				{"Ann", "555-222-33", "invalid_phone"}, {"Ann!", "5552223333", "invalid_name"},
				{"Abcdefghijklmnopqrstu", "5552223333", "name_error"}, {"Ann", "555222333", "phone_error1"},
				{"Ann", "55522233334", "phone_error1"}, {"Ann!", "555222333", "invalid_name"}};
		for (String[] c : cases) {
			saveContact(a, c[0], c[1]);
			// The failing case's name and phone become the assertion message.
			assertEquals(c[0] + "/" + c[1], a.getString(a.getResources().getIdentifier(c[2], "string", a.getPackageName())), dialogText());
			// Closed before the next case so its dialog is the one read.
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Tapping all four permission toggles leaves none on, which Save refuses as a disabled
		// contact. One more tap on send SMS then leaves only outbound SMS, so a new contact starts
		// with all four on.
		for (int id : new int[] {R.id.incom_call_value, R.id.outgoing_call_value, R.id.recieve_sms_value, R.id.send_sms_value})
			click(a, id);
		saveContact(a, "Ann", "5552223333");
		assertEquals(a.getString(R.string.disabled_contact_error), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		click(a, R.id.send_sms_value);
		// An apostrophe, hyphen, spaces, a dot and digits are accepted in a name, unlike the '!'
		// refused above.
		saveContact(a, "O'Neil-Smith Jr. 2nd", "5552223333");
		assertEquals(List.of("Mom", "Dad", "O'Neil-Smith Jr. 2nd", "Emergency"), rows(a));
		WhiteListDC added = (WhiteListDC) list(a).getAdapter().getItem(2);
		assertTrue(added.isOutboundSMS());
		assertFalse(added.isInboundCall() || added.isOutboundCall() || added.isInboundSMS());
	}

	/** Signs in as the seed's new parent and goes through EULA, My Account and security code. */
	private Activity guidedContacts() {
		return guidedContacts(signIn("newparent@example.com", "secret3"));
	}

	/** The same from the EULA screen the sign-in opened. */
	private Activity guidedContacts(Activity eula) {
		WebView page = (WebView) eula.findViewById(R.id.web_view_eula);
		// Agree is tapped only after the EULA text has loaded into the WebView.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		click(eula, R.id.agree_btn);
		Activity reg = follow(eula);
		waitFor(() -> shown(reg) instanceof MyAccountFragment);
		// Waits for My Account's requests to finish before typing into it.
		settle();
		type(reg, R.id.lastName_value, "Jones");
		type(reg, R.id.mail_value, "jones@example.com");
		type(reg, R.id.phone_value, "5557778888");
		click(reg, R.id.my_account_btn);
		waitFor(() -> shown(reg) instanceof SecurityCodeFragment);
		settle();
		// Saves the security code as shown, then waits for the contacts list to have rows and Add
		// to be enabled.
		click(reg, R.id.btnSave);
		waitFor(() -> shown(reg) instanceof AllowedContactsFragment && list(reg).getAdapter().getCount() > 0
				&& reg.findViewById(R.id.add_btn).isEnabled());
		return reg;
	}

	@Test
	public void guidedSetupSavesRegistrationContactAndOpensDevices() {
		Activity reg = guidedContacts();
		// The guided setup puts the account holder from My Account first, with the last name and
		// phone typed there, ahead of Emergency.
		assertEquals(List.of("Jones", "Emergency"), rows(reg));
		assertEquals("5557778888", ((WhiteListDC) list(reg).getAdapter().getItem(0)).getPhone());
		assertEquals(reg.getString(R.string.allowed_contacts_button_done_text), ((Button) reg.findViewById(R.id.done_btn)).getText().toString());
		click(reg, R.id.done_btn);
		assertTrue(follow(reg) instanceof DevicesActivity);
		// Done in the guided setup opens the devices screen and finishes the registration
		// activity.
		assertTrue(reg.isFinishing());
		// the server holds the contact and the guided setup is complete: signing in again opens the devices
		Activity devices = signIn("newparent@example.com", "secret3");
		assertTrue(devices instanceof DevicesActivity);
		// This account's devices list has a single row.
		waitFor(() -> list(devices).getAdapter().getCount() == 1);
		tapRow(devices, 0);
		click(devices, R.id.deviceSettings);
		reopen(devices);
		assertEquals(List.of("Jones", "Emergency"), rows(devices));
	}

	@Test
	public void guidedSetupLeavingWithChangesAsksFirst() {
		Activity reg = guidedContacts();
		click(reg, R.id.add_btn);
		saveContact(reg, "Ann", "5552223333");
		assertEquals(List.of("Jones", "Ann", "Emergency"), rows(reg));
		// The header back button asks about the unsaved add. Submit leaves for My Account, and the
		// changed flag reads false afterwards.
		shown(reg).getView().findViewById(R.id.imageButtonLeft).performClick();
		assertEquals(reg.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> shown(reg) instanceof MyAccountFragment);
		assertFalse(((RegistrationActivity) reg).getChangesOccured());
	}

	@Test
	public void pendingActionsLockTheList() {
		Activity a = openContacts(1);
		// Device row 1 has a pending contact action: a notice shows, and Add and Done are
		// disabled.
		assertEquals(a.getString(R.string.contact_process_action1), dialogText());
		assertFalse(a.findViewById(R.id.add_btn).isEnabled());
		assertFalse(a.findViewById(R.id.done_btn).isEnabled());
		// Rows still open, but read only: the name field is disabled and Save keeps the details
		// screen shown.
		tapRow(a, 0);
		assertFalse(a.findViewById(R.id.name_value).isEnabled());
		click(a, R.id.save_btn);
		assertTrue(shown(a) instanceof AllowedContactDetailsFragment);
	}

	@Test
	public void failedActionsOfferResync() {
		Activity a = openContacts(2);
		assertEquals(a.getString(R.string.contact_process_action2), dialogText());
		assertFalse(a.findViewById(R.id.add_btn).isEnabled());
		// Submit on the failed-action dialog asks for a resync. After its toast, reopening shows
		// no notice and an enabled Add.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> a.getString(R.string.resync_succ).equals(toast()));
		shown(a).getView().findViewById(R.id.imageButtonLeft).performClick();
		waitFor(() -> shown(a) instanceof DeviceSettingsFragment);
		reopen(a);
		assertNull(dialogText());
		assertTrue(a.findViewById(R.id.add_btn).isEnabled());
	}

	@Test
	public void failedActionsOfferRetry() {
		Activity a = openContacts(2);
		assertEquals(List.of("Aunt", "Emergency"), rows(a));
		// Cancel chooses retry instead.
		clickDialog(R.id.buttonCancel);
		waitFor(() -> a.getString(R.string.retry_succ).equals(toast()));
		// Right after the retry the list holds only Aunt; after reopening it shows Aunt and
		// Emergency again.
		assertEquals(List.of("Aunt"), rows(a));
		shown(a).getView().findViewById(R.id.imageButtonLeft).performClick();
		waitFor(() -> shown(a) instanceof DeviceSettingsFragment);
		reopen(a);
		assertNull(dialogText());
		assertEquals(List.of("Aunt", "Emergency"), rows(a));
	}

	@Test
	public void leavingWithUnsavedChangesAsksFirst() {
		Activity a = openContacts(0);
		// on the details screen
		click(a, R.id.add_btn);
		type(a, R.id.name_value, "Bob");
		// Back from the details screen with a typed name asks first, and Submit leaves without
		// adding Bob.
		a.onBackPressed();
		assertEquals(a.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> shown(a) instanceof AllowedContactsFragment);
		assertEquals(List.of("Mom", "Dad", "Emergency"), rows(a));
		// on the list
		click(a, R.id.add_btn);
		saveContact(a, "Ann", "5552223333");
		shown(a).getView().findViewById(R.id.imageButtonLeft).performClick();
		assertEquals(a.getString(R.string.save_cngs_text), dialogText());
		// Cancel keeps the list open with Ann still in it.
		clickDialog(R.id.buttonCancel);
		assertTrue(shown(a) instanceof AllowedContactsFragment);
		a.onBackPressed();
		assertEquals(a.getString(R.string.save_cngs_text), dialogText());
		// Submit on the second question leaves without sending, so the reopened list lacks Ann.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> shown(a) instanceof DeviceSettingsFragment);
		reopen(a);
		assertEquals(List.of("Mom", "Dad", "Emergency"), rows(a));
	}

	@Test
	public void guidedSetupContactTakesTheNextFreeIndex() throws Exception {
		Activity eula = signIn("newparent@example.com", "secret3");
		// the phone already holds two contacts, with indexes 1 and 2
		ArrayList<WhiteListDC> contacts = new ArrayList<>();
		for (int i = 1; i <= 2; i++)
			contacts.add(new WhiteListDC(new JSONObject().put("Name", "Kid " + i).put("Phone", "555000001" + i).put("InboundCall", true).put("Index", i)));
		boolean[] saved = new boolean[1];
		// Stores the two contacts for this account's device before the guided setup adds its own.
		WebService.executeSetWhiteList(contacts, "5551230005", DataCache.getToken(app), r -> saved[0] = r.getStatusCode() == 200);
		waitFor(() -> saved[0]);
		Activity reg = guidedContacts(eula);
		assertEquals(List.of("Kid 1", "Kid 2", "Jones", "Emergency"), rows(reg));
		HashSet<Integer> indexes = new HashSet<>();
		for (int i = 0; i < 4; i++)
			indexes.add(((WhiteListDC) list(reg).getAdapter().getItem(i)).getIndex());
		// Four distinct indexes: the contact the setup added took an index that Kid 1 and Kid 2
		// did not already use.
		assertEquals(4, indexes.size());
	}

	/** The try-again dialogs showing with the given text. */
	private List<Dialog> tryAgain(String text) {
		List<Dialog> shown = new ArrayList<>();
		// Scans every dialog shown so far, not just the latest, because two try-again dialogs are
		// up at once. Closed dialogs and those without a dialogText view are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.dialogText) != null
					&& text.equals(((TextView) d.findViewById(R.id.dialogText)).getText().toString()))
				shown.add(d);
		return shown;
	}

	@Test
	public void retriedFetchLoadsTheOpenedPhonesList() {
		// a guided setup ran earlier in the app, then the parent signs in
		guidedContacts();
		Activity a = signIn("parent@example.com", "secret1");
		waitFor(() -> list(a).getAdapter().getCount() == 3);
		tapRow(a, 0);
		click(a, R.id.deviceSettings);
		// Offline when Allowed Contacts opens, so the screen comes up with two try-again dialogs.
		setOnline(false);
		click(a, R.id.allowed_contacts_layout);
		String offline = a.getString(R.string.internet_connection_problem);
		waitFor(() -> tryAgain(offline).size() == 2);
		setOnline(true);
		// Back online, Submit on each dialog retries. The list must show device 0's contacts, not
		// the Jones list from the earlier guided setup.
		for (Dialog d : tryAgain(offline))
			d.findViewById(R.id.buttonSubmit).performClick();
		waitFor(() -> list(a).getAdapter().getCount() > 0 || dialogText() != null);
		assertEquals(List.of("Mom", "Dad", "Emergency"), rows(a));
	}

	@Test
	public void saveAfterAFailedSilentSignInSendsTheEditedList() throws Exception {
		Activity start = launch(StartActivity.class);
		type(start, R.id.emailField, "parent@example.com");
		type(start, R.id.passwordField, "secret1");
		click(start, R.id.checkb);
		click(start, R.id.btnSignIn);
		Activity a = openContacts(follow(start), 0);
		click(a, R.id.add_btn);
		saveContact(a, "Ann", "5552223333");
		// the session has expired, and the connection drops once the save is refused: the
		// requests are counted as they are answered, so it drops before the silent sign-in
		DataCache.saveToken(app, "token-the-server-forgot");
		AtomicInteger answered = new AtomicInteger();
		// Wraps each AsyncTask so that answered counts tasks as they finish, while they still run
		// one at a time on the serial executor.
		ShadowPausedAsyncTask.overrideExecutor(r -> AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			r.run();
			answered.incrementAndGet();
		}));
		a.findViewById(R.id.done_btn).performClick();
		// Polls up to 1500 times at 10 ms, about 15 s, for the first answer, then drops the
		// connection.
		for (int i = 0; i < 1500 && answered.get() == 0; i++)
			Thread.sleep(10);
		setOnline(false);
		waitFor(() -> a.getString(R.string.internet_connection_problem).equals(dialogText()));
		setOnline(true);
		// Submit retries with the connection back. The reopened list must hold Ann, so the edited
		// list was sent in the end.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> shown(a) instanceof DeviceSettingsFragment);
		reopen(a);
		assertEquals(List.of("Mom", "Dad", "Ann", "Emergency"), rows(a));
	}

	@Test
	public void decliningAFailedResyncKeepsContactsLocked() {
		Activity a = openContacts(2);
		assertEquals(a.getString(R.string.contact_process_action2), dialogText());
		setOnline(false);
		// Offline, the resync fails with a connection dialog. Cancel on it declines, and the list
		// stays locked.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> a.getString(R.string.internet_connection_problem).equals(dialogText()));
		clickDialog(R.id.buttonCancel);
		setOnline(true);
		tapRow(a, 0);
		assertFalse(a.findViewById(R.id.name_value).isEnabled());
		click(a, R.id.save_btn);
		assertTrue(shown(a) instanceof AllowedContactDetailsFragment);
		click(a, R.id.delete_btn);
		// Locked, Delete opens no confirm dialog, just as Save leaves the details screen in place.
		assertNull(dialogText());
	}
}
