/*
 * Hosts one fragment container and a side menu, and routes navigation between the screens that
 * call back into it. Each screen reports through onNext, usually with an Object[] payload. The
 * activity picks the next screen from the sender's type and the payload's first element, then
 * pushes it onto the back stack. Settings screens tagged "fragment_settings" open time pickers
 * tagged "fragment_settings_time"; when a picker reports, it is popped and its result is forwarded
 * to the parent found by tag. Back presses go to the screen found by tag so it can check its own
 * edits. Allowed-contact edits are kept in two fields with getters and setters.
 */
package com.oblera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.oblera.fragments.AllowedContactDetailsFragment;
import com.oblera.fragments.AllowedContactsFragment;
import com.oblera.fragments.BasicSettingsFragment;
import com.oblera.fragments.ChangePasswordFragment;
import com.oblera.fragments.DeviceMenuFragment;
import com.oblera.fragments.DeviceSettingsFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.fragments.NotificationsFragment;
import com.oblera.fragments.SecurityCodeFragment;
import com.oblera.fragments.SilenceHoursFragment;
import com.oblera.fragments.SilenceHoursTimeFragment;
import com.oblera.fragments.SpeedDetectionFragment;
import com.oblera.fragments.SpeedDetectionSettingsFragment;
import com.oblera.fragments.SpeedDetectionTimeFragment;
import com.oblera.fragments.WakeAlarmFragment;
import com.oblera.fragments.WakeAlarmTimeFragment;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.inteface.OnSideMenuItemCallback;
import com.oblera.model.Entity;
import com.oblera.model.EntityDevice;
import com.oblera.model.WhiteListDC;
import com.oblera.ui.SideMenu;
import com.oblera.utils.Constants;
import com.oblera.utils.OnlineResolver;
import com.priroro.oblera.R;

import java.util.ArrayList;

public class DevicesActivity  extends FragmentActivity implements FragmentCallback, OnSideMenuCallback{
    
    private LinearLayout sideMenu;
    private FrameLayout frontPart;
    
    private SideMenu sm;
    /**
     * Set from each AllowedContactDetailsFragment result. In onBackPressed it decides whether back
     * on the shown list closes the screen or goes to the list's checkForChanges.
     */
    private boolean changesOccured = false;
    
