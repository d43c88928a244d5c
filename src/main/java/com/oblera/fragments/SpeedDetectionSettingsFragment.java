/*
 * Edits one device's speed-detection schedule, made of picked weekdays, a speed limit of 1 to 99
 * and up to five time ranges, and then saves or deletes it through a web request. onCreate turns
 * the arguments into the model, adding one row per stored range through addNewTime, and initUI
 * wires the views and places those rows with setTimeLayout. Rows live in two lists kept in step:
 * times holds the views and list_times holds the TimeRange values. They are changed through
 * addNewTime, updateTime and removeExistingTime, and the flags isUpdate, isBack and isRemoved tell
 * setTimeLayout how to reattach them. Save and delete build device_schedule and send it with
 * WebService.executeSetDeviceSchedule; handleDeviceScheduleResponse goes back on 200, and on 403
 * it logs in again with the cached credentials and resends the same schedule. Before leaving or
 * opening the side menu, isChangesHappened compares the screen with currentSchedule so the user
 * can be asked to discard edits.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblera.App;
import com.oblera.StartActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.log.Log;
import com.oblera.model.DaysOfWeek;
import com.oblera.model.DeviceSchedule;
import com.oblera.model.EntityDevice;
import com.oblera.model.Ranges;
import com.oblera.model.TimeRange;
import com.oblera.model.response.DeviceScheduleResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Constants;
import com.oblera.utils.Fonts;
import com.oblera.utils.Sort;
import com.oblera.utils.Time;
import com.priroro.oblera.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own header listener, click listener and schedule-response handler, so every
 * schedule request started here reports back to handleDeviceScheduleResponse on this same
 * instance.
 */
