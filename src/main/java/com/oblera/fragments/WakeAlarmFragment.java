/*
 * Edits and saves a device's wake alarm schedule, which is an on/off switch, a set of weekdays and
 * up to five time ranges. onCreate requests the stored schedule. handleGetDeviceScheduleResponse
 * fills the rows and day list, then requests the device's pending actions, whose status
 * checkStatus uses to enable or lock the screen. Time rows are edited in another fragment that
 * calls back into addNewTime, updateTime or removeExistingTime, and setTimeLayout re-attaches the
 * rows afterwards. Saving sends sentSchedule, and every request retries once after a silent
 * re-login when the server answers 403.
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
import com.oblera.model.User;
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

/**
 * Serves as header listener, click listener and the callback for five web service requests, so all
 * network results arrive back on this one instance and share its fields.
 */
public class WakeAlarmFragment extends Fragment implements BaseHeaderListener, OnClickListener, WebService.GetDeviceScheduleHandler, WebService.DeviceScheduleHandler, WebService.GetDeviceActionHandler, WebService.ProcessDeviceActionHandler, WebService.ResetScheduleHandler
{
	private TextView top_lbl,days_txt,enabled_txt,bottom_lbl;	
	private Button save_btn,add_time_btn;
	private BaseHeader bh;
	private FragmentCallback fragmentCallback;
	private OnSideMenuCallback sideMenuButtonCallback;
	private EntityDevice device;
	/**
	 * Inflated time-row views, kept in step by index with list_times; the rows outlive a single
	 * onCreateView and get moved into each new time_container.
	 */
	private ArrayList<LinearLayout> times=new ArrayList<LinearLayout>();
	private LinearLayout time_container;
	private LayoutInflater inflater;
	private RelativeLayout days_layout;
	private TextView days_value,enabled_value;
	/**
	 * Day indexes chosen in the days dialog; each value indexes both the checked array and
	 * R.array.days_array, so it must be in 0..6.
	 */
	ArrayList<Integer> mSelectedItems;
	ImageView help_icon;
	/**
	 * True when the caller opens the screen for a schedule that has no server copy yet. onCreate
	 * builds empty model objects whatever its value, because the views need them before the load
	 * answers.
	 */
	private boolean isNewSchedule=false;
	/**
	 * The schedule as loaded or last saved, or created empty: the toggle writes its active flag,
	 * and the change check and the discard read it.
	 */
	DeviceSchedule currentSchedule;
	/**
	 * The schedule built from the screen by the last save. A 403 resends it, and it becomes
	 * currentSchedule once the server accepts it.
	 */
	DeviceSchedule sentSchedule;
	/**
	 * Set by removeExistingTime so that the next setTimeLayout only re-adds rows, since the
	 * removal already detached them all.
	 */
	boolean isRemoved=false;
	/**
	 * Set through setBackParameter; makes setTimeLayout detach every row from its old parent
	 * before re-adding it.
	 */
	boolean isBack=false;
	/**
	 * Set by updateTime; gives the same full detach-and-re-add as isBack, then clears itself.
	 */
	boolean isUpdate=false;
	/**
	 * True once the server returned a schedule; when false, saving forces the id to 0.
	 */
	boolean isExist=false;
	/**
	 * Once set by isChangesHappened it stays true; only a confirmed discard or a successful save
	 * clears it.
	 */
	private boolean changeOccured=false;
	/**
	 * The active flag as last loaded or saved; isChangesHappened compares it with currentSchedule
	 * to spot a toggle change.
	 */
	boolean isActive=false;
	/**
	 * Deduplicated copy of mSelectedItems, rebuilt by fillDaysList and turned into strings on
	 * save.
	 */
	ArrayList<Integer> list_days;
	/**
	 * Ranges built from the rows, parallel to times by index; updateTime and removeExistingTime
	 * address it by the same index.
	 */
	ArrayList<TimeRange> list_times;
	/**
	 * Container made anew at each save, holding a copy of list_times, and attached to
	 * sentSchedule.
	 */
	Ranges ranges;
	User user;
	
	
	  /**
	   * Reads the arguments and creates empty models so that initUI has a currentSchedule to
	   * read. With a device present it shows the progress dialog and requests the schedule. The
	   * "1" type string is the same one the save sets on sentSchedule.
	   */
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	      
	    // The value is fetched but other methods call getCurrentUser again rather than use this field.
	    user = ((App)this.getActivity().getApplication()).getCurrentUser();
	    if (getArguments() != null) 
	    {
	    	isNewSchedule=getArguments().getBoolean("wake_alarm_is_new");
	    	device=getArguments().getParcelable("device");
	    }
	    // Every schedule starts from empty models; the load replaces currentSchedule when the
	    // server has one.
	    currentSchedule=new DeviceSchedule(new JSONObject());
	    list_days=new ArrayList<Integer>();
	    list_times=new ArrayList<TimeRange>();
	    ranges=new Ranges(new JSONArray());
	    mSelectedItems=new ArrayList<Integer>();
	    if(device!=null)
	    {
	    	showProgressDialog();
			// The returned task goes into processing; the outcome arrives in
			// handleGetDeviceScheduleResponse.
			processing=WebService.executeGetDeviceSchedule(device.getId(), "1", DataCache.getToken(getActivity()),this);
	    }
	  }
	  /**
	   * Each call inflates a fresh layout, so the views are new every time; the row views in times
	   * are re-attached by setTimeLayout inside initUI.
	   */
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	  {
		View view=inflater.inflate(R.layout.wake_alarm_layout, container, false);
		initUI(view);
		initHeader(view);
		setFonts();
		initSideMenu();
		return view;
	  }

	  /**
	   * Cancels the stored request when the screen goes for good, so its handler does not run on
	   * a fragment that has left its activity.
	   */
	  @Override
	  public void onDestroy()
	  {
		  super.onDestroy();
		  if(processing!=null)
			  processing.cancel(true);
	  }
	  /**
	   * Runs before onCreate. If the activity does not implement both callbacks, the cast fails,
	   * the error is only logged and the later fragmentCallback or sideMenuButtonCallback calls
	   * will be made on null.
	   */
	  @Override  
	  public void onAttach(Activity activity) 
	  {
		  super.onAttach(activity);
		  try
		  {
			  fragmentCallback =(FragmentCallback) activity;
			  sideMenuButtonCallback=(OnSideMenuCallback) activity;
		  }
		  catch(Exception ex)
		  {
			  Log.info(getClass().getName(), "onAttach", ex.getMessage());
		  }
	  }
	  /**
	   * obj must be a non-null Boolean, because it is unboxed for putBoolean; device must be an
	   * EntityDevice or null, and when it is null no schedule request is made in onCreate.
	   */
	  public static WakeAlarmFragment newInstance(Object obj,Object device) 
	  {
		    WakeAlarmFragment frag = new WakeAlarmFragment();
		    Bundle args = new Bundle();
		    args.putBoolean("wake_alarm_is_new",(Boolean) obj);
			if(device!=null)
			{
			   args.putParcelable("device", (EntityDevice)device);
			}
		    frag.setArguments(args);
		    return frag;
	  }
		
	/**
	 * Wires the click listeners, re-attaches the time rows, fills the day text and sets the switch
	 * from currentSchedule, so currentSchedule must already exist when the view is built.
	 */
	private void initUI(View v)
	{
		add_time_btn=(Button)v.findViewById(R.id.add_time_btn);
		add_time_btn.setOnClickListener(this);
		save_btn=(Button)v.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		days_layout=(RelativeLayout)v.findViewById(R.id.days_layout);
		days_layout.setOnClickListener(this);
		time_container=(LinearLayout)v.findViewById(R.id.time_container);
		// Must run after time_container is found above, because setTimeLayout adds the rows into
		// it.
		setTimeLayout();
		days_value=(TextView)v.findViewById(R.id.days_value);
		days_value.setOnClickListener(this);
		enabled_value=(TextView)v.findViewById(R.id.enabled_value);
		top_lbl=(TextView)v.findViewById(R.id.top_lbl);
		days_txt=(TextView)v.findViewById(R.id.days_txt);
		enabled_txt=(TextView)v.findViewById(R.id.enabled_txt);
		bottom_lbl=(TextView)v.findViewById(R.id.bottom_lbl);
		help_icon=(ImageView)v.findViewById(R.id.help_icon);
		help_icon.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				InfoDialog ed=new InfoDialog(getActivity(),false,getString(R.string.info),getString(R.string.wake_info),true);	
				ed.show();
			}
		});
		enabled_value.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				onCheckEnabled();
			}
		});
		// Rebuilds days_value and list_days from mSelectedItems, which keeps the day text correct
		// when the view is rebuilt on return.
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
	 * Rebuilds the side menu for this screen; the first item code is added only when the user's
	 * account type matches R.string.acc_own, ignoring case, and the other three are always added.
	 */
	public void initSideMenu()
	{
		if(sideMenuButtonCallback!=null)
		{
			sideMenuButtonCallback.clearItems();
			if(((App)this.getActivity().getApplication()).getCurrentUser().getAccountType().equalsIgnoreCase(getString(R.string.acc_own)))
			{
				sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_ADD_WEGO_PHONE);
			}
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_MY_ACCOUNT);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_CHANGE_PASSWORD);
			sideMenuButtonCallback.onAddItem(Constants.SIDE_MENU_SIGN_OUT);
		}
	}
	/**
	 * Puts the rows from times into time_container in list order. The rows can still hang on a
	 * container from an earlier view, and addView refuses a child that has a parent, so each
	 * branch detaches first where needed. Errors are only logged.
	 */
	public void setTimeLayout()
	{
		try
		{
			// After an edit, or on return from another screen, every row is detached and then
			// re-added at index i, so the container order always matches times.
			if(isUpdate)
			{
				for (int i = 0; i < times.size(); i++ )
				{
					if(times.get(i).getParent()!=null)
					{
						((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
					}
				}
				for(int i=0;i<times.size();i++)
				{
					time_container.addView(times.get(i), i);
				}
				isUpdate=false;
			}
			else if(isBack)
			{
				for (int i = 0; i < times.size(); i++ )
				{
					if(times.get(i).getParent()!=null)
					{
						((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
					}
				}
				for(int i=0;i<times.size();i++)
				{
					time_container.addView(times.get(i), i);
				}
				isBack=false;
			}
			else
			{
				// Plain path after addNewTime: only the last row is new and unattached. With 3
				// rows, rows 0 and 1 are detached and then all three are added at 0, 1, 2. After a
				// removal, every row was already detached, so this step is skipped.
				if(times.size()>1 && !isRemoved)
				{
					for (int i = 0; i < times.size()-1; i++ )
					{
						if(times.get(i).getParent()!=null)
							((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
					}
				}
				for(int i=0;i<times.size();i++)
				{
					time_container.addView(times.get(i), i);
				}
				// Clears isRemoved so that the next add takes the detach path again.
				ResetFlegParameters();
			}
		}
		catch(Exception ex)
		{
			android.util.Log.e("SOME DRAWING ERROR",ex.getMessage());
		}
		
	}
	public void ResetFlegParameters()
	{
		isRemoved=false;
	}
	/**
	 * The header's left button acts as back and its right button as the side menu toggle; both
	 * clicks come back through BaseHeaderListener.
	 */
	public void initHeader(View v)
	{
		bh=(BaseHeader)v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.wake_alarm_header_text));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		bh.setHeaderRightButton(getActivity().getResources().getDrawable(R.drawable.side_menu_icon));
		bh.setClickListener(this);
	}
	public void setFonts()
	{
		Fonts.setArialBold(getActivity(), add_time_btn);
		Fonts.setArialBold(getActivity(), save_btn);
		Fonts.setArialRegular(getActivity(),days_value);
		Fonts.setArialRegular(getActivity(),enabled_value);
		Fonts.setArialRegular(getActivity(),top_lbl);
		Fonts.setArialRegular(getActivity(),days_txt);
		Fonts.setArialRegular(getActivity(),enabled_txt);
		Fonts.setArialRegular(getActivity(),bottom_lbl);
	}
	/**
	 * The change check runs only when the menu is about to open. If there are unsaved edits,
	 * confirming the dialog puts the toggle, days and rows back to currentSchedule and then opens
	 * the menu.
	 */
	@Override
	public void onButtonRightClick(View v) 
	{
		if(sideMenuButtonCallback.getSideMenu().isMenuVisible()==false)
		{
			isChangesHappened();
			if(changeOccured)
			{
				DiscardChangesDialog dialog=new DiscardChangesDialog(getActivity(),false, new SaveChanges() {
					@Override
					public void onDialogYesPressed(TextView yes) 
					{
						changeOccured=false;
						// Puts the switch back to the last loaded or saved active state.
						setEnabled(isActive);
						mSelectedItems=new ArrayList<Integer>();
						// Day values come back as strings and are parsed to the indexes that
						// mSelectedItems and the dialog expect.
						for(String day:currentSchedule.getDays().getDays())
						{
							mSelectedItems.add(Integer.valueOf(day));
						}
						days_value.setText("");
						fillDaysList();
						try
						{
							for(int i=0;i<times.size();i++)
							{
								if(times.get(i).getParent()!=null)
									((ViewGroup)times.get(i).getParent()).removeView(times.get(i));
							}
							
							// Rebuilds the rows from the stored ranges. Each range becomes a
							// "start - end" string, is split at " - " and goes back through
							// addNewTime, so the text is padded the same way as newly added rows.
							Ranges ranges=currentSchedule.getTimeRanges();
							ArrayList<TimeRange> list_ranges=ranges.getRanges();
							times.clear();
							list_times.clear();
							for(int i=0;i<list_ranges.size();i++)
							{
								TimeRange range=list_ranges.get(i);
								String[] splits=Time.getTimeOffset(range,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()).split(" - ");
								addNewTime(splits[0], splits[1]);
							}
							setTimeLayout();
						}
						catch(Exception ex)
						{
							
						}
						sideMenuButtonCallback.onShowHide();
					}
					@Override
					public void onDialogNoPressed(TextView cancel) {
						
					}
				}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
				dialog.show();
			}
			else
				sideMenuButtonCallback.onShowHide();
		}
		else
			sideMenuButtonCallback.onShowHide();
		
	}

	/**
	 * Back button: asks to discard unsaved changes first, otherwise leaves at once through
	 * fragmentCallback.onBack.
	 */
	@Override
	public void onButtonLeftClick(View v) 
	{
		isChangesHappened();
		if(changeOccured)
		{
			
			DiscardChangesDialog dialog=new DiscardChangesDialog(getActivity(),false, new SaveChanges() {
				@Override
				public void onDialogYesPressed(TextView yes) 
				{
					fragmentCallback.onBack(WakeAlarmFragment.this);
				}
				@Override
				public void onDialogNoPressed(TextView cancel) {
					
				}
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		}
		else
			fragmentCallback.onBack(WakeAlarmFragment.this);
	}

	/**
	 * One click handler for the days row, the days text, the add button and the save button, told
	 * apart by view id.
	 */
	@Override
	public void onClick(View v) 
	{
		if(v.getId()==days_layout.getId())
		{
			showDaysOfWeekDialog();
		}
		else if(v.getId()==days_value.getId())
		{
			showDaysOfWeekDialog();
		}
		else if(v.getId()==add_time_btn.getId())
		{
			// At most 5 rows. The array passed to onNext holds true, no text and index -1, which
			// marks a new row, unlike the row click, which passes false, the row text and its
			// index.
			if(times.size()!=5)
			{
				Object[] obj={true,null,-1};
				fragmentCallback.onNext(this, obj);
			}
			else
			{
				ErrorDialog ed=new ErrorDialog(getActivity(),false,getString(R.string.error),getString(R.string.det_sett_times_limit),true,null);
				ed.show();
			}
		}
		else if(v.getId()==save_btn.getId())
		{
			// Save copies the day indexes as strings and a copy of the current rows into a new
			// schedule, so currentSchedule and isActive keep the loaded or saved values for the
			// change check and the discard until the server accepts the save.
			DaysOfWeek days=new DaysOfWeek(new JSONArray());
			ArrayList<String> list_days_strings=new ArrayList<String>();
			for(int i=0;i<list_days.size();i++)
			{
				list_days_strings.add(String.valueOf(list_days.get(i)));
			}
			days.setDays(list_days_strings);
			sentSchedule=new DeviceSchedule(new JSONObject());
			sentSchedule.setId(currentSchedule.getId());
			sentSchedule.setIsActive(currentSchedule.getIsActive());
			sentSchedule.setDays(days);
			sentSchedule.setDetectionSpeed(0);
			ranges=new Ranges(new JSONArray());
			ranges.setRanges(new ArrayList<TimeRange>(list_times));
			sentSchedule.setTimeRanges(ranges);
			//check if schedule is new
			if(!isExist)
			{
				sentSchedule.setId(0);
			}
			sentSchedule.setType("1");
			sentSchedule.setRemoved(false);
			// An empty days_value means no day was chosen, because fillDaysList writes text only
			// for selected days.
			if(days_value.getText().toString().equalsIgnoreCase(""))
			{
				ErrorDialog ed=new ErrorDialog(getActivity(),false,getString(R.string.error),getString(R.string.days_error),true,null);
				ed.show();
				return;
			}
			// Saving needs at least one time range; the empty branch is the pass case.
			if(sentSchedule.getTimeRanges()!=null && sentSchedule.getTimeRanges().getRanges()!=null && sentSchedule.getTimeRanges().getRanges().size()>0)
			{
			}
			else
			{
				ErrorDialog ed=new ErrorDialog(getActivity(),false,getString(R.string.error),getString(R.string.range_error),true,null);
				ed.show();
				return;
			}
			showProgressDialog();
			ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
			sch.add(sentSchedule);
			// Sends a one-element list with the edited schedule; the result arrives in
			// handleDeviceScheduleResponse.
			processing=WebService.executeSetDeviceSchedule(sch, device.getId(), DataCache.getToken(getActivity()),this);
		}		
	}
	/**
	 * Replaces the content of fragmentHolder with slide animations and adds the change to the back
	 * stack, so that Back returns to this screen.
	 */
	public void addFragmentToStack(Fragment newFragment)
	{
		 FragmentTransaction ft = getFragmentManager().beginTransaction();
		 ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,R.anim.slide_in_left, R.anim.slide_out_right);
		 ft.replace(R.id.fragmentHolder, newFragment);
		 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		 ft.addToBackStack(null);
		 ft.commit();
	}
	/**
	 * Created lazily and set back to null on dismiss, so repeated shows before a dismiss reuse one
	 * dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the task of the latest schedule, action, process or reset request; onDestroy cancels
	 * it.
	 */
	private AsyncTask<?, ?, ?> processing;
	public void showProgressDialog()
	{
		if(progressDialog==null)
		{
			progressDialog=new ProgressDialog(getActivity(),true);
		}
		progressDialog.show();
	}
	public void dismisProgressDailog()
	{
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	/**
	 * Pads both times to two-digit hours and minutes, adds a row view and a matching TimeRange to
	 * the end of times and list_times, and gives the row a click handler that opens the editor.
	 * Errors are logged and the row is skipped, but when a failure comes after times.add, times
	 * and list_times differ in length.
	 */
	public void addNewTime(String start_time,String end_time)
	{
		 try
		 {
			 isRemoved=false;
			 // In 12-hour format the input has to look like "h:m AM". For example "7:5 AM" splits
			 // into "7" and "5 AM", the minutes are taken up to the space, and the result is
			 // "07:05 AM", with the suffix kept, space included.
			 if(((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat().equalsIgnoreCase("12"))
			 {
				 String[] start_splits=start_time.split(":");
				 start_time=String.format("%02d", Integer.valueOf(start_splits[0]))+":"+String.format("%02d", Integer.valueOf(start_splits[1].substring(0,start_splits[1].indexOf(" "))));
				 String extension=start_splits[1].substring(start_splits[1].indexOf(" "), start_splits[1].length());
				 start_time+=extension;
				 
				 String[] end_splits=end_time.split(":");
				 end_time=String.format("%02d", Integer.valueOf(end_splits[0]))+":"+String.format("%02d", Integer.valueOf(end_splits[1].substring(0,end_splits[1].indexOf(" "))));
				 String extension1=end_splits[1].substring(end_splits[1].indexOf(" "), end_splits[1].length());
				 end_time+=extension1;
			 }
			 else if(((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat().equalsIgnoreCase("24"))
			 {
				 // In 24-hour format "7:5" becomes "07:05"; input without a colon throws and ends
				 // up in the catch.
				 String[] start_splits=start_time.split(":");
				 start_time=String.format("%02d", Integer.valueOf(start_splits[0]))+":"+String.format("%02d", Integer.valueOf(start_splits[1]));
				 
				 String[] end_splits=end_time.split(":");
				 end_time=String.format("%02d", Integer.valueOf(end_splits[0]))+":"+String.format("%02d", Integer.valueOf(end_splits[1]));
			 }
			 inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.speed_detection_time_view, null);
			 final TextView time_txt=(TextView)view.findViewById(R.id.time_offset_txt);
			 time_txt.setText(start_time +" - "+end_time);
			 LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);             
		     lp.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.speed_det_time_container_margin));
		     view.setLayoutParams(lp);
		     
		     times.add(view);
		     
		     TimeRange range=new TimeRange(new JSONObject());
		     // The end of the day, "00:00" or in 12-hour format "12:00 AM", gives 1440 minutes.
		     // Any other end time gets a duration equal to the end value minus the start value
		     // from Time.convertTimeToMinutes.
		     if(end_time.equalsIgnoreCase("00:00") || end_time.equalsIgnoreCase("12:00 AM"))
		     {
		    	 range.setDuration(1440);
		     }
		     else
		     {
		    	 range.setDuration(Time.convertTimeToMinutes(end_time,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat())-Time.convertTimeToMinutes(start_time,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
		     }
		     range.setStartMinutes(Time.convertTimeToMinutes(start_time,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
		     list_times.add(range);
		     view.setOnClickListener(new OnClickListener() 
			 {
				@Override
				public void onClick(View v) 
				{
					 // The index is found again at click time by matching the row's start and end
					 // text, because rows can have moved since they were created; with identical
					 // ranges, the first match wins.
					 try
					 {
						TextView view_time_txt = (TextView) view.findViewById(R.id.time_offset_txt);
						 String[] view_value_strings=view_time_txt.getText().toString().split(" - ");
						 int i=-1;
						 int index=-1;
						 for (LinearLayout time : times) 
						 {
							 i=i+1;
							 TextView time_txt1 = (TextView) time.findViewById(R.id.time_offset_txt);
							 String[] value_strings=time_txt1.getText().toString().split(" - ");
							 if(value_strings[0].equalsIgnoreCase(view_value_strings[0]) && value_strings[1].equalsIgnoreCase(view_value_strings[1]))
							 {
								 index=i;
								 break;
							 }
						 }
						
						 // Holds false for an existing row, the row's text and its index, which
						 // the edit screen uses for updateTime or removeExistingTime.
						 Object[] obj={false,time_txt.getText().toString(),index};
						 fragmentCallback.onNext(WakeAlarmFragment.this, obj);
					 }
					 catch(Exception ex)
					 {
						 android.util.Log.e("CLICK ERROR",ex.getMessage());
					 }
				}
			 });
		 }
		 catch(Exception ex)
		 {
			 android.util.Log.e("SOME ADD ERROR",ex.getMessage());
		 }
	}
	/**
	 * Removes the first row whose text matches the start and end, and the list_times entry at
	 * index. Before that it detaches every row from its parent, which is why isRemoved tells
	 * setTimeLayout to only re-add them. The caller has to pass an index that matches the same
	 * row.
	 */
	public void removeExistingTime(String start_time,String end_time,int index)
	{
		try
		{
			isRemoved=true;
			for (LinearLayout time : times) 
			{
				TextView time_txt=(TextView)time.findViewById(R.id.time_offset_txt);
				String[] value_strings=time_txt.getText().toString().split(" - ");
				if(value_strings[0].equalsIgnoreCase(start_time) && value_strings[1].equalsIgnoreCase(end_time))
				{
				
					for (int j = 0; j < times.size(); j++ )
					{
						((ViewGroup)times.get(j).getParent()).removeView(times.get(j));
					}
					times.remove(time);
					list_times.remove(index);
					break;
				}
			}
		}
		catch(Exception ex)
		{
			android.util.Log.e("SOME REMOVE ERROR",ex.getMessage());
		}
	}
	/**
	 * Rewrites the text of the row at index and puts a freshly built TimeRange into list_times at
	 * that index. The duration is worked out as in addNewTime, but the times are used as given,
	 * without padding. isUpdate makes the next setTimeLayout re-add every row.
	 */
	public void updateTime(String start_time,String end_time,int index)
	{
		try
		{
			isRemoved=false;
			isUpdate=true;
			int i=-1;
			for (LinearLayout time : times) 
			{
				i++;
				if(i==index)
				{
					 TextView time_txt=(TextView)time.findViewById(R.id.time_offset_txt);
					 time_txt.setText(start_time+" - "+end_time);
					 times.set(i, time);
					 
					 TimeRange range=new TimeRange(new JSONObject());
					 if(end_time.equalsIgnoreCase("00:00") || end_time.equalsIgnoreCase("12:00 AM"))
					 {
						 range.setDuration(1440);
					 }
					 else
					 {
						 range.setDuration(Time.convertTimeToMinutes(end_time,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat())-Time.convertTimeToMinutes(start_time,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
					 }
				     range.setStartMinutes(Time.convertTimeToMinutes(start_time,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()));
				     list_times.set(index, range);
					 break;
				}
			}
		}
		catch(Exception ex)
		{
			android.util.Log.e("SOME UPDATE ERROR",ex.getMessage());
		}
	}
	/**
	 * Called before the screen is shown again after a return without changes, so that
	 * setTimeLayout moves all rows into the new container.
	 */
	public void setBackParameter()
	{
		isBack=true;
	}
	/**
	 * Builds a multi-choice dialog over R.array.days_array with the current selections checked.
	 * Ticks change mSelectedItems straight away and are not rolled back by Cancel, while OK
	 * refreshes the text and list_days through fillDaysList.
	 */
	public void showDaysOfWeekDialog()
	{
		
			 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	       		String days_array[]= getResources().getStringArray(R.array.days_array);
	       		// A fixed length of 7 means every selected index has to be in 0..6, or the loop
	       		// below throws.
	       		boolean checked[]=new boolean[7];
	       		for(int day:mSelectedItems)
	       		{
	       			checked[day]=true;
	       		}
	       		 
	       		 builder.setTitle(R.string.days_array_lbl)
	       		        .setMultiChoiceItems(R.array.days_array, checked,
	       		                   new DialogInterface.OnMultiChoiceClickListener() {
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
	       		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	       		           @Override
	       		           public void onClick(DialogInterface dialog, int id) {
	       		               //sort Integers
	       		        	
	       		        	 fillDaysList();
	       		        	
	       		           }
	       		       })
	       		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	       		           @Override
	       		           public void onClick(DialogInterface dialog, int id) {
	       		           }
	       		       });
	       		 AlertDialog dialog =builder.create();
	       		
	       	     dialog.show();
	       	
     	     	
	}
	
	/**
	 * Flips the switch based on its current text: "on" turns it off and hides the day, add, row
	 * and label views; anything else turns it on. The new state is written to currentSchedule so
	 * that the save and the change check see it.
	 */
	public void onCheckEnabled()
	{
		if(enabled_value.getText().toString().equalsIgnoreCase(getResources().getString(R.string.phone_sett_on)))
		{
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
		else
		{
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
	 * Sets the switch to a given state, with the same look, visibility and currentSchedule update
	 * as onCheckEnabled.
	 */
	public void setEnabled(boolean isChecked)
	{
		if(isChecked)
		{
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
		else
		{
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
	 * Result of a save. A null result or a lost connection shows an error. A 403 logs in again
	 * with cached credentials and re-sends sentSchedule, or logs out when no credentials are
	 * stored. Any other failure shows an error. On success the screen is locked.
	 */
	@Override
	public void handleDeviceScheduleResponse(DeviceScheduleResponse result) {
		dismisProgressDailog();
		if (result == null) {
			ErrorDialog ed=new ErrorDialog(getActivity(),false,getString(R.string.error),getString(R.string.general_error_longer),true,null);
			ed.show();
        } 
        else 
        {
            if (result.isNoConnection()) {
                String message = getString(R.string.internet_connection_problem);
                ErrorDialog ed=new ErrorDialog(getActivity(),false,getString(R.string.error),message,true,result.getErrorCode());
    			ed.show();
            } 
            else 
            {
            	if (result.getStatusCode() != 200)
            	{
            		if (result.getStatusCode() == 403)
                    {
            			// Without stored credentials the session cannot be renewed, so the user is
            			// cleared, marked logged out and sent to StartActivity, and this activity
            			// is finished.
            			if(DataCache.getUserName(getActivity())!=null && DataCache.getPassword(getActivity())!=null)
            			{
            				showProgressDialog();
            				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),new LoginHandler() {
								@Override
								public void handleLoginResponse(LoginResponse result) 
								{
									dismisProgressDailog();
									if (result == null) {
										TryAgainLoginSetSchedule(getString(R.string.login_error));
						            } else if (result.isNoConnection()) {
						                String message = getString(R.string.internet_connection_problem);
						                TryAgainLoginSetSchedule(message);
						            } else if (result.getStatusCode() != 200) {
						               String message = getString(R.string.login_error);
						               TryAgainLoginSetSchedule(message);
						            } else
									{
	            						// The new session id replaces the cached token before the
	            						// retry reads it through DataCache.getToken.
	            						DataCache.saveToken(getActivity(),result.getSession().getId());
	            						showProgressDialog();
	            						ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
										sch.add(sentSchedule);
	            						processing=WebService.executeSetDeviceSchedule(sch, device.getId(),DataCache.getToken(getActivity()), WakeAlarmFragment.this);
									}
								}
            				});
            			}
            			else
            			{
            				((App)getActivity().getApplication()).clearUser();
	        				DataCache.saveLoggedIn(getActivity(),false);
	        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	    getActivity().startActivity(in);
	            	   	    getActivity().finish();
            			}
                    } 
                    else {
                        String message =getString(R.string.general_error_longer);
                        ErrorDialog ed=new ErrorDialog(getActivity(),false,getString(R.string.error),message,true,result.getErrorCode());
               			ed.show();
                    }
            	}
            	else
            	{
            		// After a successful save, edits are treated as saved, the saved schedule and
            		// switch state become the baseline, and the whole screen is locked; status "55" is
            		// the same value the try-again "no" paths set.
            		changeOccured=false;
            		currentSchedule=sentSchedule;
            		isActive=currentSchedule.getIsActive();
            		disableAllUI();
            		actionStatus="55";
            		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wake_conf_msg), Toast.LENGTH_LONG).show();
            	}
            }
        }
		
	}
	/**
	 * Sorts mSelectedItems with Sort.sortDayIndexes, writes the matching day names joined by
	 * commas into days_value, and rebuilds list_days with each index once. With two selected
	 * indexes, the text first ends with a comma, for example "A,B,", and the last character is cut
	 * to give "A,B". With nothing selected the text stays empty, and the save check relies on
	 * that.
	 */
	public void fillDaysList()
	{
		Sort.sortDayIndexes(mSelectedItems);
		String[] days_array=getResources().getStringArray(R.array.days_array);
		days_value.setText("");
		// list_days must have been created before this call; it is cleared so a fresh list is
		// rebuilt each time.
		list_days.clear();
  		for(int day:mSelectedItems)
  		{
  			days_value.setText(days_value.getText().toString()+days_array[day]+",");
  			 boolean found=false;
  			if(list_days.size()>0)
  			{
	  			for(int i=0;i<list_days.size();i++)
	  			{
	  			 	if(list_days.get(i).intValue()==day)
	  			 		found=true;
	  			}
	  			if(!found)
	  				list_days.add(new Integer(day));
  			}
  			else
  			{
  				list_days.add(new Integer(day));
  			}
  		}
  		// The trailing comma is cut only when something was selected, because cutting an empty
  		// string would throw.
  		try
  		{
  			if(mSelectedItems.size()>0)
  				days_value.setText(days_value.getText().toString().substring(0, days_value.getText().toString().length()-1));
  		}
  		catch(Exception ex)
  		{
  		}
	}
	/**
	 * Result of the initial load. Failures offer a retry or a way back, and a 403 renews the
	 * session with cached credentials and repeats the request. On success the first returned
	 * schedule becomes currentSchedule and fills the days, switch and rows, and then the device
	 * actions are always requested so that checkStatus can decide whether editing is allowed.
	 */
	@Override
	public void handleGetDeviceScheduleResponse(DeviceScheduleResponse result) 
	{
		dismisProgressDailog();
		if (result == null) {
            GetTryAgainDialog(getString(R.string.general_error_longer));
        } 
        else 
        {
            if (result.isNoConnection()) {
                String message = getString(R.string.internet_connection_problem);
                GetTryAgainDialog(message);
            } 
            else 
            {
            	if (result.getStatusCode() != 200)
            	{
            		if (result.getStatusCode() == 403)
                    {
            			if(DataCache.getUserName(getActivity())!=null && DataCache.getPassword(getActivity())!=null)
            			{
            				showProgressDialog();
            				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),new LoginHandler() {
								@Override
								public void handleLoginResponse(LoginResponse result) 
								{
									dismisProgressDailog();
									if (result == null) {
										TryAgainLoginGetSchedule(getString(R.string.login_error));
						            } else if (result.isNoConnection()) {
						                String message = getString(R.string.internet_connection_problem);
						                TryAgainLoginGetSchedule(message);
						            } else if (result.getStatusCode() != 200) {
						               String message = getString(R.string.login_error);
						               TryAgainLoginGetSchedule(message);
						            } 
						            else
									{
	            						DataCache.saveToken(getActivity(),result.getSession().getId());
	            						showProgressDialog();
		            					processing=WebService.executeGetDeviceSchedule(device.getId(), "1", DataCache.getToken(getActivity()),WakeAlarmFragment.this);
									}
								}
            				});
            			}
            			else
            			{
            				((App)getActivity().getApplication()).clearUser();
	        				DataCache.saveLoggedIn(getActivity(),false);
	        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	    getActivity().startActivity(in);
	            	   	    getActivity().finish();
            			}
                    } 
                    else {
                        String message =getString(R.string.general_error_longer);
                        GetTryAgainDialog(message);
                    }
            	}
            	else
            	{
            		// Only the first schedule in the response is used.
            		if(result.getDeviceSchedule().size()>0)
					{
            			isExist=true;
	            		currentSchedule=result.getDeviceSchedule().get(0);
						// Adds to mSelectedItems, which onCreate left empty, so each loaded day is
						// added once.
						for(String day:currentSchedule.getDays().getDays())
						{
							mSelectedItems.add(Integer.valueOf(day));
						}
						fillDaysList();
						// Keeps the loaded active state as the reference for later change checks.
						isActive=currentSchedule.getIsActive();
						setEnabled(currentSchedule.getIsActive());
						try
						{
							Ranges ranges=currentSchedule.getTimeRanges();
							ArrayList<TimeRange> list_ranges=ranges.getRanges();
							for(int i=0;i<list_ranges.size();i++)
							{
								TimeRange range=list_ranges.get(i);
								String[] splits=Time.getTimeOffset(range,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat()).split(" - ");
								addNewTime(splits[0], splits[1]);
							}
							setTimeLayout();
						}
						catch(Exception ex)
						{
							
						}
						// Shows or hides the editing views to match the loaded active state.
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
					else
					{
						// No stored schedule: isExist false makes a later save send id 0, and the
						// editing views stay hidden until the user turns the switch on.
						isExist=false;
						days_layout.setVisibility(View.GONE);
						add_time_btn.setVisibility(View.GONE);
						time_container.setVisibility(View.GONE);
						bottom_lbl.setVisibility(View.GONE);
					}
            		showProgressDialog();
            		// Chains the action status request; its result goes to
            		// handleGetDeviceActionResponse.
            		processing=WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),this);
            	}
            }
        }
	}
	/**
	 * Same as the other addFragmentToStack but tags the new fragment so it can be found by tag.
	 */
	void addFragmentToStack(Fragment newFragment,String tag)
	{
		 FragmentTransaction ft = getFragmentManager().beginTransaction();
		 ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,R.anim.slide_in_left, R.anim.slide_out_right);
		 ft.replace(R.id.fragmentHolder, newFragment,tag);
		 ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		 ft.addToBackStack(null);
		 ft.commit();
	}
	/**
	 * Same discard check as the back button, for callers that need the check before leaving.
	 */
	public void checkForChanges()
	{
		isChangesHappened();
		if(changeOccured)
		{
			DiscardChangesDialog dialog=new DiscardChangesDialog(getActivity(),false, new SaveChanges() {
				
				@Override
				public void onDialogYesPressed(TextView yes) 
				{
					fragmentCallback.onBack(WakeAlarmFragment.this);
				}
				@Override
				public void onDialogNoPressed(TextView cancel) {
					
				}
			}, getResources().getString(R.string.save_cngs_title), getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		}
		else
			fragmentCallback.onBack(WakeAlarmFragment.this);;
	}
	
		/**
		 * Sets changeOccured when the active state, the selected days or the displayed rows differ
		 * from currentSchedule; it never sets the flag back to false.
		 */
		public void isChangesHappened()
		{
			//check for enabled
			if((Boolean.valueOf(currentSchedule.getIsActive()).compareTo(Boolean.valueOf(isActive)))!=0)
			{
				changeOccured=true;
			}
			//check for days of week
			if(currentSchedule.getDays().getDays().size()==mSelectedItems.size() )
			{
				for(int i=0;i<currentSchedule.getDays().getDays().size();i++)
				{
					if(mSelectedItems.get(i)!=Integer.valueOf(currentSchedule.getDays().getDays().get(i)))
					{
						changeOccured=true;
						break;
					}
				}
			}
			else
				changeOccured=true;
			//check for time rows
			if( currentSchedule.getTimeRanges().getRanges().size()== times.size())
			{
				for(int i=0;i<times.size();i++)
				{
					  TextView time_txt=(TextView)times.get(i).findViewById(R.id.time_offset_txt);
					  TimeRange range=currentSchedule.getTimeRanges().getRanges().get(i);
					  String time_offset=Time.getTimeOffset(range,((App)getActivity().getApplication()).getCurrentUser().getTimeDisplayFormat());
					  if(time_txt.getText().toString().equalsIgnoreCase(time_offset)==false)
					  {
						  changeOccured=true;
					  }
				}
			}
			else
				changeOccured=true;
			
		}
		/**
		 * Result of the reset request sent from the retry dialog. It follows the same null,
		 * connection and 403 re-login pattern as the other handlers, and success only shows a
		 * toast.
		 */
		@Override
		public void handleResetScheduleResponse(Response result) 
		{
			dismisProgressDailog();
			if (result == null) {
	            String message = getString(R.string.eula_error);
	            showTryAgainDialogForReset(message);
	        } 
	        else 
	        {
	            if (result.isNoConnection()) {
	                String message = getString(R.string.internet_connection_problem);
	                showTryAgainDialogForReset(message);
	            } 
	            else 
	            {
	            	if (result.getStatusCode() != 200)
	            	{
	            		if (result.getStatusCode() == 403)
	                    {
	            			if(DataCache.getUserName(getActivity())!=null && DataCache.getPassword(getActivity())!=null)
	            			{
	            				showProgressDialog();
	            				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),new LoginHandler() {
									@Override
									public void handleLoginResponse(LoginResponse result) 
									{
										dismisProgressDailog();
										if (result == null) {
											TryAgainLoginReset(getString(R.string.login_error));
							            } else if (result.isNoConnection()) {
							                String message = getString(R.string.internet_connection_problem);
							                TryAgainLoginReset(message);
							            } else if (result.getStatusCode() != 200) {
							               String message = getString(R.string.login_error);
							               TryAgainLoginReset(message);
							            } 
							            else
										{
		            						DataCache.saveToken(getActivity(),result.getSession().getId());
		            						showProgressDialog();
		            						ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
		 									sch.add(currentSchedule);
		            						processing=WebService.executeResetSchedule(device.getId(), WakeAlarmFragment.this, DataCache.getToken(getActivity()), sch);
										}
									}
	            				});
	            			}
	            			else
	            			{
	            				((App)getActivity().getApplication()).clearUser();
		        				DataCache.saveLoggedIn(getActivity(),false);
		        				Intent in=new Intent(getActivity(),StartActivity.class);
		            	   	    getActivity().startActivity(in);
		            	   	    getActivity().finish();
	            			}
	                    } 
	                    else {
	                        String message = getString(R.string.eula_error);
	                        showTryAgainDialogForReset(message);
	                    }
	            	}
	            	else
	            	{
	            		Toast.makeText(getActivity(), getString(R.string.retry_succ), Toast.LENGTH_LONG).show();
	            	}
	            }
	        }
		}
	
		/**
		 * Result of the "GetWake" device action request from the retry dialog. It uses the same
		 * error and 403 re-login pattern, and success only shows a toast.
		 */
		@Override
		public void handleProcessDeviceActionResponse(ProcessDeviceActionResponse result) 
		{
			dismisProgressDailog();
			if (result == null) {
	            String message = getString(R.string.eula_error);
	            showTryAgainDialogForPorcess(message);
	        } 
	        else 
	        {
	            if (result.isNoConnection()) {
	                String message = getString(R.string.internet_connection_problem);
	                showTryAgainDialogForPorcess(message);
	            } 
	            else 
	            {
	            	if (result.getStatusCode() != 200)
	            	{
	            		if (result.getStatusCode() == 403)
	                    {
	            			if(DataCache.getUserName(getActivity())!=null && DataCache.getPassword(getActivity())!=null)
	            			{
	            				showProgressDialog();
	            				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),new LoginHandler() {
									@Override
									public void handleLoginResponse(LoginResponse result) 
									{
										dismisProgressDailog();
										if (result == null) {
											TryAgainLoginProcess(getString(R.string.login_error));
							            } else if (result.isNoConnection()) {
							                String message = getString(R.string.internet_connection_problem);
							                TryAgainLoginProcess(message);
							            } else if (result.getStatusCode() != 200) {
							               String message = getString(R.string.login_error);
							               TryAgainLoginProcess(message);
							            } 
							            else
										{
		            						DataCache.saveToken(getActivity(),result.getSession().getId());
		            						showProgressDialog();
		            						processing=WebService.executeProcessDeviceAction(device.getId(), "GetWake", WakeAlarmFragment.this, DataCache.getToken(getActivity()));
										}
									}
	            				});
	            			}
	            			else
	            			{
	            				((App)getActivity().getApplication()).clearUser();
		        				DataCache.saveLoggedIn(getActivity(),false);
		        				Intent in=new Intent(getActivity(),StartActivity.class);
		            	   	    getActivity().startActivity(in);
		            	   	    getActivity().finish();
	            			}
	                    } 
	                    else {
	                        String message = getString(R.string.eula_error);
	                        showTryAgainDialogForPorcess(message);
	                    }
	            	}
	            	else
	            	{
	            		Toast.makeText(getActivity(),getString(R.string.resync_succ), Toast.LENGTH_LONG).show();
	            	}
	            }
	        }
		}
		
	/**
	 * Status text that checkStatus acts on: "3" by default, a request's status when one matches,
	 * or "55" after a save or a declined retry.
	 */
	String actionStatus;
	DeviceActionResponse deviceActionResponse;
	DeviceAction scheduleAction;
	/**
	 * Result of the device action request. On 200 it scans every action's requests for type "134",
	 * keeps that action in scheduleAction and its cleaned status, and then calls checkStatus. The
	 * inner break stops only the scan of one action, so the last action with a match wins; with no
	 * match the status stays "3".
	 */
	@Override
	public void handleGetDeviceActionResponse(DeviceActionResponse result) 
	{
		dismisProgressDailog();
		if (result == null) 
        {
			String message = getString(R.string.eula_error);
            showTryAgainDialog(message);
        } 
        else 
        {
            if (result.isNoConnection()) 
            {
                String message = getString(R.string.internet_connection_problem);
                showTryAgainDialog(message);
            } 
            else 
            {
            	if (result.getStatusCode() == 200)
            	{
            		deviceActionResponse=result;
            		actionStatus="3";
            		for(DeviceAction deviceAction:deviceActionResponse.getRequests())
            		{
            			AllRequests requests=deviceAction.getRequests();
            			ArrayList<Requests> arrayReq=requests.getRequests();
            			Requests lastRequest = arrayReq.isEmpty() ? null : arrayReq.get(arrayReq.size() - 1);
            			for(Requests req:arrayReq)
            			{
            				if(req.getActionRequestType().equalsIgnoreCase("134"))
            				{
            					scheduleAction=deviceAction;
            					actionStatus=req.getStatus();
            					actionStatus=setDefaultActionStatus(req.getStatus());
            					break;
            				}
            			}
            		}
            		// Integer.valueOf cannot fail here, because setDefaultActionStatus only
            		// returns "1" to "6" and the default is "3".
            		checkStatus(Integer.valueOf(actionStatus));
            		
            	}
            	else if (result.getStatusCode() == 403)
                {
        			if(DataCache.getUserName(getActivity())!=null && DataCache.getPassword(getActivity())!=null)
        			{
        				showProgressDialog();
        				WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()),new LoginHandler() {
							@Override
							public void handleLoginResponse(LoginResponse result) 
							{
								dismisProgressDailog();
								if (result == null) {
									TryAgainLoginAction(getString(R.string.login_error));
					            } else if (result.isNoConnection()) {
					                String message = getString(R.string.internet_connection_problem);
					                TryAgainLoginAction(message);
					            } else if (result.getStatusCode() != 200) {
					               String message = getString(R.string.login_error);
					               TryAgainLoginAction(message);
					            } 
					            else
								{
            						DataCache.saveToken(getActivity(),result.getSession().getId());
            						showProgressDialog();
            						processing=WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),WakeAlarmFragment.this);
								}
							}
        				});
        			}
        			else
        			{
        				((App)getActivity().getApplication()).clearUser();
        				DataCache.saveLoggedIn(getActivity(),false);
        				Intent in=new Intent(getActivity(),StartActivity.class);
            	   	    getActivity().startActivity(in);
            	   	    getActivity().finish();
        			}
                } 
                else {
                    String message = getString(R.string.eula_error);
                    showTryAgainDialog(message);
                }
            	
            }
        }
	}
	/**
	 * 3 unlocks the screen; 1 and 2 lock it and show a notice; 4 to 6 lock it and offer a retry;
	 * 55 locks it and offers to fetch the status again. Any other value changes nothing.
	 */
	public void checkStatus(int status)
	{
		switch(status)
		{
			case 1:
				disableAllUI();
				ErrorDialog ed1=new ErrorDialog(getActivity(),false,getString(R.string.notice),getString(R.string.schedule_process_action1),true,null);	
				ed1.show();
				break;
			case 2:
				disableAllUI();
				ErrorDialog ed2=new ErrorDialog(getActivity(),false,getString(R.string.notice),getString(R.string.schedule_process_action1),true,null);	
				ed2.show();
				break;
			case 3:
				enableAllUI();
				break;
			case 4:
				disableAllUI();
				showRetryDialog();
				break;
			case 5:
				disableAllUI();
				showRetryDialog();
				break;
			case 6:
				disableAllUI();
				showRetryDialog();
				break;
			case 55:
				disableAllUI();
				String msg = getString(R.string.eula_error);
                showTryAgainDialog(msg);
				break;
		}
	}
	/**
	 * Yes sends the "GetWake" device action, whose result goes to
	 * handleProcessDeviceActionResponse; No sends a reset with currentSchedule, whose result goes
	 * to handleResetScheduleResponse.
	 */
	public void showRetryDialog()
	{
		RetryDialog dialog=new RetryDialog(getActivity(),false, new SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) 
			{
				showProgressDialog();
				processing=WebService.executeProcessDeviceAction(device.getId(), "GetWake", WakeAlarmFragment.this, DataCache.getToken(getActivity()));
			}
			@Override
			public void onDialogNoPressed(TextView cancel) 
			{
				showProgressDialog();
				ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
				sch.add(currentSchedule);
				processing=WebService.executeResetSchedule(device.getId(),WakeAlarmFragment.this,DataCache.getToken(getActivity()), sch);
			}
		}, getString(R.string.error), getString(R.string.schedule_process_action2), true);
		dialog.show();
	}
	/**
	 * Yes asks for the device actions again; No locks the screen and sets status "55".
	 */
	public void showTryAgainDialog(String msg)
	{
		TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) 
			{
				showProgressDialog();
				processing=WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),WakeAlarmFragment.this);
			}
			@Override
			public void onDialogNoPressed(TextView cancel) 
			{
				disableAllUI();
        		actionStatus="55";
			}
		}, getString(R.string.error),msg, true);
		dialog.show();
	}
	/**
	 * Like showTryAgainDialog, but Yes repeats the "GetWake" action request.
	 */
	public void showTryAgainDialogForPorcess(String msg)
	{
		TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) 
			{
				showProgressDialog();
				processing=WebService.executeProcessDeviceAction(device.getId(), "GetWake", WakeAlarmFragment.this, DataCache.getToken(getActivity()));
			}
			@Override
			public void onDialogNoPressed(TextView cancel) 
			{
				disableAllUI();
        		actionStatus="55";
			}
		}, getString(R.string.error),msg, true);
		dialog.show();
	}
	/**
	 * Like showTryAgainDialog, but Yes repeats the reset request with currentSchedule.
	 */
	public void showTryAgainDialogForReset(String msg)
	{
		TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) 
			{
				showProgressDialog();
				ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
				sch.add(currentSchedule);
				processing=WebService.executeResetSchedule(device.getId(), WakeAlarmFragment.this, DataCache.getToken(getActivity()), sch);
			}
			@Override
			public void onDialogNoPressed(TextView cancel) 
			{
				disableAllUI();
        		actionStatus="55";
			}
		}, getString(R.string.error),msg, true);
		dialog.show();
	}
	/**
	 * Yes repeats the schedule load; No leaves the screen, because nothing was loaded that could
	 * be edited.
	 */
	public void GetTryAgainDialog(String msg)
	{
		TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
			@Override
			public void onDialogYesPressed(TextView yes) 
			{
				showProgressDialog();
				processing=WebService.executeGetDeviceSchedule(device.getId(), "1", DataCache.getToken(getActivity()),WakeAlarmFragment.this);
			}
			@Override
			public void onDialogNoPressed(TextView cancel) 
			{
				fragmentCallback.onBack(WakeAlarmFragment.this);
			}
		}, getString(R.string.error),msg, true);
		dialog.show();
	}
	/**
	 * Locks every input, including each time row, and gives both buttons the inactive look; the
	 * row views keep their click listeners, but setEnabled(false) stops the clicks.
	 */
	public void disableAllUI()
	{
		days_value.setEnabled(false);
		enabled_value.setEnabled(false);
		save_btn.setEnabled(false);
		add_time_btn.setEnabled(false);
		days_layout.setEnabled(false);
		time_container.setEnabled(false);
		for(int i=0;i<times.size();i++)
		{
			  times.get(i).setEnabled(false); 
		}
		save_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
		save_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
		add_time_btn.setBackgroundResource(R.drawable.connect_phones_unactive_button);
		add_time_btn.setTextColor(getResources().getColor(R.color.disabled_button_color));
	}
			/**
			 * Undoes disableAllUI; checkStatus calls it only for status 3.
			 */
			public void enableAllUI()
			{
				days_value.setEnabled(true);
				enabled_value.setEnabled(true);
				save_btn.setEnabled(true);
				add_time_btn.setEnabled(true);
				days_layout.setEnabled(true);
				time_container.setEnabled(true);
				for(int i=0;i<times.size();i++)
				{
					  times.get(i).setEnabled(true);
				}
				save_btn.setBackgroundResource(R.drawable.connect_phones_button);
				save_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
				add_time_btn.setBackgroundResource(R.drawable.connect_phones_button);
				add_time_btn.setTextColor(getResources().getColor(R.color.allowed_contacts_button_add_text));
			}
			/**
			 * Shown after a failed re-login during the load. Yes retries the login and reopens
			 * this same dialog on another failure, so the user can keep retrying; No logs out and
			 * returns to StartActivity. After a good login the schedule load is repeated if a
			 * device is set.
			 */
			public void TryAgainLoginGetSchedule(String msg)
			{
				TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
					@Override
					public void onDialogYesPressed(TextView yes) 
					{
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),DataCache.getPassword(getActivity()), new LoginHandler() {
							@Override
							public void handleLoginResponse(LoginResponse result) 
							{
								dismisProgressDailog();
								if (result == null) {
									TryAgainLoginGetSchedule(getString(R.string.login_error));
								}  
								else if (result.isNoConnection()) {
				        			String message = getString(R.string.internet_connection_problem);
				        			TryAgainLoginGetSchedule(message);
				        		} 
								else if (result.getStatusCode() != 200) {
				            		String message = getString(R.string.login_error);
				            		TryAgainLoginGetSchedule(message);
				                } 
								else 
				                {
									DataCache.saveToken(getActivity(),result.getSession().getId());
			            			if(device!=null)
			            			{
			            				showProgressDialog();
			            				processing=WebService.executeGetDeviceSchedule(device.getId(), "1", DataCache.getToken(getActivity()),WakeAlarmFragment.this);
			            			}
				                }
							}
						});
					}
					@Override
					public void onDialogNoPressed(TextView cancel) 
					{
						((App)getActivity().getApplication()).clearUser();
        				DataCache.saveLoggedIn(getActivity(),false);
        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	getActivity().startActivity(in);
	            	   	getActivity().finish();
					}
				}, getString(R.string.error),msg, true);
				dialog.show();
			}
			/**
			 * Same re-login loop for the save: after a good login it re-sends sentSchedule, and
			 * No logs out.
			 */
			public void TryAgainLoginSetSchedule(String msg)
			{
				TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
					@Override
					public void onDialogYesPressed(TextView yes) 
					{
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),DataCache.getPassword(getActivity()), new LoginHandler() {
							@Override
							public void handleLoginResponse(LoginResponse result) 
							{
								dismisProgressDailog();
								if (result == null) {
									TryAgainLoginSetSchedule(getString(R.string.login_error));
								}  
								else if (result.isNoConnection()) {
				        			String message = getString(R.string.internet_connection_problem);
				        			TryAgainLoginSetSchedule(message);
				        		} 
								else if (result.getStatusCode() != 200) {
				            		String message = getString(R.string.login_error);
				            		TryAgainLoginSetSchedule(message);
				                } 
								else 
				                {
									DataCache.saveToken(getActivity(),result.getSession().getId());
		            				showProgressDialog();
		            				ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
		 							sch.add(sentSchedule);
		            				processing=WebService.executeSetDeviceSchedule(sch, device.getId(),DataCache.getToken(getActivity()), WakeAlarmFragment.this);
				                }
							}
						});
					}
					@Override
					public void onDialogNoPressed(TextView cancel) 
					{
						((App)getActivity().getApplication()).clearUser();
        				DataCache.saveLoggedIn(getActivity(),false);
        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	getActivity().startActivity(in);
	            	   	getActivity().finish();
					}
				}, getString(R.string.error),msg, true);
				dialog.show();
			}
			/**
			 * Same re-login loop for the action status request: after a good login it asks for the
			 * device actions again.
			 */
			public void TryAgainLoginAction(String msg)
			{
				TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
					@Override
					public void onDialogYesPressed(TextView yes) 
					{
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),DataCache.getPassword(getActivity()), new LoginHandler() {
							@Override
							public void handleLoginResponse(LoginResponse result) 
							{
								dismisProgressDailog();
								if (result == null) {
									TryAgainLoginAction(getString(R.string.login_error));
								}  
								else if (result.isNoConnection()) {
				        			String message = getString(R.string.internet_connection_problem);
				        			TryAgainLoginAction(message);
				        		} 
								else if (result.getStatusCode() != 200) {
				            		String message = getString(R.string.login_error);
				            		TryAgainLoginAction(message);
				                } 
								else 
				                {
									DataCache.saveToken(getActivity(),result.getSession().getId());
	            					showProgressDialog();
	            					processing=WebService.executeGetDeviceAction(device.getId(),DataCache.getToken(getActivity()),WakeAlarmFragment.this);
				                }
							}
						});
					}
					@Override
					public void onDialogNoPressed(TextView cancel) 
					{
						((App)getActivity().getApplication()).clearUser();
        				DataCache.saveLoggedIn(getActivity(),false);
        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	getActivity().startActivity(in);
	            	   	getActivity().finish();
					}
				}, getString(R.string.error),msg, true);
				dialog.show();
			}
			/**
			 * Same re-login loop for the "GetWake" action request.
			 */
			public void TryAgainLoginProcess(String msg)
			{
				TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
					@Override
					public void onDialogYesPressed(TextView yes) 
					{
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),DataCache.getPassword(getActivity()), new LoginHandler() {
							@Override
							public void handleLoginResponse(LoginResponse result) 
							{
								dismisProgressDailog();
								if (result == null) {
									TryAgainLoginProcess(getString(R.string.login_error));
								}  
								else if (result.isNoConnection()) {
				        			String message = getString(R.string.internet_connection_problem);
				        			TryAgainLoginProcess(message);
				        		} 
								else if (result.getStatusCode() != 200) {
				            		String message = getString(R.string.login_error);
				            		TryAgainLoginProcess(message);
				                } 
								else 
				                {
									DataCache.saveToken(getActivity(),result.getSession().getId());
	            					showProgressDialog();
	            					processing=WebService.executeProcessDeviceAction(device.getId(), "GetWake", WakeAlarmFragment.this, DataCache.getToken(getActivity()));
				                }
							}
						});
					}
					@Override
					public void onDialogNoPressed(TextView cancel) 
					{
						((App)getActivity().getApplication()).clearUser();
        				DataCache.saveLoggedIn(getActivity(),false);
        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	getActivity().startActivity(in);
	            	   	getActivity().finish();
					}
				}, getString(R.string.error),msg, true);
				dialog.show();
			}
			/**
			 * Same re-login loop for the reset request, which re-sends currentSchedule after a
			 * good login.
			 */
			public void TryAgainLoginReset(String msg)
			{
				TryAgainDialog dialog=new TryAgainDialog(getActivity(),false, new SaveChanges() {
					@Override
					public void onDialogYesPressed(TextView yes) 
					{
						showProgressDialog();
						WebService.executeLogin(DataCache.getUserName(getActivity()),DataCache.getPassword(getActivity()), new LoginHandler() {
							@Override
							public void handleLoginResponse(LoginResponse result) 
							{
								dismisProgressDailog();
								if (result == null) {
									TryAgainLoginReset(getString(R.string.login_error));
								}  
								else if (result.isNoConnection()) {
				        			String message = getString(R.string.internet_connection_problem);
				        			TryAgainLoginReset(message);
				        		} 
								else if (result.getStatusCode() != 200) {
				            		String message = getString(R.string.login_error);
				            		TryAgainLoginReset(message);
				                } 
								else 
				                {
									DataCache.saveToken(getActivity(),result.getSession().getId());
	            					showProgressDialog();
	            					ArrayList<DeviceSchedule> sch=new ArrayList<DeviceSchedule>();
	         						sch.add(currentSchedule);
	            					processing=WebService.executeResetSchedule(device.getId(), WakeAlarmFragment.this, DataCache.getToken(getActivity()), sch);
				                }
							}
						});
					}
					@Override
					public void onDialogNoPressed(TextView cancel) 
					{
						((App)getActivity().getApplication()).clearUser();
        				DataCache.saveLoggedIn(getActivity(),false);
        				Intent in=new Intent(getActivity(),StartActivity.class);
	            	   	getActivity().startActivity(in);
	            	   	getActivity().finish();
					}
				}, getString(R.string.error),msg, true);
				dialog.show();
			}
		// Statuses outside 1..6, or missing ones, are treated as 3
		public String setDefaultActionStatus(String status)
		{
			// For example, "7" or null gives "3", while "4" is returned unchanged.
			String s="3";
			if(status!=null)
			{
				if(status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase("5") || status.equalsIgnoreCase("6"))
				{
					s=status;
				}
			}
			return s;
		}
}
