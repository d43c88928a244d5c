/*
 * A screen for choosing the start and end of one time window, either to add a new window or to
 * edit the one passed in as a "start - end" string. newInstance packs the arguments and onCreate
 * reads them. onCreateView then builds the views and seeds the hour and minute fields from the
 * existing window, or from the clock when there is none. Tapping either side opens a picker, and
 * the picker's listener writes the 24-hour values, the AM flags and the label text, then marks the
 * screen as changed. Save and delete send a four-slot array to the host activity's onNext. Back
 * and the side-menu button first ask before dropping unsaved picks.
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
 * Acts as the listener for its own header buttons and for every tappable view in the layout, so
 * onClick tells them apart by view id.
 */
public class SpeedDetectionTimeFragment extends Fragment implements BaseHeaderListener, View.OnClickListener {

    /**
     * Both callbacks are obtained by casting the host activity in onAttach; if the cast throws,
     * the message is logged and the field stays null.
     */
    private FragmentCallback fragmentCallback;
    private OnSideMenuCallback sideMenuButtonCallback;
    private BaseHeader bh;
    private TextView starts_txt, ends_txt, starts_value, ends_value, top_lbl;
    private RelativeLayout starts_layout, ends_layout;
    private Button save_btn, delete_btn;
    private ProgressDialog progressDialog;
    /**
     * Records which side the open picker edits; onClick sets it before showTimePickerDialog, and
     * the picker listener reads it to choose the fields and label to update.
     */
    private boolean isStart = false;
    /**
     * Read from the "add_time" argument; it decides whether delete gets a click listener and
     * whether save sends ADD_NEW_TIME or UPDATE_TIME.
     */
    private boolean is_add_new_time = false;
    /**
     * Hours and minutes are kept as strings and parsed with Integer.valueOf when a picker opens;
     * existing_time is the "start - end" text in the user's display format, e.g. "08:00 AM - 05:30
     * PM".
     */
    private String end_hours, start_hours, end_minutes, start_minutes, existing_time;
    /**
     * Sent in slot 3 of the update and delete payloads.
     */
    private int time_index;
    /**
     * In 12-hour mode an hour of 12 can mean midnight or noon, and these flags tell
     * showTimePickerDialog which one to open the picker at.
     */
    boolean is_start_AM = false;
    boolean is_end_AM = false;
    String[] time_parts = null;

    /**
     * Set by every picker result, even one that repeats the current value, and cleared only when
     * the side-menu prompt is accepted; the back and menu prompts appear only while it is true.
     */
    private boolean changeOccured = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: edit mode, no existing time and index
        // 0, so the pickers start at the current clock.
        if (getArguments() != null) {
            is_add_new_time = getArguments().getBoolean("add_time");
            existing_time = getArguments().getString("existing_time");
            time_index = getArguments().getInt("time_index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI must run before setFonts because setFonts styles the views that initUI looks up.
        // initSideMenu depends on onAttach having already stored the side-menu callback.
        View view = inflater.inflate(R.layout.speed_detection_time_layout, container, false);
        initUI(view);
        initHeader(view);
        setFonts();
        initSideMenu();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts share one try, so if the first cast fails the second is never attempted.
        try {
            fragmentCallback = (FragmentCallback) activity;
            sideMenuButtonCallback = (OnSideMenuCallback) activity;
        } catch (Exception e) {
            Log.info(getClass().getName(), "onAttach", e.getMessage());
        }
    }

    private void initUI(View v)
    {
        save_btn = (Button)v.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);

        delete_btn = (Button)v.findViewById(R.id.delete_btn);
        // In add mode the delete button gets no listener from here, so there is no stored window
        // to delete.
        if(!is_add_new_time)
            delete_btn.setOnClickListener(this);

        starts_layout = (RelativeLayout)v.findViewById(R.id.starts_layout);
        starts_layout.setOnClickListener(this);
        ends_layout = (RelativeLayout)v.findViewById(R.id.ends_layout);
        ends_layout.setOnClickListener(this);

        top_lbl = (TextView)v.findViewById(R.id.top_lbl);
        starts_txt = (TextView)v.findViewById(R.id.starts_txt);
        ends_txt = (TextView)v.findViewById(R.id.ends_txt);

        starts_value = (TextView)v.findViewById(R.id.starts_value);
        // The value labels share the start and end branches of onClick with their surrounding
        // layouts, so tapping either the row or the text opens the same picker.
        starts_value.setOnClickListener(this);
        ends_value = (TextView)v.findViewById(R.id.ends_value);
        ends_value.setOnClickListener(this);

        // Runs last because it writes into starts_value and ends_value, which must already be
        // looked up.
        initializePickerToCurrentTime();
    }

