/*
 * Shows the action list for one device: find on the map, device settings and notifications, with a
 * back button and a side-menu toggle in the header. The device arrives as a Parcelable through
 * newInstance, and onCreate takes the current user from App; initUI and initSideMenu both use that
 * user's account type to decide which items appear. Tapping a row either opens MapActivity through
 * the host activity or passes a target id and the device to fragmentCallback.onNext.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblera.App;
import com.oblera.MapActivity;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.Entity;
import com.oblera.model.User;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

public class DeviceMenuFragment extends Fragment implements BaseHeaderListener,
		View.OnClickListener {

	private FragmentCallback fragmentCallback;
	private OnSideMenuCallback sideMenuButtonCallback;
	private BaseHeader bh;
	private TextView deviceMenuFind, deviceMenuSettings,
			deviceMenuNotifications;
	private LinearLayout find, deviceSettings, notifications;
	private Entity entity;

	User user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read in onCreate, which runs after onAttach, so getActivity is available; initUI and
		// initSideMenu call methods on this user, so it must not be null.
		user = ((App) getActivity().getApplication()).getCurrentUser();
		if (getArguments() != null) {
			entity = getArguments().getParcelable("device");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_menu_layout, container,
				false);

		initUI(view);
		initHeader(view);
		initSideMenu();
		setFonts();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the first cast throws, the second assignment is skipped and both callbacks stay null.
		try {
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}

	public static DeviceMenuFragment newInstance(Entity obj) {
		DeviceMenuFragment frag = new DeviceMenuFragment();
		Bundle args = new Bundle();
		args.putParcelable("device", obj);
		frag.setArguments(args);
		return frag;
	}

	private void initUI(View v) {
		deviceMenuFind = (TextView) v.findViewById(R.id.deviceMenuFind);
		deviceMenuSettings = (TextView) v.findViewById(R.id.deviceMenuSettings);
		deviceMenuNotifications = (TextView) v
				.findViewById(R.id.deviceMenuNotifications);

		find = (LinearLayout) v.findViewById(R.id.find);
		find.setOnClickListener(this);

		deviceSettings = (LinearLayout) v.findViewById(R.id.deviceSettings);
		deviceSettings.setOnClickListener(this);

		// Accounts whose type equals the acc_user string, ignoring case, do not see the device
		// settings row.
		if(user.getAccountType().equalsIgnoreCase(getString(R.string.acc_user))){
			  deviceSettings.setVisibility(View.GONE);
		  }
		notifications = (LinearLayout) v.findViewById(R.id.notifications);
		notifications.setOnClickListener(this);
	}

	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		String displayName = "";
		if (entity != null) {
			// The header title is the device's trimmed last name, or empty when no device was
			// passed.
			displayName = entity.getLastName();
		}
		bh.setHeaderTitle(displayName.trim());
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(
				R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(
				R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}

	public void initSideMenu() {
		if (sideMenuButtonCallback != null) {

			// The menu is rebuilt each time the view is created, so clearing it first stops items
			// from piling up. Only acc_own accounts get the extra first item.
			sideMenuButtonCallback.clearItems();
			// Side menu item ids
			if(user.getAccountType().equalsIgnoreCase(getString(R.string.acc_own))){
				  sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			  }
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}

	public void setFonts() {
		Fonts.setArialRegular(getActivity(), deviceMenuFind);
		Fonts.setArialRegular(getActivity(), deviceMenuSettings);
		Fonts.setArialRegular(getActivity(), deviceMenuNotifications);
	}

	@Override
	public void onButtonRightClick(View v) {
		// Toggles the side menu built in initSideMenu; this needs the host activity to implement
		// OnSideMenuCallback.
		sideMenuButtonCallback.onShowHide();
	}

	@Override
	public void onButtonLeftClick(View v) {
		fragmentCallback.onBack(this);
	}

	public void onFindClick(View v) {

	}

	public void onDeviceSettingsClick(View v) {

	}

	public void onNotificationsClick(View v) {

	}

	@Override
	public void onClick(View v) {
		// bundle[0] is the target fragment id, bundle[1] the selected device
		Object[] bundle = new Object[2];
		// The second slot holds the device for every branch; the first slot is filled only by the
		// branch that navigates.
		bundle[1] = entity;

		if (v.getId() == find.getId()) {
			Intent intent = new Intent(getActivity(), MapActivity.class);
			if(entity != null)
				intent.putExtra("entity_id", entity.getId());
			// Started through the host activity with request code 55, so the result goes to the
			// activity rather than this fragment. Without a device, the map opens without an
			// entity_id extra.
			getActivity().startActivityForResult(intent, 55);
		} else if (v.getId() == deviceSettings.getId()) {
			// Settings and notifications do nothing when no device was passed, because the next
			// screen needs it in bundle[1].
			if (entity != null) {
				bundle[0] = Constants.BUNDLE_PARAM_DEVICE_SETTINGS;
				fragmentCallback.onNext(this, bundle);
			}
		} else if (v.getId() == notifications.getId()) {
			if (entity != null) {
				bundle[0] = Constants.BUNDLE_PARAM_NOTIFICATIONS;
				fragmentCallback.onNext(this, bundle);
			}
		}

	}
}
