/*
 * Robolectric tests for a device's notification alerts screen, driven through the real fragments
 * and views. Most tests open device 0, press the notifications button and then read the rows of
 * the notif_container layout as one space-joined string of on/off texts. That string is compared
 * with the EMAIL and SMS seed strings after tab switches, toggles, saves, discards and lifecycle
 * changes. After each step that runs later, waitFor polls a condition. Some tests take a latch
 * from holdRequests and count it down at a chosen moment, and a finally block counts it down again
 * so a failed assertion does not leave it held.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.fragments.DeviceMenuFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.fragments.NotificationsFragment;
import com.oblera.inteface.OnSideMenuCallback;
import com.priroro.oblera.R;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** A device's notifications, reached as a user does: sign in, open a device, Notifications. */
public class NotificationsTest extends JobTestBase {

	// display order: 57, 222, 228, 270, 271, 664, 110, 343, 405; seed values
	private static final String EMAIL = "On On On Off Off On On Off Off";
	/**
	 * SMS differs from EMAIL only at rows 5 and 6 (0-based), so a tab switch shows which channel's
	 * values are drawn.
	 */
	private static final String SMS = "On On On Off Off Off Off Off Off";

	@Test
	public void alertsShowOnEmailAndTextTabs() {
		// The first row, labelled Low Battery, is the row that toggle(a, 0) clicks in the other
		// tests.
		FragmentActivity a = openNotifications(openDevice(0));
		assertEquals("Low Battery", ((TextView) rows(a).getChildAt(0).findViewById(R.id.notif_lbl)).getText().toString());
		assertEquals(EMAIL, values(a));
		click(a, R.id.text_btn);
		assertEquals(SMS, values(a));
		// Going back to Email checks that viewing the Text tab did not overwrite the email values.
		click(a, R.id.email_btn);
		assertEquals(EMAIL, values(a));
	}

	@Test
	public void toggledAlertsAreSavedAndReadBack() {
		FragmentActivity a = openNotifications(openDevice(0));
		// Row 0 on Email goes from On to Off, and row 6 on Text goes from Off to On; a single save
		// must keep both channels.
		toggle(a, 0);
		click(a, R.id.text_btn);
		toggle(a, 6);
		click(a, R.id.save_btn);
		// The save finishes only when the update_success toast appears, so the test waits for it
		// before leaving.
		waitFor(() -> app.getString(R.string.update_success).equals(toast()));
		back(a);
		// No prompt is expected here, because nothing is left unsaved after the save.
		assertTrue(current(a) instanceof DeviceMenuFragment);
		openNotifications(a);
		assertEquals("Off On On Off Off On On Off Off", values(a));
		click(a, R.id.text_btn);
		assertEquals("On On On Off Off Off On Off Off", values(a));
	}

