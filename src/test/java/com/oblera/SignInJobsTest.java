/*
 * Tests the sign-in screen's flows under Robolectric against the stub server: signing in,
 * refusals, staying signed in, forgotten credentials, the server URL setting and what reaches the
 * log. Each flow starts StartActivity, types into its fields, and follows the activity it starts.
 * The checks cover DataCache's stored session, toasts and dialogs.
 */
package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.networking.WebService;
import com.oblera.server.StubServer;
import com.oblera.utils.UrlSettings;
import com.priroro.oblera.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The sign-in screen's jobs, from StartActivity against the server replacement. */
public class SignInJobsTest extends JobTestBase {

	/**
	 * Returns the StartActivity itself, not the screen it opens, so callers pass it to follow() to
	 * reach the next activity.
	 */
	private Activity signIn(String login, String password, boolean keep) {
		Activity start = launch(StartActivity.class);
		((CheckBox) start.findViewById(R.id.checkb)).setChecked(keep);
		type(start, R.id.emailField, login);
		type(start, R.id.passwordField, password);
		click(start, R.id.btnSignIn);
		return start;
	}

	@Test
	public void signInStoresSessionAndOpensDevices() {
		Activity start = signIn("parent@example.com", "secret1", false);
		Activity next = follow(start);
		assertTrue(next instanceof DevicesActivity);
		assertTrue(start.isFinishing());
		assertNotNull(DataCache.getToken(app));
		assertEquals("parent@example.com", DataCache.getUserName(app));
		assertTrue(DataCache.getLoggedIn(app));
		// Without keep-me-signed-in, the stored password is empty; with it, the next test stores
		// "secret1".
		assertEquals("", DataCache.getPassword(app));
		assertEquals(1001, app.getCurrentUser().getUserID());
	}

	@Test
	public void signInRefusals() {
		// A login of spaces only counts as empty and is refused before any request, and the same
		// holds for a password of one space.
		Activity start = signIn("  ", "secret1", false);
		assertEquals(start.getString(R.string.username_empty), toast());
		type(start, R.id.emailField, "parent@example.com");
		type(start, R.id.passwordField, " ");
		click(start, R.id.btnSignIn);
		assertEquals(start.getString(R.string.password_empty), toast());
		type(start, R.id.passwordField, "wrong1");
		click(start, R.id.btnSignIn);
		waitFor(() -> dialogText() != null);
		assertEquals(start.getString(R.string.login_error), dialogText());
		assertNull(DataCache.getToken(app));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void keepMeSignedInSignsInAtNextStart() {
		follow(signIn("parent@example.com", "secret1", true));
		assertEquals("secret1", DataCache.getPassword(app));
		// With the in-memory user cleared, the next start must sign in again from the stored
		// credentials.
		app.clearUser();
		Activity again = launch(StartActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.checkb)).isChecked());
		assertTrue(follow(again) instanceof DevicesActivity);
		assertNotNull(app.getCurrentUser());
	}

	@Test
	public void forgotPasswordAndUserName() {
		Activity start = launch(StartActivity.class);
		click(start, R.id.forgotPassword);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.emailEdit)).setText("nobody@example.com");
		// An unknown email is refused with the error-code-15 message.
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> dialogText() != null);
		assertEquals(start.getString(R.string.error_code_15), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		click(start, R.id.forgotPassword);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.emailEdit)).setText("parent@example.com");
		clickDialog(R.id.buttonSubmit);
		waitFor(() -> start.getString(R.string.password_reset).equals(toast()));
		click(start, R.id.forgotUsername);
		assertEquals(start.getString(R.string.forgot_username_dialog_message), dialogText());
	}

	@Test
	public void serverUrlScreenSavesTheUrlForLaterRequests() throws Exception {
		Activity start = launch(StartActivity.class);
		shadowOf(start).clickMenuItem(R.id.settings_menu);
		Activity settings = follow(start);
		assertTrue(settings instanceof ActivitySettings);
		EditText url = (EditText) settings.findViewById(R.id.user_url);
		assertEquals(UrlSettings.getUrl(app), url.getText().toString());
		// Port 0 lets the system choose a free port for a second server with the same seed.
		StubServer other = StubServer.start(0, new File("stubs/server/seed.json"));
		try {
			String otherUrl = "http://127.0.0.1:" + other.getPort() + "/ObleRaServices";
			// The spaces around the URL are trimmed before it is saved.
			url.setText(" " + otherUrl + " ");
			click(settings, R.id.save_settings_btn);
			assertTrue(settings.isFinishing());
			assertEquals(otherUrl, WebService.getBaseUrl());
			// With the first server stopped, the sign-in can only succeed through the saved URL.
			server.stop();
			assertTrue(follow(signIn("parent@example.com", "secret1", false)) instanceof DevicesActivity);
			// After the base URL is overwritten, the app's onCreate must load the saved URL again.
			WebService.URL_BASE = "http://127.0.0.1:1/ObleRaServices";
			app.onCreate();
			assertEquals(otherUrl, WebService.getBaseUrl());
		} finally {
			other.stop();
		}
	}

	@Test
	public void earlierSignInFormsOpen() {
		Activity main = launch(MainActivity.class);
		assertFalse(((TextView) main.findViewById(R.id.userName)).getText().toString().isEmpty());
		Activity login = launch(LoginActivity.class);
		assertFalse(((TextView) login.findViewById(R.id.emailField)).getText().toString().isEmpty());
	}

	@Test
	public void serverRepliesAreNotWrittenToTheLog() {
		ListView list = (ListView) follow(signIn("parent@example.com", "secret1", false)).findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		String token = DataCache.getToken(app);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Neither the session token nor reply fields such as "Latitude" may appear in any log
			// entry.
			assertFalse(item.msg, item.msg.contains(token));
			assertFalse(item.msg, item.msg.contains("Latitude"));
		}
	}
}
