/*
 * Loads, shows and saves one device's settings. onCreate takes the device from the arguments, and
 * onCreateView builds the views and, when there is a device, starts a fetch. Its callback,
 * handleDeviceSettingsResponse, stores the list in deviceSettings and draws roaming and message
 * receipt as on/off toggles and call mode as a label backed by a spinner. Each toggle or spinner
 * change writes its choice straight into the matching DeviceSetting through setSelectedItem, so
 * deviceSettings is the shared state that the save button sends back. A progress dialog is shown
 * before each request and dismissed by both callbacks and by onDestroy.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.DeviceSetting;
import com.oblera.model.DeviceSettingOptions;
import com.oblera.model.EntityDevice;
import com.oblera.model.response.DeviceSettingsResponse;
import com.oblera.networking.WebService;
import com.oblera.networking.WebService.DeviceSettingsHandler;
import com.oblera.networking.WebService.SetDeviceSettingsHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;

public class PhoneSettingsFragment extends Fragment implements OnClickListener, DeviceSettingsHandler, SetDeviceSettingsHandler, BaseHeaderListener {
	
	private BaseHeader baseHeader;
	private FragmentCallback fragmentCallback;
	private OnSideMenuCallback sideMenuButtonCallback;
	
	/**
	 * Holds the task of the latest fetch or save; each new request replaces it, and onDestroy
	 * cancels only the one stored here.
	 */
	private AsyncTask<?, ?, ?> processing;
	private ProgressDialog progressDialog;
	
	private EntityDevice device;
	/**
	 * Null until a fetch succeeds, and it stays null after a failed fetch. Every handler finds an
	 * entry by comparing its name without regard to case.
	 */
	ArrayList<DeviceSetting> deviceSettings;
	
	/**
	 * The current on/off value of each toggle. The click handlers compare it with phone_sett_on
	 * and phone_sett_off to decide which way to flip.
	 */
	private String msg_receipt_format;
	private String energy_format;
	private String roaming_format;
	private String roaming_prompt_format;
	
	private Spinner spinnerCallmode;
	/**
	 * Index of the call mode entry last chosen, written by the spinner listener and by
	 * updateUICallmode.
	 */
	private int spinnerCallmodeSelectedPosition;
	
	Button save_btn;
	
	TextView top_lbl, roaming_lbl, msg_receipt_lbl, callmode_value;
	TextView roaming_prompt_lbl;
	TextView roaming_value;
	TextView msg_receipt_value;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, device stays null and onCreateView starts no fetch.
		if(getArguments() != null){
			device = getArguments().getParcelable("device");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_settings_layout, container, false);
		initUI(view);
		initHeader(view);
		setFonts();
		initSideMenu();
		
		// Without a device nothing is fetched, so deviceSettings stays null and the save button
		// does nothing.
		if(device != null){
			showProgressDialog();
			processing = WebService.executeGetDeviceSettings(device.getId(), DataCache.getToken(getActivity()), this);
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The request's callback needs an attached fragment, so it is cancelled, with its
		// progress dialog, once the screen is gone.
		if(processing != null){
			processing.cancel(false);
		}
		dismisProgressDailog();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts run in order, so if the activity lacks FragmentCallback neither field is set,
		// and if it lacks only OnSideMenuCallback just fragmentCallback is set. The failure is
		// only logged, and initSideMenu then skips the menu.
		try {
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}
	
	public void initSideMenu(){
		if(this.sideMenuButtonCallback != null){
			// Clearing first leaves the menu holding exactly these four entries, in this order.
			sideMenuButtonCallback.clearItems();
			// side menu item ids
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}
	
	/**
	 * contactOrDevices must be a String or null and device an EntityDevice, because the casts
	 * throw ClassCastException for any other type.
	 */
	public static PhoneSettingsFragment newInstance(Object contactOrDevices, Object device){
		PhoneSettingsFragment frag = new PhoneSettingsFragment();
		Bundle args = new Bundle();
		args.putString("contact_or_devices", (String)contactOrDevices);
		if(device != null){
			args.putParcelable("device", (EntityDevice)device);
		}
		frag.setArguments(args);
		return frag;
	}
	
	private void initUI(View v){
		save_btn = (Button) v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		
		top_lbl = (TextView)v.findViewById(R.id.top_lbl);
		roaming_lbl = (TextView)v.findViewById(R.id.roaming_lbl);
		msg_receipt_lbl = (TextView)v.findViewById(R.id.msg_receipt_lbl);
		callmode_value = (TextView)v.findViewById(R.id.callmode_value);
		
		roaming_value = (TextView)v.findViewById(R.id.roaming_value);
		msg_receipt_value = (TextView)v.findViewById(R.id.msg_receipt_value);
		
		roaming_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click flips the state by reading roaming_format, which is null until
				// getRoamingValues or onCheckRoaming has set it; while it is null the tap does nothing.
				if(getResources().getString(R.string.phone_sett_on).equalsIgnoreCase(roaming_format)){
					onCheckRoaming(false);
				}else if(getResources().getString(R.string.phone_sett_off).equalsIgnoreCase(roaming_format)){
					onCheckRoaming(true);
				}
			}
		});
		
		// Works like the roaming toggle but reads msg_receipt_format, which
		// getMessageReceiptValues or onCheckMessageReceipt sets.
		msg_receipt_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getResources().getString(R.string.phone_sett_on).equalsIgnoreCase(msg_receipt_format)){
					onCheckMessageReceipt(false);
				}else if(getResources().getString(R.string.phone_sett_off).equalsIgnoreCase(msg_receipt_format)){
					onCheckMessageReceipt(true);
				}
			}
		});
		
		// The label opens the hidden spinner's dropdown. The list has entries only after
		// addItemsOnSpinnerCallmode has given the spinner an adapter.
		callmode_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinnerCallmode.performClick();
			}
		});
		
		spinnerCallmode = (Spinner) v.findViewById(R.id.spinnerCallmode);
	}
	
	public void initHeader(View v){
		baseHeader = (BaseHeader)v.findViewById(R.id.header);
		baseHeader.setHeaderTitle(getString(R.string.phone_sett_header_text));
		baseHeader.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		baseHeader.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
		baseHeader.setClickListener(this);
	}
	
	public void setFonts(){
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialRegular(getActivity(), top_lbl);
		Fonts.setArialRegular(getActivity(), roaming_lbl);
		Fonts.setArialRegular(getActivity(), roaming_value);
		Fonts.setArialRegular(getActivity(), roaming_prompt_lbl);
		Fonts.setArialRegular(getActivity(), msg_receipt_lbl);
		Fonts.setArialRegular(getActivity(), msg_receipt_value);
		Fonts.setArialRegular(getActivity(), callmode_value);
	}
	@Override
	public void onButtonRightClick(View v) {
		sideMenuButtonCallback.onShowHide();
	}
	@Override
	public void onButtonLeftClick(View v) {
		fragmentCallback.onBack(this);
	}

	@Override
	public void onClick(View v) {
		// Sends the whole deviceSettings list with the edited selections; the result only reports
		// errors, the screen is not reloaded. Nothing is sent until a fetch has loaded the list.
		if(v.getId() == save_btn.getId() && deviceSettings != null){
			showProgressDialog();
			processing = WebService.executeSetDeviceSettings(deviceSettings, device.getId(), DataCache.getToken(getActivity()), this);
		}
	}
	
	/**
	 * Reuses the dialog while it exists. Dismissing sets the field to null, so the next show
	 * builds a new dialog on the current activity.
	 */
	public void showProgressDialog(){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}
	
	public void dismisProgressDailog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Builds the spinner entries from the options of the first setting named CALLMODE. With no
	 * such setting, or options without a string list, the spinner gets no adapter and no listener.
	 */
	public void addItemsOnSpinnerCallmode() {
		DeviceSettingOptions options = null;
		for(DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("CALLMODE")){
				options = sett.getOptions();
				break;
			}
		}
		
		if(options != null && options.getString() != null){
			ArrayList<String> list = options.getString();
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCallmode.setAdapter(dataAdapter);
			// Fires for user picks and also for setSelection calls from updateUICallmode, so the
			// label and the CALLMODE setting follow whatever entry the spinner holds.
			spinnerCallmode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					android.util.Log.d("DS", "spinnerCallmode onItemSelected");
					callmode_value.setText((String) parent.getItemAtPosition(position));
					spinnerCallmodeSelectedPosition = position;
					for(int i = 0; i < deviceSettings.size(); i++){
						if(deviceSettings.get(i).getName().equalsIgnoreCase("CALLMODE")){
							// The text read back from the label is the chosen entry, and this is
							// what save sends for CALLMODE.
							deviceSettings.get(i).setSelectedItem(callmode_value.getText().toString());
							break;
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
	}
	
	/**
	 * Shows the server's CALLMODE value and moves the spinner to the entry that matches it.
	 */
	private void updateUICallmode(){
		String selectedItem = null;
		for(DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("CALLMODE")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		if(selectedItem != null){
			// A selected item holding the literal text "null" counts as no value, so the label
			// keeps its layout text and the spinner is not moved.
			if(selectedItem.equalsIgnoreCase("null")){
				return;
			}
			this.callmode_value.setText(selectedItem);
			// No break after a match, so if several options differ only in case the last one wins
			// the selection. Without options the spinner has no adapter and only the label is set.
			if(spinnerCallmode.getAdapter() != null){
				for(int i = 0; i < spinnerCallmode.getAdapter().getCount(); i++){
					if(spinnerCallmode.getItemAtPosition(i).toString().equalsIgnoreCase(selectedItem)){
						spinnerCallmodeSelectedPosition = i;
						spinnerCallmode.setSelection(spinnerCallmodeSelectedPosition);
						android.util.Log.d("DSF", "update ui callmode set selection");
					}
				}
			}
		}
	}
	
	/**
	 * Reads ROAMING's selected item into roaming_format and draws the toggle. For example, a value
	 * that matches phone_sett_on ignoring case calls onCheckRoaming(true), which stores the
	 * resource's own spelling back into the setting. A value matching neither string stays in
	 * roaming_format, the label is left unchanged, and taps on it do nothing.
	 */
	public void getRoamingValues(){
		String selectedItem = null;
		for(DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("ROAMING")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		if(selectedItem != null){
			if(selectedItem.equalsIgnoreCase("null")){
				return;
			}
			roaming_format = selectedItem;
			if(roaming_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
				onCheckRoaming(true);
			}else if(roaming_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_off))){
				onCheckRoaming(false);
			}
		}
	}
	
	/**
	 * Same steps as getRoamingValues, but for the setting named MESAGERECIEPT and the
	 * msg_receipt_format field.
	 */
	public void getMessageReceiptValues(){
		String selectedItem = null;
		for(DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("MESAGERECIEPT")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		if(selectedItem != null){
			if(selectedItem.equalsIgnoreCase("null")){
				return;
			}
			msg_receipt_format = selectedItem;
			if(msg_receipt_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
				onCheckMessageReceipt(true);
			}else if(msg_receipt_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_off))){
				onCheckMessageReceipt(false);
			}
		}
	}
	
	/**
	 * Off shows the text right-aligned, white, on off_toggle; on shows it left-aligned on
	 * on_toggle. The label uses the allowed_contact_det strings, while the stored value uses the
	 * phone_sett strings, and that stored value is what clicks compare against and what save
	 * sends.
	 */
	public void onCheckRoaming(boolean value) {
		if(!value){
			roaming_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			roaming_value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			roaming_value.setBackgroundResource(R.drawable.off_toggle);
			roaming_value.setTextColor(Color.WHITE);
			roaming_format = getResources().getString(R.string.phone_sett_off);
			// Only the first ROAMING entry is updated. If there is none, only the view changes.
			for(int i = 0; i < deviceSettings.size(); i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("ROAMING")){
					deviceSettings.get(i).setSelectedItem(roaming_format);
					break;
				}
			}
		}else{
			roaming_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			roaming_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			roaming_value.setBackgroundResource(R.drawable.on_toggle);
			roaming_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			roaming_format = getResources().getString(R.string.phone_sett_on);
			for(int i = 0; i < deviceSettings.size(); i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("ROAMING")){
					deviceSettings.get(i).setSelectedItem(roaming_format);
					break;
				}
			}
		}
	}
	
	/**
	 * Mirrors onCheckRoaming for the message receipt toggle, keyed by the setting name
	 * MESAGERECIEPT.
	 */
	public void onCheckMessageReceipt(boolean value) {
		if(!value){
			msg_receipt_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			msg_receipt_value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			msg_receipt_value.setBackgroundResource(R.drawable.off_toggle);
			msg_receipt_value.setTextColor(Color.WHITE);
			msg_receipt_format = getResources().getString(R.string.phone_sett_off);
			for(int i = 0; i < deviceSettings.size(); i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("MESAGERECIEPT")){
					deviceSettings.get(i).setSelectedItem(msg_receipt_format);
					break;
				}
			}
		}else{
			msg_receipt_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			msg_receipt_value.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			msg_receipt_value.setBackgroundResource(R.drawable.on_toggle);
			msg_receipt_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			msg_receipt_format = getResources().getString(R.string.phone_sett_on);
			for(int i = 0; i < deviceSettings.size(); i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("MESAGERECIEPT")){
					deviceSettings.get(i).setSelectedItem(msg_receipt_format);
					break;
				}
			}
		}
	}
	
	@Override
	public void handleSetDeviceSettingsResponse(DeviceSettingsResponse result) {
		dismisProgressDailog();
		
		// Returning early keeps the calls below from running on a null result.
		if(result == null){
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.general_error_longer), true ,null);
			ed.show();
			return;
		}
		if(result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true ,result.getErrorCode());
			ed.show();
		}else if(result.getStatusCode() != 200){
			String message = getString(R.string.general_error_longer);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error) + " (" + result.getStatusCode() + ")", message, true ,result.getErrorCode());
			ed.show();
		}
	}

	@Override
	public void handleDeviceSettingsResponse(DeviceSettingsResponse result) {
		dismisProgressDailog();
		
		if(result == null){
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.general_error_longer), true ,null);
			ed.show();
			return;
		}
		if(result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true ,result.getErrorCode());
			ed.show();
		}else if(result.getStatusCode() != 200){
			String message = getString(R.string.general_error_longer);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error) + " (" + result.getStatusCode() + ")", message, true ,result.getErrorCode());
			ed.show();
		}else{
			// Replaces the list wholesale; the edits that follow change the objects in this list,
			// which save later sends.
			deviceSettings = result.getDeviceSettings();
			
			// The two toggles are drawn first; they depend only on deviceSettings, not on the
			// spinner.
			getRoamingValues();
			getMessageReceiptValues();

			// The spinner must have its adapter before updateUICallmode runs: that method walks
			// spinnerCallmode.getAdapter(), which is only set here, and only when a CALLMODE
			// setting with options exists; without one it only sets the label.
			addItemsOnSpinnerCallmode();
			updateUICallmode();
		}
	}
}
