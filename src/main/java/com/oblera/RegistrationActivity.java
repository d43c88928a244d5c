/*
 * Runs the registration flow as a chain of fragments in R.id.fragmentHolder. The "my_account"
 * extra picks the first screen: the account form or the phone screen. onNext is the router: each
 * fragment reports completion with a payload, and the next screen is chosen by the sender's type
 * and the payload's shape. The allowed-contacts details screen returns a changes flag and a
 * contact list. Both are stored here and read back through the getters by back handling. Leaving
 * the flow goes through a discard dialog that turns auto-login off and returns to StartActivity.
 */
package com.oblera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.fragments.AllowedContactDetailsFragment;
import com.oblera.fragments.AllowedContactsFragment;
import com.oblera.fragments.ConnectPhonesFragment;
import com.oblera.fragments.CreateAccountFragment;
import com.oblera.fragments.DeviceMenuFragment;
import com.oblera.fragments.MyAccountFragment;
import com.oblera.fragments.SecurityCodeFragment;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.OnSideMenuCallback;
import com.oblera.model.Entity;
import com.oblera.model.WhiteListDC;
import com.oblera.ui.SideMenu;
import com.oblera.utils.Constants;
import com.oblera.utils.OnlineResolver;
import com.priroro.oblera.R;

import java.util.ArrayList;

public class RegistrationActivity extends FragmentActivity implements FragmentCallback, OnSideMenuCallback {

	private FrameLayout frontPart;
	private LinearLayout sideMenu;
	private SideMenu sm;
	private String deviceId;
	/**
	 * Set from the "my_account" extra; false when that extra is absent. It changes how back
	 * behaves on the phone and account screens.
	 */
	boolean isCreateAccount;
	/**
	 * Null until the details screen returns through onNext or setUpdatedWhiteList is called.
	 */
	private ArrayList<WhiteListDC> updatedAllowedContacts;
	private boolean changesOccured =false;
	