	@Test
	public void leavingWithChangesAsksAndYesDropsThem() {
		FragmentActivity a = openNotifications(openDevice(0));
		// Row 3 goes from Off to On, leaving an unsaved change, so both the header back and the
		// system back must ask.
		toggle(a, 3);
		back(a);
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		clickDialog(R.id.buttonCancel);
		assertTrue(current(a) instanceof NotificationsFragment);
		a.onBackPressed();
		assertEquals(app.getString(R.string.save_cngs_text), dialogText());
		// Submit leaves without saving: the values read after reopening are still the EMAIL seed.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> current(a) instanceof DeviceMenuFragment);
		openNotifications(a);
		assertEquals(EMAIL, values(a));
		click(a, R.id.text_btn);
		// The loop runs twice to check that the discard prompt from the side-menu button works
		// again on a second change.
		for (int round = 0; round < 2; round++) {
			toggle(a, 0);
			menuButton(a);
			assertEquals(app.getString(R.string.save_cngs_text), dialogText());
			clickDialog(R.id.buttonSubmit);
			assertTrue(((OnSideMenuCallback) a).getSideMenu().isMenuVisible());
			// After the discard the SMS tab shows its seed again, with the side menu open.
			assertEquals(SMS, values(a));
			menuButton(a);
			// Runs the main looper for 500 ms of fake time, so work posted when the menu closed
			// runs before the next round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		click(a, R.id.email_btn);
		assertEquals(EMAIL, values(a));
	}

	@Test
	public void noConnectionAndServerErrorShowDialogs() {
		FragmentActivity a = openDevice(0);
		// Going offline before the screen opens makes the load fail with the connection dialog.
		setOnline(false);
		click(a, R.id.notifications);
		waitFor(() -> dialogText() != null);
		assertEquals(app.getString(R.string.internet_connection_problem), dialogText());
		// Coming back online before Submit lets the rows load after the dialog, as the next wait
		// requires.
		setOnline(true);
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> rows(a) != null && rows(a).getVisibility() == View.VISIBLE);
		toggle(a, 0);
		// With the server stopped, the save of the toggled row fails and shows the general error
		// dialog.
		server.stop();
		click(a, R.id.save_btn);
		waitFor(() -> dialogText() != null);
		assertEquals(app.getString(R.string.general_error_longer), dialogText());
	}

	/** Back from My Account (side menu) the screen is built again on the Email tab; SMS stays as it was. */
	@Test
	public void screenBuiltAgainKeepsBothChannels() {
		FragmentActivity a = openNotifications(openDevice(0));
		click(a, R.id.text_btn);
		menuButton(a);
		((ViewGroup) a.findViewById(R.id.sideMenu)).getChildAt(1).performClick();
		// The wait also needs the carrier field filled, so My Account has finished loading before
		// Back is pressed.
		waitFor(() -> current(a) instanceof MyAccountFragment
				&& ((TextView) a.findViewById(R.id.carrier_value)).length() > 0);
		a.onBackPressed();
		waitFor(() -> current(a) instanceof NotificationsFragment);
		// The rebuilt screen is on the Email tab, yet the Text tab still shows the SMS seed.
		assertEquals(EMAIL, values(a));
		click(a, R.id.text_btn);
		assertEquals(SMS, values(a));
	}

	/** After a save, discarding later edits from the side menu shows the saved values. */
	@Test
	public void discardAfterSaveShowsTheSavedValues() {
		FragmentActivity a = openNotifications(openDevice(0));
		toggle(a, 0);
		click(a, R.id.save_btn);
		waitFor(() -> app.getString(R.string.update_success).equals(toast()));
		// The second toggle is never saved, and the side-menu discard must restore the saved row 0
		// = Off, not the seed.
		toggle(a, 1);
		menuButton(a);
		clickDialog(R.id.buttonSubmit);
		assertEquals("Off On On Off Off On On Off Off", values(a));
	}

	/** Leaving the app while the alerts load and coming back shows them. */
	@Test
	public void leavingTheAppWhileLoadingStillShowsTheAlerts() {
		FragmentActivity a = openDevice(0);
		CountDownLatch hold = holdRequests();
		try {
			click(a, R.id.notifications);
			Instrumentation in = ShadowInstrumentation.getInstrumentation();
			// The activity is paused and stopped while the load is held, and the latch is released
			// only while it is stopped.
			in.callActivityOnPause(a);
			in.callActivityOnStop(a);
			hold.countDown();
			in.callActivityOnRestart(a);
			in.callActivityOnStart(a);
			in.callActivityOnResume(a);
			waitFor(() -> rows(a) != null && rows(a).getVisibility() == View.VISIBLE);
			assertEquals(EMAIL, values(a));
			// The latest dialog is the loading one, and it must have closed once the rows arrived.
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		} finally {
			hold.countDown();
		}
	}

