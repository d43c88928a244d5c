/*
 * Lets the user enter or edit one start-to-end time range, shown as two texts that each open a
 * time picker, and hands the result to the host activity. Arguments from newInstance say whether a
 * range is being added and carry the existing "start - end" text and its index. onCreate reads
 * them before onCreateView builds the views and seeds the hour and minute strings from that text
 * or from the clock. Every pick goes through one listener, which uses isStart to choose the side,
 * formats the text in the user's 12- or 24-hour display format and marks the screen as changed.
 * Save and delete pack the texts, an action constant and the index into an Object array for
 * FragmentCallback.onNext, while the back and side-menu buttons ask before dropping unsaved picks.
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
 * Serves as its own header listener and click listener, so one onClick dispatches on view ids for
 * both time rows, save and delete.
 */
public class WakeAlarmTimeFragment extends Fragment implements BaseHeaderListener, View.OnClickListener {

	private BaseHeader bh;
	private RelativeLayout starts_layout;
	private RelativeLayout ends_layout;
	private TextView ends_txt;
	private TextView starts_txt;
	private TextView top_lbl;
	private TextView starts_value;
	private TextView ends_value;
	private Button save_btn;
	private Button delete_btn;

	/**
	 * Cast from the activity in onAttach; if the first cast fails both callbacks stay null, and if
	 * only the second fails this one stays null.
	 */
	private OnSideMenuCallback sideMenuButtonCallback;

	private FragmentCallback fragmentCallback;

	private ProgressDialog progressDialog;
	/**
	 * Set by onClick just before a picker opens; the shared time-set listener reads it to decide
	 * whether to write the start or the end fields.
	 */
	private boolean isStart = false;
	private String existing_time;
	/**
	 * True in add mode; then the delete button gets no listener and save sends ADD_NEW_TIME
	 * without an index.
	 */
	private boolean is_add_new_time = false;
	/**
	 * In 12-hour mode these flags tell a stored hour of 12 apart as midnight (true) or noon
	 * (false) when a picker is reopened, see showTimePickerDialog.
	 */
	boolean is_start_AM = false;
	boolean is_end_AM = false;
	/**
	 * Strings that seed the pickers, parsed with Integer.valueOf in onClick; hours are on the 0-23
	 * scale except when read from an AM text, where the written hour is kept, e.g. "12" for 12:10
	 * AM.
	 */
	private String start_hours;
	private String start_minutes;
	private String end_hours;
	private String end_minutes;
	/**
	 * Set by any pick; while true, the back and side-menu buttons first show the discard dialog.
	 * Only the side-menu revert path clears it.
	 */
	private boolean changeOccured = false;
	/**
	 * Index of the edited range, passed back as element 3 of the array for update and delete.
	 */
	private int time_index;
	String[] time_parts=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep their defaults: edit mode, no existing text, index 0.
		if(getArguments() != null){
			is_add_new_time = getArguments().getBoolean("add_time");
			existing_time = getArguments().getString("existing_time");
			time_index = getArguments().getInt("time_index");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: initUI finds the views that setFonts styles and fills in the times, which
		// needs the arguments read in onCreate; initSideMenu needs the callback set in onAttach,
		// which runs before this.
		View view = inflater.inflate(
				R.layout.speed_detection_time_layout, container,
				false);
		initUI(view);
		initHeader(view);
		setFonts();
		initSideMenu();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The activity must implement both interfaces; a failed cast is only logged.
			fragmentCallback = (FragmentCallback) activity;
			sideMenuButtonCallback = (OnSideMenuCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}

	private void initUI(View v) {
		save_btn = (Button) v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		delete_btn = (Button) v.findViewById(R.id.delete_btn);
		// In add mode the delete button has no listener, so tapping it does nothing.
		if(!is_add_new_time){
			delete_btn.setOnClickListener(this);
		}

		starts_layout = (RelativeLayout) v.findViewById(R.id.starts_layout);
		starts_layout.setOnClickListener(this);

		ends_layout = (RelativeLayout) v.findViewById(R.id.ends_layout);
		ends_layout.setOnClickListener(this);

		top_lbl = (TextView) v.findViewById(R.id.top_lbl);
		starts_txt = (TextView) v.findViewById(R.id.starts_txt);
		ends_txt = (TextView) v.findViewById(R.id.ends_txt);
		starts_value = (TextView) v.findViewById(R.id.starts_value);
		// The value texts are clickable too, so tapping either the row or its value opens the same
		// picker.
		starts_value.setOnClickListener(this);
		ends_value = (TextView) v.findViewById(R.id.ends_value);
		ends_value.setOnClickListener(this);

		// Runs last because it writes into starts_value and ends_value, which must already be
		// found.
		initializePickerToCurrentTime();

	}

	public void initSideMenu() {
		if (sideMenuButtonCallback != null) {
			// Clearing first keeps repeated calls, one per view creation, from stacking duplicate
			// items.
			sideMenuButtonCallback.clearItems();
			// The extra item is added only when the account type equals the acc_own string,
			// ignoring case; the other three are added for every account.
			if ((((App) getActivity().getApplication()).getCurrentUser()
					.getAccountType()
					.equalsIgnoreCase(getString(R.string.acc_own)))) {
				sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			}
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);	
		}
	}