public class SpeedDetectionSettingsFragment extends     Fragment implements
                                                        BaseHeaderListener,
                                                        View.OnClickListener,
                                                        WebService.DeviceScheduleHandler
{
    /**
     * Comes from the "device" argument; its id addresses every save, delete and resend, so it must
     * be present before any of those runs.
     */
    private EntityDevice                    device;
    /**
     * The host activity, cast in onAttach; used for onBack when leaving and for onNext when
     * opening a time editor. It stays null if the activity does not implement the interface.
     */
    private FragmentCallback                fragmentCallback;
    /**
     * The same host activity, seen as the side-menu owner; initSideMenu skips its work when this
     * is null.
     */
    private OnSideMenuCallback              sideMenuButtonCallback;
    private BaseHeader                      bh;
    private Button                          save_btn;
    private Button                          add_time_btn;
    private Button                          delete_btn;
    /**
     * The days row; a click on it or on days_value opens the same days dialog.
     */
    private RelativeLayout                  days_layout;
    private LinearLayout                    time_container;
    /**
     * Shows the picked day names joined by commas, as built by fillDaysList; save rejects the form
     * when this text is empty.
     */
    private TextView                        days_value;
    /**
     * Empty text means no speed is set; save parses the text with Integer.valueOf only when it is
     * not empty.
     */
    private EditText                        speed_limit_value;
    private TextView                        top_lbl;
    private TextView                        days_txt;
    private TextView                        speed_limit_txt;
    private TextView                        bottom_lbl;
    /**
     * Reassigned in each addNewTime from the activity's system service, because addNewTime already
     * runs in onCreate, before onCreateView receives an inflater.
     */
    private LayoutInflater                  inflater;
    /**
     * Created lazily by showProgressDialog and set back to null by dismisProgressDailog, so each
     * show that follows a dismiss builds a new dialog.
     */
    private ProgressDialog                  progressDialog;
    /**
     * Holds only the latest schedule request; every new send overwrites it, and onDestroy cancels
     * whatever it holds then.
     */
    private AsyncTask<?, ?, ?>              processing;
    
    /**
     * The schedule built from the screen by the last save or delete; a 403 resends it. The
     * stored values stay in currentSchedule for isChangesHappened and the discard.
     */
    private DeviceSchedule                  device_schedule;
    /**
     * One inflated row per time range, in the same order as list_times, so index i in one list
     * matches index i in the other. The add-time button stops adding once five rows exist.
     */
    private ArrayList<LinearLayout>         times           = new ArrayList<LinearLayout>();
    /**
     * True when the schedule is not stored yet. onCreate then makes an empty currentSchedule, save
     * sends id 0, the change check looks for any input at all, and delete sends nothing.
     */
    private boolean                         isNewSchedule   = false;
    /**
     * Set by removeExistingTime and cleared by addNewTime, updateTime and ResetFlegParameters;
     * while it is set, setTimeLayout skips detaching rows on its default path.
     */
    boolean                                 isRemoved       = false;
    /**
     * Set through setBackParameter; it makes the next setTimeLayout detach and re-add every row
     * once, and then it is cleared.
     */
    boolean                                 isBack          = false;
    /**
     * Set by updateTime; it makes the next setTimeLayout detach and re-add every row once, and
     * then it is cleared.
     */
    boolean                                 isUpdate        = false;
    /**
     * The stored schedule from the arguments, or an empty one for a new schedule. Edits never
     * write into it, so it stays the baseline for isChangesHappened and the discard, and it
     * supplies the id for save and delete.
     */
    DeviceSchedule                          currentSchedule;
    /**
     * Day indexes ticked in the days dialog, used as positions in R.array.days_array; fillDaysList
     * sorts them in place with Sort.sortDayIndexes.
     */
    ArrayList<Integer>                      mSelectedItems;
    /**
     * Indexes from mSelectedItems without repeats, rebuilt by fillDaysList; this list, not
     * mSelectedItems, goes into the schedule sent by save and delete.
     */
    ArrayList<Integer>                      list_days;
    /**
     * One TimeRange, holding start minutes and duration, per row in times; save and delete send
     * these as the schedule's ranges.
     */
    ArrayList<TimeRange>                    list_times;
    /**
     * A single Ranges object reused by every save and delete; each of them puts list_times into it
     * with setRanges before sending.
     */
    Ranges                                  ranges;
    
    /**
     * isChangesHappened only ever sets this to true. It goes back to false only in the side-menu
     * discard handler, so it stays true across later checks until then.
     */
    private boolean changeOccured = false;
    
    /**
     * A status code from the arguments. When it is "1", "2", "4", "5" or "6", onClick ignores
     * every click; initUI shows the buttons as inactive for those codes and also when the code is
     * null.
     */
    private String actionStatus;
    
    /**
     * Taken from the "isVisible" argument, which newInstance fills from isDelete; false disables
     * the delete button in initUI.
     */
    private boolean isRemoveEnabledVisible = true;
    
    /**
     * Builds the starting model before any view exists. For a stored schedule, the stored days go
     * into mSelectedItems and each stored range becomes a row through addNewTime; for a new one,
     * an empty currentSchedule is made so later code can read its id and speed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //Get bundle info
        if(getArguments() != null)
        {   
            // getBoolean gives false when the key is absent, so a missing flag is read as an
            // existing schedule.
            isNewSchedule           = getArguments().getBoolean("device_sch_is_new");
            device                  = getArguments().getParcelable("device");
            currentSchedule         = getArguments().getParcelable("device_schedule");
            actionStatus            = getArguments().getString("actionStatus");
            isRemoveEnabledVisible  = getArguments().getBoolean("isVisible");
        }
        
        mSelectedItems              = new ArrayList<Integer>();
        list_days                   = new ArrayList<Integer>();
        list_times                  = new ArrayList<TimeRange>();
        // Starts empty; save and delete later fill it from list_times.
        ranges                      = new Ranges(new JSONArray());
        
        // Get selected items and times
        if(!isNewSchedule)
        {
            // Stored days are strings, and Integer.valueOf turns each one into an index, so "3"
            // becomes 3. A day that is not numeric throws here, outside the try below.
            for(String day : currentSchedule.getDays().getDays())
            {
                mSelectedItems.add(Integer.valueOf(day));
            }
            
            // A failure in this loop is swallowed and leaves only the rows added so far.
            // isChangesHappened then sees a different row count and reports a change.
            try
            {
                Ranges ranges               = currentSchedule.getTimeRanges();
                ArrayList<TimeRange> list_ranges    = ranges.getRanges();
                
                for(int i = 0; i < list_ranges.size(); i++) 
                {
                    TimeRange range     = list_ranges.get(i);
                    // Time.getTimeOffset renders the range as "start - end" in the user's display
                    // format. The text is split back into its two parts so that addNewTime can
                    // rebuild both the row and its TimeRange from them.
                    String time_offset  = Time.getTimeOffset(range, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat());
                    String[] splits     = time_offset.split(" - ");
                    addNewTime(splits[0], splits[1]);
                }
            } catch (Exception e)
            {
            }
        } else
        { 
           // An empty schedule keeps getId and getDetectionSpeed callable, so later reads on it do
           // not fail on null; save replaces the id with 0 anyway.
           currentSchedule = new DeviceSchedule(new JSONObject());
        }
    }
    
    
    @Override
    public View onCreateView(   LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) 
    {
        // The order below matters: initUI finds the views and places the rows onCreate already
        // built, setFonts styles the views found there, and initSideMenu needs the activity to be
        // attached.
        View view = inflater.inflate(R.layout.speed_detection_settings_layout, container, false);
        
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
    public void onDestroy()
    {
        super.onDestroy();
        if(processing != null)
        {
            processing.cancel(true);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // Both callbacks are the same activity. If it does not implement them, the cast
            // throws, the exception is only logged, and the fields remain null.
            fragmentCallback = (FragmentCallback) activity;
            sideMenuButtonCallback = (OnSideMenuCallback) activity;
        } catch (Exception e)
        {
            Log.info(getClass().getName(), "onAttach", e.getMessage());
        }
    }

    
    /**
     * Packs the arguments under the keys onCreate reads. isNew must be a Boolean, and device and
     * deviceSchedule must be an EntityDevice and a DeviceSchedule, or the casts throw; a null
     * isNew fails when it is unboxed. A null device or schedule simply leaves its key out of the
     * bundle.
     */
    public static SpeedDetectionSettingsFragment newInstance(
            Object isNew,
            Object device, 
            Object deviceSchedule, String actionStatus, boolean isDelete)
    {
        SpeedDetectionSettingsFragment frag = new SpeedDetectionSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("device_sch_is_new", (Boolean)isNew);
        if(device != null){
            args.putParcelable("device", (EntityDevice)device);
        }
        if(deviceSchedule != null)
        {    
            args.putParcelable("device_schedule", (DeviceSchedule)deviceSchedule);
        }
        args.putString("actionStatus", actionStatus);
        args.putBoolean("isVisible", isDelete);
        frag.setArguments(args);
        return frag;
    }
    
    // INIT UI
    private void initUI(View v)
    {
        // Every button and the days row send clicks to this fragment's onClick, which tells them
        // apart by view id.
        add_time_btn = (Button) v.findViewById(R.id.add_time_btn);
        add_time_btn.setOnClickListener(this);
        
        save_btn = (Button) v.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        
        delete_btn  = (Button) v.findViewById(R.id.delete_btn);
        delete_btn.setOnClickListener(this);
        
        // This only disables the button; whether delete looks inactive is decided separately by
        // the actionStatus block at the end of this method.
        if(this.isRemoveEnabledVisible == false){
            delete_btn.setEnabled(false);
        }
        
        
        days_layout = (RelativeLayout) v.findViewById(R.id.days_layout);
        days_layout.setOnClickListener(this);
        
        // setTimeLayout runs as soon as the container is found, so rows built in onCreate, or kept
        // from an earlier view of this fragment, are attached at once.
        time_container = (LinearLayout) v.findViewById(R.id.time_container);
        setTimeLayout();
        
        days_value = (TextView) v.findViewById(R.id.days_value);
        days_value.setOnClickListener(this);
        speed_limit_value = (EditText) v.findViewById(R.id.speed_limit_value);
        
        top_lbl = (TextView) v.findViewById(R.id.top_lbl);
        days_txt = (TextView) v.findViewById(R.id.days_txt);
        speed_limit_txt = (TextView) v.findViewById(R.id.speed_limit_txt);
        bottom_lbl = (TextView) v.findViewById(R.id.bottom_lbl);
        
        // Fills days_value and list_days from mSelectedItems, so the screen opens showing the
        // stored or previously picked days.
        fillDaysList();
        
        if(!isNewSchedule)
        {
            // The stored speed is shown as String.valueOf text, which is the same form
            // isChangesHappened compares against, so an untouched field counts as unchanged.
            speed_limit_value.setText(String.valueOf(currentSchedule.getDetectionSpeed()));
        }
        
        // Speed limit must stay within 1..99
        speed_limit_value.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();

                if(s.toString().length() > 0)
                {    
                    // For example, "150" parses to 150, fails the range check, shows the error and
                    // empties the field. Emptying the field fires this watcher again with empty
                    // text, which the length check lets through without a second dialog.
                    int speed = Integer.parseInt(str);

                    if(speed > 99 || speed < 1)
                    {
                        ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.general_speed_det_error), true, null);
                        ed.show();
                        speed_limit_value.setText("");

                        return;
                    }
                }
            }
        });
        
        // The buttons are drawn inactive when no status is given and when the status is "1", "2",
        // "4", "5" or "6"; any other code keeps their normal look.
        if(actionStatus != null)
        {    
            if(actionStatus.equalsIgnoreCase("1") || 
               actionStatus.equalsIgnoreCase("2") ||
               actionStatus.equalsIgnoreCase("4") ||
               actionStatus.equalsIgnoreCase("5") ||
               actionStatus.equalsIgnoreCase("6") )
            {
                if(!actionStatus.equalsIgnoreCase("55") )
                {
                    save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                    save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                    add_time_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
                    add_time_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
                    delete_btn.setBackgroundResource(R.drawable.delete_unactive_button);
                    delete_btn.setTextColor(getResources().getColor(R.color.disabled_delete_button_color));
                }
            } 
        }else
        {
            save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
            save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
            add_time_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
            add_time_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
            delete_btn.setBackgroundResource(R.drawable.delete_unactive_button);
            delete_btn.setTextColor(getResources().getColor(R.color.disabled_delete_button_color));
        }
    }
    
    /**
     * Rebuilds the side menu for this screen. The add-phone entry appears only when the user's
     * account type equals R.string.acc_own ignoring case; the account, password and sign-out
     * entries always follow.
     */
    public void initSideMenu()
    {
        if(sideMenuButtonCallback != null)
        {
            sideMenuButtonCallback.clearItems();
            if(((App)getActivity().getApplication()).getCurrentUser().getAccountType().equalsIgnoreCase(getString(R.string.acc_own)))
               sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
            
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
            sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
        }
    }
    
    
    // set time layout
    public void setTimeLayout()
    {
        // Puts the rows from times into time_container in list order. A view can have only one
        // parent, so each path detaches rows before adding them again.
        try
        {
            // After updateTime, every row is detached and all of them are re-added, so the edited
            // text shows in its slot. This path runs once, and then the flag is cleared.
            if(isUpdate)
            {
                for(int i = 0; i < times.size(); i++) 
                {
                    if(times.get(i).getParent() != null)
                    {
                        ((ViewGroup) times.get(i).getParent()).removeView(times.get(i));
                    }
                }
                for(int i = 0; i < times.size(); i++)
                {
                    time_container.addView(times.get(i), i);
                }
                
                isUpdate = false;
                
                return;
            }
            
            // After setBackParameter, every row is detached and re-added in the same full way,
            // which covers rows still attached to an earlier container.
            if(isBack)
            {
                for(int i = 0; i < times.size(); i++) 
                {
                    if(times.get(i).getParent() != null)
                    {
                        ((ViewGroup) times.get(i).getParent()).removeView(times.get(i));
                    }
                }
                for(int i = 0; i < times.size(); i++)
                {
                    time_container.addView(times.get(i), i);
                }
                
                isBack = false;
                
                return;
            }
            
            // This is the default path, as after addNewTime: every row except the newest is
            // detached, and the newest one must not have a parent yet. With three rows, rows 0 and
            // 1 are detached and rows 0, 1 and 2 are added. After removeExistingTime, isRemoved
            // skips this step because that method already detached every row.
            if(times.size() > 1 && !isRemoved)
            {
                for(int i = 0; i < times.size() - 1; i++) 
                {
                    if(times.get(i).getParent() != null)
                    {
                        ((ViewGroup) times.get(i).getParent()).removeView(times.get(i));
                    }
                }
            }
            // Each row must be without a parent at this point. addView throws for a row that still
            // has one, and the catch below only logs it, which leaves the later rows off screen.
            for(int i = 0; i < times.size(); i++)
            {
                time_container.addView(times.get(i), i);
            }
            // isRemoved is cleared only on this default path.
            ResetFlegParameters();
        }catch(Exception e)
        {
            android.util.Log.e("SOME DRAWING ERROR", e.getMessage());
        }
    }
    
    // INIT HEADER
    public void initHeader(View v)
    {
        // The left button leads to onButtonLeftClick (back) and the right one to
        // onButtonRightClick (side menu), both through this fragment as the header's listener.
        bh = (BaseHeader) v.findViewById(R.id.header);
        bh.setHeaderTitle(getString(R.string.det_sett_header_text));
        
        bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
        bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));        
        bh.setClickListener(this);
    }
    
    
    // Reset flag for update UI
    public void ResetFlegParameters(){
        isRemoved = false;
    }
    
    
    // SET FONTS
    public void setFonts()
    {
        Fonts.setArialBold(getActivity(), add_time_btn);
        Fonts.setArialBold(getActivity(), save_btn);
        Fonts.setArialBold(getActivity(), delete_btn);
        
        Fonts.setArialRegular(getActivity(), days_value);
        Fonts.setArialRegular(getActivity(), speed_limit_value);
        Fonts.setArialRegular(getActivity(), top_lbl);
        Fonts.setArialRegular(getActivity(), days_txt);
        Fonts.setArialRegular(getActivity(), speed_limit_txt);
        Fonts.setArialRegular(getActivity(), bottom_lbl);
    }


    // BASE HEADER LISTENER - RIGHT CLICK
    @Override
    public void onButtonRightClick(View v)
    {
        // Opening the menu with unsaved edits first asks whether to discard them; closing a menu
        // that is already open never asks.
        if(!sideMenuButtonCallback.getSideMenu().isMenuVisible())
        {    
            isChangesHappened();

            if(changeOccured)
            {    
                DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
                {
                    @Override
                    public void onDialogYesPressed(TextView yes)
                    {
                        // Yes restores the screen to the baseline and then toggles the menu; No
                        // leaves both the edits and the menu as they are.
                        changeOccured = false;
                        // For a new schedule the baseline is empty, so the fields, the attached
                        // rows and all four lists are cleared.
                        if(isNewSchedule)
                        {    
                            speed_limit_value.setText("");
                            days_value.setText("");
                            for(int i = 0; i < times.size(); i++) 
                            {
                                if(times.get(i).getParent() != null)
                                {
                                    ((ViewGroup) times.get(i).getParent()).removeView(times.get(i));
                                }
                            }
                            // The picked days and the ranges go too, so a later save and change
                            // check see the emptied screen.
                            mSelectedItems.clear();
                            list_days.clear();
                            times.clear();
                            list_times.clear();
                        }else
                        {    
                            // For a stored schedule, the speed, the days and the rows are rebuilt
                            // from currentSchedule in the same way onCreate built them.
                            speed_limit_value.setText(String.valueOf(currentSchedule.getDetectionSpeed()));

                            // The list is replaced with the stored days, so the next days dialog
                            // opens with those days ticked.
                            mSelectedItems = new ArrayList<Integer>();
                            
                            for(String day : currentSchedule.getDays().getDays())
                            {
                                mSelectedItems.add(Integer.valueOf(day));
                            }
                            days_value.setText("");
                            // Rebuilds the days text and list_days from the restored days.
                            fillDaysList();
                            try
                            {
                                // Remove old times
                                for(int i = 0; i < times.size(); i++) 
                                {
                                    if(times.get(i).getParent() != null)
                                    {
                                        ((ViewGroup) times.get(i).getParent()).removeView(times.get(i));
                                    }
                                }
                                
                                // Get new times
                                Ranges ranges               = currentSchedule.getTimeRanges();
                                ArrayList<TimeRange> list_ranges    = ranges.getRanges();
                                // times and list_times are emptied before re-adding, because
                                // addNewTime appends to both.
                                times.clear();
                                list_times.clear();
                                
                                for(int i = 0; i < list_ranges.size(); i++) 
                                {
                                    TimeRange range     = list_ranges.get(i);
                                    String time_offset  = Time.getTimeOffset(range, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat());
                                    String[] splits     = time_offset.split(" - ");
                                    addNewTime(splits[0], splits[1]);
                                }
                                // addNewTime has cleared isRemoved and neither isUpdate nor isBack
                                // is set, so the default path runs and attaches the freshly built
                                // rows.
                                setTimeLayout();
                            } catch (Exception e)
                            {
                            }
                        }
                        
                        // The menu toggles only after the restore, so it opens over the restored
                        // screen.
                        sideMenuButtonCallback.onShowHide();
                    }
                    
                    @Override
                    public void onDialogNoPressed(TextView cancel)
                    {
                        
                    }
                }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
                dialog.show();
            }else
            {    
                sideMenuButtonCallback.onShowHide();
            }
        }else
        {    
            sideMenuButtonCallback.onShowHide();
        }
    }

    
    // BASE HEADER LISTENER - LEFT CLICK
    @Override
    public void onButtonLeftClick(View v)
    {    
        // With edits on the screen, back first asks: Yes leaves without saving through onBack, and
        // No stays. Without edits it leaves at once.
        isChangesHappened();
        
        if(changeOccured)
        {    
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
            {
                @Override
                public void onDialogYesPressed(TextView yes)
                {
                    fragmentCallback.onBack(SpeedDetectionSettingsFragment.this);
                }
                
                @Override
                public void onDialogNoPressed(TextView cancel)
                {
                    
                }
            }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
            dialog.show();
        }else
        {    
            fragmentCallback.onBack(this);
        }
    }

    
    // ON CLICK - BUTTONS
    @Override
    public void onClick(View v)
    {
        // Nothing happens when actionStatus is "1", "2", "4", "5" or "6"; otherwise the clicked
        // view's id picks the action.
        if(actionStatus == null || 
           !(actionStatus.equalsIgnoreCase("1") || actionStatus.equalsIgnoreCase("2") ||
                    actionStatus.equalsIgnoreCase("4") || actionStatus.equalsIgnoreCase("5") ||
                    actionStatus.equalsIgnoreCase("6"))){
        
        
        if(v.getId() == days_layout.getId()){
            showDaysOfWeekDialog();
            
        }else if(v.getId() == add_time_btn.getId()){
            
            // Adding stops once five rows exist, and the sixth add shows an error instead. The
            // array { true, null, -1 } goes to onNext; a row click sends { false, its text, its
            // index } in its place.
            if(times.size() !=5)
            {    
                Object[] obj = { true , null , -1};
                fragmentCallback.onNext(this, obj);
                
            }else
            {
                ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.det_sett_times_limit), true, null);
                ed.show();
            }
        }else if(v.getId() == delete_btn.getId()){
            
            showDeleteDialog();
            
        }else if(v.getId() == days_value.getId()){
            showDaysOfWeekDialog();
            
        }else if(v.getId() == save_btn.getId())
        {
            // The screen's values go into a new schedule, so currentSchedule keeps the stored
            // values for the change check and the discard when a check below or the request
            // fails.
            device_schedule     = new DeviceSchedule(new JSONObject());
            // The stored id is copied here; for a new schedule it is replaced with 0 below.
            device_schedule.setId(currentSchedule.getId());
            DaysOfWeek days     = new DaysOfWeek(new JSONArray());
            
            // Day indexes become strings, so [1, 3] gives ["1", "3"], which is the form onCreate
            // later reads back with Integer.valueOf.
            ArrayList<String> list_days_strings = new ArrayList<String>();
            for(int i = 0; i < list_days.size(); i++) 
            {
                list_days_strings.add(String.valueOf(list_days.get(i)));
            }
            
            days.setDays(list_days_strings);
            
            device_schedule.setDays(days);
            
            // The speed is set only when the field has text; an empty field is caught by the check
            // below, after the object has already been built.
            if(!speed_limit_value.getText().toString().equalsIgnoreCase("")){
                
                device_schedule.setDetectionSpeed(Integer.valueOf(speed_limit_value.getText().toString()));
            }
            
            // Puts the current ranges into the shared ranges object before the check below reads
            // them back through device_schedule.
            ranges.setRanges(list_times);
            device_schedule.setTimeRanges(ranges);
            
            if(isNewSchedule){
                device_schedule.setId(0);
            }
            
            device_schedule.setType("3");
            device_schedule.setRemoved(false);
            device_schedule.setIsActive(true);
            
            // The checks run in order: days, then ranges, then speed. The first failure shows its
            // error and returns without sending a request, and device_schedule keeps the unsent
            // schedule.
            if(days_value.getText().toString().equalsIgnoreCase("")){
                
                ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.days_error), true, null);
                ed.show();
                
                return;
            }
            
            if(device_schedule.getTimeRanges() == null || device_schedule.getTimeRanges().getRanges() == null || device_schedule.getTimeRanges().getRanges().size() <= 0 ){
                
                ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.range_error), true, null);
                ed.show();
                
                return;
            }
            
            if(speed_limit_value.getText().toString().equalsIgnoreCase(""))
            {
                ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.speed_error), true, null);
                ed.show();
                
                return;
            }
            
            // The progress dialog stays up until handleDeviceScheduleResponse dismisses it.
            showProgressDialog();

            ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
            sch.add(device_schedule);

            // Sends a one-item list for this device with the cached token. The reply arrives in
            // handleDeviceScheduleResponse, and the task is kept so onDestroy can cancel it.
            processing = WebService.executeSetDeviceSchedule(sch, device.getId(), DataCache.getToken(getActivity()), this);

        }
        
       }
    }
    
    // ADD FRAGMENT TO STACK
    public void addFragmentToStack(Fragment newFragment)
    {
        // Replaces the holder's content with newFragment and adds the change to the back stack, so
        // Back returns here and plays the slide-in-left and slide-out-right pair.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragmentHolder, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }
    
    
    // SHOW LOADING DIALOG
    public void showProgressDialog()
    {
        // An open dialog is reused, so two shows in a row display only one dialog.
        if(progressDialog == null)
        {    
            progressDialog = new ProgressDialog(getActivity(), true);
        }
        progressDialog.show();
    }
    
    // DISMISS LOADING DIALOG
    public void dismisProgressDailog() 
    {
        if(progressDialog != null)
        {    
            // Setting the field to null makes the next show create a fresh dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    // ADD NEW TIME
    public void addNewTime(String start_time, String end_time)
    {
        // Takes the start and end as display text, pads both, adds a row view to times and a
        // matching TimeRange to list_times, and wires the row's click. The row is not attached
        // here; setTimeLayout does that afterwards.
        try
        {
            isRemoved = false;

            // 12-hour text such as "9:5 PM" becomes "09:05 PM": the hour and the minutes before
            // the space are padded to two digits, and the part from the space on is kept. Text
            // without a space after the minutes throws here and is only logged.
            if(((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat().equalsIgnoreCase("12")){
                String[] start_splits = start_time.split(":");
                start_time = String.format("%02d", Integer.valueOf(start_splits[0]))+":";
                start_time += String.format("%02d", Integer.valueOf(start_splits[1].substring(0, start_splits[1].indexOf(" "))));

                String extension = start_splits[1].substring(start_splits[1].indexOf(" "), start_splits[1].length());
                start_time += extension;

                String[] end_splits = end_time.split(":");
                end_time = String.format("%02d", Integer.valueOf(end_splits[0]))+":";
                end_time += String.format("%02d", Integer.valueOf(end_splits[1].substring(0, end_splits[1].indexOf(" "))));

                extension = end_splits[1].substring(end_splits[1].indexOf(" "), end_splits[1].length());
                end_time += extension;
            }else if(((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat().equalsIgnoreCase("24"))
            {    
                // 24-hour text such as "7:30" becomes "07:30". For any other format value, the
                // text stays as it was given.
                String[] start_splits = start_time.split(":");
                start_time = String.format("%02d", Integer.valueOf(start_splits[0]))+":";
                start_time += String.format("%02d", Integer.valueOf(start_splits[1]));

                String[] end_splits = end_time.split(":");
                end_time = String.format("%02d", Integer.valueOf(end_splits[0]))+":";
                end_time += String.format("%02d", Integer.valueOf(end_splits[1]));
            }
            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout view   = (LinearLayout) inflater.inflate(R.layout.speed_detection_time_view, null);
            final TextView time_txt = (TextView) view.findViewById(R.id.time_offset_txt);
            // The row shows "start - end", which is the same shape Time.getTimeOffset produces, so
            // isChangesHappened can compare rows with stored ranges as text.
            time_txt.setText(start_time + " - "+end_time);

            LinearLayout.LayoutParams lp    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.speed_det_time_container_margin));
            view.setLayoutParams(lp);
            times.add(view);

            TimeRange range = new TimeRange(new JSONObject());
            // An end of "00:00" ("12:00 AM") means midnight at the end of the day. The duration is then set to
            // 1440 minutes whatever the start time is.
            if(end_time.equalsIgnoreCase("00:00") || end_time.equalsIgnoreCase("12:00 AM")){
                range.setDuration(1440);
            }else
            {    
                // The duration is the end's convertTimeToMinutes value minus the start's. If the
                // start converts to 480 and the end to 1050, the duration is 570. Only the
                // midnight end has its own rule, so an end that converts lower than the start
                // gives a negative duration.
                range.setDuration(Time.convertTimeToMinutes(end_time, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()) - Time.convertTimeToMinutes(start_time, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
            }
            range.setStartMinutes(Time.convertTimeToMinutes(start_time, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
            list_times.add(range);

            // On click, the row finds its own position by comparing its text with every row and
            // taking the first match, so two rows with the same text both resolve to the first
            // one. The text and index then go to onNext with false.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try
                    {    
                        TextView view_time_txt = (TextView) view.findViewById(R.id.time_offset_txt);
                        String[] view_value_strings = view_time_txt.getText().toString().split(" - ");
                        int i = -1;
                        int index = -1;
                        for (LinearLayout time : times) 
                        {
                            ++i;

                            TextView time_txt = (TextView) time.findViewById(R.id.time_offset_txt);
                            String[] value_strings = time_txt.getText().toString().split(" - ");
                            if(value_strings[0].equalsIgnoreCase(view_value_strings[0]) && value_strings[1].equalsIgnoreCase(view_value_strings[1])){

                                index = i;
                                break;
                            }
                        }

                        // time_txt is this row's own text view, captured when the row was made, so
                        // it reads the current text even after updateTime has changed it.
                        Object[] obj = { false , time_txt.getText().toString() , index};
                        fragmentCallback.onNext(SpeedDetectionSettingsFragment.this, obj);

                    } catch (Exception e)
                    {
                        android.util.Log.e("CLICK ERROR", e.getMessage());
                    }
                }
            });
        } catch (Exception e) 
        {
            android.util.Log.e("SOME ADD ERROR", e.getMessage());
        } 
    }
    
    // REMOVE EXISTING TIME
    public void removeExistingTime(String start_time, String end_time, int index)
    {
        // Removes the row whose text matches start and end, and separately removes the TimeRange
        // at index, so the caller must pass the index of that same row. Every row is detached
        // first, and a following setTimeLayout, with isRemoved set, adds back the rest.
        try
        {
            isRemoved = true;

            for (LinearLayout time : times) 
            {
                TextView time_txt = (TextView) time.findViewById(R.id.time_offset_txt);
                String[] value_strings = time_txt.getText().toString().split(" - ");
                if(value_strings[0].equalsIgnoreCase(start_time) && value_strings[1].equalsIgnoreCase(end_time)){

                    // getParent is used without a null check, so every row must be attached when
                    // this method runs.
                    for(int i = 0; i < times.size(); i++) 
                    {
                        ((ViewGroup) times.get(i).getParent()).removeView(times.get(i));
                    }
                    // Removing from times inside its own for-each loop works here only because the
                    // loop breaks right after, before the iterator moves on.
                    times.remove(time);
                    // This is the int overload, so it removes by position, not by value.
                    list_times.remove(index);
                    break;
                }
            }
        }catch(Exception e)
        {
            android.util.Log.e("SOME REMOVE ERROR", e.getMessage());
        }
    }
    
    // UPDATE EXISTING TIME
    public void updateTime(String start_time, String end_time, int index)
    {
        // Replaces the text of the row at index and the TimeRange at the same index, and sets
        // isUpdate so the next setTimeLayout reattaches every row. Unlike addNewTime, the given
        // text is not padded, and an index outside the list changes nothing except the flags.
        try
        {
            isRemoved = false;
            isUpdate = true;
            int i = -1;
            for (LinearLayout time : times) 
            {
                i = i + 1;
                if(i == index)
                {    
                    TextView time_txt = (TextView) time.findViewById(R.id.time_offset_txt);
                    time_txt.setText(start_time + " - "+end_time);
                    times.set(i, time);

                    TimeRange range = new TimeRange(new JSONObject());
                    if(end_time.equalsIgnoreCase("00:00") || end_time.equalsIgnoreCase("12:00 AM")){
                        range.setDuration(1440);
                    }else
                    {    
                        range.setDuration(Time.convertTimeToMinutes(end_time, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()) - Time.convertTimeToMinutes(start_time, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
                    }
                    // The range is built the same way as in addNewTime, including the 1440-minute
                    // rule for "00:00" ("12:00 AM").
                    range.setStartMinutes(Time.convertTimeToMinutes(start_time, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
                    list_times.set(index, range);


                    break;
                }
            }
        }catch(Exception e)
        {
            android.util.Log.e("SOME UPDATE ERROR", e.getMessage());
        }
    }
    
    // SET IS BACK 
    public void setBackParameter(){
        isBack = true;
    }
    
    // SHOW DAYS OF WEEK DIALOG
    public void showDaysOfWeekDialog()
    {
        // Opens a checklist of the seven day names with the current picks ticked. Each tick edits
        // mSelectedItems at once, and OK re-renders through fillDaysList. Cancel does not undo
        // those ticks; only the text and list_days stay as they were.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // checked has seven slots, so each index in mSelectedItems must lie in 0..6; any other
        // value throws ArrayIndexOutOfBoundsException.
        boolean[] checked = new boolean[7];
        for (int day : mSelectedItems)
        {
            checked[day] = true;
        }
        builder.setTitle(R.string.days_array_lbl)
        .setMultiChoiceItems(R.array.days_array, checked, new DialogInterface.OnMultiChoiceClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which,
                   boolean isChecked) {
               if (isChecked) {
                   // If the user checked the item, add it to the selected items
                   mSelectedItems.add(which);
               } else if (mSelectedItems.contains(which)) {
                   // Else, if the item is already in the array, remove it
                   mSelectedItems.remove(Integer.valueOf(which));
               }
           }
       })
      // Set the action buttons
      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
               // Refresh the days text from the selection
               fillDaysList();
           }
       })
       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
              
           }
       });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    // HANDLE DEVICE SCHEDULE RESPONSE
    @Override
    public void handleDeviceScheduleResponse(DeviceScheduleResponse result)
    {

        // Handles the replies to both save and delete. A null reply or no connection shows an
        // error and stays on the screen, 200 goes back, 403 logs in again and resends, and any
        // other status shows a general error with its error code.
        dismisProgressDailog();
        
        if(result == null)
        {
            ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), getString(R.string.general_error_longer), true, null);
            ed.show();
        }else
        {
            if(result.isNoConnection())
            {
                String message = getString(R.string.internet_connection_problem);
                ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode());
                ed.show();
            }else
            {
                if(result.getStatusCode() == 200)
                {

                    fragmentCallback.onBack(this);
                }else
                {
                    if(result.getStatusCode() == 403){

                        // A new login needs both the cached user name and the cached password.
                        // Without them the user is cleared, marked as logged out and sent to
                        // StartActivity, and this activity finishes.
                        if(DataCache.getUserName(getActivity()) != null && DataCache.getPassword(getActivity()) != null){

                            showProgressDialog();
                            WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler() {

                                @Override
                                public void handleLoginResponse(LoginResponse result)
                                {

                                    dismisProgressDailog();
                                    // A failed login offers a retry through TryAgainLoginSet
                                    // instead of a plain error dialog.
                                    if(result == null)
                                    {
                                        TryAgainLoginSet(getString(R.string.login_error));
                                    }else
                                    {
                                        if(result.isNoConnection())
                                        {
                                            String message = getString(R.string.internet_connection_problem);
                                            TryAgainLoginSet(message);
                                        }else
                                        {
                                            if(result.getStatusCode() == 200)
                                            {
                                                // The new session id is stored as the token before
                                                // the resend reads it back with getToken.
                                                DataCache.saveToken(getActivity(), result.getSession().getId());
                                                showProgressDialog();

                                                ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
                                                // device_schedule still holds what the last save or
                                                // delete built, so the same request is sent again.
                                                sch.add(device_schedule);

                                                processing = WebService.executeSetDeviceSchedule(sch, device.getId(), DataCache.getToken(getActivity()), SpeedDetectionSettingsFragment.this);

                                            } else
                                            {
                                                String message = getString(R.string.login_error);
                                                TryAgainLoginSet(message);
                                            }
                                        }
                                    }
                                }

                            });

                        } else
                        {

                            ((App)getActivity().getApplication()).clearUser();
                            DataCache.saveLoggedIn(getActivity(), false);
                            Intent in = new Intent(getActivity(), StartActivity.class);
                            getActivity().startActivity(in);
                            getActivity().finish();
                        }


                    }else
                    {
                        String message = getString(R.string.general_error_longer);
                        ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode());
                        ed.show();
                    }
                }
            }
        }
    }


    // MOVED SEPARETLY VALUES OF DAYS ARRAY TO LIST
    public void fillDaysList()
    {
        // Sorts mSelectedItems in place, then rebuilds days_value as the comma-joined names and
        // list_days as the same indexes without repeats, both in the sorted order.
        Sort.sortDayIndexes(mSelectedItems);
        
        String[] days_array = getResources().getStringArray(R.array.days_array);

        days_value.setText("");
        list_days.clear();
        
        for (int day : mSelectedItems)
        {
            // Each name is followed by a comma, and the last comma is cut off below; picks 1 and 3
            // give days_array[1] + "," + days_array[3].
            days_value.setText(days_value.getText().toString()+days_array[day]+",");
            boolean found = false;
            // An index already in list_days is not added again, so a repeated index still appears
            // twice in the text but is saved only once.
            if(list_days.size() > 0){

                for(int i = 0; i < list_days.size(); i++) 
                {
                    if(list_days.get(i) == day){

                        found = true;
                    }
                }

                if(!found){
                    list_days.add(new Integer(day));
                }

            }else
            {
                list_days.add(new Integer(day));
            }
        }

        try
        {
            // Drops the trailing comma. With no picks the text stays empty, which save rejects.
            if(mSelectedItems.size() > 0){

                days_value.setText(days_value.getText().toString().substring(0 , days_value.getText().toString().length() - 1));
            }
        } catch (Exception e)
        {

        }
    }

    // ADD FRAGMENT TO STACK
    void addFragmentToStack(Fragment newFragment, String tag)
    {
        // Works like the one-argument version but registers newFragment under tag, so
        // findFragmentByTag can find it later.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        
        ft.replace(R.id.fragmentHolder, newFragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();

    }

    // CHECK FOR CHANGES WHEN BUTTON BACK PRESSED
    public void checkForChanges(){
        // Follows the same flow as onButtonLeftClick: it asks first when there are edits and
        // otherwise goes back at once.
        isChangesHappened();

        if(changeOccured){
            DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
            {

                @Override
                public void onDialogYesPressed(TextView yes) {
                    fragmentCallback.onBack(SpeedDetectionSettingsFragment.this);

                }

                @Override
                public void onDialogNoPressed(TextView cancel) {

                }
            }, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
            dialog.show();
        }else{
            fragmentCallback.onBack(this);
        }
    }

    // IS CHANGES HAPPENED ON SCREEN 
    public void isChangesHappened()
    {    
        // Compares the screen with currentSchedule and sets changeOccured to true on any
        // difference; it never sets the flag back to false. For a new schedule, any typed speed,
        // picked day or row counts as a change.
        if(!isNewSchedule)
        {    
            // SPEED LIMIT VALUE
            if(!speed_limit_value.getText().toString().equalsIgnoreCase(String.valueOf(currentSchedule.getDetectionSpeed())))
            {
                changeOccured = true;
            }

            // DAYS
            if(currentSchedule.getDays().getDays().size() == mSelectedItems.size())
            {
                for (int i = 0; i < currentSchedule.getDays().getDays().size(); i++) 
                {    
                    if(mSelectedItems.get(i) != Integer.valueOf(currentSchedule.getDays().getDays().get(i)))
                    {
                        changeOccured = true;
                        break;
                    }
                }
            }else
            {
                changeOccured = true;
            }

            // TIMES
            if(currentSchedule.getTimeRanges().getRanges().size() == times.size()){
                for(int i = 0; i < times.size(); i++) 
                {
                    TextView time_txt = (TextView) times.get(i).findViewById(R.id.time_offset_txt);
                    TimeRange range = currentSchedule.getTimeRanges().getRanges().get(i);

                    String time_offset  = Time.getTimeOffset(range, ((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat());

                    if(!time_txt.getText().toString().equalsIgnoreCase(time_offset)){

                        changeOccured = true;
                    }
                }
            }else
            {    
                changeOccured = true;
            }

        }else
        {
            if(!speed_limit_value.getText().toString().equalsIgnoreCase(""))
            {
                changeOccured = true;

            }

            if(mSelectedItems.size() != 0)
            {
                changeOccured = true;
            }

            if(times.size() != 0)
            {
                changeOccured = true;
            }
        }
    }


    /**
     * Asks for confirmation first. For a stored schedule, Yes sends it with removed set to true,
     * carrying the stored id and the screen's days, speed and ranges; for a new schedule, Yes does
     * nothing.
     */
    public void showDeleteDialog()
    {
        DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes) {

                if(!isNewSchedule){

                    device_schedule     = new DeviceSchedule(new JSONObject());
                    device_schedule.setId(currentSchedule.getId());
                    // The stored speed is the fallback for an empty field; a typed value overrides
                    // it just below.
                    device_schedule.setDetectionSpeed(currentSchedule.getDetectionSpeed());
                    DaysOfWeek days     = new DaysOfWeek(new JSONArray());

                    ArrayList<String> list_days_strings = new ArrayList<String>();
                    for(int i = 0; i < list_days.size(); i++) 
                    {
                        list_days_strings.add(String.valueOf(list_days.get(i)));
                    }
                    days.setDays(list_days_strings);
                    device_schedule.setDays(days);
                    if(!speed_limit_value.getText().toString().equalsIgnoreCase("")){
                        device_schedule.setDetectionSpeed(Integer.valueOf(speed_limit_value.getText().toString()));
                    }

                    ranges.setRanges(list_times);
                    device_schedule.setTimeRanges(ranges);

                    device_schedule.setType("3");
                    // Setting removed to true is what marks this request as a delete; the reply
                    // still goes through handleDeviceScheduleResponse, so 200 goes back as it does
                    // after a save.
                    device_schedule.setRemoved(true);
                    device_schedule.setIsActive(true);

                    showProgressDialog();

                    ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
                    sch.add(device_schedule);

                    processing = WebService.executeSetDeviceSchedule(sch, device.getId(), DataCache.getToken(getActivity()), SpeedDetectionSettingsFragment.this);
                }
            }

            @Override
            public void onDialogNoPressed(TextView cancel) {

            }

        }, getString(R.string.save_cngs_title), getString(R.string.delete_speed_msg), true);
        dialog.show();

    }
    
    /**
     * Shows msg with a retry choice. Retry logs in again with the cached credentials: success
     * saves the token and resends device_schedule, and failure calls this method again, so the
     * dialog comes back until login works or the user declines. Declining signs the user out and
     * opens StartActivity.
     */
    public void TryAgainLoginSet(String msg)
    {
        TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView yes) {

                showProgressDialog();
                WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler() {

                    @Override
                    public void handleLoginResponse(LoginResponse result)
                    {

                        dismisProgressDailog();
                        if(result == null)
                        {
                            TryAgainLoginSet(getString(R.string.login_error));
                        }else
                        {
                            if(result.isNoConnection())
                            {
                                String message = getString(R.string.internet_connection_problem);
                                TryAgainLoginSet(message);
                            }else
                            {
                                if(result.getStatusCode() == 200)
                                {
                                    DataCache.saveToken(getActivity(), result.getSession().getId());
                                    showProgressDialog();

                                    ArrayList<DeviceSchedule> sch = new ArrayList<DeviceSchedule>();
                                    sch.add(device_schedule);

                                    processing = WebService.executeSetDeviceSchedule(sch, device.getId(), DataCache.getToken(getActivity()), SpeedDetectionSettingsFragment.this);

                                } else
                                {
                                    String message = getString(R.string.login_error);
                                    TryAgainLoginSet(message);
                                }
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
}
