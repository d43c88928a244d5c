/*
 * Lets the user view and edit one device's silence-hours schedule and save it through WebService.
 * The schedule has an on/off toggle, a set of weekdays and up to five time ranges. onCreate reads
 * the arguments and starts a schedule fetch. handleGetDeviceScheduleResponse fills the days,
 * toggle and time rows, then requests the device actions, and the status of a matching request
 * drives checkStatus to unlock or lock the controls. Time ranges are kept twice, as inflated row
 * views in times and as TimeRange objects in list_times, so addNewTime, updateTime and
 * removeExistingTime must keep both in the same order before setTimeLayout redraws the rows. Every
 * network handler answers a 403 by logging in again with cached credentials and repeating the same
 * call, or by clearing the user and opening StartActivity when no credentials are cached.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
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
import com.oblera.networking.WebService.LoginHandler;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.oblera.utils.Sort;
import com.oblera.utils.Time;
import com.priroro.oblera.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SilenceHoursFragment extends Fragment implements
		BaseHeaderListener, OnClickListener,
		WebService.GetDeviceScheduleHandler,
		WebService.DeviceScheduleHandler, WebService.GetDeviceActionHandler, WebService.ProcessDeviceActionHandler, WebService.ResetScheduleHandler {
	
	private BaseHeader header;
	private Button add_time_btn;
	private RelativeLayout days_layout;
	private LinearLayout time_container;
	private TextView days_txt, days_value, enabled_value, enabled_txt, bottom_lbl, top_lbl;
	ImageView help_icon;
	private Button save_btn;
	/**
	 * Read from the "wake_alarm_is_new" argument. onCreate builds an empty schedule, day list and
	 * range list whatever its value, because the views need them before the load answers.
	 */
	private boolean isNewSchedule = false;
	/**
	 * isRemoved, isBack and isUpdate are one-shot flags read by setTimeLayout to choose how row
	 * views are detached before being re-added. Each one is cleared by the path that uses it, with
	 * isRemoved cleared through ResetFlegParameters.
	 */
	boolean isRemoved = false;
	boolean isBack = false; 
	boolean isUpdate = false;
	/**
	 * Set from the fetch result. When false, save sends id 0 so the schedule goes out as one the
	 * server does not have yet.
	 */
	boolean isExist = false;
	private FragmentCallback fragmentCallback;
	private OnSideMenuCallback sideMenuButtonCallback;
	private EntityDevice device;
	private LayoutInflater inflater;

	/**
	 * One inflated row view per time range, in display order. Index i here matches index i in
	 * list_times and the index passed to updateTime and removeExistingTime. Its size is what caps
	 * the ranges at five in onClick.
	 */
	private ArrayList<LinearLayout> times= new ArrayList<LinearLayout>();
	/**
	 * Container made anew at each save, holding a copy of list_times, and attached to
	 * sentSchedule.
	 */
	Ranges ranges;
	ArrayList<TimeRange> list_times;
	
	/**
	 * The schedule as loaded or last saved; the toggle writes its active flag. On fetch it is
	 * replaced by the first schedule the server returns, and it is the baseline for
	 * isChangesHappened and for the discard path in onButtonRightClick.
	 */
	DeviceSchedule currentSchedule;
	/**
	 * The schedule built from the screen by the last save. A 403 resends it, and it becomes
	 * currentSchedule once the server accepts it.
	 */
	DeviceSchedule sentSchedule;
	/**
	 * Day indexes picked in the days dialog. They index a seven-slot checked array and days_array,
	 * so they must be 0 to 6. fillDaysList turns them into the days text and into list_days.
	 */
	ArrayList<Integer> mSelectedItems;
	
	/**
	 * Duplicate-free copy of mSelectedItems, rebuilt by fillDaysList; save converts it to strings.
	 */
	ArrayList<Integer> list_days;
	/**
	 * Holds the task of the latest schedule, action, process or reset request; onDestroy cancels
	 * it.
	 */
	private AsyncTask<?, ?, ?> processing;
	private ProgressDialog progressDialog;
	/**
	 * Set by isChangesHappened and cleared only after a successful save or a confirmed discard, so
	 * once true it stays true until one of those happens.
	 */
	private boolean changeOccured = false;
	/**
	 * Baseline for the toggle, taken from the server on fetch and from the saved schedule once a
	 * save succeeds. isChangesHappened compares against it, and a discard restores it.
	 */
	boolean isActive = false;
	
	
	/**
	 * scheduleAction is the device action that held a request of type "133". actionStatus is the
	 * status string later passed to checkStatus, and it is set to "55" after a save and when a
	 * retry is declined.
	 */
	DeviceAction scheduleAction;
	String actionStatus;
	DeviceActionResponse deviceActionResponse;
	
	/**
	 * Dispatches clicks by view id. The days row and the days text both open the days dialog. Add
	 * opens the time editor through fragmentCallback unless five rows already exist. Save copies
	 * the edited days and ranges into sentSchedule and posts it only when a day is shown and at
	 * least one range exists; otherwise an error dialog names the missing part.
	 */
	@Override
	public void onClick(View v) {

		if(v.getId() == days_layout.getId())
		{			
			showDaysOfWeekDialog();
		}
		else if(v.getId() == days_value.getId())
		{
			showDaysOfWeekDialog();
		}
		else if(v.getId() == add_time_btn.getId())
		{
			// Exactly five existing rows triggers the limit dialog, so a sixth range can never be
			// added from here.
			if(times.size() != 5)
			{			
				// The array shape is {isNew, rangeText, index}; here it means a new range with no
				// text and no position, the same shape a row tap sends with false, its text and
				// its index.
				Object[] obj = {true, null, -1};
				fragmentCallback.onNext(SilenceHoursFragment.this, obj);
			}
			else
			{
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.det_sett_times_limit),
						true, null);
				ed.show();
			}
		}
		else if(v.getId() == save_btn.getId())
		{			
			// Days go to the server as strings. For example, list_days [1, 3] becomes ["1", "3"].
			DaysOfWeek days = new DaysOfWeek(new JSONArray());
			ArrayList<String> list_days_strings = new ArrayList<String>();
			
			for(int i=0; i<list_days.size();i++)
			{
				list_days_strings.add(String.valueOf(list_days.get(i)));
			}
			days.setDays(list_days_strings);
			
			// The edits go into a new schedule, so currentSchedule and isActive stay the baseline
			// for isChangesHappened and the discard until the server accepts the save.
			sentSchedule = new DeviceSchedule(new JSONObject());
			sentSchedule.setId(currentSchedule.getId());
			sentSchedule.setIsActive(currentSchedule.getIsActive());
			sentSchedule.setDays(days);
			// This screen always sends a detection speed of 0.
			sentSchedule.setDetectionSpeed(0);
			
			// list_times is the list that addNewTime, updateTime and removeExistingTime maintain,
			// so it holds the range for every row currently kept in times. A copy is sent, so
			// later edits of the rows leave the saved ranges as they were.
			ranges = new Ranges(new JSONArray());
			ranges.setRanges(new ArrayList<TimeRange>(list_times));
			sentSchedule.setTimeRanges(ranges);
			
			if(!isExist)
				sentSchedule.setId(0);
			
			// Type "2" is also the type passed to executeGetDeviceSchedule, so the schedule saved
			// here is the one this screen loads.
			sentSchedule.setType("2");
			sentSchedule.setRemoved(false);

			// The days text is empty exactly when mSelectedItems is empty, because fillDaysList
			// writes one name for each selected index.
			if(!days_value.getText().toString().equalsIgnoreCase(""))
			{

				if(sentSchedule.getTimeRanges() != null)
				{
					if(sentSchedule.getTimeRanges().getRanges() != null)
					{
						if(sentSchedule.getTimeRanges().getRanges().size()>0)
						{
							// The save result arrives in handleDeviceScheduleResponse, which
							// dismisses this progress dialog.
							showProgressDialog();
							ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
							sch.add(sentSchedule);
							processing = WebService.executeSetDeviceSchedule(sch, device.getId(),
									DataCache.getToken(getActivity()),
									SilenceHoursFragment.this);
						}
						else
						{
							ErrorDialog ed = new ErrorDialog(getActivity(), false,
									 getString(R.string.error),
									 getString(R.string.range_error),
									 true, null);
							ed.show();
						}
					}
					else
					{
						ErrorDialog ed = new ErrorDialog(getActivity(), false,
								 getString(R.string.error),
								 getString(R.string.range_error),
								 true, null);
						ed.show();
					}
				}
				else
				{
					ErrorDialog ed = new ErrorDialog(getActivity(), false,
							 getString(R.string.error),
							 getString(R.string.range_error),
							 true, null);
					ed.show();
				}
			}
			else
			{
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error),
						getString(R.string.days_error),
						true, null);
				ed.show();
			}
		}
	}
	
	/**
	 * Reads the arguments set by newInstance, builds empty model objects, and starts loading the
	 * device's type "2" schedule. The result comes back in handleGetDeviceScheduleResponse.
	 * mSelectedItems is always created here, so the days dialog and fillDaysList have a list
	 * before any fetch completes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null)
		{
			isNewSchedule = getArguments().getBoolean("wake_alarm_is_new");
			device = getArguments().getParcelable("device");
		}
		
		currentSchedule = new DeviceSchedule(new JSONObject());
		list_days = new ArrayList<Integer>();
		list_times = new ArrayList<TimeRange>();
		ranges = new Ranges(new JSONArray());

		mSelectedItems = new ArrayList<Integer>();
		
		if(device!=null){
			showProgressDialog();
			processing = WebService.executeGetDeviceSchedule(device.getId(),
					"2",
					DataCache.getToken(getActivity()),
					SilenceHoursFragment.this);
		}
	}
	
	/**
	 * The order matters. initUI looks up the views that setFonts styles, and initHeader registers
	 * this fragment as the header listener so header taps reach onButtonLeftClick and
	 * onButtonRightClick.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.silence_hours_layout, container,
				false);
		initUI(view);
		initHeader(view);
		setFonts();
		initSideMenu();
		return view;
	}

	/**
	 * Cancels the stored request when the screen goes for good, so its handler does not run on a
	 * fragment that has left its activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (processing != null)
			processing.cancel(true);
	}

	/**
	 * The host activity must implement both FragmentCallback and OnSideMenuCallback. If a cast
	 * fails, the exception is only logged, and any callback field not yet assigned stays null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(this.getClass().getName(), "onAttach", e.getMessage());
		}
	}

	/**
	 * obj must be a Boolean, since the cast throws otherwise, and it becomes the new-schedule
	 * flag. device, when not null, must be an EntityDevice and is stored as a Parcelable, so
	 * onCreate can read both values back from the arguments.
	 */
	public static SilenceHoursFragment newInstance(Object obj, Object device) {
		SilenceHoursFragment frag = new SilenceHoursFragment();
		Bundle args = new Bundle();
		args.putBoolean("wake_alarm_is_new", (Boolean)obj);
		
		if(device!=null)
			args.putParcelable("device", (EntityDevice)device);
		
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Binds views and listeners, re-attaches any rows already held in times, then shows the
	 * selected days and the toggle state taken from currentSchedule.
	 */
	private void initUI(View v) {
		add_time_btn = (Button) v.findViewById(R.id.add_time_btn);
		add_time_btn.setOnClickListener(this);
		
		save_btn = (Button) v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		
		days_layout = (RelativeLayout) v.findViewById(R.id.days_layout);
		days_layout.setOnClickListener(this);
		
		time_container = (LinearLayout) v.findViewById(R.id.time_container);
		// times is a field of the fragment, so its row views outlive a view rebuild, and
		// setTimeLayout puts them into the freshly inflated container.
		setTimeLayout();
		
		days_value = (TextView) v.findViewById(R.id.days_value);
		days_value.setOnClickListener(this);
		
		enabled_value = (TextView) v.findViewById(R.id.enabled_value);
		
		//lbls
		top_lbl = (TextView) v.findViewById(R.id.top_lbl);
		days_txt = (TextView) v.findViewById(R.id.days_txt);
		enabled_txt = (TextView) v.findViewById(R.id.enabled_txt);
		bottom_lbl = (TextView) v.findViewById(R.id.bottom_lbl);
		
		help_icon = (ImageView) v.findViewById(R.id.help_icon);
		help_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InfoDialog ed = new InfoDialog(getActivity(), false,
						getString(R.string.info),
						getString(R.string.silence_info),
						true);
				ed.show();				
			}
		});
		
		// A tap flips both the toggle's look and currentSchedule's active flag, which
		// isChangesHappened later compares with isActive.
		enabled_value.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCheckEnabled();
			}
		});
		
		// Writes the days text and rebuilds list_days from mSelectedItems.
		fillDaysList();
		
		if(currentSchedule.getIsActive())
		{
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}
	}

	/**
	 * Replaces the side menu's items. Item 8193 is added only when the user's account type matches
	 * the R.string.acc_own string, ignoring case; the other three are always added.
	 */
	public void initSideMenu() {
		if (sideMenuButtonCallback != null) {
			sideMenuButtonCallback.clearItems();
			if(((App)getActivity().getApplication()).getCurrentUser().getAccountType().equalsIgnoreCase(getString(R.string.acc_own)))
				sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}

	/**
	 * Re-attaches every row in times to time_container at its list position. A view can have only
	 * one parent, so rows still attached somewhere are removed first; otherwise addView throws and
	 * the catch only logs it. The update and back paths detach every row. The default path
	 * detaches all but the last row when there are several and nothing was just removed, because
	 * the row that addNewTime just appended was inflated without a parent.
	 */
	public void setTimeLayout() {
		try {
			if(isUpdate)
			{
				for(int i=0; i<times.size();i++)
				{
					if(times.get(i).getParent()!=null)
					{						
						((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
					}
				}
				for(int i =0; i<times.size();i++)
					time_container.addView(times.get(i), i);
				
				// Clearing the flag sends the next call down the default path.
				isUpdate = false;
			}
			else if(isBack)
			{
				for(int i=0; i<times.size();i++)
				{
					if(times.get(i).getParent()!=null)
					{						
						((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
					}
				}
				for(int i =0; i<times.size();i++)
					time_container.addView(times.get(i), i);

				isBack = false;
			}
			else
			{  
				if(times.size()>1)
				{
					// After removeExistingTime every row is already detached, so this detaching
					// step is skipped.
					if(!isRemoved)
					{
						for(int i=0; i<times.size()-1;i++)
						{
							if(times.get(i).getParent()!=null)
							{							
								((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
							}
						}
					}
				}
				for(int i =0; i<times.size();i++)
					time_container.addView(times.get(i), i);
				
				// Only isRemoved is reset here; isUpdate and isBack are cleared in their own
				// branches.
				ResetFlegParameters();
			}
		} catch (Exception e) {
			android.util.Log.e("SOME DRAWING ERROR", e.getMessage());
		}
	}
	
	/**
	 * Clears the flag set by removeExistingTime so the next default redraw detaches rows again.
	 */
	public void ResetFlegParameters()
	{
		isRemoved = false;
	}

	/**
	 * Puts the back arrow on the left and the side-menu icon on the right; clicks on them come
	 * back to onButtonLeftClick and onButtonRightClick.
	 */
	public void initHeader(View v) {
		header = (BaseHeader) v.findViewById(R.id.header);
		header.setHeaderTitle(getString(R.string.silence_hours_header_text));
		header.setHeaderLeftButton(getActivity().getResources().getDrawable(
				R.drawable.back_button));
		header.setHeaderRightButton(getActivity().getResources().getDrawable(
				R.drawable.side_menu_icon));
		header.setClickListener(this);
	}

	public void setFonts() {
		Fonts.setArialBold(getActivity(), add_time_btn);
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialRegular(getActivity(), days_value);
		Fonts.setArialRegular(getActivity(), enabled_value);
		Fonts.setArialRegular(getActivity(), top_lbl);
		Fonts.setArialRegular(getActivity(), days_txt);
		Fonts.setArialRegular(getActivity(), enabled_txt);
		Fonts.setArialRegular(getActivity(), bottom_lbl);
	}

	/**
	 * When the side menu is hidden and edits are pending, asks before opening it. Confirming rolls
	 * the screen back to currentSchedule (toggle from isActive, days, and rows rebuilt from its
	 * ranges) and then opens the menu. With no edits, or when the menu is already showing, the
	 * menu is simply toggled.
	 */
	@Override
	public void onButtonRightClick(View v) {
		if(!sideMenuButtonCallback.getSideMenu().isMenuVisible()){
			
			isChangesHappened();
			if(changeOccured)
			{
				DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						// Discard edits: restore the last loaded state before opening the menu
						changeOccured = false;
						setEnabled(isActive);
						// A fresh list drops the unsaved day picks before the loaded days are
						// re-added; loaded ["1", "5"] gives [1, 5].
						mSelectedItems = new ArrayList<Integer>();
						for(String day : currentSchedule.getDays().getDays())
						{
							mSelectedItems.add(Integer.valueOf(day));
						}
						days_value.setText("");
						fillDaysList();
						try {
							for(int i=0; i<times.size();i++)
							{
								if(times.get(i).getParent()!=null)
								{							
									((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
								}
							}
							Ranges ranges = currentSchedule.getTimeRanges();
							ArrayList<TimeRange> list_ranges = ranges.getRanges();
							// Every row is detached first and then times and list_times are emptied,
							// so addNewTime rebuilds both from the loaded ranges in their stored order.
							times.clear();
							list_times.clear();
							for(int i=0; i<list_ranges.size();i++)
							{
								TimeRange range = list_ranges.get(i);
								// getTimeOffset gives "start - end" text in the user's display
								// format, and splitting on " - " yields the two halves that
								// addNewTime expects.
								String[] splits = Time.getTimeOffset(range, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()).split(" - ");
								addNewTime(splits[0], splits[1]);
							}
							setTimeLayout();
						} catch (Exception e) {
						}
							// Runs whether or not the rebuild above threw, because the catch
							// swallows any failure.
							sideMenuButtonCallback.onShowHide();
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

					}
				},getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text),false);
				dialog.show();		

			}
			else{				
				sideMenuButtonCallback.onShowHide();
			}
		}
		else
		{			
			sideMenuButtonCallback.onShowHide();
		}
	}

	/**
	 * Back button: leaves at once when nothing changed, otherwise only after the user confirms
	 * discarding the edits.
	 */
	@Override
	public void onButtonLeftClick(View v) {
		isChangesHappened();
		if(changeOccured)
		{
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new SaveChanges() {

				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(SilenceHoursFragment.this);
				}

				@Override
				public void onDialogNoPressed(TextView cancel) {

				}
			},getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text),false);
			dialog.show();
		}
		else
		{
			fragmentCallback.onBack(this);
		}
	}
	
	/**
	 * Replaces whatever is in fragmentHolder with newFragment, sliding it in from the right and
	 * reversing the slide on pop. addToBackStack lets the back key return to this screen.
	 */
	public void addFragmentToStack(Fragment newFragment)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.fragmentHolder, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Reuses the dialog if one already exists, so consecutive calls show a single dialog.
	 * dismisProgressDailog drops it, so the next call builds a new one.
	 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(),true);
		}
		progressDialog.show();
	}

	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Pads both times to two-digit hours and minutes, inflates a row showing "start - end", and
	 * appends it to times. The matching TimeRange is appended to list_times, keeping both lists
	 * index-aligned. The row is not attached here; setTimeLayout does that. A parse failure before
	 * times.add is caught and logged, and nothing is added.
	 */
	public void addNewTime(String start_time, String end_time)
	{
		try {

				isRemoved = false;
			
				if (((App) getActivity().getApplication()).getCurrentUser()
						.getTimeDisplayFormat().equalsIgnoreCase("12")) {

					// 12-hour input such as "9:05 PM" splits into "9" and "05 PM". The hour
					// becomes "09", the minutes are the text before the space, and the suffix from
					// the space on, " PM", is appended, giving "09:05 PM". The minutes part must
					// contain a space, or substring throws.
					String[] start_splits = start_time.split(":");
					start_time = String.format("%02d",
							Integer.valueOf(start_splits[0]))
							+ ":"
							+ String.format(
									"%02d",
									Integer.valueOf(start_splits[1].substring(0,
											start_splits[1].indexOf(" "))));
					String extension = start_splits[1].substring(start_splits[1]
							.indexOf(" "), start_splits[1].length());
					start_time = start_time + extension;

					String[] end_splits = end_time.split(":");
					end_time = String.format("%02d",
							Integer.valueOf(end_splits[0]))
							+ ":"
							+ String.format("%02d",
									Integer.valueOf(end_splits[1].substring(0,
											end_splits[1].indexOf(" "))));

					String extension1 = end_splits[1]
							.substring(end_splits[1].indexOf(" "), end_splits[1].length());
					end_time = end_time + extension1;
				} else if (((App) getActivity().getApplication()).getCurrentUser()
						.getTimeDisplayFormat().equalsIgnoreCase("24")) {

					// 24-hour input such as "7:5" becomes "07:05". Any other format string leaves
					// both times as they were passed in.
					String[] start_splits = start_time.split(":");
					start_time = String.format("%02d",
							Integer.valueOf(start_splits[0]))
							+ ":"
							+ String.format("%02d",
									Integer.valueOf(start_splits[1]));
					String[] end_splits = end_time.split(":");
					end_time = String.format("%02d",
							Integer.valueOf(end_splits[0]))
							+ ":"
							+ String.format("%02d",
									Integer.valueOf(end_splits[1]));
				}
			
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the row has no parent until setTimeLayout adds it, and
			// its layout params are set by hand below.
			final LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.speed_detection_time_view, null);
			
			final TextView time_txt = (TextView) view.findViewById(R.id.time_offset_txt);
			time_txt.setText(start_time + " - " + end_time);

			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			lp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.speed_det_time_container_margin));
			view.setLayoutParams(lp);
			
			times.add(view);
			
			TimeRange range = new TimeRange(new JSONObject());
			// An end time of "00:00" ("12:00 AM") gives a duration of 1440 minutes, whatever the start
			// is. Otherwise the duration is end minus start as converted by convertTimeToMinutes;
			// if that gives 1260 for the start and 1410 for the end, the duration is 150.
			if(end_time.equalsIgnoreCase("00:00") || end_time.equalsIgnoreCase("12:00 AM"))
				range.setDuration(1440);
			else
				range.setDuration(Time.convertTimeToMinutes(end_time, ((App) getActivity()
					.getApplication()).getCurrentUser().getTimeDisplayFormat())
				- Time.convertTimeToMinutes(start_time, ((App) getActivity()
					.getApplication()).getCurrentUser().getTimeDisplayFormat()));
			range.setStartMinutes(Time.convertTimeToMinutes(start_time, ((App) getActivity()
					.getApplication()).getCurrentUser().getTimeDisplayFormat()));
			
			list_times.add(range);

			// Finds the tapped row's current position by matching its start and end text against
			// every row, so the index stays correct after earlier rows are removed. When two rows
			// show identical text, the first one wins. It then opens the editor with {false,
			// rowText, index}.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						int i=-1, index =-1;
						TextView view_time_txt = (TextView) view.findViewById(R.id.time_offset_txt);
						String[] view_value_strings = view_time_txt.getText().toString().split(" - ");
						for(LinearLayout time : times)
						{
							i++;
							TextView time_txt = (TextView) time.findViewById(R.id.time_offset_txt);
							String[] value_strings = time_txt.getText().toString().split(" - ");
							if(value_strings[0].equalsIgnoreCase(view_value_strings[0])
									&&value_strings[1].equalsIgnoreCase(view_value_strings[1]))
							{
									index = i;
								break;
							}
						}
						
						Object[] obj = {false, time_txt.getText().toString(), index};
						fragmentCallback.onNext(SilenceHoursFragment.this, obj);
					} catch (Exception e) {
						android.util.Log.e("CLICK ERROR", e.getMessage());
					}
				}
			});

		} catch (Exception e) {
			android.util.Log.e("SOME ADD ERROR", e.getMessage());
		}
	}
	
	/**
	 * Removes the first row whose text matches start_time and end_time, and the TimeRange at index
	 * from list_times, so the caller must pass that same row's index. All rows are detached first
	 * and isRemoved is set, so the next setTimeLayout re-adds the remaining rows without detaching
	 * them again.
	 */
	public void removeExistingTime(String start_time, String end_time, int index)
	{
		try {
			
			isRemoved = true;
			

			for (final LinearLayout time : times) {
				TextView time_txt = (TextView) time.findViewById(R.id.time_offset_txt);
				String[] value_strings = time_txt.getText().toString().split(" - ");
				
				if(value_strings[0].equalsIgnoreCase(start_time)
						&&value_strings[1].equalsIgnoreCase(end_time))
				{
					for(int j=0; j < times.size();j++)
					{
						((ViewGroup)times.get(j).getParent()).removeView(times.get(j));
					}
					times.remove(time);
					
					list_times.remove(index);
					// Breaking right after times.remove ends the for-each before its iterator sees
					// the changed list, which would otherwise throw
					// ConcurrentModificationException.
					break;
				}
			}		
		} catch (Exception e) {
			android.util.Log.e("SOME REMOVE ERROR", e.getMessage());
		}
	}
	
	/**
	 * Rewrites the row at index with new "start - end" text and replaces the TimeRange at the same
	 * index, built the same way as in addNewTime; times.set stores the same view again. isUpdate
	 * makes the next setTimeLayout detach and re-add every row. Unlike addNewTime, the times are
	 * used exactly as given, without padding.
	 */
	public void updateTime(String start_time, String end_time, int index)
	{
		try {
			
			isRemoved = false;
			isUpdate = true;
			
			int i= -1;
			for (LinearLayout time : times) {
				i++;
				if(i==index)
				{					
					TextView time_txt = (TextView) time.findViewById(R.id.time_offset_txt);
					time_txt.setText(start_time + " - " + end_time);
					times.set(i, time);
					
					TimeRange range = new TimeRange(new JSONObject());
					if(end_time.equalsIgnoreCase("00:00") || end_time.equalsIgnoreCase("12:00 AM"))
						range.setDuration(1440);
					else
						range.setDuration(Time.convertTimeToMinutes(end_time, ((App) getActivity()
								.getApplication()).getCurrentUser().getTimeDisplayFormat())
						- Time.convertTimeToMinutes(start_time, ((App) getActivity()
								.getApplication()).getCurrentUser().getTimeDisplayFormat()));
					range.setStartMinutes(Time.convertTimeToMinutes(start_time, ((App) getActivity()
							.getApplication()).getCurrentUser().getTimeDisplayFormat()));
					
					list_times.set(index, range);
				}
			}
		} catch (Exception e) {
			android.util.Log.e("SOME UPDATE ERROR", e.getMessage());
		}
	}
	
	/**
	 * Makes the next setTimeLayout take the path that detaches every row before re-adding them.
	 */
	public void setBackParameter()
	{
		isBack = true;
	}
	
	/**
	 * Shows a multi-choice list of the day names, pre-checked from mSelectedItems. Each tick
	 * changes mSelectedItems at once, and OK calls fillDaysList to redraw the days text and
	 * list_days.
	 */
	public void showDaysOfWeekDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] days_array = getResources().getStringArray(R.array.days_array);
		
		// Seven slots, so every value in mSelectedItems must be 0 to 6, or the loop throws
		// ArrayIndexOutOfBoundsException.
		boolean[] checked = new boolean[7];
		
		
		for (int i : mSelectedItems) {
			checked[i] = true;
		}
		
		builder.setTitle(R.string.days_array_lbl)
				.setMultiChoiceItems(R.array.days_array, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which,
									boolean isChecked) {
								if (isChecked) {
									mSelectedItems.add(which);
								} else if (mSelectedItems.contains(which)) {
									// Boxing with Integer.valueOf makes remove delete the value;
									// remove with a plain int would delete by position instead.
									mSelectedItems.remove(Integer.valueOf(which));
								}
							}
						})
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						fillDaysList();
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog dialog = builder.create();

		dialog.show();
	}
	
	/**
	 * Flips the toggle based on its current text. On becomes off, and the days row, add button,
	 * rows and bottom label are hidden; off becomes on, and they are shown again.
	 * currentSchedule's active flag follows, just as with setEnabled.
	 */
	public void onCheckEnabled()
	{
		if(enabled_value.getText().toString().equalsIgnoreCase(getResources().getString(R.string.phone_sett_on))){
			enabled_value.setText(getResources().getString(R.string.phone_sett_off));
			enabled_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			enabled_value.setBackgroundResource(R.drawable.off_toggle);
			enabled_value.setTextColor(Color.WHITE);
			
			currentSchedule.setIsActive(false);
			
			days_layout.setVisibility(View.GONE);
			add_time_btn.setVisibility(View.GONE);
			time_container.setVisibility(View.GONE);
			bottom_lbl.setVisibility(View.GONE);
		}
		else{
			enabled_value.setText(getResources().getString(R.string.phone_sett_on));
			enabled_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			enabled_value.setBackgroundResource(R.drawable.on_toggle);
			enabled_value.setTextColor(getResources().getColor(R.color.phone_sett_container_value));
			
			currentSchedule.setIsActive(true);
			
			days_layout.setVisibility(View.VISIBLE);
			add_time_btn.setVisibility(View.VISIBLE);
			time_container.setVisibility(View.VISIBLE);
			bottom_lbl.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Forces the toggle to the given state, sets currentSchedule's active flag to match, and shows
	 * or hides the days row, add button, rows and bottom label with it.
	 */
	public void setEnabled(boolean isChecked)
	{
		if(isChecked){
			enabled_value.setText(getResources().getString(R.string.phone_sett_on));
			enabled_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			enabled_value.setBackgroundResource(R.drawable.on_toggle);
			enabled_value.setTextColor(getResources().getColor(R.color.phone_sett_container_value));
			
			currentSchedule.setIsActive(true);
			
			days_layout.setVisibility(View.VISIBLE);
			add_time_btn.setVisibility(View.VISIBLE);
			time_container.setVisibility(View.VISIBLE);
			bottom_lbl.setVisibility(View.VISIBLE);
		}
		else{
			enabled_value.setText(getResources().getString(R.string.phone_sett_off));
			enabled_value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			enabled_value.setBackgroundResource(R.drawable.off_toggle);
			enabled_value.setTextColor(Color.WHITE);
			
			currentSchedule.setIsActive(false);
			
			days_layout.setVisibility(View.GONE);
			add_time_btn.setVisibility(View.GONE);
			time_container.setVisibility(View.GONE);
			bottom_lbl.setVisibility(View.GONE);
		}
	}

	/**
	 * Result of a save. A null result, no connection, or a non-200 status other than 403 shows an
	 * error dialog. On 200 the edits count as saved: the controls are locked, actionStatus becomes
	 * "55", and a confirmation toast is shown.
	 */
	@Override
	public void handleDeviceScheduleResponse(DeviceScheduleResponse result) {
		dismisProgressDailog();
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					 getString(R.string.error),
					 getString(R.string.general_error_longer),
					 true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error), message, true,
					result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				
				// A 403 triggers one login with the cached user name and password; on success the
				// same sentSchedule is sent again. Each login failure opens
				// TryAgainLoginSetSchedule, which keeps offering retries until one succeeds or the
				// user chooses to log out.
				if(DataCache.getUserName(getActivity())!=null
						&&DataCache.getPassword(getActivity())!=null){
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
							new WebService.LoginHandler() {					
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									
									if(result == null)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginSetSchedule(message);
									}
									else if(result.isNoConnection())
									{
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginSetSchedule(message);
									}
									else if(result.getStatusCode() != 200)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginSetSchedule(message);					
									}
									else
									{
										// The new session id replaces the cached token before the
										// retry, so the repeated request uses it.
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
										sch.add(sentSchedule);
										processing = WebService.executeSetDeviceSchedule(sch, device.getId(),
												DataCache.getToken(getActivity()),
												SilenceHoursFragment.this);
									}						
								}
							});
				}
				else{
					((App)(getActivity().getApplication())).clearUser();
					// Without stored credentials, the user is cleared from the app and marked
					// logged out before StartActivity is launched and this activity is finished.
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			}
			else{
				String message = getString(R.string.general_error_longer);
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error), message, true,
						result.getErrorCode());
				ed.show();
			}
		} else {
			
			// A successful save resets the change flag, so back and menu navigation leave without
			// asking, and the saved schedule and toggle state become the baseline.
			changeOccured = false;
			currentSchedule = sentSchedule;
			isActive = currentSchedule.getIsActive();
			
			disableAllUI();
			actionStatus = "55";
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.silence_conf_msg), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sorts mSelectedItems with Sort.sortDayIndexes, then writes each index's name from days_array
	 * followed by a comma, and rebuilds list_days without duplicates. For example, if sorting
	 * leaves [1, 3, 3], the text holds days_array[1], days_array[3] and days_array[3], and
	 * list_days becomes [1, 3].
	 */
	public void fillDaysList()
	{
		Sort.sortDayIndexes(mSelectedItems);
		String[] days_array = getResources().getStringArray(
				R.array.days_array);
		days_value.setText("");
		list_days.clear();
		
		for (Integer x : mSelectedItems) {
			days_value.setText(days_value.getText().toString()
					+ days_array[x] + ",");

			boolean found = false;

			if (list_days.size() > 0) {
				for (int i = 0; i < list_days.size(); i++) {
					if (list_days.get(i).intValue() == x) {
						found = true;
					}
				}
				if (!found) {
					list_days.add(new Integer(x));
				}
			} else {
				list_days.add(new Integer(x));
			}
		}
		// Trims the trailing comma. The size check leaves empty text untouched when no day is
		// selected.
		try {
			if (mSelectedItems.size() > 0)
				days_value.setText(days_value.getText().toString()
						.substring(0, days_value.getText().length() - 1));
		} catch (Exception e) {
		}
	}

	/**
	 * Result of the schedule load. Errors offer a retry through GetTryAgainDialog, and a 403 logs
	 * in again and refetches. On 200, the first returned schedule becomes currentSchedule and
	 * fills the days, toggle and rows; an empty result hides the editing controls. Either way a
	 * device-action request follows, and its answer decides whether editing is allowed.
	 */
	@Override
	public void handleGetDeviceScheduleResponse(DeviceScheduleResponse result) {
		dismisProgressDailog();
		if (result == null) {
			GetTryAgainDialog(getString(R.string.general_error_longer));
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainDialog(message);
		} else if (result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) { 
				if(DataCache.getUserName(getActivity())!=null
						&&DataCache.getPassword(getActivity())!=null){
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
							new WebService.LoginHandler() {				
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									
									if(result == null)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginGetSchedule(message);
									}
									else if(result.isNoConnection())
									{
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginGetSchedule(message);
									}
									else if(result.getStatusCode() != 200)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginGetSchedule(message);					
									}
									else
									{
										DataCache.saveToken(getActivity(), result.getSession().getId());
										if(device!=null){
											showProgressDialog();
											processing = WebService.executeGetDeviceSchedule(device.getId(),
													"2",
													DataCache.getToken(getActivity()),
													SilenceHoursFragment.this);
										}
									}						
								}
							});
				}
				else{
					((App)(getActivity().getApplication())).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			}
			else
			{
				String message = getString(R.string.general_error_longer);
				GetTryAgainDialog(message);
			}
		} else {
			
			if(result.getDeviceSchedule().size()>0){	
				
				isExist = true;
			
				// Only the first schedule in the returned list is used.
				currentSchedule = result.getDeviceSchedule().get(0);
				for(String day : currentSchedule.getDays().getDays())
				{
					mSelectedItems.add(Integer.valueOf(day));
				}
				
				fillDaysList();
				
				// Stored as the baseline that isChangesHappened compares against.
				isActive = currentSchedule.getIsActive();
				setEnabled(currentSchedule.getIsActive());
				
				// fill times
				try {
					// Each loaded range is turned into "start - end" text and passed through
					// addNewTime, so loaded rows and list_times are built the same way as rows the
					// user adds. Any exception ends the loop silently and keeps the ranges added
					// so far.
					Ranges ranges = currentSchedule.getTimeRanges();
					ArrayList<TimeRange> list_ranges = ranges.getRanges();
					
					for(int i=0; i<list_ranges.size();i++)
					{
						TimeRange range = list_ranges.get(i);
						String[] splits = Time.getTimeOffset(range, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()).split(" - ");
						addNewTime(splits[0], splits[1]);
					}
					setTimeLayout();
				} catch (Exception e) {
				}
				
				if(currentSchedule.getIsActive())
				{
					days_layout.setVisibility(View.VISIBLE);
					add_time_btn.setVisibility(View.VISIBLE);
					time_container.setVisibility(View.VISIBLE);
					bottom_lbl.setVisibility(View.VISIBLE);
				}
				else
				{
					setEnabled(currentSchedule.getIsActive());
					days_layout.setVisibility(View.GONE);
					add_time_btn.setVisibility(View.GONE);
					time_container.setVisibility(View.GONE);
					bottom_lbl.setVisibility(View.GONE);
					
				}
			}
			else{
				// No schedule on the server: the editing controls are hidden and only the toggle
				// remains visible.
				isExist = false;
				days_layout.setVisibility(View.GONE);
				add_time_btn.setVisibility(View.GONE);
				time_container.setVisibility(View.GONE);
				bottom_lbl.setVisibility(View.GONE);
			}
			
			// Runs on both branches; the action status that comes back goes through checkStatus
			// and decides whether the controls stay usable.
			showProgressDialog();
			processing = WebService.executeGetDeviceAction(device.getId(),
					DataCache.getToken(getActivity()), this);
		}
	}
	
	/**
	 * Same transaction as the untagged overload, but the tag lets the fragment manager find
	 * newFragment by name later.
	 */
	void addFragmentToStack(Fragment newFragment, String tag)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
				R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.fragmentHolder, newFragment, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Same confirm-then-leave logic as onButtonLeftClick, usable without a header click.
	 */
	public void checkForChanges()
	{
		isChangesHappened();
		if(changeOccured)
		{
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new SaveChanges() {

				@Override
				public void onDialogYesPressed(TextView yes) {
					fragmentCallback.onBack(SilenceHoursFragment.this);
				}

				@Override
				public void onDialogNoPressed(TextView cancel) {

				}
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		}
		else
		{
			fragmentCallback.onBack(this);
		}
	}
	
	/**
	 * Sets changeOccured when the toggle differs from isActive, when the day count or any day at
	 * the same position differs from the loaded days, or when the row count or any row's text
	 * differs from the loaded range formatted the same way. It never clears the flag, so the
	 * result of an earlier call carries over.
	 */
	public void isChangesHappened()
	{
		// Boolean.compareTo is nonzero exactly when the two flags differ.
		if((Boolean.valueOf(currentSchedule.getIsActive())).compareTo(isActive) != 0)
			changeOccured = true;
		if(currentSchedule.getDays().getDays().size() == mSelectedItems.size())
		{
			for(int i=0; i<currentSchedule.getDays().getDays().size();i++)
			{
				if(!(mSelectedItems.get(i) == Integer.valueOf(currentSchedule.getDays().getDays().get(i))))
				{
					changeOccured = true;
					break;
				}
			}
		}
		else{			
			changeOccured = true;
		}
		if(currentSchedule.getTimeRanges().getRanges().size() == times.size()){
			for(int i=0;i<times.size();i++)
			{
				TextView time_txt = (TextView) times.get(i).findViewById(R.id.time_offset_txt);
				
				TimeRange range = currentSchedule.getTimeRanges().getRanges().get(i);
				// Each row's text is compared with the loaded range rendered by getTimeOffset in
				// the same display format, so a row edited to a different start or end no longer
				// matches.
				String time_offset = Time.getTimeOffset(range, ((App) getActivity()
						.getApplication()).getCurrentUser().getTimeDisplayFormat());
				if(!time_txt.getText().toString().equalsIgnoreCase(time_offset))
				{
					changeOccured = true;
				}
			}
		}
		else
		{
			changeOccured = true;
		}
	}

	/**
	 * Result of a reset sent from the No button of the retry dialog. Failures offer to resend the
	 * reset, and a 403 logs in again and resends it with currentSchedule. On 200 only a success
	 * toast is shown, and the controls keep their current enabled state.
	 */
	@Override
	public void handleResetScheduleResponse(Response result) {
		dismisProgressDailog();
		
		if (result == null) {
			String message = getString(R.string.eula_error);
			showTryAgainDialogForReset(message);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialogForReset(message);
		} else if(result.getStatusCode() != 200) {
			
			if (result.getStatusCode() == 403) { 
				if(DataCache.getUserName(getActivity())!=null
						&&DataCache.getPassword(getActivity())!=null){
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
							new WebService.LoginHandler() {				
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									
									if(result == null)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginReset(message);
									}
									else if(result.isNoConnection())
									{
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginReset(message);
									}
									else if(result.getStatusCode() != 200)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginReset(message);					
									}
									else
									{
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
										sch.add(currentSchedule);
										processing =  WebService.executeResetSchedule(device.getId(), SilenceHoursFragment.this,
												DataCache.getToken(getActivity()), sch);
									}						
								}
							});
				}
				else{
					((App)(getActivity().getApplication())).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			}
			else{
				String message = getString(R.string.eula_error);
				showTryAgainDialogForReset(message);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.retry_succ), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Result of the "GetSchool" action sent from the Yes button of the retry dialog. Errors and
	 * 403 are handled the same way as the reset response, each with its own retry dialog, and 200
	 * shows a toast.
	 */
	@Override
	public void handleProcessDeviceActionResponse(
			ProcessDeviceActionResponse result) {
		dismisProgressDailog();
		
		if (result == null) {
			String message = getString(R.string.eula_error);
			showTryAgainDialogForProcess(message);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialogForProcess(message);
		} else if(result.getStatusCode() != 200) {
			if (result.getStatusCode() == 403) {
				if(DataCache.getUserName(getActivity())!=null
						&&DataCache.getPassword(getActivity())!=null){
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
							new WebService.LoginHandler() {				
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									
									if(result == null)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginProcess(message);
									}
									else if(result.isNoConnection())
									{
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginProcess(message);
									}
									else if(result.getStatusCode() != 200)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginProcess(message);					
									}
									else
									{
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										processing = WebService.executeProcessDeviceAction(device.getId(), "GetSchool",
												SilenceHoursFragment.this, 
												DataCache.getToken(getActivity()));
									}						
								}
							});
				}
				else{
					((App)(getActivity().getApplication())).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			} 
			else{
				String message = getString(R.string.eula_error);
				showTryAgainDialogForProcess(message);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.resync_succ), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Searches every returned device action for a request of type "133". The break leaves only the
	 * inner loop, so when several actions match, the last one's status wins. With no match,
	 * actionStatus stays "3", which unlocks editing. A 403 is checked after 200, and any other
	 * code offers to request the actions again.
	 */
	@Override
	public void handleGetDeviceActionResponse(DeviceActionResponse result) {
		dismisProgressDailog();
		
		if (result == null) {
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			showTryAgainDialog(message);
		} else {
			
			if(result.getStatusCode() == 200)
			{
				deviceActionResponse = result;
				actionStatus = "3";
				
				for (DeviceAction deviceAction : deviceActionResponse.getRequests()) {
					
					AllRequests requests = deviceAction.getRequests();
					ArrayList<Requests> arrayReq = requests.getRequests(); 
					Requests lastRequest = arrayReq.isEmpty() ? null : arrayReq.get(arrayReq.size()-1);
					
					
					for (Requests req : arrayReq) {
							
						if (req.getActionRequestType().equalsIgnoreCase(
								"133")) {
							
							scheduleAction = deviceAction;
							actionStatus =  req.getStatus() ;
							
							actionStatus = setDefaultActionStatus(req.getStatus());
							
							break;
						}
					}
				}
				
				// actionStatus is always "1" to "6" or "55" at this point, so Integer.valueOf
				// cannot fail.
				checkStatus(Integer.valueOf(actionStatus));
			}
			else if(result.getStatusCode() == 403){ 
				if(DataCache.getUserName(getActivity())!=null
						&&DataCache.getPassword(getActivity())!=null){
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
							new WebService.LoginHandler() {				
								@Override
								public void handleLoginResponse(LoginResponse result) {
									dismisProgressDailog();
									
									if(result == null)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginAction(message);
									}
									else if(result.isNoConnection())
									{
										String message = getString(R.string.internet_connection_problem);
										TryAgainLoginAction(message);
									}
									else if(result.getStatusCode() != 200)
									{
										String message = getString(R.string.login_error);
										TryAgainLoginAction(message);					
									}
									else
									{
										DataCache.saveToken(getActivity(), result.getSession().getId());
										showProgressDialog();
										processing = WebService.executeGetDeviceAction(device.getId(),
												DataCache.getToken(getActivity()), 
												SilenceHoursFragment.this);
									}						
								}
							});
				}
				else{
					((App)(getActivity().getApplication())).clearUser();
					DataCache.saveLoggedIn(getActivity(), false);

					Intent in = new Intent(getActivity(), StartActivity.class);
					getActivity().startActivity(in);
					getActivity().finish();
				}
			}
			else{
				String message = getString(R.string.eula_error);
				showTryAgainDialog(message);
			}
		}
	}
	
	/**
	 * Maps an action status to the screen state. 3 unlocks all controls. 1 and 2 lock them and
	 * show a notice. 4, 5 and 6 lock them and offer RetryDialog. 55 locks them and offers to fetch
	 * the actions again. Any other value leaves the controls unchanged.
	 */
	public void checkStatus(int status)
	{
		switch (status) {
		
		case 1: 
			disableAllUI();
			ErrorDialog ed1 = new ErrorDialog(getActivity(), false,
					 getString(R.string.notice),
					 getString(R.string.schedule_process_action1),
					 true, null);
			ed1.show();
			
			break;
			
		case 2: 
			disableAllUI();
			ErrorDialog ed2 = new ErrorDialog(getActivity(), false,
					 getString(R.string.notice),
					 getString(R.string.schedule_process_action1),
					 true, null);
			ed2.show();
			
			break;
			
		case 3: enableAllUI(); break;
		
		
		case 4: 
			disableAllUI();
			showRetryDialog();
			
			break;
			
		case 5: 
			
			disableAllUI();
			
			showRetryDialog();
			
			break;
			
			
		case 6: 
			days_value.setEnabled(false);
			disableAllUI();
			showRetryDialog();
			
			break;
			
			
		case 55:
		
			disableAllUI();
			String message = getString(R.string.eula_error);
			showTryAgainDialog(message);
			
			break;

		default: break;
		}
	}

	/**
	 * Yes resends the "GetSchool" device action, answered in handleProcessDeviceActionResponse. No
	 * sends a reset carrying currentSchedule, answered in handleResetScheduleResponse.
	 */
	public void showRetryDialog()
	{
		RetryDialog dialog = new RetryDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeProcessDeviceAction(device.getId(), "GetSchool",
						SilenceHoursFragment.this, 
						DataCache.getToken(getActivity()));
				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				showProgressDialog();
				ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
				sch.add(currentSchedule);
				processing =  WebService.executeResetSchedule(device.getId(), SilenceHoursFragment.this,
						DataCache.getToken(getActivity()), sch);
			}
		},getString(R.string.error), getString(R.string.schedule_process_action2), true);
		dialog.show();
	}
	
	/**
	 * Yes requests the device actions again. No locks the controls and records "55" as the action
	 * status.
	 */
	public void showTryAgainDialog(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetDeviceAction(device.getId(),
						DataCache.getToken(getActivity()), SilenceHoursFragment.this);				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				disableAllUI(); 
				actionStatus = "55";
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Like showTryAgainDialog, but Yes resends the "GetSchool" action instead of fetching the
	 * actions.
	 */
	public void showTryAgainDialogForProcess(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeProcessDeviceAction(device.getId(), "GetSchool",
						SilenceHoursFragment.this, 
						DataCache.getToken(getActivity()));
				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				disableAllUI();
				actionStatus = "55";
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Like showTryAgainDialog, but Yes resends the reset with currentSchedule.
	 */
	public void showTryAgainDialogForReset(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
				sch.add(currentSchedule);
				processing =  WebService.executeResetSchedule(device.getId(), SilenceHoursFragment.this,
						DataCache.getToken(getActivity()), sch);				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				disableAllUI();
				actionStatus = "55";
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Retry for a failed schedule load. Yes fetches again with the cached token; No leaves the
	 * screen through fragmentCallback.onBack.
	 */
	public void GetTryAgainDialog(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				
				showProgressDialog();
				processing = WebService.executeGetDeviceSchedule(device.getId(),
						"2",
						DataCache.getToken(getActivity()),
						SilenceHoursFragment.this);
				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				fragmentCallback.onBack(SilenceHoursFragment.this);
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Disables every editing control and each row, and switches both buttons to the inactive
	 * background and text color. enableAllUI undoes each of these steps.
	 */
	public void disableAllUI()
	{
		days_value.setEnabled(false);
		enabled_value.setEnabled(false);
		save_btn.setEnabled(false);
		add_time_btn.setEnabled(false);
		days_layout.setEnabled(false);
		time_container.setEnabled(false);
		
		for(int i=0; i<times.size();i++)
		{
			times.get(i).setEnabled(false);
		}
		
		save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
		save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
		add_time_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
		add_time_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
	}
	
	public void enableAllUI()
	{
		days_value.setEnabled(true);
		enabled_value.setEnabled(true);
		save_btn.setEnabled(true);
		add_time_btn.setEnabled(true);
		days_layout.setEnabled(true);
		time_container.setEnabled(true);
		
		for(int i=0; i<times.size();i++)
		{
			times.get(i).setEnabled(true);
		}
		
		save_btn.setBackgroundResource(R.drawable.connect_phones_button);
		save_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
		add_time_btn.setBackgroundResource(R.drawable.connect_phones_button);
		add_time_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
	}
	
	/**
	 * Shown when a login retried during a schedule load fails. Yes tries the login again and, on
	 * success, the load, and any further failure reopens this same dialog. No logs the user out
	 * and opens StartActivity.
	 */
	public void TryAgainLoginGetSchedule(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
						new LoginHandler() {					
							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								
								if(result == null)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginGetSchedule(message);
								}
								else if(result.isNoConnection())
								{
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginGetSchedule(message);
								}
								else if(result.getStatusCode() != 200)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginGetSchedule(message);					
								}
								else
								{
									// The session id from a successful login becomes the cached
									// token used by the retried request.
									DataCache.saveToken(getActivity(), result.getSession().getId());
									if(device!=null){
										showProgressDialog();
										processing = WebService.executeGetDeviceSchedule(device.getId(),
												"2",
												DataCache.getToken(getActivity()),
												SilenceHoursFragment.this);
									}
								}						
							}
						});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)(getActivity().getApplication())).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);

				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same login-retry loop as TryAgainLoginGetSchedule, but a successful login resends the save
	 * with sentSchedule.
	 */
	public void TryAgainLoginSetSchedule(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
						new LoginHandler() {					
							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								
								if(result == null)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginSetSchedule(message);
								}
								else if(result.isNoConnection())
								{
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginSetSchedule(message);
								}
								else if(result.getStatusCode() != 200)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginSetSchedule(message);					
								}
								else
								{
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
									sch.add(sentSchedule);
									processing = WebService.executeSetDeviceSchedule(sch, device.getId(),
											DataCache.getToken(getActivity()),
											SilenceHoursFragment.this);
								}						
							}
						});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)(getActivity().getApplication())).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);

				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}

	/**
	 * Same login-retry loop, but a successful login requests the device actions again.
	 */
	public void TryAgainLoginAction(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
						new LoginHandler() {					
							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								
								if(result == null)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginAction(message);
								}
								else if(result.isNoConnection())
								{
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginAction(message);
								}
								else if(result.getStatusCode() != 200)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginAction(message);					
								}
								else
								{
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									processing = WebService.executeGetDeviceAction(device.getId(),
											DataCache.getToken(getActivity()),
											SilenceHoursFragment.this);
								}						
							}
						});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)(getActivity().getApplication())).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);

				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same login-retry loop, but a successful login resends the "GetSchool" device action.
	 */
	public void TryAgainLoginProcess(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
						new LoginHandler() {					
							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								
								if(result == null)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginProcess(message);
								}
								else if(result.isNoConnection())
								{
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginProcess(message);
								}
								else if(result.getStatusCode() != 200)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginProcess(message);					
								}
								else
								{
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									processing = WebService.executeProcessDeviceAction(device.getId(), "GetSchool",
											SilenceHoursFragment.this, 
											DataCache.getToken(getActivity()));
								}						
							}
						});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)(getActivity().getApplication())).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);

				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	/**
	 * Same login-retry loop, but a successful login resends the reset with currentSchedule.
	 */
	public void TryAgainLoginReset(String msg)
	{
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), 
						new LoginHandler() {					
							@Override
							public void handleLoginResponse(LoginResponse result) {
								dismisProgressDailog();
								
								if(result == null)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginReset(message);
								}
								else if(result.isNoConnection())
								{
									String message = getString(R.string.internet_connection_problem);
									TryAgainLoginReset(message);
								}
								else if(result.getStatusCode() != 200)
								{
									String message = getString(R.string.login_error);
									TryAgainLoginReset(message);					
								}
								else
								{
									DataCache.saveToken(getActivity(), result.getSession().getId());
									showProgressDialog();
									ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
									sch.add(currentSchedule);
									processing =  WebService.executeResetSchedule(device.getId(), SilenceHoursFragment.this,
											DataCache.getToken(getActivity()), sch);
								}						
							}
						});
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				((App)(getActivity().getApplication())).clearUser();
				DataCache.saveLoggedIn(getActivity(), false);

				Intent in = new Intent(getActivity(), StartActivity.class);
				getActivity().startActivity(in);
				getActivity().finish();
			}
		},getString(R.string.error), msg, true);
		dialog.show();
	}
	
	// Statuses other than 1-6 (or none) are treated as 55
	public String setDefaultActionStatus(String status)
	{
		String result = null;
		
		if (status != null) {
			// The match is on the exact text, ignoring case, so values such as " 3" or "03" also
			// become "55".
			if (status.equalsIgnoreCase("1")
					|| status.equalsIgnoreCase("2")
					|| status.equalsIgnoreCase("3")
					|| status.equalsIgnoreCase("4")
					|| status.equalsIgnoreCase("5")
					|| status.equalsIgnoreCase("6")) {
				result =  status;
			} else
				result = "55";
		}
		else
			result = "55";
		
		return result;
	}
}
