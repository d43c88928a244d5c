/*
 * Shows and edits a tracked device's basic settings (language, font size, time format, energy
 * saving, roaming, message receipt and call mode). On creation it fetches the device's settings
 * list. For each spinner setting it builds a map from display label to server value, then renders
 * the spinners and toggles. It then fetches the device's action list to decide whether the
 * controls stay enabled. Every UI change writes the server value back into the shared
 * deviceSettings list, which Save sends whole, while savedDeviceSettings keeps a snapshot of the
 * loaded or last saved values for discarding. Each network callback handles null, no-connection and non-200 results, and on a
 * 403 it logs in again with cached credentials and repeats the same request, or logs the user out
 * when none are cached.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass.SaveChanges;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.InfoDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.RetryDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.AllRequests;
import com.oblera.model.DeviceAction;
import com.oblera.model.DeviceSetting;
import com.oblera.model.DeviceSettingOptions;
import com.oblera.model.EntityDevice;
import com.oblera.model.Requests;
import com.oblera.model.User;
import com.oblera.model.response.DeviceActionResponse;
import com.oblera.model.response.DeviceSettingsResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.ProcessDeviceActionResponse;
import com.oblera.model.response.TimezonesResponse;
import com.oblera.networking.WebService;
import com.oblera.networking.WebService.DeviceSettingsHandler;
import com.oblera.networking.WebService.GetDeviceActionHandler;
import com.oblera.networking.WebService.GetTimezonesHandler;
import com.oblera.networking.WebService.LoginHandler;
import com.oblera.networking.WebService.ProcessDeviceActionHandler;
import com.oblera.networking.WebService.SetDeviceSettingsHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the header, click and five WebService callback interfaces itself, so the fragment
 * instance is passed as the handler to every request and receives each response on its own
 * methods. Anonymous login and dialog callbacks refer back to it through
 * BasicSettingsFragment.this.
 */