    /**
     * Null until the first contact-details result arrives; each result replaces it with a fresh
     * list.
     */
    private ArrayList<WhiteListDC> updatedAllowedContacts;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);
		
		// initialize online resolver
		OnlineResolver.init(this);
		// default fragment; after a recreation (e.g. rotation) the restored screens and back stack stay
		if (savedInstanceState == null) {
			// The root list is added without addToBackStack and under tag "all", so with nothing
			// pushed, back reaches super and closes the activity.
			AllowedContactsFragment newFragment = AllowedContactsFragment.newInstance("devices_list",null);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, newFragment,"all").commit();
		}
        // Runs after setContentView, because the views it looks up exist only once the layout is
        // inflated.
        initUI();
	} 
	private void initUI()
	{
	    // front
	    frontPart = (FrameLayout) findViewById(R.id.fragmentHolder);
	    
	    // side menu
	    sideMenu = (LinearLayout) findViewById(R.id.sideMenu);
	    sm = new SideMenu(this, frontPart, sideMenu);
	}
	@Override
	public void onNext(Fragment fragment, Object obj) {
		
		// all devices fragment
		if(fragment instanceof AllowedContactsFragment){
			// "devices_list" treats obj as the tapped Entity and opens its menu. The two
			// allowed-contacts list types expect the array described below.
			if(((AllowedContactsFragment) fragment).getListType().equals("devices_list"))
			{
				Entity ed = (Entity) obj;
				DeviceMenuFragment dmf = DeviceMenuFragment.newInstance(ed);
				addFragmentToStack(dmf);
			}
			else if(((AllowedContactsFragment) fragment).getListType().equals("allowed_contacts") || ((AllowedContactsFragment) fragment).getListType().equals("allowed_contacts_app"))
			{				
				// Payload layout: [0] Integer action, [1] WhiteListDC or unused, [2] and [3]
				// String, [4] the current ArrayList of contacts. A non-Integer at [0] throws
				// ClassCastException here.
				if(obj != null && obj instanceof Object[] && ((Integer)((Object[])obj)[0]).intValue() == Constants.ALLOWED_CONTACTS_ADD_NEW.intValue())
				{
					// Adding a contact passes null where an existing contact goes, so the details
					// screen starts empty.
					AllowedContactDetailsFragment acdf = AllowedContactDetailsFragment.newInstance((String)((Object[])obj)[2],null,(String)((Object[])obj)[3],(ArrayList<WhiteListDC>)((Object[])obj)[4]);
					// Tagged "allowed_contacts" so onBackPressed can find the details screen and
					// ask it about unsaved edits.
					addFragmentToStack(acdf,"allowed_contacts");
				}
				else if(obj != null && obj instanceof Object[] && ((Integer)((Object[])obj)[0]).intValue() == Constants.ALLOWED_CONTACTS_DETAILS.intValue())
				{
					AllowedContactDetailsFragment acdf = AllowedContactDetailsFragment.newInstance((String)((Object[])obj)[2],(WhiteListDC)((Object[])obj)[1],(String)((Object[])obj)[3],(ArrayList<WhiteListDC>)((Object[])obj)[4]);
					addFragmentToStack(acdf,"allowed_contacts");
				}
			}
		}
		else if(fragment instanceof DeviceMenuFragment)
		{
			if(obj instanceof Object[])
			{
				Object[] object = (Object[]) obj;
				// Empty arrays and non-Integer actions are ignored, and so are action codes with
				// no case below.
				if(object.length > 0 && object[0] instanceof Integer) {
					switch((Integer)object[0])
					{
						case Constants.BUNDLE_PARAM_DEVICE_SETTINGS:
							DeviceSettingsFragment dsf = DeviceSettingsFragment.newInstance((Entity)object[1]);
							addFragmentToStack(dsf);
							break;
						case Constants.BUNDLE_PARAM_NOTIFICATIONS:
							NotificationsFragment notif = NotificationsFragment.newInstance((Entity)object[1]);
							// Notifications is tagged "fragment_settings" so onBackPressed reaches
							// its checkForChanges. The untagged device settings screen instead
							// falls through to the default back.
							addFragmentToStack(notif,"fragment_settings");
							break;
					}
				}
			}
		}
		else if(fragment instanceof DeviceSettingsFragment)
		{
			if(obj instanceof Object[])
			{
				Object[] object = (Object[]) obj;
				if(object.length > 0 && object[0] instanceof Integer) {
					switch((Integer)object[0])
					{
						case Constants.DEVICE_SETTINGS_ALLOWED_CONTACTS_LAYOUT:
							AllowedContactsFragment acf = AllowedContactsFragment.newInstance("allowed_contacts_app",object[1]);
							addFragmentToStack(acf);
							break;
						case Constants.DEVICE_SETTINGS_SPEED_DETECTION_LAYOUT:
							SpeedDetectionFragment speedDetFrag = SpeedDetectionFragment.newInstance("allowed_contacts",object[1]);
							addFragmentToStack(speedDetFrag,"fragment_settings");
							break;
						case Constants.DEVICE_SETTINGS_CHANGE_PASSWORD_LAYOUT:
							// Only this case needs [1] to be an EntityDevice; the others pass it
							// through untyped.
							SecurityCodeFragment frag = SecurityCodeFragment.newInstance(false,((EntityDevice)object[1]).getId());
							addFragmentToStack(frag,"fragment_settings");
							break;
						case Constants.DEVICE_SETTINGS_PHONE_SETTINGS_LAYOUT:
							BasicSettingsFragment displaySettFrag = BasicSettingsFragment.newInstance("allowed_contacts",object[1]);
							addFragmentToStack(displaySettFrag,"fragment_settings");
							break;
						case Constants.DEVICE_SETTINGS_SCHOOL_HOUR_SILENCE_LAYOUT:
							SilenceHoursFragment hourSilenceFrag = SilenceHoursFragment.newInstance(true,object[1]);
							addFragmentToStack(hourSilenceFrag,"fragment_settings");
							break;
						case Constants.DEVICE_SETTINGS_WAKE_ALARM_LAYOUT:
							WakeAlarmFragment wakeAlarmFrag = WakeAlarmFragment.newInstance(true,object[1]);
							addFragmentToStack(wakeAlarmFrag,"fragment_settings");
							break;
					}
				}
			}
		}
		else if(fragment instanceof AllowedContactDetailsFragment)
		{
			// The details screen is popped before its result is stored. Payload: [0] Boolean for
			// changes made, [1] the edited list.
			getSupportFragmentManager().popBackStack();
			updatedAllowedContacts = new ArrayList<WhiteListDC>();
			Object[] payload = (Object[])obj;
			// Unboxing throws if payload[0] is null or not a Boolean.
			changesOccured = (boolean) payload[0];
			// Copied element by element into a new list, so a non-WhiteListDC element throws
			// ClassCastException while copying.
			ArrayList<?> list = (ArrayList<?>) payload[1];
			for(int i = 0; i < list.size(); i++){
				updatedAllowedContacts.add((WhiteListDC) list.get(i));
			}
		}
		else if(fragment instanceof SpeedDetectionFragment)
		{
			if(obj instanceof Object[])
			{
				Object[] object = (Object[]) obj;
				if(object.length > 0 && object[0] instanceof Integer) {
					switch((Integer)object[0])
					{
						// New schedule payload: [action, data, String]. Existing schedule payload:
						// [action, data, data, String, Boolean], as read by the next case.
						case Constants.ADD_NEW_DEVICE_SCHEDULE:
							SpeedDetectionSettingsFragment speedDettSettNewFrag = SpeedDetectionSettingsFragment.newInstance(true, object[1], null, (String) object[2],false);
							addFragmentToStack(speedDettSettNewFrag,"fragment_settings");
							break;
						case Constants.OPEN_EXISTING_DEVICE_SCHEDULE:
							SpeedDetectionSettingsFragment speedDettSettExistingFrag = SpeedDetectionSettingsFragment.newInstance(false, object[1], object[2], (String) object[3],(boolean)object[4]);
							addFragmentToStack(speedDettSettExistingFrag,"fragment_settings");
							break;
					}
				}
			}
		}
		else if(fragment instanceof SpeedDetectionTimeFragment)
		{
			// The picker is popped first. Its result then goes to the settings screen below it,
			// found by the shared "fragment_settings" tag.
			getSupportFragmentManager().popBackStack();
			Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings");
			if(currentFragment instanceof SpeedDetectionSettingsFragment && obj != null && obj instanceof Object)
			{
				// Picker payload: [0] start and [1] end time Strings, [2] Integer action, and [3]
				// an int list index for update and delete.
				Object[] object = (Object[]) obj;
				String start_time = (String)object[0];
				String end_time = (String)object[1];
				int action = (int)object[2];
				if(object.length > 0 && object[2] instanceof Integer) {
					switch((Integer)object[2])
					{
						case Constants.ADD_NEW_TIME:
							((SpeedDetectionSettingsFragment)currentFragment).addNewTime(start_time, end_time);
							break;
						case Constants.UPDATE_TIME:
							int indexForUpdate = (int)object[3];
							((SpeedDetectionSettingsFragment)currentFragment).updateTime(start_time, end_time,indexForUpdate);
							break;
						case Constants.DELETE_TIME:
							int indexForRemove = (int) object[3];
							((SpeedDetectionSettingsFragment)currentFragment).removeExistingTime(start_time, end_time,indexForRemove);
							break;
					}
				}
			}
		}
		else if(fragment instanceof WakeAlarmTimeFragment)
		{
			// Same pop-then-forward flow and payload layout as the speed detection picker, sent to
			// a WakeAlarmFragment parent.
			getSupportFragmentManager().popBackStack();
			Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings");
			if(currentFragment instanceof WakeAlarmFragment && obj != null && obj instanceof Object)
			{
				Object[] object = (Object[]) obj;
				String start_time = (String)object[0];
				String end_time = (String)object[1];
				int action = (int)object[2];
				if(object.length > 0 && object[2] instanceof Integer) {
					switch((Integer)object[2])
					{
						case Constants.ADD_NEW_TIME:
							((WakeAlarmFragment)currentFragment).addNewTime(start_time, end_time);
							break;
						case Constants.UPDATE_TIME:
							int indexForUpdate = (int) object[3];
							((WakeAlarmFragment)currentFragment).updateTime(start_time, end_time,indexForUpdate);
							break;
						case Constants.DELETE_TIME:
							int indexForRemove = (int) object[3];
							((WakeAlarmFragment)currentFragment).removeExistingTime(start_time, end_time,indexForRemove);
							break;
					}
				}
			}
		}
		else if(fragment instanceof SilenceHoursTimeFragment)
		{
			// Same flow again, sent to a SilenceHoursFragment parent.
			getSupportFragmentManager().popBackStack();
			Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings");
			if(currentFragment instanceof SilenceHoursFragment && obj != null && obj instanceof Object)
			{
				Object[] object = (Object[]) obj;
				String start_time = (String)object[0];
				String end_time = (String)object[1];
				int action = (int)object[2];
				if(object.length > 0 && object[2] instanceof Integer) {
					switch((Integer)object[2])
					{
						case Constants.ADD_NEW_TIME:
							((SilenceHoursFragment)currentFragment).addNewTime(start_time, end_time);
							break;
						case Constants.UPDATE_TIME:
							int indexForUpdate = (int) object[3];
							((SilenceHoursFragment)currentFragment).updateTime(start_time, end_time,indexForUpdate);
							break;
						case Constants.DELETE_TIME:
							int indexForRemove = (int) object[3];
							((SilenceHoursFragment)currentFragment).removeExistingTime(start_time, end_time,indexForRemove);
							break;
					}
				}
			}
		}
		else if(fragment instanceof SpeedDetectionSettingsFragment)
		{
			// Opens the time picker with [0] boolean, [1] String and [2] Integer from the payload.
			// Its tag lets onBackPressed send back to the picker before its parent.
			if(obj != null && obj instanceof Object)
			{
				Object[] object = (Object[]) obj;
				SpeedDetectionTimeFragment timeFrag = SpeedDetectionTimeFragment.newInstance((boolean)object[0], (String) object[1], (Integer) object[2]);
				addFragmentToStack(timeFrag,"fragment_settings_time");
			}
		}
		else if(fragment instanceof WakeAlarmFragment)
		{
			if(obj != null && obj instanceof Object)
			{
				Object[] object = (Object[]) obj;
				WakeAlarmTimeFragment timeFrag = WakeAlarmTimeFragment.newInstance((boolean)object[0], (String) object[1], (Integer) object[2]);
				addFragmentToStack(timeFrag,"fragment_settings_time");
			}
		}
		else if(fragment instanceof SilenceHoursFragment)
		{
			if(obj != null && obj instanceof Object)
			{
				Object[] object = (Object[]) obj;
				SilenceHoursTimeFragment timeFrag = SilenceHoursTimeFragment.newInstance((boolean)object[0], (String) object[1], (Integer) object[2]);
				addFragmentToStack(timeFrag,"fragment_settings_time");
			}
		}
	}
	/**
	 * Pops the top screen, then calls setBackParameter on the settings screen below when it is one
	 * of the three schedule types.
	 */
	@Override
	public void onBack(Fragment fragment) {
		getSupportFragmentManager().popBackStack();
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings");
		if(currentFragment != null)
		{
			if(currentFragment instanceof SpeedDetectionSettingsFragment)
			{
				((SpeedDetectionSettingsFragment)currentFragment).setBackParameter();
			}
			else if(currentFragment instanceof WakeAlarmFragment)
			{
				((WakeAlarmFragment)currentFragment).setBackParameter();
			}
			else if(currentFragment instanceof SilenceHoursFragment)
			{
				((SilenceHoursFragment)currentFragment).setBackParameter();
			}
		}
	}
	/**
	 * Pushes an untagged screen. No tag lookup can find it later, so back on it falls through to
	 * super.onBackPressed.
	 */
	void addFragmentToStack(Fragment newFragment)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The four animations are, in order: enter, exit, enter on pop, exit on pop, so going back
        // slides the other way.
        ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragmentHolder, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Added to the back stack so popBackStack and the default back return to the screen it
        // replaced.
        ft.addToBackStack(null);
        ft.commit();
	}
	/**
	 * Same push with a tag. Several screen types share one tag, so callers check the found
	 * fragment with instanceof before casting.
	 */
	void addFragmentToStack(Fragment newFragment, String tag)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragmentHolder, newFragment,tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
	}
	
	@Override
	public void onShowHide() {
		getSupportFragmentManager().findFragmentByTag("fragment_settings");
		if(sm != null)
		{
			if(sm.isMenuVisible())
			{
				sm.hideSideMenu();
			}
			else
			{
				sm.showSideMenu();
			}
		}
	}
	@Override
	public void onAddItem(int type)
	{
		// Only the My Account and Change Password items open a screen. Each pushes its screen
		// first, then hides the menu if it is open.
		sm.addItem(type, new OnSideMenuItemCallback(){

			@Override
			public void onClick(int type) {
				if(type == Constants.SIDE_MENU_MY_ACCOUNT)
				{
					// the new fragment to show up
					MyAccountFragment maf = MyAccountFragment.newInstance("my_account_applicaiton",null);
					addFragmentToStack(maf,"fragment_myaccount");
					if(sm != null)
					{
						if(sm.isMenuVisible())
						{
							sm.hideSideMenu();
						}
					}
				}
				else if(type == Constants.SIDE_MENU_CHANGE_PASSWORD)
				{
					addFragmentToStack(new ChangePasswordFragment(),"change_password");
					if(sm != null)
					{
						if(sm.isMenuVisible())
						{
							sm.hideSideMenu();
						}
					}
				}
			}});
	}
	@Override
	public void clearItems()
	{
		// Delegates to the side menu; sm must already exist, which initUI makes sure of in
		// onCreate.
		sm.clearItems();
	}
	/**
	 * Tags are checked from the most specific screen down, and the first match handles back.
	 * Matched screens never call super, so they must pop themselves; only a shown list without
	 * edits, or no match, falls through to super.
	 */
	public void onBackPressed()
	{
		// Hiding the menu does not end the handling: the same press also goes on to the screen
		// checks below.
		if(sm != null)
		{
			if(sm.isMenuVisible())
			{
				sm.hideSideMenu();
			}
		}
		// Looked up by tag rather than by the holder, so a tagged screen below a picker is also
		// found. Pickers are therefore checked before their settings parents.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings");
		Fragment currentTimeFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings_time");
		Fragment currentPasswordFragment = getSupportFragmentManager().findFragmentByTag("change_password");
		Fragment currentMyAccountFragment = getSupportFragmentManager().findFragmentByTag("fragment_myaccount");
		Fragment currentAllowedFragment = getSupportFragmentManager().findFragmentByTag("allowed_contacts");
		// The list shown in the holder, root or not; the root list kept under other screens is not asked.
		Fragment allFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		if(currentPasswordFragment instanceof ChangePasswordFragment)
		{
			((ChangePasswordFragment)currentPasswordFragment).checkForChanges();
		}
		else if(currentMyAccountFragment instanceof MyAccountFragment)
		{
			((MyAccountFragment)currentMyAccountFragment).checkForChanges();
		}
		else if(currentTimeFragment instanceof SpeedDetectionTimeFragment)
		{
			((SpeedDetectionTimeFragment)currentTimeFragment).checkForChanges();
		}
		else if(currentTimeFragment instanceof WakeAlarmTimeFragment)
		{
			((WakeAlarmTimeFragment)currentTimeFragment).checkForChanges();
		}
		else if(currentTimeFragment instanceof SilenceHoursTimeFragment)
		{
			((SilenceHoursTimeFragment)currentTimeFragment).checkForChanges();
		}
		else if(currentFragment instanceof SpeedDetectionSettingsFragment)
		{
			((SpeedDetectionSettingsFragment)currentFragment).setBackParameter();
			((SpeedDetectionSettingsFragment)currentFragment).checkForChanges();
		}
		else if(currentFragment instanceof WakeAlarmFragment)
		{
			((WakeAlarmFragment)currentFragment).setBackParameter();
			((WakeAlarmFragment)currentFragment).checkForChanges();
		}
		else if(currentFragment instanceof SilenceHoursFragment)
		{
			((SilenceHoursFragment)currentFragment).setBackParameter();
			((SilenceHoursFragment)currentFragment).checkForChanges();
		}
		else if(currentFragment instanceof SecurityCodeFragment)
		{
			((SecurityCodeFragment)currentFragment).checkForChanges();
		}
		else if(currentAllowedFragment instanceof AllowedContactDetailsFragment)
		{
			((AllowedContactDetailsFragment)currentAllowedFragment).checkForChanges();
		}
		else if(currentTimeFragment instanceof WakeAlarmTimeFragment)
		{
			((WakeAlarmTimeFragment)currentTimeFragment).checkForChanges();
		}
		else if(currentTimeFragment instanceof SilenceHoursTimeFragment)
		{
			((SilenceHoursTimeFragment)currentTimeFragment).checkForChanges();
		}
		else if(currentFragment instanceof BasicSettingsFragment)
		{
			((BasicSettingsFragment)currentFragment).checkForChanges();
		}
		else if(currentFragment instanceof NotificationsFragment)
		{
			((NotificationsFragment)currentFragment).checkForChanges();
		}
		else if(allFragment instanceof AllowedContactsFragment)
		{
			// While edits are pending on the shown list, back is handed to that list and the
			// activity is not closed.
			if(getChangesOccured()){
				((AllowedContactsFragment)allFragment).checkForChanges(getChangesOccured());
			}
			else
				super.onBackPressed();
		}
		else
		{
			// No screen matched, e.g. the untagged device menu or device settings, so the default
			// back pops the stack or, when it is empty, finishes the activity.
			super.onBackPressed();
		}
	}
	
	/**
	 * Null until a contact-details result has been received or the setter has been called.
	 */
	public ArrayList<WhiteListDC> getUpdatedWhiteList(){
		return updatedAllowedContacts;
	}
	
	public boolean getChangesOccured(){
		return changesOccured;
	}
	
	/**
	 * Lets a screen clear or raise the edit flag that onBackPressed reads for the shown list.
	 */
	public void setChangesOccured(boolean cngs){
		changesOccured = cngs;
	}

	public void setUpdatedWhiteList(ArrayList<WhiteListDC> updatedList){
		updatedAllowedContacts = updatedList;
	}
	
	@Override
	public SideMenu getSideMenu() {
		return sm;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 55:
				if (resultCode == RESULT_OK) {
					boolean isSignOut = data.getExtras().getBoolean("isSignOut", false);
					
					if (isSignOut) {
						// finish only marks the activity to close, so startActivity below still
						// runs from this context.
						finish();
						
						// go back to the start activity
						Intent in = new Intent(this, StartActivity.class);
						startActivity(in); 
					}
				}
				break;
		}
	}

}
