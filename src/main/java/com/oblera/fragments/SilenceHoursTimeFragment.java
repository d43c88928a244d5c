/*
 * Lets the user pick a start and end time for one silence-hours range, then adds, updates or
 * deletes that range. newInstance packs the arguments, onCreate reads them, and onCreateView
 * builds the screen and seeds the hour and minute strings from the existing range or the clock.
 * Tapping a time opens a picker preset from those strings; its listener writes them back, relabels
 * the row and sets changeOccured. Save validates the two labels and hands them to the host through
 * FragmentCallback.onNext. Back and the side-menu button check changeOccured and ask before
 * throwing edits away.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oblera.App;
import com.oblera.dialogs.CustomTimePickerDialog;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.oblera.utils.Time;
import com.priroro.oblera.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The host activity must implement both FragmentCallback and OnSideMenuCallback; onAttach picks
 * both up by casting it.
 */
public class SilenceHoursTimeFragment extends Fragment implements
		BaseHeaderListener, View.OnClickListener {
	// flag indicating that where adding new time - add -> YES, edit -> NO
	private boolean is_add_new_time = false;

	/**
	 * Gives access to the side menu; it is null when the host is not an OnSideMenuCallback, and
	 * initSideMenu then does nothing.
	 */
	private OnSideMenuCallback sideMenuButtonCallback; // Activity Callback

	private RelativeLayout starts_layout = null;
	private RelativeLayout ends_layout = null;

	private Button save_btn = null;
	private Button delete_btn = null;
	
	private TextView top_lbl = null;
	private TextView starts_txt = null;
	private TextView ends_txt = null;
	private TextView starts_value = null;
	private TextView ends_value = null;

	// add or edit
	private String existing_time = null;

	/**
	 * Position of the edited range, passed back unchanged as the fourth element of the update and
	 * delete results.
	 */
	private int time_index;

	private BaseHeader bh;

	/**
	 * Declared but not used by any method here.
	 */
	private ProgressDialog progressDialog;

	// indicating to timepickerlisteer that start time layout was pressed
	private boolean isStart = false;

	// time preserved as strings, and seperated from textviews for further
	// input
	private String start_hours, start_minutes, end_hours, end_minutes;

	// flag to indicate that lower duration time is A.M.
	boolean is_start_AM = false;
	/**
	 * Marks that the stored end hour "12" means midnight rather than noon, as is_start_AM does for
	 * the start time; only the 12-hour display uses them.
	 */
	boolean is_end_AM = false;
	
	/**
	 * Set by every time picked, and cleared only when the user agrees to discard changes before
	 * the side menu opens.
	 */
	private boolean changeOccured = false;
	
	// separate time string into components
	String[] time_parts = null; 

	private FragmentCallback fragmentCallback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults, which means edit mode with no existing
		// range and index 0.
		if (getArguments() != null) {
			this.is_add_new_time = getArguments().getBoolean("add_time");
			this.existing_time = getArguments().getString("existing_time");
			this.time_index = getArguments().getInt("time_index");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.speed_detection_time_layout,
				container, false);
		// initUI must run before setFonts, because setFonts styles the views that initUI looks up.
		initUI(view);
		initHeader(view);
		setFonts();
		initSideMenu();

		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The two casts run in order, so if the first fails the side-menu callback is never
		// assigned; the failure is only logged.
		try {
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}

	}
	public void initSideMenu()
	{
		if (sideMenuButtonCallback != null) {
			sideMenuButtonCallback.clearItems();

			// Only accounts whose type equals the acc_own string, ignoring case, get the extra
			// add-phone item; the other three items are always added after it.
			if (((App) getActivity().getApplication()).getCurrentUser()
					.getAccountType().equalsIgnoreCase(getString(R.string.acc_own))) {
				sideMenuButtonCallback
						.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			}
			sideMenuButtonCallback
					.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback
					.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback
					.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}
	// initialize all UI elements
	private void initUI(View v)
	{
		save_btn = (Button) v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		
		delete_btn = (Button)v.findViewById(R.id.delete_btn);
		// delete only reacts to clicks when editing an existing time
		if(!is_add_new_time) delete_btn.setOnClickListener(this);
		
		starts_layout = (RelativeLayout) v.findViewById(R.id.starts_layout);
		starts_layout.setOnClickListener(this);

		ends_layout = (RelativeLayout) v.findViewById(R.id.ends_layout);
		ends_layout.setOnClickListener(this);
		
		top_lbl = (TextView)v.findViewById(R.id.top_lbl);
		starts_txt = (TextView) v.findViewById(R.id.starts_txt);
		ends_txt = (TextView) v.findViewById(R.id.ends_txt);
		starts_value = (TextView) v.findViewById(R.id.starts_value);
		starts_value.setOnClickListener(this);
		ends_value = (TextView) v.findViewById(R.id.ends_value);
		ends_value.setOnClickListener(this);

		// set time picker values to the existing time or the current time
		initializePickerToCurrentTime();
	}

	/**
	 * existing_time is expected as two display times joined by " - ", such as "22:00 - 06:00", in
	 * the user's current time format; pass null when adding.
	 */
	public static SilenceHoursTimeFragment newInstance(boolean is_add_time, String existing_time, int index) {
		SilenceHoursTimeFragment f = new SilenceHoursTimeFragment();
		Bundle args = new Bundle();
		args.putBoolean("add_time", is_add_time);
		args.putString("existing_time", existing_time);
		args.putInt("time_index", index);
		f.setArguments(args);
		return f;
	}

	public void initHeader(View v)
	{
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.silence_hours_header_text));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(
				R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(
				R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}

	public void setFonts()
	{
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialBold(getActivity(), delete_btn);
		Fonts.setArialRegular(getActivity(), starts_txt);
		Fonts.setArialRegular(getActivity(), starts_value);
		Fonts.setArialRegular(getActivity(), top_lbl);
		Fonts.setArialRegular(getActivity(), ends_txt);
		Fonts.setArialRegular(getActivity(), ends_value);
	}

	/******************************* Header Listener impl *********************************/
	@Override
	public void onButtonRightClick(View v)
	{
		// Unsaved edits only matter when the menu is about to open; while it is already visible,
		// onShowHide is called at once.
		if(!this.sideMenuButtonCallback.getSideMenu().isMenuVisible())
		{
			if(changeOccured)
			{
				DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()  {

					@Override
					public void onDialogYesPressed(TextView yes) {
					
						// Confirming puts back the labels from existing_time, or empties them when
						// adding, before the menu is toggled. The hour and minute strings are not
						// put back.
						changeOccured = false;
						if(existing_time != null)
						{
							String[] time_parts = existing_time.split(" - ");
							starts_value.setText(time_parts[0]);
							ends_value.setText(time_parts[1]);
						}
						else
						{
							starts_value.setText("");
							ends_value.setText("");
						}
						sideMenuButtonCallback.onShowHide();
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {
						//close dialog
					}
				}, getResources().getString(R.string.save_cngs_title), getResources()
							.getString(R.string.save_cngs_text),false);
				
				dialog.show();
			}
			else sideMenuButtonCallback.onShowHide();
		}
		else sideMenuButtonCallback.onShowHide();
	}

	@Override
	public void onButtonLeftClick(View v)
	{

		// If there are no unsaved edits, the screen leaves without a prompt.
		if(changeOccured)
		{
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {

				@Override
				public void onDialogYesPressed(TextView yes) {

					fragmentCallback.onBack(SilenceHoursTimeFragment.this);
				}

				@Override
				public void onDialogNoPressed(TextView cancel) {
					//close dialog
				}
			}, getResources().getString(R.string.save_cngs_title), getResources()
					.getString(R.string.save_cngs_text), false);
			
			dialog.show();
		}
		else fragmentCallback.onBack(this);
		
	}

	public void onClick(View v)
	{
		// Reads the stored 24-hour strings, so "09" becomes hour 9. This needs
		// initializePickerToCurrentTime to have filled them.
		if(v.getId() == starts_layout.getId() || v.getId() == starts_value.getId())
		{
			isStart = true;
			// isStart is set first because the shared picker listener uses it to decide which side
			// the picked time belongs to.
			showTimePickerDialog(Integer.valueOf(start_hours), Integer.valueOf(start_minutes));
		}
		else if((v.getId() == ends_layout.getId()) || (v.getId() == ends_value.getId()))
		{
			isStart = false;
			showTimePickerDialog(Integer.valueOf(end_hours), Integer.valueOf(end_minutes));
		}
		else if(v.getId() == save_btn.getId())
		{
			// check for input errors
			if(starts_value.getText().toString().equalsIgnoreCase("") || ends_value.getText().toString().equalsIgnoreCase(""))
			{
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error),
						getResources().getString(R.string.wake_alarm_input_error), true,null);
				ed.show();

			}
			// check for user input errors, such as start time is later than end time
			else if(Time.convertTimeToMinutes(starts_value.getText().toString(), 
					((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()) 
					>= Time.convertTimeToMinutes(ends_value.getText().toString(),
							((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat())
							&& (!starts_value.getText().toString().equalsIgnoreCase("00:00") || !ends_value.getText().toString().equalsIgnoreCase("00:00")))
			{
				ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error),
						getResources().getString(R.string.wake_alarm_time_level_error), true,null);
				ed.show();
			}
			else
			{
				// The result array holds the start label, the end label, the event type and, for
				// update and delete only, time_index. When adding, the fourth slot stays null.
				Object[] object;
				// check if add new time
				// will send back event type to indicate if we are adding new time
				// or modifying an existing time
				if(is_add_new_time)
				{
					object = new Object[4];
					object[0] = starts_value.getText().toString();
					object[1] = ends_value.getText().toString();
					object[2] = Constants.ADD_NEW_TIME;
					
					fragmentCallback.onNext(this, object);
				}
				else
				{
					object = new Object[4];
					object[0] = starts_value.getText().toString();
					object[1] = ends_value.getText().toString();
					object[2] = Constants.UPDATE_TIME;
					object[3] = time_index;

					fragmentCallback.onNext(this, object);
				}
			}

		}
		else if(v.getId() == delete_btn.getId())
		{
			// Deletion goes through a confirmation dialog, not straight to the host.
			showDeleteDialog();
		}
	}

	/**
	 * One listener serves both rows. isStart, set in onClick, picks whether the start or end
	 * strings, label and AM flag change.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			

			// Only the side being set has its AM flag cleared, and the branch below sets it again
			// for a midnight pick; the other side keeps its flag.
			if(isStart)
				is_start_AM = false;
			else
				is_end_AM = false;
			
			// Any pick counts as a change, even one that matches the old value.
			changeOccured = true;
			// The stored hour strings always keep the picker's 0-23 hour. Only the label is
			// converted for 12-hour display.
			String time_format = ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();
			
			if(time_format.equalsIgnoreCase("24"))
			{
				if(isStart)
				{
					start_hours = String.valueOf(selectedHour);
					start_minutes = String.valueOf(selectedMinute);
					starts_value.setText(String.format("%02d", selectedHour) + ":" + 
							String.format("%02d", selectedMinute));
				}

				else 
				{
					end_hours = String.valueOf(selectedHour);
					end_minutes = String.valueOf(selectedMinute);
					ends_value.setText(String.format("%02d", selectedHour) + ":" 
							+ String.format("%02d", selectedMinute));
				}
			}
			else if(time_format.equalsIgnoreCase("12"))
			{
				if(isStart)
				{
					start_hours = String.valueOf(selectedHour);
					start_minutes = String.valueOf(selectedMinute);

					// Worked cases for the start time: hour 0 shows "12:MM AM" and sets
					// is_start_AM; hour 9 shows "09:MM AM"; hour 12 shows "12:MM PM"; hour 15
					// shows 15 % 12 = 3, so "03:MM PM".
					if(selectedHour < 12)
					{
						if(selectedHour == 0)
						{
							selectedHour = 12;
							is_start_AM = true;
						}
						starts_value.setText(String.format("%02d", selectedHour) + ":" + 
								String.format("%02d", selectedMinute) + " AM");
					}
					else if(selectedHour+12 != 12)
					{
						if(selectedHour == 12)
						{
							selectedHour = 12;
							is_start_AM = false;
						}
						else selectedHour = selectedHour % 12;
						starts_value.setText(String.format("%02d", selectedHour) + ":" + 
								String.format("%02d", selectedMinute) + " PM");
					}	
					else if(selectedHour+12 == 12)
					{
						if(selectedHour == 0)
						{
							starts_value.setText(String.format("%02d", 12) + ":" + 
									String.format("%02d", selectedMinute) + " AM");
							is_start_AM = true;
						}
						else if(selectedHour == 12)
						{
							starts_value.setText(String.format("%02d", 12) + ":" + 
									String.format("%02d", selectedMinute) + " PM");
							is_start_AM = false;
						}
					}
				}
				else 
				{
					end_hours = String.valueOf(selectedHour);
					end_minutes = String.valueOf(selectedMinute);	
					// Uses the same conversion as the start branch, but with the end label and
					// is_end_AM.
					if(selectedHour < 12)
					{
						if(selectedHour == 0)
						{
							selectedHour = 12;
							is_end_AM = true;
						}

						ends_value.setText(String.format("%02d", selectedHour) + ":" + 
								String.format("%02d", selectedMinute) + " AM");

					}
					else if(selectedHour+12 != 12)
					{

						if(selectedHour == 12)
						{
							selectedHour = 12;
							is_end_AM = false;
						}
						else	selectedHour = selectedHour % 12;
						ends_value.setText(String.format("%02d", selectedHour) + ":" + 
								String.format("%02d", selectedMinute) + " PM");
					}
					else if(selectedHour+12 == 12)
					{
						if(selectedHour == 0)
						{
							is_end_AM = true;
							ends_value.setText(String.format("%02d", 12) + ":" + 
									String.format("%02d", selectedMinute) + " AM");
						}
						else if(selectedHour == 12)
						{
							is_end_AM = false;
							ends_value.setText(String.format("%02d", 12) + ":" + 
									String.format("%02d", selectedMinute )+ " PM");
						}
					}
				}
			}
			
		}
	};

	/**
	 * Displays time picker dialog to user
	 * @param hour int containing the previous hour value shown
	 * @param minute int containing previous minute value shown
	 */
	public void showTimePickerDialog(int hour, int minute)
	{

		String time_format = ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();
		if(time_format.equalsIgnoreCase("24"))
		{
			CustomTimePickerDialog picker_dialog = new CustomTimePickerDialog(getActivity(),
					timePickerListener,hour, minute, true);
			picker_dialog.show();
		}
		
		else if(time_format.equalsIgnoreCase("12"))
		{

			// An hour of 12 can mean either 12 PM or a 12 AM read from the existing range. The AM
			// flag settles it, so "12:15 AM" opens the picker at 0:15 and "12:15 PM" at 12:15.
			if(hour == 12)
			{	

				if(isStart)
				{
					if(is_start_AM)
					{
						CustomTimePickerDialog picker_dialog = new CustomTimePickerDialog(getActivity(),
								timePickerListener,0, minute, false);
						picker_dialog.show();
						
					}
					else
					{
						CustomTimePickerDialog picker_dialog = new CustomTimePickerDialog(getActivity(),
								timePickerListener,12, minute, false);
						picker_dialog.show();
						
					}
				}
				else
				{
					if(is_end_AM)
					{

						CustomTimePickerDialog picker_dialog = new CustomTimePickerDialog(getActivity(),
								timePickerListener,0, minute, false);
						picker_dialog.show();
						
					}

					else
					{
						CustomTimePickerDialog picker_dialog = new CustomTimePickerDialog(getActivity(),
								timePickerListener,12, minute, false);
						picker_dialog.show();
						
					}

				}
			}
			else
			{
				// Every hour other than 12 is already in 0-23 form and goes to the picker
				// unchanged.
				CustomTimePickerDialog picker_dialog = new CustomTimePickerDialog(getActivity(),
						timePickerListener,hour, minute, false);
				picker_dialog.show();
				
			}
		}
	}

	public void initializePickerToCurrentTime()
	{
		try {
			// With no existing range, both sides start at the current time and the labels stay
			// empty. For example, "09:41:07" gives hour "09" and minute "41".
			if(existing_time == null)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				String s = sdf.format(new Date());
				String hour = s.substring(0, s.indexOf(":"));
				String minute = s.substring(s.indexOf(":")+1,s.lastIndexOf(":"));
				
				start_hours = hour;
				end_hours = hour;
				start_minutes = minute;
				end_minutes = minute;
			}
			else
			{
				String[] time_parts = existing_time.split(" - ");
				String time_format = ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();
				// In 24-hour mode the labels already hold the picker values, so "22:00" splits
				// into hour "22" and minute "00".
				if(time_format.equalsIgnoreCase("24"))
				{
					start_hours = time_parts[0].substring(0, time_parts[0].indexOf(":"));
					end_hours = time_parts[1].substring(0,time_parts[1].indexOf(":"));
					
					start_minutes = time_parts[0].substring(time_parts[0].indexOf(":")+1,time_parts[0].length());
					end_minutes = time_parts[1].substring(time_parts[1].indexOf(":")+1,time_parts[1].length());
					
					starts_value.setText(time_parts[0]);
					ends_value.setText(time_parts[1]);
				}

				else if(time_format.equalsIgnoreCase("12"))
				{

					// The AM/PM suffix is the text after the first space. AM hours are kept as
					// written, so "12:30 AM" stores "12" with is_start_AM true.
					if(time_parts[0].substring(time_parts[0].indexOf(" ")+1, time_parts[0].length()).equalsIgnoreCase("AM"))
					{
						start_hours = time_parts[0].substring(0, time_parts[0].indexOf(":"));
						is_start_AM = true;
					}
					else if(time_parts[0].substring(time_parts[0].indexOf(" ")+1, time_parts[0].length()).equalsIgnoreCase("PM"))
					{
						// 12 PM stays 12, the other PM hours move to 13-23
						int start_hour = Integer.valueOf(time_parts[0].substring(0, time_parts[0].indexOf(":")));
						start_hours = String.valueOf(start_hour == 12 ? 12 : start_hour + 12);
						is_start_AM = false;
					}
					

					// "07:45 PM" becomes 7 + 12 = 19 here, and "12:05 PM" stays 12.
					if(time_parts[1].substring(time_parts[1].indexOf(" ")+1, time_parts[1].length()).equalsIgnoreCase("AM"))
					{
						is_end_AM = true;
						end_hours = time_parts[1].substring(0, time_parts[1].indexOf(":"));
					}
					else if(time_parts[1].substring(time_parts[1].indexOf(" ")+1, time_parts[1].length()).equalsIgnoreCase("PM"))
					{
						is_end_AM = false;
						int end_hour = Integer.valueOf(time_parts[1].substring(0, time_parts[1].indexOf(":")));
						end_hours = String.valueOf(end_hour == 12 ? 12 : end_hour + 12);
					}

					// In 12-hour labels the minutes sit between the colon and the space: "03:30
					// PM" gives "30".
					start_minutes = time_parts[0].substring(time_parts[0].indexOf(":")+1,time_parts[0].indexOf(" "));
					end_minutes = time_parts[1].substring(time_parts[1].indexOf(":")+1,time_parts[1].indexOf(" "));

					starts_value.setText(time_parts[0]);
					ends_value.setText(time_parts[1]);
				}
			}
		}

		catch(Exception e) 
		{

		}
	}
	
	/**
	 * Method to check if there are unsaved changes and alert user if any exist
	 * before going back to previous fragment
	 */
	public void checkForChanges()
	{
		// Uses the same prompt-then-onBack check as the header's back button, so the two paths
		// behave alike for callers.
		if(changeOccured)
		{
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {

				@Override
				public void onDialogYesPressed(TextView yes) {
				
					fragmentCallback.onBack(SilenceHoursTimeFragment.this);
				}

				@Override
				public void onDialogNoPressed(TextView cancel) {
					//close dialog
				}
			}, getResources().getString(R.string.save_cngs_title), getResources()
						.getString(R.string.save_cngs_text),false);
			
			dialog.show();
		}
		else fragmentCallback.onBack(this);
	}

	/**
	 * Method used to confirm that user wants to delete selected time
	 * displays a dialog that allows the user to confim deletion
	 */
	public void showDeleteDialog()
	{		
		DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {

			@Override
			public void onDialogYesPressed(TextView yes) {
			
				// The labels are checked again because the delete result carries them. Only after
				// both are set is DELETE_TIME sent with time_index.
				if(starts_value.getText().toString().equalsIgnoreCase("") || ends_value.getText().toString().equalsIgnoreCase(""))
				{
					ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error),
							getResources().getString(R.string.wake_alarm_input_error), true,null);
					ed.show();

				}
				else
				{
					Object[] object = new Object[4];
					object[0] = starts_value.getText().toString();
					object[1] = ends_value.getText().toString();
					object[2] = Constants.DELETE_TIME;
					object[3] = time_index;
					
					fragmentCallback.onNext(SilenceHoursTimeFragment.this, object);
				}
			}

			@Override
			public void onDialogNoPressed(TextView cancel) {
				//close dialog
			}
		}, getResources().getString(R.string.save_cngs_title), getResources()
					.getString(R.string.delete_times_msg),true);
		
		dialog.show();
	}
}