public class BasicSettingsFragment extends Fragment 
implements BaseHeaderListener, OnClickListener, DeviceSettingsHandler, GetTimezonesHandler, SetDeviceSettingsHandler, GetDeviceActionHandler, ProcessDeviceActionHandler{

	/**
	 * Each setting has a label and a value TextView. The value view is the tap target: it either
	 * opens a spinner or flips an on/off toggle style.
	 */
	private TextView language_lbl, language_value;
	private TextView fontsize_lbl, fontsize_value;
	private TextView hourtime_lbl, hourtime_value;
	private TextView energy_lbl, energy_value;
	/**
	 * Roaming, message receipt and call mode views, laid out like the ones above. Their value
	 * views are tap targets as well.
	 */
	TextView top_lbl, roaming_lbl, roaming_prompt_lbl, msg_receipt_lbl, callmode_value;
	TextView roaming_value, msg_receipt_value;
	
	/**
	 * The spinners are opened programmatically through performClick from the value views. Their
	 * selection listeners copy the chosen label into the value view and the matching raw value
	 * into deviceSettings.
	 */
	private Spinner spinnerLanguage;
	private Spinner spinnerFontSize;
	private Spinner spinnerHourtime;
	private Spinner spinnerCallmode;
	
	/**
	 * Index of the last selection in each spinner. It is updated both by the selection listeners
	 * and by the updateUI methods when they restore the server's value.
	 */
	private int spinnerFontSizeSelectedPosition;
	private int spinnerLanguageSelectedPosition;
	private int spinnerHourtimeSelectedPosition;
	private int spinnerCallmodeSelectedPosition;

	ImageView help_icon;
	private BaseHeader bh;
	
	/**
	 * Device whose settings are edited, read from the "device" argument in onCreate. Every request
	 * method dereferences it, so they all depend on it being set; when it is absent, onCreateView
	 * starts no request.
	 */
	private EntityDevice device;

	private Button save_btn;
	
	private ProgressDialog progressDialog;
	/**
	 * Task of the most recent request started from this fragment. Each new request overwrites it.
	 */
	private AsyncTask<?, ?, ?> processing;

	
	/**
	 * Cast from the host activity in onAttach; stays null if that cast fails.
	 */
	private FragmentCallback fragmentCallback;
	
	/**
	 * Also cast in onAttach, after fragmentCallback, so it stays null if either cast fails.
	 */
	private OnSideMenuCallback sideMenuButtonCallback;

	/**
	 * Current user taken from the App in onCreate. Its account type decides whether the first
	 * side-menu item is added.
	 */
	User user;
	
	/**
	 * Each map goes from the label shown in a spinner to the raw option string the server sent,
	 * for example label Large to value LARGE. A map is rebuilt each time its spinner is filled and
	 * stays null until the matching setting has options.
	 */
	HashMap<String, String> languageMap = null;
	HashMap<String, String> fontsizeMap = null;
	HashMap<String, String> callmodeMap = null;
	HashMap<String, String> hourtimeMap = null;
	
	/*** needed for Device Settings ***/
	ArrayList<DeviceSetting> deviceSettings;
	/**
	 * Snapshot of the settings as loaded or last saved, built from fresh DeviceSetting objects, so
	 * edits to the working objects do not reach it. The discard path in onButtonRightClick rebuilds
	 * deviceSettings from it.
	 */
	ArrayList<DeviceSetting> savedDeviceSettings;

	/**
	 * True while Spanish is the displayed language. In that state font size is pinned to Standard
	 * and the font-size value view does not open its spinner.
	 */
	boolean isSpanish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read here, before the view exists, because initSideMenu in onCreateView
		// needs its account type.
		user = ((App)getActivity().getApplication()).getCurrentUser();
		if (getArguments() != null) {
			// Only the two-argument newInstance stores this key, so fragments made by the other
			// factory have no device.
			device = getArguments().getParcelable("device");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.basic_settings_layout,container,false);
		// initUI must run first, because initHeader, setFonts and the click handlers all use the
		// views it looks up.
		initUI(view);
		initHeader(view);
		setFonts();
		// Relies on the side-menu callback set in onAttach, which the fragment lifecycle calls
		// before onCreateView.
		initSideMenu();
		
		if (device != null) {
			// The progress dialog stays up until handleDeviceSettingsResponse dismisses it, and
			// that handler then chains the device-action request.
			showProgressDialog();
			processing = WebService.executeGetDeviceSettings(device.getId(), DataCache.getToken(getActivity()), this);
		}

		return view;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement both interfaces. A ClassCastException is only
			// logged; if the first cast fails the second is skipped, and the callbacks stay null
			// for the fragment's life.
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(this.getClass().getName(), "onAttach", e.getMessage());
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every callback needs an attached fragment, so the running request is cancelled, with
		// its progress dialog, once the screen is gone.
		if (processing != null) {
			processing.cancel(false);
		}
		dismisProgressDailog();
	}
	
	
	public void initSideMenu(){
		// Clears and refills the host's side menu. The first item is added only when the account
		// type equals acc_own, ignoring case; the other three are always added.
		if(sideMenuButtonCallback!=null){
			sideMenuButtonCallback.clearItems();
			if(user.getAccountType().equalsIgnoreCase(getString(R.string.acc_own))){
				sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			}
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}
	
	public static BasicSettingsFragment newInstance(Object object) {
		// Stores its argument under personal_information, which onCreate never reads, so device
		// stays null and onCreateView issues no request. The argument must be Parcelable or the
		// cast throws.
		BasicSettingsFragment frag = new BasicSettingsFragment();
		Bundle args = new Bundle();
		args.putParcelable("personal_information", (Parcelable)object);
        frag.setArguments(args);
        return frag;
	}
	
	public static BasicSettingsFragment newInstance(Object object, Object device) {
		// The first argument must be a String and the second, when non-null, an EntityDevice. A
		// null device is left out of the bundle, which gives the same no-device state as the other
		// factory.
		BasicSettingsFragment frag = new BasicSettingsFragment();
		Bundle args = new Bundle();
		args.putString("contact_or_devices", (String)object);
		if(device !=null){
			args.putParcelable("device", (EntityDevice) device);			
		}
        frag.setArguments(args);
        return frag;
	}
	
	private void initUI(View v){
		save_btn = (Button) v.findViewById(R.id.save_btn);
		// The fragment itself handles Save; onClick recognises it by this button's id.
		save_btn.setOnClickListener(this);
		
		help_icon = (ImageView) v.findViewById(R.id.help_icon);
		
		language_value = (TextView) v.findViewById(R.id.language_value);
		fontsize_value = (TextView) v.findViewById(R.id.fontsize_value);
		hourtime_value = (TextView) v.findViewById(R.id.hourtime_value);
		
		language_lbl = (TextView) v.findViewById(R.id.language_lbl);
		fontsize_lbl = (TextView) v.findViewById(R.id.fontsize_lbl);
		hourtime_lbl = (TextView) v.findViewById(R.id.hourtime_lbl);
		
		energy_lbl = (TextView) v.findViewById(R.id.energy_lbl);
		energy_value = (TextView) v.findViewById(R.id.energy_value);
		
		// Shows a fixed information dialog and changes no setting.
		help_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				InfoDialog ed = new InfoDialog(getActivity(), false, 
						getString(R.string.info), getString(R.string.basic_info), true);
				ed.show();	
			}
		});
		
		language_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value-view tap sets changeOccured before acting, so even a tap that ends
				// in the same choice counts as an unsaved edit and triggers the discard prompt
				// when leaving.
				changeOccured = true;
				spinnerLanguage.performClick();
			}
		});
		
		fontsize_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOccured = true;
				// While Spanish is selected the font-size picker is not opened.
				if(!isSpanish){
					spinnerFontSize.performClick();	
				}
			}
		});
		
		// The spinners are looked up after the handlers above are created. The handlers read the
		// fields only when tapped, and by then the fields are assigned.
		spinnerLanguage = (Spinner)v.findViewById(R.id.spinnerLanguage);		
		spinnerFontSize = (Spinner)v.findViewById(R.id.spinnerFontSize);
		spinnerHourtime = (Spinner)v.findViewById(R.id.spinnerHourtime);
		
		hourtime_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOccured = true;
				spinnerHourtime.performClick();
			}
		});
		
		energy_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOccured = true;
				// Flips the toggle by comparing energy_format with the phone_sett_on and
				// phone_sett_off strings. onCheckEnergy then restyles the view and writes the new
				// value into deviceSettings. Without a server value energy_format is null and the
				// tap changes nothing.
				if(getResources().getString(R.string.phone_sett_on).equalsIgnoreCase(energy_format)){
					onCheckEnergy(false);
				} else if (getResources().getString(R.string.phone_sett_off).equalsIgnoreCase(energy_format)){
					onCheckEnergy(true);
				}
				
			}
		});
		
		top_lbl = (TextView) v.findViewById(R.id.top_lbl);
		roaming_lbl = (TextView) v.findViewById(R.id.roaming_lbl);
		msg_receipt_lbl = (TextView) v.findViewById(R.id.msg_receipt_lbl);
		
		callmode_value = (TextView) v.findViewById(R.id.callmode_value);
		roaming_value = (TextView) v.findViewById(R.id.roaming_value);
		msg_receipt_value = (TextView) v.findViewById(R.id.msg_receipt_value);
		
		roaming_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOccured = true;
				// Same flip for roaming, driven by roaming_format.
				if(getResources().getString(R.string.phone_sett_on).equalsIgnoreCase(roaming_format)){
					onCheckRoaming(false);
				} else if (getResources().getString(R.string.phone_sett_off).equalsIgnoreCase(roaming_format)){
					onCheckRoaming(true);
				}
			}
		});
		
		msg_receipt_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOccured = true;
				// Same flip for message receipt, driven by msg_receipt_format.
				if(getResources().getString(R.string.phone_sett_on).equalsIgnoreCase(msg_receipt_format)){
					onCheckMessageReceipt(false);
				} else if (getResources().getString(R.string.phone_sett_off).equalsIgnoreCase(msg_receipt_format)){
					onCheckMessageReceipt(true);
				}
			}
		});
		
		callmode_value.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOccured = true;
				spinnerCallmode.performClick();
			}
		});
		
		// Assigned last; the call-mode click handler above reads it only when tapped.
		spinnerCallmode = (Spinner)v.findViewById(R.id.spinnerCallmode);
	}
	
	public void initHeader(View v){
		// The fragment is the header's listener, so the back button reaches onButtonLeftClick and
		// the side-menu button reaches onButtonRightClick.
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.settings_basic_sett));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}
	
	public void setFonts() {
		// Bold for Save, regular for every label and value view. This depends on initUI having
		// assigned them.
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialRegular(getActivity(), language_lbl);
		Fonts.setArialRegular(getActivity(), language_value);
		Fonts.setArialRegular(getActivity(), fontsize_lbl);
		Fonts.setArialRegular(getActivity(), fontsize_value);
		Fonts.setArialRegular(getActivity(), hourtime_lbl);
		Fonts.setArialRegular(getActivity(), hourtime_value);
		Fonts.setArialRegular(getActivity(), energy_lbl);
		Fonts.setArialRegular(getActivity(), energy_value);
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
		// When the side menu is hidden and there are unsaved edits, the user is asked first. Yes
		// discards the edits and then opens the menu; No leaves both the edits and the menu as
		// they are. With no edits, or when the menu is already visible, the menu is simply
		// toggled.
		if (!sideMenuButtonCallback.getSideMenu().isMenuVisible()) {
			if(changeOccured){
				DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
						new SaveChanges() {
					
					@Override
					public void onDialogYesPressed(TextView yes) {
						changeOccured = false;
						// Rebuilds the working list from the snapshot. It then reruns
						// the same rendering sequence as a successful load, so every view and
						// spinner shows the restored values.
						deviceSettings = new ArrayList<DeviceSetting>();
						for (int i=0;i<savedDeviceSettings.size();i++){
							// Copies, so later edits leave the snapshot as it is.
							deviceSettings.add(copySetting(savedDeviceSettings.get(i)));
						}
						
						// Each addItems call must come before its updateUI call, because updateUI
						// searches the map and adapter that addItems creates.
						addItemsOnSpinnerLanguage();
						updateUILanguage();
						addItemsOnSpinnerFontSize();
						addItemsOnSpinnerHourtime();
						updateUIHourtime();
						updateUIFontSize();
						
						getEnergySavingValues();
						getRoamingValues();
						getMessageReceiptValues();
						
						addItemsOnSpinnerCallmode();
						updateUICallmode();

						sideMenuButtonCallback.onShowHide();
					}
					
					@Override
					public void onDialogNoPressed(TextView cancel) {
					}
					
				}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
				dialog.show();
			} else {
				sideMenuButtonCallback.onShowHide();
			}
		} else {
			sideMenuButtonCallback.onShowHide();
		}
	}
	
	@Override
	public void onButtonLeftClick(View v) {
		// Yes on the discard dialog leaves without saving; No stays on the screen with the edits
		// kept.
		if(changeOccured){
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
					new SaveChanges() {
				
				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(BasicSettingsFragment.this);
				}
				
				@Override
				public void onDialogNoPressed(TextView cancel) {
				}
				
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Sends the whole deviceSettings list with the values the views have written into it. The
		// result arrives in handleSetDeviceSettingsResponse.
		if (v.getId() == save_btn.getId()){
			showProgressDialog();
			processing = WebService.executeSetDeviceSettings(deviceSettings,
					device.getId(), DataCache.getToken(getActivity()), this);
		}
	}
	
	/***ENERGY SAVING*****/
	private String energy_format;
	/**
	 * Renders the energy toggle and keeps energy_format and the ENERGYSAVING entry in
	 * deviceSettings in step with it. false shows the off style with right-aligned white text and
	 * stores phone_sett_off; true shows the on style, left-aligned, and stores phone_sett_on. If
	 * no ENERGYSAVING entry exists, only the view and the field change.
	 */
	public void onCheckEnergy(boolean value){
		if(!value){ 
			energy_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			energy_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			energy_value.setBackgroundResource(R.drawable.off_toggle);
			energy_value.setTextColor(Color.WHITE);
			energy_format = getResources().getString(R.string.phone_sett_off);
			// Only the first entry whose name matches, ignoring case, is updated.
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("ENERGYSAVING")){
					deviceSettings.get(i).setSelectedItem(energy_format);
					break;
				}
			}
		} else {
			energy_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			energy_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			energy_value.setBackgroundResource(R.drawable.on_toggle);
			energy_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			energy_format = getResources().getString(R.string.phone_sett_on);
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("ENERGYSAVING")){
					deviceSettings.get(i).setSelectedItem(energy_format);
					break;
				}
			}
		}
	}
	
	/**
	 * Reads the server's ENERGYSAVING value and renders it. A missing entry, a null value or the
	 * literal text null leaves the toggle as laid out. A value matching neither phone_sett_on nor
	 * phone_sett_off sets energy_format but leaves the view unchanged.
	 */
	public void getEnergySavingValues(){
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("ENERGYSAVING")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null")){
			energy_format = selectedItem;
			if(energy_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
				onCheckEnergy(true);
			} else if (energy_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_off))){
				onCheckEnergy(false);
			}
		}
	}
	
	
	
	public void showProgressDialog() {
		// Reuses one dialog while it exists. Because dismisProgressDailog nulls the field, the
		// next call after a dismiss creates a fresh dialog, and repeated shows without a dismiss
		// all act on the same one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}
	
	public void dismisProgressDailog() {
		// Does nothing when no dialog exists. Every response handler calls it first.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * A separate entry with the same name, selected item and options, so edits to one list do not
	 * reach the other.
	 */
	private DeviceSetting copySetting(DeviceSetting source) {
		DeviceSetting sett = new DeviceSetting(new JSONObject());
		sett.setName(source.getName());
		sett.setSelectedItem(source.getSelectedItem());
		sett.setOptions(source.getOptions());
		return sett;
	}

	/*** START OF DEVICE SETTIGNS Response ***/
	
	@Override
	public void handleDeviceSettingsResponse(DeviceSettingsResponse result) {
		// Null and no-connection results offer a retry of the settings fetch through
		// GetTryAgainDialog, whose No leaves the screen. A 403 logs in again with the cached
		// username and password and repeats the fetch with the new token. Without cached
		// credentials the user is cleared and StartActivity replaces this activity. Other non-200
		// codes also go to GetTryAgainDialog.
		dismisProgressDailog();
		if (result == null) {
			String message = getString(R.string.general_error_longer);
			GetTryAgainDialog(message);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem); 
			GetTryAgainDialog(message);
		} else if (result.getStatusCode() != 200) {
			String message = getString(R.string.general_error_longer);
			if(result.getStatusCode() == 403){
				// Both cached credentials must be non-null before a silent login is attempted.
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()), new LoginHandler() {
						
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null) {
								String message = getString(R.string.login_error);
								TryAgainLoginGetSett(message);
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginGetSett(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginGetSett(message);
							} else {
								// The new session id becomes the token that the repeated request
								// reads back through DataCache.getToken.
								DataCache.saveToken(getActivity(), result.getSession().getId());
								if (device != null) {
									showProgressDialog();
									processing = WebService.executeGetDeviceSettings(device.getId(), DataCache.getToken(getActivity()), BasicSettingsFragment.this);
								} 
							}							
						}
					});					
				} else {
					((App)getActivity().getApplication()).clearUser();
					// Logs out by clearing the login flag, then starts StartActivity and finishes
					// this activity, so the settings screen is removed from the back stack.
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				GetTryAgainDialog(message);
			}
		} else {			
			// From here on, deviceSettings is the working list that every view edits in place.
			deviceSettings = result.getDeviceSettings();
			savedDeviceSettings = new ArrayList<DeviceSetting>();
			for (int i=0;i<deviceSettings.size();i++){
				// Each snapshot entry is a separate object from the working entry.
				savedDeviceSettings.add(copySetting(deviceSettings.get(i)));
			}
						
			// For each setting, the map and adapter are built before the current value is applied.
			// The toggles need no map.
			addItemsOnSpinnerLanguage();
			updateUILanguage();
			addItemsOnSpinnerFontSize();
			addItemsOnSpinnerHourtime();
			updateUIHourtime();
			updateUIFontSize();
			
			getEnergySavingValues();
			getRoamingValues();
			getMessageReceiptValues();
			
			addItemsOnSpinnerCallmode();
			updateUICallmode();
			
			// The device-action request starts only after a successful settings load. This way
			// handleGetDeviceActionResponse enables or disables views that are already filled.
			showProgressDialog();
			processing = WebService.executeGetDeviceAction(device.getId(),
					DataCache.getToken(getActivity()),
					this);			
		}		
	}	
	
	@Override
	public void handleGetTimezonesResponse(TimezonesResponse result) {
		// Only failures produce output, and they show an ErrorDialog carrying the response's error
		// code when there is one. A 200 response is ignored.
		dismisProgressDailog();
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error), getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			String message = getString(R.string.general_error_longer);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		}
	}
	
