/*
 * Loads a device's speed-detection schedules from the web service and shows the active ones in a
 * list, or an off toggle when there are none. After every successful schedule load it fetches the
 * device's actions and reduces them to the actionStatus string. checkStatus then uses that status
 * to enable or disable the add button and toggle, and to offer retry, reset or try-again dialogs.
 * Each web call reports back through one of the handler methods this fragment implements. A 403
 * answer triggers a re-login with cached credentials and repeats the same call, or returns to
 * StartActivity when no credentials are cached. Navigation goes through the host's
 * FragmentCallback with an Object array whose first element is a code.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.StartActivity;
import com.oblera.adapters.SpeedDetectionAdapter;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass.SaveChanges;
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
import com.oblera.model.DaysOfWeek;
import com.oblera.model.DeviceAction;
import com.oblera.model.DeviceSchedule;
import com.oblera.model.EntityDevice;
import com.oblera.model.Ranges;
import com.oblera.model.Requests;
import com.oblera.model.TimeRange;
import com.oblera.model.response.DeviceActionResponse;
import com.oblera.model.response.DeviceScheduleResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.ProcessDeviceActionResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.networking.WebService.GetDeviceActionHandler;
import com.oblera.networking.WebService.GetDeviceScheduleHandler;
import com.oblera.networking.WebService.LoginHandler;
import com.oblera.networking.WebService.ProcessDeviceActionHandler;
import com.oblera.networking.WebService.ResetScheduleHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedDetectionFragment extends Fragment implements BaseHeaderListener,
OnClickListener,GetDeviceScheduleHandler,GetDeviceActionHandler,ProcessDeviceActionHandler,ResetScheduleHandler{

	private ImageView help_icon;
	/**
	 * One shared dialog; dismisProgressDailog nulls it so the next showProgressDialog builds a
	 * fresh one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Task of the most recent schedule, get-action, process or reset call; login calls are not
	 * stored here. onDestroy cancels it.
	 */
	private AsyncTask<?, ?, ?> processing;
	/**
	 * Comes from the "device" argument; when null, onCreateView starts no schedule load.
	 */
	private EntityDevice device;
	private LinearLayout top_layout;
	private TextView speed_lbl,speed_value,top_lbl;
	private Button add_btn;
	/**
	 * Holds the phone_sett_on or phone_sett_off string last set by onCheckSpeed; the toggle's
	 * click handler compares against it to decide which way to flip.
	 */
	private String value_format;
	/**
	 * Active schedules from the last successful load; also sent to the server with every
	 * reset-schedule call.
	 */
	private ArrayList<DeviceSchedule> speedDetList;
	private SpeedDetectionAdapter adapter;
	private ListView listView;
	private BaseHeader bh;
	private FragmentCallback fragmentCallback;
	private OnSideMenuCallback sideMenuButtonCallback;
	DeviceActionResponse deviceActionResponse;
	/**
	 * The device action whose request list held a request of type "135", recorded while deriving
	 * actionStatus.
	 */
	DeviceAction scheduleAction;
	/**
	 * Status code kept as a string: "3" enables editing, the other listed codes block list clicks,
	 * and "55" is set when the user declines a retry; also passed to the host in navigation
	 * bundles.
	 */
	String actionStatus="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the device stays null, so no network work starts for this screen.
		if(getArguments() != null){
			device = getArguments().getParcelable("device");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.speed_detection_layout, container, false);
		// initUI must run first, since setFonts and the response handlers use the views it looks
		// up.
		initUI(view);
		initHeader(view);
		// Runs after onAttach has set sideMenuButtonCallback, because the host attaches the
		// fragment before creating its view.
		initSideMenu();
		setFonts();
		if(device !=null){
			showProgressDialog();
			// Requests schedules of type "3"; the result arrives in
			// handleGetDeviceScheduleResponse, which dismisses the dialog shown just above.
			processing = WebService.executeGetDeviceSchedule(device.getId(),"3",DataCache.getToken(getActivity()),this);			
		}			
		return view;
	}


	/**
	 * Cancels the stored call when the screen goes for good, so its handler does not run on a
	 * fragment that has left its activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(processing != null){
			processing.cancel(true);
		}
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// If the activity lacks either interface, the ClassCastException is only logged, so a
		// callback can remain null; initSideMenu checks for that but the other callers do not.
		try {
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	};

	/**
	 * contactOrDevices must be a String or null and device an EntityDevice or null, or the casts
	 * throw ClassCastException.
	 */
	public static SpeedDetectionFragment newInstance(Object contactOrDevices, Object device){

		SpeedDetectionFragment frag=new SpeedDetectionFragment();
		Bundle args=new Bundle();
		args.putString("contact_or_devices", (String)contactOrDevices);
		if(device != null){
			args.putParcelable("device", (EntityDevice)device);
		}
		frag.setArguments(args);

		return frag;
	}

	private void initUI(View v) {		
		add_btn = (Button) v.findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);
		listView = (ListView) v.findViewById(R.id.listView);
		top_layout = (LinearLayout) v.findViewById(R.id.top_layout);
		speed_lbl = (TextView) v.findViewById(R.id.speed_lbl);
		top_lbl = (TextView) v.findViewById(R.id.top_lbl);
		speed_value = (TextView) v.findViewById(R.id.speed_value);
		help_icon = (ImageView) v.findViewById(R.id.help_icon);
		help_icon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				InfoDialog infoDialog = new InfoDialog(getActivity(),false,getString(R.string.info),getString(R.string.speed_info),true);
				infoDialog.show();		
			}
		});
		// Inverts the toggle: when value_format shows on it switches off, and when it shows off it
		// switches on, which also opens a new schedule.
		speed_value.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(value_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
					onCheckSpeed(false);
				}else if(value_format.equalsIgnoreCase(getResources().getString(R.string.phone_sett_off))){
					onCheckSpeed(true);
				}
			}
		});

	}
	
	/**
	 * When the list is null or empty, fills it with two fixed schedules: days 1–3 at speed 55 and
	 * days 4–6 at speed 45. Each gets three ranges; for example, start 940 with duration 90 ends
	 * at minute 1030.
	 */
	public void initList(View v){
		if(speedDetList==null||speedDetList.size()==0){			
			DeviceSchedule schedule = new DeviceSchedule(new JSONObject());
			ArrayList<String> list_days_strings = new ArrayList<String>();
			list_days_strings.add("1");
			list_days_strings.add("2");
			list_days_strings.add("3");			
			DaysOfWeek days = new DaysOfWeek(new JSONArray());
			days.setDays(list_days_strings);
			schedule.setDetectionSpeed(55);
			schedule.setDays(days);
			ArrayList<TimeRange> list_times = new ArrayList<TimeRange>();
			TimeRange time_range = new TimeRange(new JSONObject());
			time_range.setDuration(90);
			time_range.setStartMinutes(940);
			list_times.add(time_range);
			TimeRange time_range1 = new TimeRange(new JSONObject());
			time_range1.setDuration(60);
			time_range1.setStartMinutes(560);
			list_times.add(time_range1);
			TimeRange time_range2 = new TimeRange(new JSONObject());
			time_range2.setDuration(50);
			time_range2.setStartMinutes(340);
			list_times.add(time_range2);
			Ranges ranges = new Ranges(new JSONArray());			
			ranges.setRanges(list_times);	
			schedule.setTimeRanges(ranges);
			speedDetList.add(schedule);
			DeviceSchedule schedule1 = new DeviceSchedule(new JSONObject());
			ArrayList<String> list_days_strings1 = new ArrayList<String>();
			list_days_strings1.add("4");
			list_days_strings1.add("5");
			list_days_strings1.add("6");			
			DaysOfWeek days1 = new DaysOfWeek(new JSONArray());
			days1.setDays(list_days_strings1);
			schedule1.setDetectionSpeed(45);
			schedule1.setDays(days1);
			ArrayList<TimeRange> list_times1 = new ArrayList<TimeRange>();
			TimeRange time_range3 = new TimeRange(new JSONObject());
			time_range3.setDuration(90);
			time_range3.setStartMinutes(940);
			list_times1.add(time_range3);
			TimeRange time_range4 = new TimeRange(new JSONObject());
			time_range4.setDuration(60);
			time_range4.setStartMinutes(560);
			list_times1.add(time_range4);
			TimeRange time_range5 = new TimeRange(new JSONObject());
			time_range5.setDuration(50);
			time_range5.setStartMinutes(340);
			list_times1.add(time_range5);
			Ranges ranges1 = new Ranges(new JSONArray());			
			ranges1.setRanges(list_times1);
			schedule1.setTimeRanges(ranges1);
			speedDetList.add(schedule1);
		}		
		// The adapter formats times with the logged-in user's time display format taken from App.
		adapter = new SpeedDetectionAdapter(getActivity(), speedDetList,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat());
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);
	}

	public void initHeader(View v){
		bh=(BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.speed_det_header_text));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}

	public void initSideMenu(){
		if(sideMenuButtonCallback != null){
			sideMenuButtonCallback.clearItems();
			// Only owner accounts get the extra first side-menu item; the other three are always
			// added, after clearItems removes the previous screen's items.
			if(((App) getActivity().getApplication()).getCurrentUser().getAccountType().equalsIgnoreCase(getString(R.string.acc_own))){
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			}
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}

	public void setFonts(){
		Fonts.setArialBold(getActivity(),add_btn);
		Fonts.setArialRegular(getActivity(), speed_value);
		Fonts.setArialRegular(getActivity(), speed_lbl);	
		Fonts.setArialRegular(getActivity(),top_lbl);
	}

	/**
	 * Toggles the side menu; this relies on onAttach having cast the activity successfully.
	 */
	@Override
	public void onButtonRightClick(View v) {
		sideMenuButtonCallback.onShowHide();	
	}

	@Override
	public void onButtonLeftClick(View v) {
		fragmentCallback.onBack(this);

	}

	public void showProgressDialog(){
		// Reuses an existing dialog so chained calls don't stack several spinners.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}

	/**
	 * Nulling the field after dismissal keeps showProgressDialog from re-showing a dismissed
	 * dialog.
	 */
	public void dismisProgressDailog(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == add_btn.getId()){
			// Asks the host to open the add flow with code 16384, passing the device and the
			// current actionStatus.
			Object[] bundle = new Object[]{Constants.ADD_NEW_DEVICE_SCHEDULE, device, actionStatus};
			fragmentCallback.onNext(this, bundle);	
		}
	}
	
	@Override
	public void handleGetDeviceScheduleResponse(DeviceScheduleResponse result) {
		// Each handler dismisses the spinner first, because every branch below either shows a
		// dialog or starts a new call with its own spinner.
		dismisProgressDailog();
		if(result == null){
			String message = getString(R.string.general_error_longer);
			GetTryAgainDialog(message);
		}else if(result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainDialog(message);
		}else{
			if(result.getStatusCode() == 200){
				speedDetList = result.getDeviceSchedule();
				// Removes inactive schedules in place; i-- re-checks the element that shifted into
				// slot i. Example: with [inactive A, active B], i=0 removes A, i becomes -1 then
				// 0, and B is checked.
				for(int i=0; i < speedDetList.size(); i++){
					if(!speedDetList.get(i).getIsActive()){
						speedDetList.remove(i);
						i--;
					}
				}
				// With schedules present, the toggle area is hidden and the list and add button
				// shown. With none, the toggle is reset to off and the list hidden.
				if(speedDetList.size()>0){
					top_layout.setVisibility(View.GONE);
					top_lbl.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					add_btn.setVisibility(View.VISIBLE);		
					adapter = new SpeedDetectionAdapter(getActivity(), speedDetList,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat());					
					listView.setOnItemClickListener(itemClickListener);
					listView.setAdapter(adapter);
				}else{
					onCheckSpeed(false);
					top_layout.setVisibility(View.VISIBLE);
					top_lbl.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					add_btn.setVisibility(View.GONE);					
				}
				
				// On every successful load, a get-device-action call follows; its handler sets
				// actionStatus and the enabled state of the controls.
				showProgressDialog();
				processing = WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
			}else if (result.getStatusCode() == 403) {
				// Without cached credentials the session cannot be renewed, so the user is
				// cleared, marked logged out and sent to StartActivity, which closes this
				// activity.
				if((DataCache.getUserName(getActivity()) == null) || (DataCache.getPassword(getActivity()) == null)) {
					((App)getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent intent = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();							
							if(result == null){
								String message = getString(R.string.login_error);
								TryAgainLoginGetSchedule(message);
							}else if(result.isNoConnection()){
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginGetSchedule(message);
							}else if(result.getStatusCode() != 200){
								String message = getString(R.string.login_error);
								TryAgainLoginGetSchedule(message);
							}else{
								// Saves the new session id as the token before retrying, so the
								// repeated call uses the renewed session.
								DataCache.saveToken(getActivity(),result.getSession().getId());			
								if(device !=null){
									showProgressDialog();
									// Repeats the original schedule request after a successful
									// re-login, but only when a device is present.
									processing = WebService.executeGetDeviceSchedule(device.getId(),"3",DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
								}
							}
						}
					});
				}
			}else{
				// Any status other than 200 or 403 gets the generic try-again dialog, which can
				// retry the schedule load or leave the screen.
				String message = getString(R.string.general_error_longer);
				GetTryAgainDialog(message);
			}
		}
	}
	
	OnItemClickListener itemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(actionStatus!=null){
				// schedules can only be opened while no device action is pending or failed
				Boolean is_busy = actionStatus.equalsIgnoreCase("1")||actionStatus.equalsIgnoreCase("2")||actionStatus.equalsIgnoreCase("4")||actionStatus.equalsIgnoreCase("5")||actionStatus.equalsIgnoreCase("6")||actionStatus.equalsIgnoreCase("55");
				if(false == is_busy){
					// Opens an existing schedule with code 16385; the trailing true separates this
					// from the new-schedule bundle built in onCheckSpeed, which passes false.
					Object[] bundle = new Object[]{Constants.OPEN_EXISTING_DEVICE_SCHEDULE, device,speedDetList.get(position),actionStatus,true};
					fragmentCallback.onNext(SpeedDetectionFragment.this, bundle);
				}
			}
		}
	};
	
	/**
	 * false only restyles the toggle as off and updates value_format. true restyles it as on and
	 * immediately asks the host to open a new, unsaved schedule.
	 */
	public void onCheckSpeed(boolean value){
		if(value == false){
			speed_value.setText(getResources().getString(R.string.allowed_contact_det_off));
			speed_value.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			speed_value.setBackgroundResource(R.drawable.off_toggle);
			speed_value.setTextColor(Color.WHITE);
			value_format = getResources().getString(R.string.phone_sett_off);
		}else{
			speed_value.setText(getResources().getString(R.string.allowed_contact_det_on));
			speed_value.setGravity(Gravity.LEFT|Gravity.CENTER);
			speed_value.setBackgroundResource(R.drawable.on_toggle);
			speed_value.setTextColor(getResources().getColor(R.color.allowed_contact_det_container_value));
			value_format = getResources().getString(R.string.phone_sett_on);
			DeviceSchedule schedule = new DeviceSchedule(new JSONObject());
			// A new schedule gets id 0, type "3", days "0" to "4", speed 45 and one range from
			// minute 0 lasting 24*60 = 1440 minutes, i.e. the whole day.
			schedule.setId(0);
			schedule.setType("3");
			schedule.setRemoved(false);
			schedule.setIsActive(true);
			DaysOfWeek days = new DaysOfWeek(new JSONArray());
			ArrayList<String> list_days_strings = new ArrayList<String>();
			list_days_strings.add("0");
			list_days_strings.add("1");
			list_days_strings.add("2");
			list_days_strings.add("3");
			list_days_strings.add("4");		
			days.setDays(list_days_strings);
			schedule.setDays(days);
			schedule.setDetectionSpeed(45);			
			ArrayList<TimeRange> list_times = new ArrayList<TimeRange>();
			TimeRange time_range = new TimeRange(new JSONObject());
			time_range.setDuration(24*60);
			time_range.setStartMinutes(0);
			list_times.add(time_range);		
			Ranges ranges = new Ranges(new JSONArray());			
			ranges.setRanges(list_times);	
			schedule.setTimeRanges(ranges);			
			Object[] bundle = new Object[]{Constants.OPEN_EXISTING_DEVICE_SCHEDULE, device,schedule,actionStatus,false};
			fragmentCallback.onNext(SpeedDetectionFragment.this, bundle);
		}
	}


	@Override
	public void handleResetScheduleResponse(Response result) {
		dismisProgressDailog();
		if(result == null){
			String message = getString(R.string.eula_error);
			showTryAgainDialogForReset(message);
		}else if(result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialogForReset(message);
		}else if(result.getStatusCode() != 200){
			if(result.getStatusCode() == 403){
				if((DataCache.getUserName(getActivity()) == null) || (DataCache.getPassword(getActivity()) == null)) {
					((App)getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent intent = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();							
							if(result == null){
								String message = getString(R.string.login_error);
								TryAgainLoginReset(message);
							}else if(result.isNoConnection()){
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginReset(message);
							}else if(result.getStatusCode() != 200){
								String message = getString(R.string.login_error);
								TryAgainLoginReset(message);
							}else{
								DataCache.saveToken(getActivity(),result.getSession().getId());
								showProgressDialog();
								// After re-login, repeats the reset with the current speedDetList,
								// matching the call made from showRetryDialog.
								processing = WebService.executeResetSchedule(device.getId(),SpeedDetectionFragment.this,DataCache.getToken(getActivity()),speedDetList);
							}
						}
					});
				}
			}else{
				String message = getString(R.string.eula_error);
				showTryAgainDialogForReset(message);
			}		
		}else{
			Toast.makeText(getActivity(), getString(R.string.retry_succ), Toast.LENGTH_LONG).show();
		}		
	}


	@Override
	public void handleProcessDeviceActionResponse(ProcessDeviceActionResponse result) {
		dismisProgressDailog();
		if(result == null){
			String message = getString(R.string.eula_error);
			showTryAgainDialogForProcess(message);
		}else if(result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialogForProcess(message);
		}else if(result.getStatusCode() != 200){
			if(result.getStatusCode() == 403){
				if((DataCache.getUserName(getActivity()) == null) || (DataCache.getPassword(getActivity()) == null)) {
					((App)getActivity().getApplication()).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);
					Intent intent = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}else {
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();							
							if(result == null){
								String message = getString(R.string.login_error);
								TryAgainLoginProcess(message);
							}else if(result.isNoConnection()){
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginProcess(message);
							}else if(result.getStatusCode() != 200){
								String message = getString(R.string.login_error);
								TryAgainLoginProcess(message);
							}else{
								DataCache.saveToken(getActivity(),result.getSession().getId());
								showProgressDialog();
								// Re-sends "GetSpd" once the new token is stored.
								processing = WebService.executeProcessDeviceAction(device.getId(),"GetSpd",SpeedDetectionFragment.this,DataCache.getToken(getActivity()));
							}
						}
					});
				}
			}else{
				String message = getString(R.string.eula_error);
				showTryAgainDialogForProcess(message);
			}		
		}else{
			Toast.makeText(getActivity(), getString(R.string.resync_succ), Toast.LENGTH_LONG).show();
		}		
	}

	@Override
	public void handleGetDeviceActionResponse(DeviceActionResponse result) {
		dismisProgressDailog();
		if(result == null){
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
		}else if(result.isNoConnection()){
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialog(message);
		}else if(result.getStatusCode() == 200){
			// Starts from "3". For each device action, the first request of type "135" sets the
			// status through setDefaultActionStatus. A later action with such a request overwrites
			// an earlier one, so the last match wins. An action with an empty request list is
			// skipped.
			deviceActionResponse = result;
			//check schedule status			
			actionStatus = "3";			
			for(DeviceAction deviceAction: deviceActionResponse.getRequests()){
				AllRequests requests = deviceAction.getRequests();
				ArrayList<Requests> arrayReq = requests.getRequests();
				Requests lastRequest = arrayReq.isEmpty() ? null : arrayReq.get(arrayReq.size()-1); //last request
				for(Requests req: arrayReq){
					if(req.getActionRequestType().equalsIgnoreCase("135")){
						scheduleAction = deviceAction;
						actionStatus = req.getStatus();
						actionStatus = setDefaultActionStatus(req.getStatus());
						break;
					}
				}
			}
			// Integer.valueOf always gets a digit string here, because actionStatus is either the
			// initial "3" or a value from setDefaultActionStatus, which returns only "1" to "6".
			checkStatus(Integer.valueOf(actionStatus));	
		}else if (result.getStatusCode() == 403) {
			if((DataCache.getUserName(getActivity()) == null) || (DataCache.getPassword(getActivity()) == null)) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent intent = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}else {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();							
						if(result == null){
							String message = getString(R.string.login_error);
							TryAgainLoginAction(message);
						}else if(result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginAction(message);
						}else if(result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginAction(message);
						}else{
							DataCache.saveToken(getActivity(),result.getSession().getId());
							showProgressDialog();
							// Repeats the get-action call after re-login, so checkStatus runs with
							// fresh data.
							processing = WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
						}
					}
				});
			}
		}else{
			// Non-200, non-403 answers use the try-again dialog; declining it sets actionStatus to
			// "55".
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
		}
	}
	/**
	 * Codes 1 and 2 disable the add button and toggle and show a notice. Code 3 re-enables both.
	 * Codes 4–6 disable both and offer retry or reset. Code 55 disables both and offers to refetch
	 * the actions. Any other value leaves the views unchanged.
	 */
	public void checkStatus(int status){
		switch (status) {
			case 1:
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);	
				add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));	
				ErrorDialog errorDialog = new ErrorDialog(getActivity(),false,getString(R.string.notice),getString(R.string.schedule_process_action1),true,null);
				errorDialog.show();
				break;
			case 2:
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);	
				add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
				errorDialog = new ErrorDialog(getActivity(),false,getString(R.string.notice),getString(R.string.schedule_process_action1),true,null);
				errorDialog.show();
				break;
			case 3:
				// Code 3 is the only case that restores the active button background and text
				// color after an earlier disabled state.
				add_btn.setEnabled(true);
				speed_value.setEnabled(true);
				add_btn.setBackgroundResource(R.drawable.connect_phones_button);
				add_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
				break;
			case 4:
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);	
				add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
				showRetryDialog();
				break;
			case 5:
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);	
				add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
				showRetryDialog();
				break;
			case 6:
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);	
				add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
				showRetryDialog();
				break;
			case 55:
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);	
				add_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
				add_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
				String message = getString(R.string.eula_error);
				showTryAgainDialog(message);
				break;
		}
		
	}
	public void showRetryDialog(){
		// Yes re-sends the "GetSpd" device action; No resets the schedules on the server, sending
		// speedDetList. Both results come back through their handle methods.
		RetryDialog dialog = new RetryDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeProcessDeviceAction(device.getId(),"GetSpd",SpeedDetectionFragment.this,DataCache.getToken(getActivity()));
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				showProgressDialog();
				processing = WebService.executeResetSchedule(device.getId(),SpeedDetectionFragment.this,DataCache.getToken(getActivity()),speedDetList);
			}
		}, getString(R.string.error), getString(R.string.schedule_process_action2), true);
		dialog.show();
	}
	
	/**
	 * Yes refetches the device actions; No leaves the controls disabled and sets actionStatus to
	 * "55", which also blocks list clicks.
	 */
	public void showTryAgainDialog(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);				
				actionStatus = "55";
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same as showTryAgainDialog, but Yes re-sends the "GetSpd" process action instead of
	 * refetching actions.
	 */
	public void showTryAgainDialogForProcess(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeProcessDeviceAction(device.getId(),"GetSpd",SpeedDetectionFragment.this,DataCache.getToken(getActivity()));
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);				
				actionStatus = "55";
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same as showTryAgainDialog, but Yes repeats the reset with the current speedDetList.
	 */
	public void showTryAgainDialogForReset(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeResetSchedule(device.getId(),SpeedDetectionFragment.this,DataCache.getToken(getActivity()),speedDetList);
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				add_btn.setEnabled(false);
				speed_value.setEnabled(false);				
				actionStatus = "55";
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Used when schedules could not be loaded: Yes retries the load, No pops this fragment through
	 * the host.
	 */
	public void GetTryAgainDialog(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetDeviceSchedule(device.getId(),"3",DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				fragmentCallback.onBack(SpeedDetectionFragment.this);
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * A failed login calls this method again from its own handler, so the user can retry as often
	 * as they like. Declining logs the user out and returns to StartActivity.
	 */
	public void TryAgainLoginGetSchedule(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();							
						if(result == null){
							String message = getString(R.string.login_error);
							TryAgainLoginGetSchedule(message);
						}else if(result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginGetSchedule(message);
						}else if(result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginGetSchedule(message);
						}else{
							// Stores the renewed token before repeating the schedule load, and
							// only when a device is present.
							DataCache.saveToken(getActivity(),result.getSession().getId());			
							if(device !=null){
								showProgressDialog();
								processing = WebService.executeGetDeviceSchedule(device.getId(),"3",DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
							}
						}
					}
				});
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent intent = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same re-login loop as TryAgainLoginGetSchedule, but success repeats the get-device-action
	 * call.
	 */
	public void TryAgainLoginAction(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();							
						if(result == null){
							String message = getString(R.string.login_error);
							TryAgainLoginAction(message);
						}else if(result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginAction(message);
						}else if(result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginAction(message);
						}else{
							DataCache.saveToken(getActivity(),result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),SpeedDetectionFragment.this);
						}
					}
				});
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent intent = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same re-login loop, but success re-sends the "GetSpd" process action.
	 */
	public void TryAgainLoginProcess(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();							
						if(result == null){
							String message = getString(R.string.login_error);
							TryAgainLoginProcess(message);
						}else if(result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginProcess(message);
						}else if(result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginProcess(message);
						}else{
							DataCache.saveToken(getActivity(),result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeProcessDeviceAction(device.getId(),"GetSpd",SpeedDetectionFragment.this,DataCache.getToken(getActivity()));
						}
					}
				});
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent intent = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same re-login loop, but success repeats the reset with the current speedDetList.
	 */
	public void TryAgainLoginReset(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new LoginHandler() {

					@Override
					public void handleLoginResponse(LoginResponse result) {
						dismisProgressDailog();							
						if(result == null){
							String message = getString(R.string.login_error);
							TryAgainLoginReset(message);
						}else if(result.isNoConnection()){
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginReset(message);
						}else if(result.getStatusCode() != 200){
							String message = getString(R.string.login_error);
							TryAgainLoginReset(message);
						}else{
							DataCache.saveToken(getActivity(),result.getSession().getId());
							showProgressDialog();
							processing = WebService.executeResetSchedule(device.getId(),SpeedDetectionFragment.this,DataCache.getToken(getActivity()),speedDetList);
						}
					}
				});
			}
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)getActivity().getApplication()).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);
				Intent intent = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}, getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Keeps only "1" to "6" and maps anything else, including null, to "3". For example, "4" stays
	 * "4", while "7" or null become "3". checkStatus therefore gets 55 only from a declined
	 * try-again dialog, never from the server.
	 */
	public String setDefaultActionStatus(String str){
		String default_action_status = "";
		if(str!=null){
			if(str.equalsIgnoreCase("1")||str.equalsIgnoreCase("2")||str.equalsIgnoreCase("3")||str.equalsIgnoreCase("4")||str.equalsIgnoreCase("5")||str.equalsIgnoreCase("6")){
				default_action_status = str;
			}else{
				default_action_status = "3";
			}
		}else{
			default_action_status = "3";
		}
		return default_action_status;		
	}


}