	/**
	 * The keys here must match those read in onCreate.
	 */
	public static WakeAlarmTimeFragment newInstance(boolean isAdd,
			String time,int index) {
		WakeAlarmTimeFragment frag = new WakeAlarmTimeFragment();
		Bundle args = new Bundle();
		args.putBoolean("add_time", isAdd);
		args.putString("existing_time", time);
		args.putInt("time_index", index);
		frag.setArguments(args);
		return frag;
	}

	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.wake_alarm_header_text));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(
				R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(
				R.drawable.side_menu_icon));
		// Header clicks come back to onButtonLeftClick and onButtonRightClick.
		bh.setClickListener(this);

	}

	public void setFonts() {
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialBold(getActivity(), delete_btn);		
		Fonts.setArialRegular(getActivity(), starts_txt);
		Fonts.setArialRegular(getActivity(), starts_value);
		Fonts.setArialRegular(getActivity(), top_lbl);
		Fonts.setArialRegular(getActivity(), ends_txt);
		Fonts.setArialRegular(getActivity(), ends_value);

	}

	@Override
	public void onButtonRightClick(View v) {
		// Only opening the menu is guarded; closing a visible menu never prompts.
		if (!sideMenuButtonCallback.getSideMenu().isMenuVisible()) {
			if(changeOccured){

				DiscardChangesDialog dialog = new DiscardChangesDialog(
						getActivity(), false,
						new DiscardChangesCallbackClass.SaveChanges() {

							@Override
							public void onDialogNoPressed(TextView cancel) {

							}
							@Override
							public void onDialogYesPressed(TextView yes) {
								// Confirming reverts both texts to the saved range, or empties
								// them in add mode, then opens the menu.
								changeOccured = false;
								if(existing_time != null){
									String[] time_parts = existing_time.split(" - ");
									starts_value.setText(time_parts[0]);
									ends_value.setText(time_parts[1]);
								}else{
									starts_value.setText("");
									ends_value.setText("");
								}
								sideMenuButtonCallback.onShowHide();
							}
						}, getResources().getString(R.string.save_cngs_title),
						getResources().getString(R.string.save_cngs_text), false);
				dialog.show();		

			}else{
				sideMenuButtonCallback.onShowHide();
			}

		}
		else {
			sideMenuButtonCallback.onShowHide();
		}
	}

	@Override
	public void onButtonLeftClick(View v) {
		// With unsaved picks, going back needs a Yes in the discard dialog; No leaves the screen
		// as it is.
		if(changeOccured){
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback.onBack(WakeAlarmTimeFragment.this);
						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);
			dialog.show();		

		}else{

			fragmentCallback.onBack(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The row and the value text of a side both open its picker, seeded from that side's
		// stored hour and minute; isStart is set first because the listener reads it when the pick
		// arrives.
		if (v.getId() == starts_layout.getId() || v.getId() == starts_value.getId()) {
			isStart = true;
			showTimePickerDialog(Integer.valueOf(start_hours), Integer.valueOf(start_minutes));
		} else if (v.getId() == ends_layout.getId() || v.getId() == ends_value.getId()) {
			isStart = false;
			showTimePickerDialog(Integer.valueOf(end_hours),Integer.valueOf(end_minutes));
		} else if (v.getId() == save_btn.getId()) {
			// Both texts must be non-empty; in add mode they stay empty until each side has been
			// picked once.
			if(!starts_value.getText().toString().equalsIgnoreCase("") && !ends_value.getText().toString().equalsIgnoreCase("")){
				// Rejects a start at or after the end, compared as minute counts from
				// Time.convertTimeToMinutes in the user's display format; the only pair let
				// through is both sides reading "00:00".
				if(Time.convertTimeToMinutes(starts_value.getText().toString(),((App) getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()) >= Time.convertTimeToMinutes(ends_value.getText().toString(),((App) getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat())
						&& !(starts_value.getText().toString().equalsIgnoreCase("00:00") && ends_value.getText().toString().equalsIgnoreCase("00:00"))){
					ErrorDialog ed = new ErrorDialog(getActivity(), false,
							getString(R.string.error), getResources().getString(R.string.wake_alarm_time_level_error), true, null);
					ed.show();
				}else{

					// Element 3 stays null for an add; for an update it carries the index of the
					// range being replaced.
					Object[] object = new Object[4];
					object[0] = starts_value.getText().toString();
					object[1] = ends_value.getText().toString();

					if(this.is_add_new_time){
						object[2] = Constants.ADD_NEW_TIME;
						fragmentCallback.onNext(this, object);
					}else{
						object[2] = Constants.UPDATE_TIME;
						object[3] = time_index;
						fragmentCallback.onNext(this,object);
					}
				}
			}else{
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error), getResources().getString(R.string.wake_alarm_input_error), true, null);
				ed.show();
			}
		}else if (v.getId() == delete_btn.getId()) {
			showDeleteDialog();
		}



	}

	/**
	 * Fires for both pickers, and isStart (set in onClick) decides which side is updated. That
	 * side's AM flag is cleared first, so only a midnight pick (hour 0) sets it again; the other
	 * side keeps its flag.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			if(isStart){
				is_start_AM=false;
			}else{
				is_end_AM=false;
			}

			String time_format = ((App) getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();

			// Any pick counts as a change, even one that sets the same time again.
			changeOccured = true;

			// A display format other than "24" or "12" marks the change but updates nothing.
			if(time_format.equalsIgnoreCase("24")){

				if(isStart){
					// Stored unpadded, e.g. 7 and 5, while the text is zero-padded as "07:05".
					start_hours = String.valueOf(selectedHour);
					start_minutes = String.valueOf(selectedMinute);
					starts_value.setText(new StringBuilder()
					.append(String.format("%02d", selectedHour)).append(":")
					.append(String.format("%02d", selectedMinute)));
				}else{
					end_hours = String.valueOf(selectedHour);
					end_minutes = String.valueOf(selectedMinute);
					ends_value.setText(new StringBuilder()
					.append(String.format("%02d", selectedHour)).append(":")
					.append(String.format("%02d", selectedMinute)));
				}

			}else if(time_format.equalsIgnoreCase("12")){

				if(isStart){

					// The raw 0-23 hour is stored before the 12-hour conversion, so the next
					// picker opens at the true hour; midnight is stored as 0 though the text shows
					// 12.
					start_hours = String.valueOf(selectedHour);
					start_minutes = String.valueOf(selectedMinute);

					// Hours 0-11 are AM; hour 0 shows as 12 and sets the AM flag, so 0:30 becomes
					// "12:30 AM".
					if(selectedHour < 12){
						// in the morning
						if(selectedHour==0){
							selectedHour=12;
							is_start_AM=true;
						}
						starts_value.setText(new StringBuilder()
						.append(String.format("%02d", selectedHour)).append(":")
						.append(String.format("%02d", selectedMinute))
						.append(" ").append("AM"));
					}else{
						//in the evening
						if((selectedHour+12)==12){
							if(selectedHour==0){
								selectedHour=12;
								starts_value.setText(new StringBuilder()
								.append(String.format("%02d", selectedHour)).append(":")
								.append(String.format("%02d", selectedMinute))
								.append(" ").append("AM"));

								is_start_AM=true;
							}else if(selectedHour==12){
								selectedHour=12;
								starts_value.setText(new StringBuilder()
								.append(String.format("%02d", selectedHour)).append(":")
								.append(String.format("%02d", selectedMinute))
								.append(" ").append("PM"));

								is_start_AM=false;
							}
						}else{
							// 12 hours format
							if(selectedHour != 12){
								// Hours 13-23 become 1-11 PM, e.g. 15:00 shows "03:00 PM", while
								// hour 12 stays "12:xx PM".
								selectedHour = (selectedHour)%12;
								is_start_AM=false;
							}else{
								selectedHour=12;
								is_start_AM=false;
							}

							starts_value.setText(new StringBuilder()
							.append(String.format("%02d", selectedHour)).append(":")
							.append(String.format("%02d", selectedMinute))
							.append(" ").append("PM"));

						}

					}

				}else{// end picker

					// Same conversion as the start side, applied to the end text and is_end_AM.
					end_hours = String.valueOf(selectedHour);
					end_minutes = String.valueOf(selectedMinute);

					if(selectedHour < 12){
						// in the morning
						if(selectedHour==0){
							selectedHour=12;
							is_end_AM=true;
						}
						ends_value.setText(new StringBuilder()
						.append(String.format("%02d", selectedHour)).append(":")
						.append(String.format("%02d", selectedMinute))
						.append(" ").append("AM"));
					}else{
						//in the evening
						if((selectedHour+12)==12){
							if(selectedHour==0){
								selectedHour=12;

								ends_value.setText(new StringBuilder()
								.append(String.format("%02d", selectedHour)).append(":")
								.append(String.format("%02d", selectedMinute))
								.append(" ").append("AM"));

								is_end_AM=true;
							}else if(selectedHour==12){
								selectedHour=12;
								ends_value.setText(new StringBuilder()
								.append(String.format("%02d", selectedHour)).append(":")
								.append(String.format("%02d", selectedMinute))
								.append(" ").append("PM"));

								is_end_AM=false;
							}
						}else{
							// 12 hours format
							if(selectedHour != 12){
								selectedHour = (selectedHour)%12;
								is_end_AM=false;
							}else{
								selectedHour=12;
								is_end_AM=false;
							}

							ends_value.setText(new StringBuilder()
							.append(String.format("%02d", selectedHour)).append(":")
							.append(String.format("%02d", selectedMinute))
							.append(" ").append("PM"));
						}

					}

				}
			}
		}
	};

	/**
	 * Opens the picker at the given hour and minute; the final argument is true only in 24-hour
	 * mode, and any other format shows nothing.
	 */
	public void showTimePickerDialog(int selectedHour,int selectedMinute){

		String time_format = ((App) getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();

		if(time_format.equalsIgnoreCase("24")){
			CustomTimePickerDialog picker_dialog= new CustomTimePickerDialog(getActivity(),timePickerListener, selectedHour,selectedMinute, true);
			picker_dialog.show();
		}else if(time_format.equalsIgnoreCase("12")){  // 12 hours format
			// In 12-hour mode an hour of 12 is ambiguous, so the side's AM flag makes the picker
			// start at 0 instead of 12; e.g. parsed "12:10 AM" stores "12" with the flag set and
			// opens at 0:10.
			if(selectedHour == 12){

				if(isStart){

					if(is_start_AM){
						CustomTimePickerDialog picker_dialog= new CustomTimePickerDialog(getActivity(),timePickerListener,0, selectedMinute, false);
						picker_dialog.show();
					}else{
						CustomTimePickerDialog picker_dialog= new CustomTimePickerDialog(getActivity(),timePickerListener,12, selectedMinute, false);
						picker_dialog.show();
					}

				}else{
					if(is_end_AM){
						CustomTimePickerDialog picker_dialog= new CustomTimePickerDialog(getActivity(),timePickerListener,0, selectedMinute, false);
						picker_dialog.show();
					}else{
						CustomTimePickerDialog picker_dialog= new CustomTimePickerDialog(getActivity(),timePickerListener,12, selectedMinute, false);
						picker_dialog.show();
					}
				}
			}else{
				// Other hours pass through unchanged; a stored PM hour is already on the 0-23
				// scale.
				CustomTimePickerDialog picker_dialog= new CustomTimePickerDialog(getActivity(),timePickerListener, selectedHour,selectedMinute, false);
				picker_dialog.show();
			}

		}

	}

	/**
	 * Seeds the hour and minute strings, plus both texts for an existing range, from
	 * existing_time, or from the clock when there is none.
	 */
	public void initializePickerToCurrentTime(){


		try {

			if(existing_time == null){
				// With no existing range both sides start at the current hour and minute but the
				// texts stay empty; e.g. "14:05:33" gives hours "14" and minutes "05".
				final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				String s = sdf.format(new Date());
				String hour = s.substring(0,s.indexOf(":"));
				String minute = s.substring(s.indexOf(":") + 1,s.lastIndexOf(":"));
				start_hours = hour;
				end_hours = hour;
				start_minutes = minute;
				end_minutes = minute;
			}else{

				// Expects two times joined by " - ", e.g. "08:00 - 09:30" in 24-hour mode or
				// "08:00 AM - 09:30 PM" in 12-hour mode.
				String[] time_parts = existing_time.split(" - ");
				String time_format = ((App) getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();

				if(time_format.equalsIgnoreCase("24")){
					// Hours are the text before the colon and minutes the rest, kept as text with
					// any leading zero.
					start_hours = time_parts[0].substring(0,time_parts[0].indexOf(":"));
					end_hours = time_parts[1].substring(0,time_parts[1].indexOf(":"));
					start_minutes = time_parts[0].substring(time_parts[0].indexOf(":") + 1,time_parts[0].length());
					end_minutes = time_parts[1].substring(time_parts[1].indexOf(":") + 1,time_parts[1].length());

					starts_value.setText(time_parts[0]);
					ends_value.setText(time_parts[1]);

				}else if(time_format.equalsIgnoreCase("12")){

					// The text after the space is the AM/PM suffix. A PM hour other than 12 has 12
					// added, so "03:15 PM" gives start_hours "15" and start_minutes "15".
					if(time_parts[0].substring(time_parts[0].indexOf(" ") + 1,time_parts[0].length()).equalsIgnoreCase("AM")){
						// An AM hour is kept as written, so "12:10 AM" stores "12"; the AM flag
						// lets showTimePickerDialog open that at 0.
						start_hours = time_parts[0].substring(0,time_parts[0].indexOf(":"));
						is_start_AM = true;
					}else if(time_parts[0].substring(time_parts[0].indexOf(" ") + 1,time_parts[0].length()).equalsIgnoreCase("PM")){
						int start_hour = Integer.valueOf(time_parts[0].substring(0,time_parts[0].indexOf(":")));
						start_hours = String.valueOf(start_hour == 12 ? 12 : start_hour + 12);
						is_start_AM = false;
					}

					if(time_parts[1].substring(time_parts[1].indexOf(" ") + 1,time_parts[1].length()).equalsIgnoreCase("AM")){
						is_end_AM = true;
						end_hours = time_parts[1].substring(0,time_parts[1].indexOf(":"));
					}else if(time_parts[1].substring(time_parts[1].indexOf(" ") + 1,time_parts[1].length()).equalsIgnoreCase("PM")){
						is_end_AM = false;
						int end_hour = Integer.valueOf(time_parts[1].substring(0,time_parts[1].indexOf(":")));
						end_hours = String.valueOf(end_hour == 12 ? 12 : end_hour + 12);
					}

					// In 12-hour text the minutes end at the space before the suffix, e.g. "09:30
					// PM" gives "30".
					start_minutes = time_parts[0].substring(time_parts[0].indexOf(":") + 1,time_parts[0].indexOf(" "));
					end_minutes = time_parts[1].substring(time_parts[1].indexOf(":") + 1,time_parts[1].indexOf(" "));

					starts_value.setText(time_parts[0]);
					ends_value.setText(time_parts[1]);				

				}
			}



		} catch (Exception e) {

		}
	}

	/**
	 * Same confirm-before-back flow as onButtonLeftClick; being public, it can be called from
	 * outside the header as well.
	 */
	public void checkForChanges(){
		if(changeOccured){

			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(), false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback.onBack(WakeAlarmTimeFragment.this);
						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);
			dialog.show();		

		}else{
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Asks for confirmation, then sends the current texts with DELETE_TIME and the index; if
	 * either text is empty the input error is shown instead.
	 */
	public void showDeleteDialog(){
		DiscardChangesDialog dialog = new DiscardChangesDialog(
				getActivity(), false,
				new DiscardChangesCallbackClass.SaveChanges() {

					@Override
					public void onDialogNoPressed(TextView cancel) {

					}
					@Override
					public void onDialogYesPressed(TextView yes) {
						// The texts are checked when Yes is pressed, not when the dialog opens.
						if(!starts_value.getText().toString().equalsIgnoreCase("") && !ends_value.getText().toString().equalsIgnoreCase("")){
							Object[] object = new Object[4];
							object[0] = starts_value.getText().toString();
							object[1] = ends_value.getText().toString();
							object[2] = Constants.DELETE_TIME;
							object[3] = time_index;

							fragmentCallback.onNext(WakeAlarmTimeFragment.this, object);

						}else{
							ErrorDialog ed = new ErrorDialog(getActivity(), false,
									getString(R.string.error), getResources().getString(R.string.wake_alarm_input_error), true, null);
							ed.show();
						}
					}
				}, getString(R.string.save_cngs_title),
				getString(R.string.delete_times_msg), true);
		dialog.show();
	}


}