/*** Settings --> BasicSettings -- > LANGUAGE ***/

	public void addItemsOnSpinnerLanguage() { 
		// Builds languageMap from the LANGUAGE options and gives the spinner an adapter of its
		// keys. Each option is lower-cased and its first letter upper-cased, so an option ENGLISH
		// becomes the label English with value ENGLISH. Without LANGUAGE options, the spinner
		// keeps its old adapter and the map keeps its old contents.
		DeviceSettingOptions options = null;
		for (DeviceSetting sett  : deviceSettings){
			if(sett.getName().equalsIgnoreCase("LANGUAGE")){
				options = sett.getOptions();
				break;
			}
		}
		
		if(options != null && options.getString() != null){
			languageMap = new HashMap<String, String>();
			for (int i=0;i<options.getString().size();i++){
				String setting = options.getString().get(i);
				// Each option string must be non-empty, because setCharAt(0) needs at least one
				// character. Two options that differ only in case produce the same key, and the
				// later one's raw value wins.
				StringBuilder labelBuilder = new StringBuilder(setting.toLowerCase());
				labelBuilder.setCharAt(0, Character.toUpperCase(labelBuilder.charAt(0)));
				languageMap.put(labelBuilder.toString(), setting);
			}
			ArrayList<String> keylist = new ArrayList<String>();
			
			// Labels are listed in HashMap iteration order, not in the order the server sent them.
			for (Iterator it = languageMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        keylist.add(pairs.getKey());
		    }
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, keylist);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLanguage.setAdapter(dataAdapter);
			
			// Fires both for user picks and for selections made by updateUILanguage. It never sets
			// changeOccured, so restoring the server's value is not treated as an edit.
			spinnerLanguage.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	android.util.Log.d("DS", "spinnerLanguage onItemSelected");
			    	language_value.setText((String)parent.getItemAtPosition(position));
			    	// Choosing Spanish forces font size to Standard. The label is set, and
			    	// FONTSIZE receives fontsizeMap's value for the key Standard, which is null if
			    	// no font-size option produced that key. fontsizeMap must already exist when
			    	// this runs.
			    	if(language_value.getText().toString().equalsIgnoreCase("Spanish")){
			    		fontsize_value.setText("Standard");
			    		spinnerFontSize.setClickable(false);
			    		isSpanish = true;
			    		for (int i=0;i<deviceSettings.size();i++){
							if(deviceSettings.get(i).getName().equalsIgnoreCase("FONTSIZE")){
								String item = fontsizeMap.get(fontsize_value.getText().toString());
								deviceSettings.get(i).setSelectedItem(item);
								break;
							}
						}
			    		
			    	} else {
			    		isSpanish = false;
			    		spinnerFontSize.setClickable(true);
			    	}
			    	// The LANGUAGE entry receives the raw value looked up from the displayed
			    	// label, so the server gets its own spelling back; for example, label English
			    	// sends ENGLISH.
			    	spinnerLanguageSelectedPosition = position;
			    	for (int i=0;i<deviceSettings.size();i++){
						if(deviceSettings.get(i).getName().equalsIgnoreCase("LANGUAGE")){
							String item = languageMap.get(language_value.getText().toString());
							deviceSettings.get(i).setSelectedItem(item);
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
	
	/*** Settings --> BasicSettings -- > FONTSIZE ***/

	public void addItemsOnSpinnerFontSize() {
		// Same construction as the language picker, built over the FONTSIZE options into
		// fontsizeMap. An option LARGE becomes the label Large.
		DeviceSettingOptions options = null;
		for (DeviceSetting sett  : deviceSettings){
			if(sett.getName().equalsIgnoreCase("FONTSIZE")){
				options = sett.getOptions();
				break;
			}
		}
		
		if(options != null && options.getString() != null){
			fontsizeMap = new HashMap<String, String>();
			for (int i=0;i<options.getString().size();i++){
				String setting = options.getString().get(i);
				StringBuilder labelBuilder = new StringBuilder(setting.toLowerCase());
				labelBuilder.setCharAt(0, Character.toUpperCase(labelBuilder.charAt(0)));
				fontsizeMap.put(labelBuilder.toString(), setting);
			}
			ArrayList<String> keylist = new ArrayList<String>();
			
			// Spinner order again follows fontsizeMap's hash order.
			for (Iterator it = fontsizeMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        keylist.add(pairs.getKey());
		    }
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, keylist);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerFontSize.setAdapter(dataAdapter);
			// Writes the raw value of the chosen label into FONTSIZE. It does not set
			// changeOccured, so a programmatic selection is not counted as an edit.
			spinnerFontSize.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	fontsize_value.setText((String)parent.getItemAtPosition(position));
			    	spinnerFontSizeSelectedPosition = position;
			    	for (int i=0;i<deviceSettings.size();i++){
						if(deviceSettings.get(i).getName().equalsIgnoreCase("FONTSIZE")){	
							String item = fontsizeMap.get(fontsize_value.getText().toString());
							deviceSettings.get(i).setSelectedItem(item);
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
	
	/*** Settings --> BasicSettings -- > HOUR-TIME ***/

	public void addItemsOnSpinnerHourtime() {
		// Like the other pickers, except that an option equal, ignoring case, to disp_sett_hr24 is
		// labelled 24 and one equal to disp_sett_hr12 is labelled 12. Any other option is
		// capitalised as usual. hourtimeMap therefore maps 24 back to the server's own spelling of
		// that option.
		DeviceSettingOptions options = null;
		for (DeviceSetting sett  : deviceSettings){
			if(sett.getName().equalsIgnoreCase("TIMEFORMAT")){
				options = sett.getOptions();
				break;
			}
		}
		
		if(options != null && options.getString() != null){
			hourtimeMap = new HashMap<String, String>();
			for (int i=0;i<options.getString().size();i++){
				String setting = options.getString().get(i);
				String newTime;
				
				if(setting.equalsIgnoreCase(getString(R.string.disp_sett_hr24))){
					newTime = "24";
				} else if(setting.equalsIgnoreCase(getString(R.string.disp_sett_hr12))){
					newTime = "12";
				} else {
					// Fallback for options matching neither hour string, for example an option
					// AUTO becomes the label Auto.
					StringBuilder labelBuilder = new StringBuilder(setting.toLowerCase());
					labelBuilder.setCharAt(0, Character.toUpperCase(labelBuilder.charAt(0)));
					newTime = labelBuilder.toString();
				}
				hourtimeMap.put(newTime, setting);
			}
			ArrayList<String> keylist = new ArrayList<String>();
			
			for (Iterator it = hourtimeMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        keylist.add(pairs.getKey());
		    }
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, keylist);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerHourtime.setAdapter(dataAdapter);
			// Stores the raw value of the chosen label in TIMEFORMAT, for example label 12 sends
			// the option that matched disp_sett_hr12.
			spinnerHourtime.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	android.util.Log.d("DS", "spinnerHourtime onItemSelected");
			    	hourtime_value.setText((String)parent.getItemAtPosition(position));
			    	spinnerHourtimeSelectedPosition = position;
			    	for (int i=0;i<deviceSettings.size();i++){
						if(deviceSettings.get(i).getName().equalsIgnoreCase("TIMEFORMAT")){	
							String item = hourtimeMap.get(hourtime_value.getText().toString());
							deviceSettings.get(i).setSelectedItem(item);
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
	
	private void updateUIFontSize() { 
		
		// Shows the server's FONTSIZE value by reverse lookup: it scans fontsizeMap for a value
		// equal to the selected item, ignoring case, and displays that key. A non-null selected
		// item requires fontsizeMap to exist.
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("FONTSIZE")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		String key = null;
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null") && fontsizeMap != null){			
			for (Iterator it = fontsizeMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        if(selectedItem.equalsIgnoreCase(pairs.getValue())){
		        	key = pairs.getKey();
		        	fontsize_value.setText(key);
		        	break;
		        }
		    }
			// With no match, key stays null and equalsIgnoreCase(null) is false for every item, so
			// the spinner keeps its current selection. The adapter searched here is the one built
			// by addItemsOnSpinnerFontSize, which must run first.
			for (int i =0; i < spinnerFontSize.getAdapter().getCount();i++){
				if(spinnerFontSize.getItemAtPosition(i).toString().equalsIgnoreCase(key)){
					spinnerFontSizeSelectedPosition = i;
					spinnerFontSize.setSelection(spinnerFontSizeSelectedPosition);
				}
			}
		}
	}
	
	private void updateUILanguage() { 
		
		// Reverse lookup for LANGUAGE through languageMap, displaying the matching label. When the
		// resulting selection callback fires, the language listener reapplies the Spanish rule and
		// rewrites LANGUAGE with the same raw value.
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("LANGUAGE")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		String key = null;
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null") && languageMap != null){
			for (Iterator it = languageMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        if(selectedItem.equalsIgnoreCase(pairs.getValue())){
		        	key = pairs.getKey();
		        	language_value.setText(key);
		        	break;
		        }
		    }
			// When no map value matched, the adapter search is skipped and the current spinner
			// selection stays.
			if(key!=null){
				for (int i =0; i < spinnerLanguage.getAdapter().getCount();i++){
					if(spinnerLanguage.getItemAtPosition(i).toString().equalsIgnoreCase(key)){
						spinnerLanguageSelectedPosition = i;
						spinnerLanguage.setSelection(spinnerLanguageSelectedPosition);
						android.util.Log.d("DSF", "update ui language set selection");
					}
				}
			}
		}
	}
	
		
	private void updateUIHourtime() { 
		// Reverse lookup for TIMEFORMAT through hourtimeMap. For example, a selected item equal to
		// the disp_sett_hr24 option shows the label 24 and selects that position.
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("TIMEFORMAT")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		String key = null;
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null") && hourtimeMap != null){
			for (Iterator it = hourtimeMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        if(selectedItem.equalsIgnoreCase(pairs.getValue())){
		        	key = pairs.getKey();
		        	hourtime_value.setText(key);
		        	break;
		        }
		    }
			if(key!=null){
				for (int i =0; i < spinnerHourtime.getAdapter().getCount();i++){
					if(spinnerHourtime.getItemAtPosition(i).toString().equalsIgnoreCase(key)){
						spinnerHourtimeSelectedPosition = i;
						spinnerHourtime.setSelection(spinnerHourtimeSelectedPosition);
						android.util.Log.d("DSF", "update ui hourtime set selection");
					}
				}
			}
		}
	}
	
	/**
	 * Last value written by onCheckHourTime.
	 */
	private String time_format;
	/**
	 * Toggle-style rendering for the time format, replacing the spinner label in hourtime_value
	 * with on/off text. false shows the off style and stores disp_sett_timeformat12 in TIMEFORMAT;
	 * true shows the on style and stores disp_sett_timeformat24.
	 */
	public void onCheckHourTime(boolean value){
		if(!value){ 
			hourtime_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			hourtime_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			hourtime_value.setBackgroundResource(R.drawable.off_toggle);
			hourtime_value.setTextColor(Color.WHITE);
			time_format = getResources().getString(R.string.disp_sett_timeformat12);
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("TIMEFORMAT")){
					deviceSettings.get(i).setSelectedItem(time_format);
					break;
				}
			}
		} else {
			hourtime_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			hourtime_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			hourtime_value.setBackgroundResource(R.drawable.on_toggle);
			hourtime_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			time_format = getResources().getString(R.string.disp_sett_timeformat24);
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("TIMEFORMAT")){
					deviceSettings.get(i).setSelectedItem(time_format);
					break;
				}
			}
		}
	}
	
	/*** End Of DEVICE SETTING Response ***/
	
	/*** Start Of SET DEVICE SETTINGS ***/

	@Override
	public void handleSetDeviceSettingsResponse(DeviceSettingsResponse result) {
		// Failures show an ErrorDialog with no automatic retry. A 403 logs in again and resends
		// the current deviceSettings; if that login fails, TryAgainLoginSetSett offers another
		// login or a logout.
		dismisProgressDailog();
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error), getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false, 
					getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			String message = getString(R.string.general_error_longer);
			if(result.getStatusCode() == 403){
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()), new LoginHandler() {
						
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null) {
								String message = getString(R.string.login_error);
								TryAgainLoginSetSett(message);
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginSetSett(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginSetSett(message);
							} else {
								DataCache.saveToken(getActivity(), result.getSession().getId());
								if (device != null) {
									showProgressDialog();
									// The list resent here is the working list, so edits made
									// before the 403 are kept.
									processing = WebService.executeSetDeviceSettings(deviceSettings,
											device.getId(), DataCache.getToken(getActivity()), BasicSettingsFragment.this);
								} 
							}							
						}
					});					
				} else {
					((App)getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				ErrorDialog ed = new ErrorDialog(getActivity(), false, 
						getString(R.string.error), message, true, result.getErrorCode());
				ed.show();
			}
		} else {
			// Success clears changeOccured, so leaving no longer prompts, and the saved values
			// become the snapshot that a later discard returns to.
			changeOccured = false;
			savedDeviceSettings = new ArrayList<DeviceSetting>();
			for (int i=0;i<deviceSettings.size();i++){
				savedDeviceSettings.add(copySetting(deviceSettings.get(i)));
			}
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.basic_conf_msg), Toast.LENGTH_LONG).show();
		}	
	}
	
		/*** Settings --> BasicSettings -- > CALLMODE ***/
	
	public void addItemsOnSpinnerCallmode() {
		// Call-mode picker. An option matching disp_sett_select_call is labelled with the
		// disp_sett_phonebook text, one matching disp_sett_one_touch with the disp_sett_autodial
		// text, and others are capitalised. Labels are therefore resource text, which the listener
		// maps back to the raw option before storing it.
		DeviceSettingOptions options = null;
		for (DeviceSetting sett  : deviceSettings){
			if(sett.getName().equalsIgnoreCase("CALLMODE")){
				options = sett.getOptions();
				break;
			}
		}
		
		if(options != null && options.getString() != null){
			callmodeMap = new HashMap<String, String>();
			for (int i=0;i<options.getString().size();i++){
				String setting = options.getString().get(i);
				String label;
				
				if(setting.equalsIgnoreCase(getActivity().getResources().getString(R.string.disp_sett_select_call))){
					label = getActivity().getResources().getString(R.string.disp_sett_phonebook);
				} else if(setting.equalsIgnoreCase(getActivity().getResources().getString(R.string.disp_sett_one_touch))){
					label = getActivity().getResources().getString(R.string.disp_sett_autodial);
				} else {
					StringBuilder labelBuilder = new StringBuilder(setting.toLowerCase());
					labelBuilder.setCharAt(0, Character.toUpperCase(labelBuilder.charAt(0)));
					label = labelBuilder.toString();
				}
				callmodeMap.put(label, setting);
			}
			ArrayList<String> keylist = new ArrayList<String>();
			
			for (Iterator it = callmodeMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        keylist.add(pairs.getKey());
		    }
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, keylist);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerCallmode.setAdapter(dataAdapter);

			spinnerCallmode.setOnItemSelectedListener(new OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    	android.util.Log.d("DS", "spinnerCallmode onItemSelected");
			    	callmode_value.setText((String)parent.getItemAtPosition(position));
			    	spinnerCallmodeSelectedPosition = position;
			    	for (int i=0;i<deviceSettings.size();i++){
						if(deviceSettings.get(i).getName().equalsIgnoreCase("CALLMODE")){
							// Looking up the displayed label sends the server option, for example
							// the phonebook text sends the option that matched
							// disp_sett_select_call.
							String item = callmodeMap.get(callmode_value.getText().toString());
							deviceSettings.get(i).setSelectedItem(item);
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
	
	private void updateUICallmode() {
		// Reverse lookup for CALLMODE through callmodeMap. It shows the resource label for the
		// server's value and selects that position when one matches. Without CALLMODE options
		// there is no map and the label stays as it is.
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("CALLMODE")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		String key = null;
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null") && callmodeMap != null){
			for (Iterator it = callmodeMap.entrySet().iterator(); it.hasNext();) {
		        Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
		        if(selectedItem.equalsIgnoreCase(pairs.getValue())){
		        	key = pairs.getKey();
		        	callmode_value.setText(key);
		        	break;
		        }
		    }

			if(key!=null){
				for (int i =0; i < spinnerCallmode.getAdapter().getCount();i++){
					if(spinnerCallmode.getItemAtPosition(i).toString().equalsIgnoreCase(key)){
						spinnerCallmodeSelectedPosition = i;
						spinnerCallmode.setSelection(spinnerCallmodeSelectedPosition);
						android.util.Log.d("DSF", "update ui callmode set selection");
					}
				}	
			}
		}
	}
	
	/*** ROAMING ***/
	private String roaming_format; 
	
	/**
	 * Same as getEnergySavingValues, for the ROAMING entry and roaming_format. A null, missing or
	 * literal null value leaves the toggle as laid out.
	 */
	public void getRoamingValues(){
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("ROAMING")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null")){
			roaming_format = selectedItem;
			if(roaming_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
				onCheckRoaming(true);		
			} else if (roaming_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_off))){
				onCheckRoaming(false);			
			}
		}
	}
	
	
	/**
	 * Same as getRoamingValues, for the entry named MESAGERECIEPT. The name is compared ignoring
	 * case, and only an entry with that spelling loads or saves this toggle.
	 */
	public void getMessageReceiptValues(){
		String selectedItem = null;
		for (DeviceSetting sett : deviceSettings){
			if(sett.getName().equalsIgnoreCase("MESAGERECIEPT")){
				selectedItem = sett.getSelectedItem();
				break;
			}
		}
		
		if(selectedItem !=null && !selectedItem.equalsIgnoreCase("null")){
			msg_receipt_format = selectedItem;
			if(msg_receipt_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
				onCheckMessageReceipt(true);
			} else if (msg_receipt_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_off))){
				onCheckMessageReceipt(false);
			}
		}
	}
	
	/**
	 * Renders the roaming toggle and stores phone_sett_off or phone_sett_on in both roaming_format
	 * and the first ROAMING entry, with the same styles as the energy toggle.
	 */
	public void onCheckRoaming(boolean value){
		if(!value){ 
			roaming_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			roaming_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			roaming_value.setBackgroundResource(R.drawable.off_toggle);
			roaming_value.setTextColor(Color.WHITE);
			roaming_format = getResources().getString(R.string.phone_sett_off);
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("ROAMING")){
					deviceSettings.get(i).setSelectedItem(roaming_format);
					break;
				}
			}
		} else {
			roaming_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			roaming_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			roaming_value.setBackgroundResource(R.drawable.on_toggle);
			roaming_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			roaming_format = getResources().getString(R.string.phone_sett_on);
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("ROAMING")){
					deviceSettings.get(i).setSelectedItem(roaming_format);
					break;
				}
			}
			
		}
	}

	/*** MESSAGE RECEIPT ***/

	private String msg_receipt_format;

	/**
	 * Same toggle rendering for message receipt, writing msg_receipt_format and the first
	 * MESAGERECIEPT entry.
	 */
	public void onCheckMessageReceipt(boolean value){
		if(!value){ 
			msg_receipt_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			msg_receipt_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			msg_receipt_value.setBackgroundResource(R.drawable.off_toggle);
			msg_receipt_value.setTextColor(Color.WHITE);
			msg_receipt_format = getResources().getString(R.string.phone_sett_off);
			
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("MESAGERECIEPT")){
					deviceSettings.get(i).setSelectedItem(msg_receipt_format);
					break;
				}
			}
		} else {
			msg_receipt_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			msg_receipt_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			msg_receipt_value.setBackgroundResource(R.drawable.on_toggle);
			msg_receipt_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			msg_receipt_format = getResources().getString(R.string.phone_sett_on);
			for (int i=0;i<deviceSettings.size();i++){
				if(deviceSettings.get(i).getName().equalsIgnoreCase("MESAGERECIEPT")){
					deviceSettings.get(i).setSelectedItem(msg_receipt_format);
					break;
				}
			}
		}
	}
	
	/*** End of SET DEVICE SETTINGS ***/

	
	private boolean changeOccured = false;

	/**
	 * Same prompt as the back button. With unsaved edits, Yes leaves without saving and No stays;
	 * without edits it leaves at once.
	 */
	public void checkForChanges() {
		if(changeOccured){
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
					new SaveChanges() {
				
				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(BasicSettingsFragment.this);
				}
				
				@Override
				public void onDialogNoPressed(TextView cancel) {
				}
				
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);			
		}
	}
	
	/**
	 * Lets the host ask whether there are unsaved edits. The value is true from the first
	 * value-view tap until a successful save or a discard through the side-menu prompt.
	 */
	public boolean getDiscardLabel(){
		return changeOccured;
	}
	
	/**
	 * Retry dialog for the settings fetch. Yes repeats executeGetDeviceSettings with the cached
	 * token; No leaves the fragment.
	 */
	public void GetTryAgainDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetDeviceSettings(device.getId(), DataCache.getToken(getActivity()), BasicSettingsFragment.this);
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				fragmentCallback.onBack(BasicSettingsFragment.this);
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}

	/*** Device Action Implementation ***/


	DeviceAction settingAction;
	/**
	 * Last successful action response. settingAction is set alongside it only when a request of
	 * type 132 is found.
	 */
	DeviceActionResponse deviceActionResponse;
	/**
	 * Numeric string that checkStatus acts on. The No buttons of the try-again dialogs set it to
	 * 55.
	 */
	String actionStatus;

	@Override
	public void handleGetDeviceActionResponse(DeviceActionResponse result) {
		// Failures go to showTryAgainDialog, whose Yes repeats this request and whose No disables
		// every control. A 403 logs in again as in the other handlers.
		dismisProgressDailog();
		if (result == null) {
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialog(message);
		} else if (result.getStatusCode() != 200) {
			String message = getString(R.string.eula_error);
			if(result.getStatusCode() == 403){
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					// On a successful login, the saved token is used to repeat the action fetch,
					// and failures route to TryAgainLoginAction.
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()), new LoginHandler() {
						
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null) {
								String message = getString(R.string.login_error);
								TryAgainLoginAction(message);
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginAction(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginAction(message);
							} else {
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								processing = WebService.executeGetDeviceAction(device.getId(),
										DataCache.getToken(getActivity()),
										BasicSettingsFragment.this);
							}							
						}
					});					
				} else {
					((App)getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				showTryAgainDialog(message);
			}
		} else {
			deviceActionResponse = result;
			// 3 is the status that enables the controls, so a response with no request of type 132
			// leaves the screen editable.
			actionStatus = "3";
			// Walks the requests of that action and stops at the first whose type equals 132,
			// ignoring case.
			for(DeviceAction deviceAction : deviceActionResponse.getRequests()) {
				AllRequests requests = deviceAction.getRequests();
				ArrayList<Requests> arrayReq = requests.getRequests();
			    for (Requests req : arrayReq){
			    	if(req.getActionRequestType().equalsIgnoreCase("132")){
			    		settingAction = deviceAction;
			    		actionStatus = req.getStatus();
			    		// The raw status is normalised: anything outside 1 to 6, including null,
			    		// becomes 3. For example, a status of 7 yields 3 and enables the controls,
			    		// while 4 is kept and leads to the retry dialog.
			    		actionStatus = setDefaultActionStatus(req.getStatus());
			    		break;
			    	}
			    }
			    // only the first device action is examined
			    break;
			}
			
			// Integer.valueOf cannot fail here, because actionStatus is either the initial 3 or a
			// normalised value from 1 to 6.
			checkStatus(Integer.valueOf(actionStatus));
		}
	}
	
	/**
	 * 3 enables all value views and Save and gives Save its active style. 1, 2, 4, 5, 6 and 55
	 * disable them all and dim Save. After that, 4, 5 and 6 show the retry dialog, 1 and 2 show a
	 * notice with basic_sett_process_action, and 55 shows the try-again dialog for the action
	 * fetch. Any other value changes nothing.
	 */
	public void checkStatus(int status){
		switch (status) {
		case 4:
			language_value.setEnabled(false);
			fontsize_value.setEnabled(false);
			energy_value.setEnabled(false);
			roaming_value.setEnabled(false);
			callmode_value.setEnabled(false);
			msg_receipt_value.setEnabled(false);
			save_btn.setEnabled(false);
			hourtime_value.setEnabled(false);
			
			save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
			save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
			
			showRetryDialog();
			break;
		case 5:
			language_value.setEnabled(false);
			fontsize_value.setEnabled(false);
			energy_value.setEnabled(false);
			roaming_value.setEnabled(false);
			callmode_value.setEnabled(false);
			msg_receipt_value.setEnabled(false);
			hourtime_value.setEnabled(false);
			save_btn.setEnabled(false);
			
			save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
			save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
			
			showRetryDialog();
			break;
		case 3:
			language_value.setEnabled(true);
			fontsize_value.setEnabled(true);
			energy_value.setEnabled(true);
			roaming_value.setEnabled(true);
			callmode_value.setEnabled(true);
			msg_receipt_value.setEnabled(true);
			save_btn.setEnabled(true);
			hourtime_value.setEnabled(true);
			
			save_btn.setBackgroundResource(R.drawable.connect_phones_button);
			save_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
			
			break;
		case 6:
			language_value.setEnabled(false);
			fontsize_value.setEnabled(false);
			energy_value.setEnabled(false);
			roaming_value.setEnabled(false);
			callmode_value.setEnabled(false);
			msg_receipt_value.setEnabled(false);
			hourtime_value.setEnabled(false);
			save_btn.setEnabled(false);
			
			save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
			save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
			
			showRetryDialog();
			break;
		case 2:
			language_value.setEnabled(false);
			fontsize_value.setEnabled(false);
			energy_value.setEnabled(false);
			roaming_value.setEnabled(false);
			callmode_value.setEnabled(false);
			msg_receipt_value.setEnabled(false);
			hourtime_value.setEnabled(false);
			save_btn.setEnabled(false);

			
			save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
			save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
			
			ErrorDialog ed1 = new ErrorDialog(getActivity(), false, getString(R.string.notice), 
					getString(R.string.basic_sett_process_action), true, null);
			ed1.show();
			break;
		case 1:
			language_value.setEnabled(false);
			fontsize_value.setEnabled(false);
			energy_value.setEnabled(false);
			roaming_value.setEnabled(false);
			callmode_value.setEnabled(false);
			msg_receipt_value.setEnabled(false);
			save_btn.setEnabled(false);
			hourtime_value.setEnabled(false);

			save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
			save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
			
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.notice), 
					getString(R.string.basic_sett_process_action), true, null);
			ed.show();
			break;
		case 55:
			language_value.setEnabled(false);
			fontsize_value.setEnabled(false);
			energy_value.setEnabled(false);
			roaming_value.setEnabled(false);
			callmode_value.setEnabled(false);
			msg_receipt_value.setEnabled(false);
			hourtime_value.setEnabled(false);
			save_btn.setEnabled(false);
			
			save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
			save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
			
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
			break;

		default:
			break;
		}	
	}
	
	/**
	 * Yes asks the server to process a GetSetting action for the device, answered in
	 * handleProcessDeviceActionResponse. No resends the current deviceSettings through the
	 * set-settings request. Neither path re-enables the controls.
	 */
	public void showRetryDialog() {
		RetryDialog  dialog = new RetryDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeProcessDeviceAction(device.getId(),
						"GetSetting", BasicSettingsFragment.this, DataCache.getToken(getActivity()));
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				showProgressDialog();
				processing = WebService.executeSetDeviceSettings(deviceSettings,
						device.getId(), DataCache.getToken(getActivity()), BasicSettingsFragment.this);
			}
			
		}, getString(R.string.error), getString(R.string.schedule_process_basic), true);
		dialog.show();
	}
	
	/**
	 * Yes repeats the device-action fetch. No disables every value view and Save and records 55 in
	 * actionStatus, without changing Save's style.
	 */
	public void showTryAgainDialog(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetDeviceAction(device.getId(),
						DataCache.getToken(getActivity()),
						BasicSettingsFragment.this); 	
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				language_value.setEnabled(false);
				fontsize_value.setEnabled(false);
				energy_value.setEnabled(false);
				roaming_value.setEnabled(false);
				callmode_value.setEnabled(false);
				msg_receipt_value.setEnabled(false);
				save_btn.setEnabled(false);
				hourtime_value.setEnabled(false);
				
				actionStatus = "55";
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Shown when a login for the settings fetch fails. Yes retries the login with the cached
	 * credentials, then saves the token and repeats the fetch. Another failure shows this same
	 * dialog again, so the loop continues until login works or the user picks No, which logs out
	 * to StartActivity.
	 */
	public void TryAgainLoginGetSett(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
						DataCache.getPassword(getActivity()), new LoginHandler() {
					
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null) {
							String message = getString(R.string.login_error);
							TryAgainLoginGetSett(message);
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginGetSett(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginGetSett(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							if (device != null){
								showProgressDialog();
								processing = WebService.executeGetDeviceSettings(device.getId(), DataCache.getToken(getActivity()), BasicSettingsFragment.this);	
							}							
						}							
					}
				});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same login retry loop for saving: a successful login resends the current deviceSettings, and
	 * No logs out.
	 */
	public void TryAgainLoginSetSett(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
						DataCache.getPassword(getActivity()), new LoginHandler() {
					
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null) {
							String message = getString(R.string.login_error);
							TryAgainLoginSetSett(message);
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginSetSett(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginSetSett(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeSetDeviceSettings(deviceSettings,
									device.getId(), DataCache.getToken(getActivity()), BasicSettingsFragment.this);
						}							
					}
				});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same login retry loop for the device-action fetch: a successful login repeats that fetch,
	 * and No logs out.
	 */
	public void TryAgainLoginAction(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
						DataCache.getPassword(getActivity()), new LoginHandler() {
					
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null) {
							String message = getString(R.string.login_error);
							TryAgainLoginAction(message);
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginAction(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginAction(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeGetDeviceAction(device.getId(),
									DataCache.getToken(getActivity()),
									BasicSettingsFragment.this); 	
						}							
					}
				});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/*** Process Device Action Implementation ***/
	
	@Override
	public void handleProcessDeviceActionResponse(
			ProcessDeviceActionResponse result) {
		// Failures go to showTryAgainDialogForPorcess, and a 403 logs in again and repeats the
		// GetSetting request. Success only shows the resync_succ toast; the action status and
		// control states are not read again here.
		dismisProgressDailog();
		if (result == null) {
			String message = getString(R.string.eula_error);
			showTryAgainDialogForPorcess(message);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialogForPorcess(message);
		} else if (result.getStatusCode() != 200) {
			if(result.getStatusCode() == 403){
				if (DataCache.getUserName(getActivity()) != null
						&& DataCache.getPassword(getActivity()) != null) {
					showProgressDialog();
					processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
							DataCache.getPassword(getActivity()), new LoginHandler() {
						
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (result == null) {
								String message = getString(R.string.login_error);
								TryAgainLoginProcess(message);
							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginProcess(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginProcess(message);
							} else {
								DataCache.saveToken(getActivity(), result.getSession().getId());
								showProgressDialog();
								// The repeated request again lands in this handler, so a further
								// 403 repeats the whole login cycle.
								processing = WebService.executeProcessDeviceAction(device.getId(),
										"GetSetting", BasicSettingsFragment.this, DataCache.getToken(getActivity()));
							}							
						}
					});					
				} else {
					((App)getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} else {
				String message = getString(R.string.eula_error);
				showTryAgainDialogForPorcess(message);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.resync_succ), Toast.LENGTH_LONG).show();
		}	
	}
	
	/**
	 * Yes repeats the GetSetting request. No disables all controls and records 55, as
	 * showTryAgainDialog does.
	 */
	public void showTryAgainDialogForPorcess(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeProcessDeviceAction(device.getId(),
						"GetSetting", BasicSettingsFragment.this, DataCache.getToken(getActivity()));
				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				language_value.setEnabled(false);
				fontsize_value.setEnabled(false);
				energy_value.setEnabled(false);
				roaming_value.setEnabled(false);
				callmode_value.setEnabled(false);
				msg_receipt_value.setEnabled(false);
				save_btn.setEnabled(false);
				hourtime_value.setEnabled(false);
				
				actionStatus = "55";
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Login retry loop for the GetSetting request. Success saves the token and sends the request
	 * again, failure shows this dialog again, and No logs out.
	 */
	public void TryAgainLoginProcess(String msg) {
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false,
				new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeLogin(DataCache.getUserName(getActivity()),
						DataCache.getPassword(getActivity()), new LoginHandler() {
					
					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();
						if (result == null) {
							String message = getString(R.string.login_error);
							TryAgainLoginProcess(message);
						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginProcess(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginProcess(message);
						} else {
							DataCache.saveToken(getActivity(), result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeProcessDeviceAction(device.getId(),
									"GetSetting", BasicSettingsFragment.this, DataCache.getToken(getActivity()));
						}							
					}
				});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
			
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Keeps the status only when it is one of the strings 1 to 6 and returns 3 for null or
	 * anything else. The result is never null, which the Integer.valueOf in
	 * handleGetDeviceActionResponse depends on.
	 */
	public String setDefaultActionStatus(String status) {
		String s = null;
		if(status != null){
			if(status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2") || 
			   status.equalsIgnoreCase("3") || status.equalsIgnoreCase("4") || 
			   status.equalsIgnoreCase("5") || status.equalsIgnoreCase("6") ){
				s = status;
			} else {
				s = "3";
			}
		} else {
			s = "3";
		}
		
		return s;
	}
}
