package com.oblera;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priroro.oblera.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: `mvn -q test -Dtest=StartApp` starts the server replacement, launches
 * StartActivity under Robolectric with the URL setting pointed at it and prints what the screen
 * shows. With -Dlogin=... -Dpassword=... it signs in and prints the next screen too.
 */
public class StartApp extends JobTestBase {

	@Test
	public void start() {
		Activity screen = launch(StartActivity.class);
		print(screen);
		String login = System.getProperty("login");
		if (login != null) {
			type(screen, R.id.emailField, login);
			type(screen, R.id.passwordField, System.getProperty("password", ""));
			click(screen, R.id.btnSignIn);
			waitFor(() -> dialogText() != null || org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
			if (dialogText() != null) {
				System.out.println("Dialog: " + dialogText());
			} else {
				Activity next = follow(screen);
				waitFor(() -> true);
				print(next);
			}
		}
	}

	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView(), activity);
		}
	}

	private void print(View view, Activity activity) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String name = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(name + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), activity);
			}
		}
	}
}
