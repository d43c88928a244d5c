/*
 * Shows the settings menu for one device. The device Entity arrives through newInstance's
 * arguments, and onCreate reads it back along with the current user from App. onCreateView then
 * binds six clickable rows, the header and the side menu. Tapping a row passes a two-slot array to
 * the host's FragmentCallback.onNext: a screen constant and the device's getDevice() value. The
 * header buttons go back or toggle the side menu. The host activity is cast to FragmentCallback
 * and OnSideMenuCallback in onAttach, and the user's account type decides whether the
 * change-password row and the add-phone side-menu item appear.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblera.App;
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

public class DeviceSettingsFragment extends Fragment implements BaseHeaderListener, View.OnClickListener{
	private FragmentCallback fragmentCallback;
	private BaseHeader bh;
	private OnSideMenuCallback sideMenuButtonCallback;
	/**
	 * Set from the "device" argument in onCreate, so it is null when the fragment has no
	 * arguments. initHeader allows null here, but onClick reads it without a check and needs it
	 * set.
	 */
	private Entity device;
	private TextView phone_settings_txt;
	private TextView speed_detection_txt;
	private TextView wake_alarm_txt;
	private TextView school_hour_silence_txt;
	private TextView allowed_contacts_txt;
	private TextView change_password_txt;
	
	private LinearLayout phone_settings_layout;
	private LinearLayout speed_detection_layout;
	private LinearLayout wake_alarm_layout;
	private LinearLayout school_hour_silence_layout;
	private LinearLayout allowed_contacts_layout;
	private LinearLayout change_password_layout;
	/**
	 * Taken from App in onCreate, which runs before onCreateView, so initUI and initSideMenu can
	 * call getAccountType on it.
	 */
	User user;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Variable initialization
		user = ((App)getActivity().getApplication()).getCurrentUser();
		if (getArguments() != null) {
			// The key must match the one newInstance writes. Reading it back from the arguments
			// lets the device survive the fragment being recreated.
			device = getArguments().getParcelable("device");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.device_settings_layout, container, false);
		// initUI must run before setFonts, which styles the text views found here. initHeader
		// relies on device having been read in onCreate.
		initUI(v);
		initHeader(v);
		initSideMenu();
		setFonts();
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the first cast fails, the second is skipped and both callbacks stay null. The error
		// is only logged, yet the header taps later call both callbacks directly.
		try {
			fragmentCallback = (FragmentCallback)activity;
			sideMenuButtonCallback = (OnSideMenuCallback)activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}
	
	public static DeviceSettingsFragment newInstance(Entity obj) {
		DeviceSettingsFragment frag = new DeviceSettingsFragment();
		Bundle args = new Bundle();
		args.putParcelable("device", obj);
		frag.setArguments(args);	
		
		return frag;
	}
	
	private void initUI(View v) {
		phone_settings_txt = (TextView)v.findViewById(R.id.phone_settings_txt);
		speed_detection_txt = (TextView)v.findViewById(R.id.speed_detection_txt);
		wake_alarm_txt = (TextView)v.findViewById(R.id.wake_alarm_txt);
		school_hour_silence_txt = (TextView)v.findViewById(R.id.school_hour_silence_txt);
		allowed_contacts_txt = (TextView)v.findViewById(R.id.allowed_contacts_txt);
		change_password_txt = (TextView)v.findViewById(R.id.change_password_txt);
		
		phone_settings_layout = (LinearLayout)v.findViewById(R.id.phone_settings_layout);
		speed_detection_layout = (LinearLayout)v.findViewById(R.id.speed_detection_layout);
		wake_alarm_layout = (LinearLayout)v.findViewById(R.id.wake_alarm_layout);
		school_hour_silence_layout = (LinearLayout)v.findViewById(R.id.school_hour_silence_layout);
		allowed_contacts_layout = (LinearLayout)v.findViewById(R.id.allowed_contacts_layout);
		change_password_layout = (LinearLayout)v.findViewById(R.id.change_password_layout);
				
		// All six rows share this fragment as their listener, and onClick tells them apart by view
		// id.
		phone_settings_layout.setOnClickListener(this);
		speed_detection_layout.setOnClickListener(this);
		wake_alarm_layout.setOnClickListener(this);
		school_hour_silence_layout.setOnClickListener(this);
		allowed_contacts_layout.setOnClickListener(this);
		change_password_layout.setOnClickListener(this);
		
		// When the account type matches the acc_mng string resource, ignoring case, the row is set
		// to GONE, so it takes no space in the layout at all.
		if(user.getAccountType().equalsIgnoreCase(getString(R.string.acc_mng)))
			change_password_layout.setVisibility(View.GONE);
	}
	
	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		
		// Defaults to empty so that a missing device gives a blank title instead of a null one.
		String displayName = "";
		if (device != null) displayName = device.getLastName();
		
		bh.setHeaderTitle(displayName.trim());
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
		// Header taps arrive at onButtonLeftClick (back) and onButtonRightClick (side menu).
		bh.setClickListener(this);	
	}
	
	public void initSideMenu() {
		// This is null when the host does not implement OnSideMenuCallback, and the side menu is
		// then left as it was.
		if(sideMenuButtonCallback != null) {
			// Clearing first stops items added by the previous screen from piling up.
			sideMenuButtonCallback.clearItems();
			// side menu item ids
			if(user.getAccountType().equalsIgnoreCase(getString(R.string.acc_own)))
				sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}

	public void setFonts() {
		Fonts.setArialRegular(getActivity(), phone_settings_txt);
        Fonts.setArialRegular(getActivity(), speed_detection_txt);
        Fonts.setArialRegular(getActivity(), wake_alarm_txt);
        Fonts.setArialRegular(getActivity(), school_hour_silence_txt);
        Fonts.setArialRegular(getActivity(), allowed_contacts_txt);
        Fonts.setArialRegular(getActivity(), change_password_txt);
	}
	
	@Override
	public void onButtonRightClick(View v) {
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
		// data[0] is the id of the next screen, data[1] the device
		Object data[] = new Object[2];
		// The device slot is filled before branching, so a tap needs a non-null device. A tap on
		// any view whose id matches no row builds the array but sends nothing.
		data[1] = device.getDevice();
		if(v.getId() == phone_settings_layout.getId()){
			data[0] = Constants.DEVICE_SETTINGS_PHONE_SETTINGS_LAYOUT;
			fragmentCallback.onNext(this, data);
		}else if(v.getId() == speed_detection_layout.getId()){
			data[0] = Constants.DEVICE_SETTINGS_SPEED_DETECTION_LAYOUT;
			fragmentCallback.onNext(this, data);
		}else if(v.getId() == wake_alarm_layout.getId()){
			data[0] = Constants.DEVICE_SETTINGS_WAKE_ALARM_LAYOUT;
			fragmentCallback.onNext(this, data);
		}else if(v.getId() == school_hour_silence_layout.getId()){
			data[0] = Constants.DEVICE_SETTINGS_SCHOOL_HOUR_SILENCE_LAYOUT;
			fragmentCallback.onNext(this, data);
		}else if(v.getId() == allowed_contacts_layout.getId()){
			data[0] = Constants.DEVICE_SETTINGS_ALLOWED_CONTACTS_LAYOUT;
			fragmentCallback.onNext(this, data);
		}else if(v.getId() == change_password_layout.getId()){
			data[0] = Constants.DEVICE_SETTINGS_CHANGE_PASSWORD_LAYOUT;
			fragmentCallback.onNext(this, data);
		}
	}
}
