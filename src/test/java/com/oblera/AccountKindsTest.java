package com.oblera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblera.fragments.DeviceMenuFragment;
import com.oblera.fragments.DeviceSettingsFragment;
import com.oblera.fragments.MyAccountFragment;
import com.priroro.oblera.R;

import org.junit.Test;

/**
 * Accounts the other tests' seed users do not cover: a finished guided setup with the EULA still
 * pending (a Manager, so also the Device Settings it may not open), and a "User" account in the
 * guided setup.
 */
public class AccountKindsTest extends JobTestBase {

	@Test
	public void pendingEulaAfterGuidedSetupAgreeGoesToDevices() {
		Activity eula = signIn("manager@example.com", "secret4");
		assertTrue(eula instanceof EulaActivity);
		assertFalse(eula.getIntent().getBooleanExtra("guided_setup", false));
		assertTrue(agree(eula) instanceof DevicesActivity);
		assertTrue(signIn("manager@example.com", "secret4") instanceof DevicesActivity);
	}

	@Test
	public void userAccountGuidedSetupCompletesFromMyAccount() {
		Activity reg = signIn("member@example.com", "secret5");
		assertTrue(reg instanceof RegistrationActivity);
		assertTrue(reg.getIntent().getBooleanExtra("my_account", false));
		assertEquals("5551230007", reg.getIntent().getStringExtra("device_id"));
		waitFor(() -> top(reg) instanceof MyAccountFragment
				&& ((Spinner) reg.findViewById(R.id.spinnerCarrier)).getAdapter() != null);
		type(reg, R.id.lastName_value, "Parker");
		click(reg, R.id.my_account_btn);
		assertTrue(follow(reg) instanceof DevicesActivity);
		// the server holds the saved name and the finished setup: the next sign-in skips it
		assertTrue(signIn("member@example.com", "secret5") instanceof DevicesActivity);
		assertEquals("Parker", app.getCurrentUser().getLastName());
		assertTrue(app.getCurrentUser().isGuidedSetupComplete());
	}

	@Test
	public void managerHasNoSecurityCodeRowInDeviceSettings() {
		Activity d = agree(signIn("manager@example.com", "secret4"));
		ListView list = (ListView) d.findViewById(R.id.listView);
		waitFor(() -> list.getCount() > 0);
		shadowOf(list).performItemClick(0);
		waitFor(() -> top(d) instanceof DeviceMenuFragment);
		click(d, R.id.deviceSettings);
		waitFor(() -> top(d) instanceof DeviceSettingsFragment);
		assertEquals(View.VISIBLE, d.findViewById(R.id.phone_settings_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.change_password_layout).getVisibility());
	}

	private static Fragment top(Activity a) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
	}

	/** Waits for the EULA text to load, then taps Agree and follows to the next screen. */
	private Activity agree(Activity eula) {
		WebView web = (WebView) eula.findViewById(R.id.web_view_eula);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		click(eula, R.id.agree_btn);
		return follow(eula);
	}
}
