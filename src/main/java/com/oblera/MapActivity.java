/*
 * Hosts the map screen and the screens opened from its side menu in one container,
 * R.id.fragmentHolder. The SideMenu slides over that container. onCreate shows a MapFragment
 * tagged "maps" for the entity_id extra. Side-menu clicks push tagged fragments onto the back
 * stack. Fragments talk back through onBack, onShowHide, onAddItem and clearItems. Hardware back
 * goes to whichever tagged screen is found first, so it can check for unsaved changes before
 * leaving.
 */
package com.oblera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oblera.fragments.ChangePasswordFragment;
import com.oblera.fragments.ConnectPhonesFragment;
import com.oblera.fragments.MapFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.inteface.OnSideMenuItemCallback;
import com.oblera.ui.SideMenu;
import com.oblera.utils.Constants;
import com.oblera.utils.OnlineResolver;
import com.google.android.gms.maps.model.Marker;
import com.priroro.oblera.R;

public class MapActivity extends FragmentActivity implements
		OnSideMenuCallback, FragmentCallback {

	private FrameLayout frontPart;
	private LinearLayout sideMenu;
	private SideMenu sm;
	/**
	 * Stays null when the intent has no extras or no "entity_id" key, and is passed to
	 * MapFragment.newInstance either way.
	 */
	private String entityId;
	public Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);
		OnlineResolver.init(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			entityId = extras.getString("entity_id");
		}

		// After a recreation (e.g. rotation) the restored screens and back stack stay.
		if (savedInstanceState == null) {
			MapFragment newFragment = MapFragment.newInstance(entityId);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragmentHolder, newFragment, "maps").commit();
		}
		// sm is null until this runs, which is why the menu handlers check it before use.
		initUI();
	}

	private void initUI() {
		frontPart = (FrameLayout) findViewById(R.id.fragmentHolder);
		sideMenu = (LinearLayout) findViewById(R.id.sideMenu);
		sm = new SideMenu(this, frontPart, sideMenu);
	}

	/**
	 * Adds the four menu entries in a fixed order through onAddItem, so each one gets the same
	 * click callback.
	 */
	public void initSideMenu() {
		onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
		onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
		onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
		onAddItem(Constants.SIDE_MENU_SIGN_OUT);
	}

	@Override
	public void onAddItem(int type) {
		// The callback acts only on the my-account and change-password types. Clicking add-phone
		// or sign-out does nothing here.
		sm.addItem(type, new OnSideMenuItemCallback() {

			@Override
			public void onClick(int itemType) {

				// 8194: my account, 8195: change password
				if (itemType == Constants.SIDE_MENU_MY_ACCOUNT) {
					MyAccountFragment maf = MyAccountFragment.newInstance(
							"my_account_applicaiton", null);
					addFragmentToStack(maf, "fragment_myaccount");
					if (sm != null)
						if (sm.isMenuVisible())
							sm.hideSideMenu();
				}

				else if (itemType == Constants.SIDE_MENU_CHANGE_PASSWORD) {
					addFragmentToStack(new ChangePasswordFragment(), "change_password");
					if (sm != null)
						if (sm.isMenuVisible())
							sm.hideSideMenu();
				}
			}
		});

	}

	/**
	 * Untagged variant: the pushed screen cannot be found later with findFragmentByTag. Back still
	 * pops it, with the reverse slide animations.
	 */
	void addFragmentToStack(Fragment newFragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);

		ft.replace(R.id.fragmentHolder, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();

	}

	@Override
	public void onNext(Fragment fragment, Object obj) {
	}

	@Override
	public void onBack(Fragment fragment) {
		// While a "connect_phones" screen is found, going back leaves the whole activity instead
		// of popping.
		Fragment currentConnPnsFragment = getSupportFragmentManager()
				.findFragmentByTag("connect_phones");
		if (currentConnPnsFragment instanceof ConnectPhonesFragment)
			finish();
		else {
			// popBackStack is asynchronous, so the stack is not yet popped when the menu check
			// below runs.
			getSupportFragmentManager().popBackStack();
			if (sm != null) {
				// The map itself going back, with the side menu hidden, ends the activity; a screen
				// pushed over the map only pops back to it.
				if (sm.isMenuVisible() == false && fragment instanceof MapFragment) {
					finish();
				}
			}
		}

	}

	@Override
	public void onShowHide() {
		if (sm != null) {
			if (sm.isMenuVisible()) {
				sm.hideSideMenu();
			} else {
				sm.showSideMenu();
			}

		}
	}

	@Override
	public void clearItems() {
		sm.clearItems();

	}

	@Override
	public void onBackPressed() {
		// The side menu is hidden first, but the back press still goes on to the fragment checks
		// rather than stopping here.
		if (sm != null) {
			if (sm.isMenuVisible())
				sm.hideSideMenu();
		}
		// The checks below run in fixed priority: phones, change password, my account, then the
		// map. super.onBackPressed is reached only when none of these tags resolves to its
		// expected class.
		Fragment currentConnPnsFragment = getSupportFragmentManager()
				.findFragmentByTag("connect_phones");
		Fragment currentPasswordFragment = getSupportFragmentManager()
				.findFragmentByTag("change_password");
		Fragment currentMyAccountFragment = getSupportFragmentManager()
				.findFragmentByTag("fragment_myaccount");

		Fragment mapFragment = getSupportFragmentManager().findFragmentByTag(
				"maps");

		if (currentConnPnsFragment instanceof ConnectPhonesFragment)
			((ConnectPhonesFragment) currentConnPnsFragment).checkForChanges();

		else if (currentPasswordFragment instanceof ChangePasswordFragment)
			((ChangePasswordFragment) currentPasswordFragment)
					.checkForChanges();

		else if (currentMyAccountFragment instanceof MyAccountFragment)
			((MyAccountFragment) currentMyAccountFragment).checkForChanges();

		else if (mapFragment instanceof MapFragment) {
			((MapFragment) mapFragment).checkHardwareBackClick();
		}

		else
			super.onBackPressed();

	}

	@Override
	public SideMenu getSideMenu() {
		return sm;
	}

	/**
	 * The tag lets onBackPressed find this screen again, e.g. "change_password" routes back to
	 * ChangePasswordFragment.checkForChanges.
	 */
	void addFragmentToStack(Fragment newFragment, String tag) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);

		ft.replace(R.id.fragmentHolder, newFragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();

	}

}