	@Override
	public void onNext(Fragment fragment, Object obj) {
		 // The account form's payload goes unchanged to the security code screen, pushed under the
		 // "connect_phones" tag.
		 if(fragment instanceof MyAccountFragment){
			 SecurityCodeFragment frag = SecurityCodeFragment.newInstance(true, obj);
				addFragmentToStack(frag,"connect_phones");
		 }
		 else if(fragment instanceof SecurityCodeFragment){
			// Continues unless obj is an Integer equal to SECURITY_CODE_EXIT. For example, null or
			// a String[] proceeds, while the exit code leaves the current screen in place.
			if(obj==null || !(obj instanceof Integer)
					|| ((Integer)obj).intValue()!=Constants.SECURITY_CODE_EXIT.intValue()) {
				AllowedContactsFragment newFragment = AllowedContactsFragment.newInstance("allowed_contacts", obj);
				// Replaced without a back-stack entry and tagged "all", the tag onBackPressed uses
				// to find the contacts list.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragmentHolder, newFragment, "all").commit();
			}
		} 
		 else if(fragment instanceof AllowedContactsFragment){
			 // A "devices_list" list sends the tapped Entity to DeviceMenuFragment, pushed
			 // untagged.
			 if(((AllowedContactsFragment) fragment).getListType().equals("devices_list")){
				 DeviceMenuFragment dmf = DeviceMenuFragment.newInstance((Entity)obj);
					addFragmentToStack(dmf);
			 }
			else if(((AllowedContactsFragment) fragment).getListType().equals("allowed_contacts") ||
						((AllowedContactsFragment) fragment).getListType().equals("allowed_contacts_app")){
					// The payload is an Object[]: [0] an Integer action code, [1] a WhiteListDC
					// (used only for details), [2] and [3] Strings, and [4] the current ArrayList
					// of WhiteListDC. Add-new passes null in place of the contact.
					if(obj!=null && obj instanceof Object[]
							&& ((Integer)((Object[])obj)[0]).intValue()== Constants.ALLOWED_CONTACTS_ADD_NEW.intValue()){
						AllowedContactDetailsFragment acdf = AllowedContactDetailsFragment.newInstance(((String)((Object[])obj)[2]),null,((String)((Object[])obj)[3]),(ArrayList<WhiteListDC>)((Object[])obj)[4]);
						addFragmentToStack(acdf,"allowed_contacts");
					}
					else if(obj!=null && obj instanceof Object[]
							&& ((Integer)((Object[])obj)[0]).intValue()== Constants.ALLOWED_CONTACTS_DETAILS.intValue()){
						AllowedContactDetailsFragment acdf = AllowedContactDetailsFragment.newInstance((String)((Object[])obj)[2],(WhiteListDC)((Object[])obj)[1],(String)((Object[])obj)[3],(ArrayList<WhiteListDC>)((Object[])obj)[4]);
						addFragmentToStack(acdf,"allowed_contacts");
					}
					else if(obj!=null && obj instanceof Object[]
							&& ((Integer)((Object[])obj)[0]).intValue()==Constants.ALLOWED_CONTACTS_DONE.intValue()){
						// Finishing after starting DevicesActivity means back from there does not
						// return to registration.
						Intent intent = new Intent(this, DevicesActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}else if(fragment instanceof AllowedContactDetailsFragment){
				
				// Pops the details screen. It then rebuilds updatedAllowedContacts from payload[1]
				// and sets changesOccured from payload[0]. For example, {true, [a, b]} gives a
				// flag of true and a new list holding a and b.
				getSupportFragmentManager().popBackStack();
				updatedAllowedContacts = new ArrayList<WhiteListDC>();
				Object[] payload = (Object[])obj;
				changesOccured = (Boolean)payload[0];
				ArrayList<?> list = (ArrayList<?>)payload[1];
				for(int i=0;i<list.size();i++)
					updatedAllowedContacts.add((WhiteListDC)list.get(i));
				
			}else if(fragment instanceof ConnectPhonesFragment){
				// Built as [0] the first payload string, [1] the current user's last name, and [2]
				// the second payload string. The last name becomes "" when it is null or the text
				// "null" in any case.
				String[] regDetails = new String[3];
				regDetails[0] = ((String)((Object[])obj)[0]).toString();
				if(((App)(getApplication())).getCurrentUser().getLastName()!=null && !((App)(getApplication())).getCurrentUser().getLastName().equalsIgnoreCase("null"))
				regDetails[1] = ((App)(getApplication())).getCurrentUser().getLastName();
				else
				regDetails[1] = "";
				regDetails[2] = ((String)((Object[])obj)[1]).toString();
				// The security code screen is tagged "connect_phones", the same tag as the phone
				// screen.
				SecurityCodeFragment frag = SecurityCodeFragment.newInstance(true, regDetails);
				addFragmentToStack(frag,"connect_phones");
			}
			else if(fragment instanceof CreateAccountFragment){
				
			}
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);
		OnlineResolver.init(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When the intent has no extras at all, no first screen is added and the holder stays
			// empty.
			isCreateAccount = extras.getBoolean("my_account",false);
			deviceId = extras.getString("device_id");
			// After a recreation (e.g. rotation) the restored screens and back stack stay.
			if (savedInstanceState == null) {
				if (isCreateAccount) {
					Fragment newFragment = MyAccountFragment.newInstance("my_account_registration",deviceId);
					addFragmentToStack(newFragment, "fragment_myaccount");
				} else {
					Fragment newFragment = ConnectPhonesFragment.newInstance(true);
					addFragmentToStack(newFragment, "connect_phones");
				}
			}
		}
		initUI();
	}
	
	private void initUI() {
		frontPart = (FrameLayout)findViewById(R.id.fragmentHolder);
		sideMenu = (LinearLayout)findViewById(R.id.sideMenu);
		sm = new SideMenu(this, frontPart, sideMenu);
	}
	
    /**
     * Untagged push, used for the device menu. The back-stack entry has no name, so popping always
     * removes the top entry.
     */
    void addFragmentToStack(Fragment newFragment){
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        ft.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left, 
        		R.anim.slide_in_left, R.anim.slide_out_right);
        
    	ft.replace(R.id.fragmentHolder, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();

    }
    
	/**
	 * Same push as above, but with a tag so onBackPressed can find the screen with
	 * findFragmentByTag.
	 */
	void addFragmentToStack(Fragment newFragment, String tag){
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        
        ft.setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left, 
        		R.anim.slide_in_left, R.anim.slide_out_right);
        
    	ft.replace(R.id.fragmentHolder, newFragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();


    }
    
    @Override
	public void onBack(Fragment fragment) {
    	// Outside create-account mode, back from the phone screen ends the activity; every other
    	// case pops one entry.
    	if(fragment instanceof ConnectPhonesFragment && !isCreateAccount)
    		finish();
    	else
    		getSupportFragmentManager().popBackStack();
    	// In create-account mode, the phone or account screen is popped and then the dialog opens.
    	// Its Yes does not pop a second time.
    	if(isCreateAccount && (fragment instanceof ConnectPhonesFragment || fragment instanceof MyAccountFragment))
    		backToLoginDialogWithoutPop();
	}
    
	@Override
	public void onShowHide() {
		if(sm != null){
			if(sm.isMenuVisible()){
				sm.hideSideMenu();
			}else
				sm.showSideMenu();
		}
	}

	@Override
	public void onAddItem(int type) {
		// Items are added with no click callback, unlike MapActivity, which handles account and
		// password clicks.
		sm.addItem(type, null);
		
	}

	@Override
	public void clearItems() {
		sm.clearItems();	
	}
	
	@Override
	public void onBackPressed() {
		// Both lookups here and below return whatever fragment sits in the holder now; the
		// instanceof checks decide which case applies.
		Fragment currentMyAccountFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		// The "connect_phones" tag also marks security code screens, so instanceof
		// ConnectPhonesFragment is what selects the phone screen.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("connect_phones");
		Fragment currentSecCodeFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		Fragment currentAllowedFragment = getSupportFragmentManager().findFragmentByTag("allowed_contacts");
    	Fragment allFragment = getSupportFragmentManager().findFragmentByTag("all");
		if(sm != null){
			if(sm.isMenuVisible())
				sm.hideSideMenu();
		}
		// Order matters: account form, phone screen (only outside create-account mode), security
		// code, contact details, then the "all" list. The first match handles the press.
		if(currentMyAccountFragment instanceof MyAccountFragment)
			((MyAccountFragment)currentMyAccountFragment).checkForChanges();
		else if(currentFragment instanceof ConnectPhonesFragment && !isCreateAccount)
			((ConnectPhonesFragment)currentFragment).checkForChanges();
		else if(currentSecCodeFragment instanceof SecurityCodeFragment)
			((SecurityCodeFragment)currentSecCodeFragment).checkForChanges();
		else if(currentAllowedFragment instanceof AllowedContactDetailsFragment)
			((AllowedContactDetailsFragment)currentAllowedFragment).checkForChanges();
		else if(allFragment instanceof AllowedContactsFragment) {
			// When the details screen reported changes, the list decides what to do. Otherwise
			// back offers to leave registration.
			if(getChangesOccured())
				((AllowedContactsFragment)allFragment).checkForChanges(getChangesOccured());
			else { 
			backToLoginDialog();
			}
		}
		else {
			// The dialog's Yes leaves for the sign-in screen; No stays here.
			backToLoginDialog();
		}
	}
	
	public ArrayList<WhiteListDC> getUpdatedWhiteList(){
		return updatedAllowedContacts;
	}
	
	public void setUpdatedWhiteList(ArrayList<WhiteListDC> updatedList){
		updatedAllowedContacts = updatedList;
	}
	
	@Override
	public SideMenu getSideMenu(){
		return sm;
	}
	
	/**
	 * Yes pops one entry, clears the saved auto-login flag, opens StartActivity and finishes. No
	 * leaves everything as it was.
	 */
	public void backToLoginDialog(){
		DiscardChangesDialog dialog = new DiscardChangesDialog(RegistrationActivity.this,
				false, new DiscardChangesCallbackClass.SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						// Unlike backToLoginDialogWithoutPop, this also pops the back stack before turning
						// off auto-login and going to StartActivity.
						getSupportFragmentManager()
								.popBackStack();
						DataCache.saveAutoLogin(
								RegistrationActivity.this, false);
						Intent i = new Intent(
								RegistrationActivity.this,
								StartActivity.class);
						startActivity(i);
						finish();
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

					}
				}, getString(R.string.save_cngs_title),getString(R.string.registration_back_msg), true);
		dialog.show();
	}
	