    /**
     * Rebuilds the menu from empty each time. The add-phone entry appears only when the current
     * user's account type matches acc_own, ignoring case, and the other three entries are always
     * added.
     */
    public void initSideMenu() {
        if (sideMenuButtonCallback != null) {
            sideMenuButtonCallback.clearItems();
            if (((App)getActivity().getApplication()).getCurrentUser().getAccountType().equalsIgnoreCase(getString(R.string.acc_own))) {
                sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
            }
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
        }
    }

    /**
     * The bundle keys here must match the keys read in onCreate. A null time means a fresh window,
     * which is seeded from the clock.
     */
    public static SpeedDetectionTimeFragment newInstance(boolean isAdd, String time, int index)
    {
        SpeedDetectionTimeFragment frag = new SpeedDetectionTimeFragment();
        Bundle args = new Bundle();
        args.putBoolean("add_time", isAdd);
        args.putString("existing_time", time);
        args.putInt("time_index", index);
        frag.setArguments(args);
        return frag;
    }

    public void initHeader(View v)
    {
        bh = (BaseHeader)v.findViewById(R.id.header);
        bh.setHeaderTitle(getString(R.string.det_sett_header_text));
        bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
        bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
        // Header taps come back to onButtonLeftClick and onButtonRightClick.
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

    @Override
    public void onButtonRightClick(View v)
    {
        // Only opening the menu is guarded; when the menu is already visible, the tap just toggles
        // it closed with no prompt.
        if(!this.sideMenuButtonCallback.getSideMenu().isMenuVisible()) {
            if (changeOccured)
            {
                DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
                        new DiscardChangesCallbackClass.SaveChanges() {
                            @Override
                            public void onDialogYesPressed(TextView yes) {
                                // Accepting discards the picks: only the labels are reset, to the
                                // original text or to empty, and the hour, minute and AM fields
                                // keep the picked values.
                                changeOccured = false;
                                if (existing_time != null)
                                {
                                    // Splitting on " - " gives the start text at index 0 and the
                                    // end text at index 1.
                                    String[] time_parts = existing_time.split(" - ");
                                    starts_value.setText(time_parts[0]);
                                    ends_value.setText(time_parts[1]);
                                } else {
                                    starts_value.setText("");
                                    ends_value.setText("");
                                }
                                sideMenuButtonCallback.onShowHide();
                            }

                            @Override
                            public void onDialogNoPressed(TextView cancel) {
                                //do nothing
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
    public void onButtonLeftClick(View v)
    {
        // With unsaved picks, the user must confirm before onBack leaves the screen; choosing no
        // stays on the screen and keeps the picks.
        if(changeOccured)
        {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
                    new DiscardChangesCallbackClass.SaveChanges() {
                        @Override
                        public void onDialogYesPressed(TextView yes) {
                            fragmentCallback.onBack(SpeedDetectionTimeFragment.this);
                        }
                        @Override
                        public void onDialogNoPressed(TextView cancel) {
                            //do nothing
                        }
                    }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
            dialog.show();
        } else {
            fragmentCallback.onBack(this);
        }

    }

    @Override
    public void onClick(View v)
    {
        // Ids are compared in a fixed order, start first, then end, save and delete. The stored
        // strings are parsed here, so "07" opens the picker at hour 7.
        if(v.getId() == starts_layout.getId() || v.getId() == starts_value.getId())
        {
            isStart = true;
            showTimePickerDialog(Integer.valueOf(start_hours), Integer.valueOf(start_minutes));
        } else if(v.getId() == ends_layout.getId() || v.getId() == ends_value.getId()) {
            isStart = false;
            showTimePickerDialog(Integer.valueOf(end_hours), Integer.valueOf(end_minutes));
        }
        else if(v.getId() == save_btn.getId())
        {
            // Both labels must be filled; in add mode they start empty, so each side has to be
            // picked once before saving.
            if(!starts_value.getText().toString().equalsIgnoreCase("") && !ends_value.getText().toString().equalsIgnoreCase(""))
            {
                Object[] object = null;
                // Both labels are converted to minutes using the user's display format, and the
                // start must be earlier than the end. Example: 09:00 to 08:30 is rejected. The one
                // exception is both labels reading exactly "00:00", which only 24-hour labels can
                // produce because 12-hour labels carry an AM or PM suffix.
                if(Time.convertTimeToMinutes(starts_value.getText().toString(), ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()) >= Time.convertTimeToMinutes(ends_value.getText().toString(), ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat())
                        && (!starts_value.getText().toString().equalsIgnoreCase("00:00") || !ends_value.getText().toString().equalsIgnoreCase("00:00")))
                {
                    ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getResources().getString(R.string.wake_alarm_time_level_error), true, null);
                    ed.show();
                }
                else
                {
                    // The payload holds [0] the start text, [1] the end text, [2] the action
                    // constant and [3] the index; slot 3 stays null when adding.
                    object = new Object[4];
                    object[0] = starts_value.getText().toString();
                    object[1] = ends_value.getText().toString();
                    if (is_add_new_time) {
                        object[2] = Constants.ADD_NEW_TIME;
                        fragmentCallback.onNext(this, object);
                    } else {
                        object[2] = Constants.UPDATE_TIME;
                        object[3] = time_index;
                        fragmentCallback.onNext(this, object);
                    }
                }
            }
            else
            {
                ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getResources().getString(R.string.wake_alarm_input_error), true, null);
                ed.show();
            }
        }
        else if(v.getId() == delete_btn.getId())
        {
            // Deletion goes through a confirmation dialog rather than firing right away.
            showDeleteDialog();
        }
    }

    public void showProgressDialog()
    {
        // Reuses the existing dialog when one is showing; dismisProgressDailog nulls it, so the
        // next call builds a new one.
        if(progressDialog == null)
            progressDialog = new ProgressDialog(getActivity(), true);
        progressDialog.show();
    }

    public void dismisProgressDailog()
    {
        if(progressDialog !=null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showTimePickerDialog(int hours, int minutes)
    {
        // Only the format strings "24" and "12" open a picker; for any other value the tap does
        // nothing.
        String time_format = ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();
        if(time_format.equalsIgnoreCase("24"))
        {
            CustomTimePickerDialog picker_dialog =  new CustomTimePickerDialog(getActivity(), timePickerListener,  hours, minutes, true);
            picker_dialog.show();
        }
        else if(time_format.equalsIgnoreCase("12"))
        {
            // An hour of 12 can come from a loaded "12:xx AM", whose hour is kept as written, or
            // from noon. Example: "12:15 AM" with is_start_AM true opens the picker at 0:15, not
            // 12:15.
            if(hours == 12)
            {
                if(isStart)
                {
                    if(is_start_AM)
                    {
                        CustomTimePickerDialog picker_dialog =  new CustomTimePickerDialog(getActivity(), timePickerListener,  0, minutes, false);
                        picker_dialog.show();
                    }
                    else
                    {
                        CustomTimePickerDialog picker_dialog =  new CustomTimePickerDialog(getActivity(), timePickerListener,  12, minutes, false);
                        picker_dialog.show();
                    }

                }
                else
                {
                    if(is_end_AM)
                    {
                        CustomTimePickerDialog picker_dialog =  new CustomTimePickerDialog(getActivity(), timePickerListener,  0, minutes, false);
                        picker_dialog.show();
                    }
                    else
                    {
                        CustomTimePickerDialog picker_dialog =  new CustomTimePickerDialog(getActivity(), timePickerListener,  12, minutes, false);
                        picker_dialog.show();
                    }
                }
            } else {
                // Every other hour is already in 24-hour form, e.g. 18 for 6 PM, which is what the
                // picker expects.
                CustomTimePickerDialog picker_dialog =  new CustomTimePickerDialog(getActivity(), timePickerListener,  hours, minutes, false);
                picker_dialog.show();
            }
        }
    }

    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            // Only the side being edited has its AM flag cleared. Its branch sets the flag again,
            // and only when the chosen hour is 0; the other side keeps its flag.
            if(isStart)
            {
                is_start_AM = false;
            }
            else
            {
                is_end_AM = false;
            }
            // The display format is read again here, so a result is formatted with the format that
            // is current when the picker closes.
            String time_format = ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();
            changeOccured = true;
            if(time_format.equalsIgnoreCase("24"))
            {
                // In 24-hour mode the raw values are stored and the label is zero-padded: 7 and 5
                // become "07:05".
                if(isStart)
                {
                    start_hours = String.valueOf(hourOfDay);
                    start_minutes = String.valueOf(minute);
                    starts_value.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));
                }
                else
                {
                    end_hours = String.valueOf(hourOfDay);
                    end_minutes = String.valueOf(minute);
                    ends_value.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute));
                }
            }
            else if(time_format.equalsIgnoreCase("12"))
            {
                if(isStart)
                {
                    // The 24-hour values are stored before hourOfDay is changed for display, so
                    // the next picker opens at the real hour.
                    start_hours = String.valueOf(hourOfDay);
                    start_minutes = String.valueOf(minute);
                    // Hours 0 to 11 show as AM; hour 0 is shown as 12 and sets the flag, so 0:45
                    // becomes "12:45 AM".
                    if(hourOfDay < 12)
                    {
                        if(hourOfDay == 0)
                        {
                            hourOfDay = 12;
                            is_start_AM = true;
                        }
                        starts_value.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute)+" AM");
                    }
                    else if(hourOfDay+12 != 12)
                    {
                        if(hourOfDay != 12) hourOfDay = hourOfDay % 12;
                        else is_start_AM = false;
                        starts_value.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute)+" PM");
                    }
                    else
                    {
                        int hour = 12;
                        if(hourOfDay == 0)
                        {
                            starts_value.setText(String.format("%02d", hour)+":"+String.format("%02d", minute)+" AM");
                            is_start_AM = true;
                        } else if (hourOfDay == 12)
                        {
                            starts_value.setText(String.format("%02d", hour)+":"+String.format("%02d", minute)+" PM");
                            is_start_AM = false;
                        }
                    }
                }
                else
                {
                    // The end side repeats the start logic with is_end_AM and ends_value.
                    end_hours = String.valueOf(hourOfDay);
                    end_minutes = String.valueOf(minute);
                    if(hourOfDay < 12)
                    {
                        if(hourOfDay == 0)
                        {
                            hourOfDay = 12;
                            is_end_AM = true;
                        }
                        ends_value.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute)+" AM");
                    }
                    else if(hourOfDay+12 != 12)
                    {
                        if(hourOfDay != 12) hourOfDay = hourOfDay % 12;
                        else is_end_AM = false;
                        ends_value.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute)+" PM");
                    }
                    else
                    {
                        int hour = 12;
                        if(hourOfDay == 0)
                        {
                            is_end_AM = true;
                            ends_value.setText(String.format("%02d", hour)+":"+String.format("%02d", minute)+" AM");
                        } else if (hourOfDay == 12)
                        {
                            is_end_AM = false;
                            ends_value.setText(String.format("%02d", hour)+":"+String.format("%02d", minute)+" PM");
                        }
                    }
                }
            }
        }
    };

    // initialize the picker values from the existing time, or from the current time when there is none
    public void initializePickerToCurrentTime()
    {
        // Any parsing exception, such as a missing " - " or ":", is swallowed. The fields assigned
        // before it keep their values and the rest stay as they were.
        try
        {
            // A new window seeds both sides with the current time but leaves the labels empty, so
            // the user still has to pick both before save passes its check.
            if(existing_time == null)
            {
                // The pattern gives a zero-padded 24-hour time: "14:07:33" yields hour "14" and
                // minute "07".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String s = sdf.format(new Date());
                String hour = s.substring(0, s.indexOf(":"));
                String minute = s.substring(s.indexOf(":")+1, s.lastIndexOf(":"));
                start_hours = hour;
                end_hours = hour;
                start_minutes = minute;
                end_minutes = minute;
            } else {
                String[] time_parts = existing_time.split(" - ");
                String time_format = ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat();
                // In 24-hour text the hour is before ":" and the minute after it, so "08:30" gives
                // "08" and "30".
                if(time_format.equalsIgnoreCase("24"))
                {

                    start_hours = time_parts[0].substring(0, time_parts[0].indexOf(":"));
                    end_hours = time_parts[1].substring(0, time_parts[1].indexOf(":"));

                    start_minutes = time_parts[0].substring(time_parts[0].indexOf(":")+1, time_parts[0].length());
                    end_minutes = time_parts[1].substring(time_parts[1].indexOf(":")+1, time_parts[1].length());

                    starts_value.setText(time_parts[0]);
                    ends_value.setText(time_parts[1]);
                }
                else if(time_format.equalsIgnoreCase("12"))
                {

                    // The suffix is whatever follows the first space, so "07:15 PM" gives "PM".
                    if(time_parts[0].substring(time_parts[0].indexOf(" ")+1, time_parts[0].length()).equalsIgnoreCase("AM"))
                    {
                        // An AM hour is stored as written, so "12:10 AM" stores "12"; the AM flag
                        // is what later maps it to midnight.
                        start_hours = time_parts[0].substring(0, time_parts[0].indexOf(":"));
                        is_start_AM = true;
                    }
                    else if(time_parts[0].substring(time_parts[0].indexOf(" ")+1, time_parts[0].length()).equalsIgnoreCase("PM")) {
                        // 12 PM stays 12, 1-11 PM become 13-23
                        start_hours = String.valueOf(Integer.valueOf(time_parts[0].substring(0, time_parts[0].indexOf(":"))) % 12 + 12);
                        is_start_AM = false;
                    }

                    if(time_parts[1].substring(time_parts[1].indexOf(" ")+1, time_parts[1].length()).equalsIgnoreCase("AM"))
                    {
                        is_end_AM = true;
                        end_hours = time_parts[1].substring(0, time_parts[1].indexOf(":"));
                    }
                    else if(time_parts[1].substring(time_parts[1].indexOf(" ")+1, time_parts[1].length()).equalsIgnoreCase("PM")) {
                        is_end_AM = false;
                        end_hours = String.valueOf(Integer.valueOf(time_parts[1].substring(0, time_parts[1].indexOf(":"))) % 12 + 12);
                    }

                    // Minutes are the text between ":" and the space, so "07:15 PM" gives "15".
                    start_minutes = time_parts[0].substring(time_parts[0].indexOf(":")+1, time_parts[0].indexOf(" "));
                    end_minutes = time_parts[1].substring(time_parts[1].indexOf(":")+1, time_parts[1].indexOf(" "));

                    // The labels show the stored text unchanged, so they keep the saved
                    // formatting.
                    starts_value.setText(time_parts[0]);
                    ends_value.setText(time_parts[1]);
                }
            }
        }
        catch (Exception e){}
    }

    /**
     * Performs the same guarded exit as the header back button, for callers outside the header.
     */
    public void checkForChanges()
    {
        if(changeOccured)
        {
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
                    new DiscardChangesCallbackClass.SaveChanges() {
                        @Override
                        public void onDialogYesPressed(TextView yes) {
                            fragmentCallback.onBack(SpeedDetectionTimeFragment.this);
                        }
                        @Override
                        public void onDialogNoPressed(TextView cancel) {
                            //do nothing
                        }
                    }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
            dialog.show();
        } else {
            fragmentCallback.onBack(this);
        }
    }

    /**
     * Before confirming, the dialog shows the delete_times_msg text.
     */
    public void showDeleteDialog()
    {
        DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false,
                new DiscardChangesCallbackClass.SaveChanges() {
                    @Override
                    public void onDialogYesPressed(TextView yes) {

                       // The labels are filled from existing_time in edit mode, so they are
                       // normally present here; if either is empty, an input error is shown
                       // instead of sending the delete.
                       if(!starts_value.getText().toString().equalsIgnoreCase("") && !ends_value.getText().toString().equalsIgnoreCase(""))
                       {
                           Object[] object = new Object[4];
                           object[0] = starts_value.getText().toString();
                           object[1] = ends_value.getText().toString();
                           // The delete payload has the same layout as the save payload, with
                           // DELETE_TIME as the action and the stored index in slot 3.
                           object[2] = Constants.DELETE_TIME;
                           object[3] = time_index;
                           fragmentCallback.onNext(SpeedDetectionTimeFragment.this, object);
                       }
                       else
                       {
                           ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getResources().getString(R.string.wake_alarm_input_error), true, null);
                           ed.show();
                       }
                    }
                    @Override
                    public void onDialogNoPressed(TextView cancel) {
                        //do nothing
                    }
                }, getString(R.string.save_cngs_title), getString(R.string.delete_times_msg), true);
        dialog.show();
    }
}