	/** Back drops the loading dialog; the Text tab picked before the alerts arrive shows them. */
	@Test
	public void textTabPickedBeforeTheAlertsArrive() {
		FragmentActivity a = openDevice(0);
		CountDownLatch hold = holdRequests();
		try {
			click(a, R.id.notifications);
			// Back on the loading dialog dismisses it while the load is still held.
			ShadowDialog.getLatestDialog().onBackPressed();
			click(a, R.id.text_btn);
			hold.countDown();
			waitFor(() -> rows(a) != null && rows(a).getVisibility() == View.VISIBLE);
			assertEquals(SMS, values(a));
			click(a, R.id.email_btn);
			assertEquals(EMAIL, values(a));
		} finally {
			hold.countDown();
		}
	}

	/** The session expired on save; leaving the screen while the app signs in again is safe. */
	@Test
	public void leavingWhileSigningInAgainAfterSave() {
		FragmentActivity a = openNotifications(openDevice(0));
		toggle(a, 0);
		// Stores a token the server does not accept, so the save leads to a new sign-in.
		DataCache.saveToken(app, "token-the-server-forgot");
		CountDownLatch first = holdRequests();
		CountDownLatch second = null;
		try {
			click(a, R.id.save_btn);
			Dialog saving = ShadowDialog.getLatestDialog();
			// The second latch is taken before the first is released, so whatever follows the
			// refused save is held in turn.
			second = holdRequests();
			first.countDown();
			// the save is refused with 403; the login shows its own progress and waits
			waitFor(() -> ShadowDialog.getLatestDialog() != saving);
			ShadowDialog.getLatestDialog().onBackPressed();
			back(a);
			clickDialog(R.id.buttonSubmit);
			waitFor(() -> current(a) instanceof DeviceMenuFragment);
			CountDownLatch done = new CountDownLatch(1);
			// The serial executor runs its tasks one at a time in order, so done counts down only
			// after the tasks queued before it have finished.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			second.countDown();
			waitFor(() -> done.getCount() == 0);
			// One more pass lets any result posted by those tasks run; the screen must then still
			// be the device menu.
			waitFor(() -> true);
			assertTrue(current(a) instanceof DeviceMenuFragment);
		} finally {
			first.countDown();
			if (second != null)
				second.countDown();
		}
	}

	/**
	 * Waits for the fragment and also for visible rows, so the values read by callers are the
	 * loaded ones.
	 */
	private FragmentActivity openNotifications(FragmentActivity a) {
		click(a, R.id.notifications);
		waitFor(() -> current(a) instanceof NotificationsFragment && rows(a) != null && rows(a).getVisibility() == View.VISIBLE);
		return a;
	}

	private Fragment current(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	/**
	 * Returns null until the notifications layout exists, which is why the waits check it for
	 * null.
	 */
	private LinearLayout rows(FragmentActivity a) {
		return (LinearLayout) a.findViewById(R.id.notif_container);
	}

	/** The on/off texts of the rows, in display order. */
	private String values(FragmentActivity a) {
		// Rows are joined with one space and no leading space, for example "On On On …", in the
		// form of EMAIL and SMS.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows(a).getChildCount(); i++)
			b.append(i == 0 ? "" : " ").append(((TextView) rows(a).getChildAt(i).findViewById(R.id.notif_value)).getText());
		return b.toString();
	}

	private void toggle(FragmentActivity a, int row) {
		// row is a 0-based child index of the rows layout; the click lands on the row's value
		// text.
		rows(a).getChildAt(row).findViewById(R.id.notif_value).performClick();
	}

	/** The header's side-menu button. */
	private void menuButton(FragmentActivity a) {
		current(a).getView().findViewById(R.id.imageButtonRight).performClick();
		// The condition holds at once; the call gives waitFor a single pass before the caller goes
		// on.
		waitFor(() -> true);
	}

	/** The header's back button. */
	private void back(FragmentActivity a) {
		current(a).getView().findViewById(R.id.imageButtonLeft).performClick();
		waitFor(() -> true);
	}

}