	public void backToLoginDialogWithoutPop(){
		DiscardChangesDialog dialog = new DiscardChangesDialog(RegistrationActivity.this,
				false, new DiscardChangesCallbackClass.SaveChanges() {

					@Override
					public void onDialogYesPressed(TextView yes) {
						// Same steps as backToLoginDialog without the pop, because onBack has
						// already popped before showing this.
						DataCache.saveAutoLogin(
								RegistrationActivity.this, false);
						Intent i = new Intent(
								RegistrationActivity.this,
								StartActivity.class);
						startActivity(i);
						finish();
					}

					@Override
					public void onDialogNoPressed(TextView cancel) {

					}
				}, getString(R.string.save_cngs_title),getString(R.string.registration_back_msg), true);
		dialog.show();
	}
	
	public boolean getChangesOccured(){
		return changesOccured;
	}
	
	/**
	 * Lets fragments reset or set the flag that onBackPressed checks before showing the discard
	 * dialog.
	 */
	public void setChangesOccured(boolean cngs){
		changesOccured = cngs;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 55:
			// Only a RESULT_OK carrying isSignOut true finishes and opens StartActivity. Any other
			// result or request code does nothing.
			if (resultCode == RESULT_OK) {
				boolean isSignOut =  data.getExtras().getBoolean("isSignOut", false);
				if(isSignOut) {
					finish();
					Intent in = new Intent (this, StartActivity.class);
					startActivity(in);
				}
			}
			break;
		default:
			break;
		}
	}

}
