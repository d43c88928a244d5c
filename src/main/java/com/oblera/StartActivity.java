package com.oblera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.fragments.ConnectPhonesFragment;
import com.oblera.fragments.CreateAccountFragment;
import com.oblera.fragments.LoginFragment;
import com.oblera.inteface.FragmentCallback;
import com.oblera.utils.OnlineResolver;
import com.priroro.oblera.R;

public class StartActivity extends FragmentActivity implements FragmentCallback {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);
		// Initialised before any fragment is attached, so fragments can use the resolver from
		// their own setup.
		OnlineResolver.init(this);
		// The login screen is added without a back-stack entry, so it stays at the bottom and
		// popping the stack always returns to it. After a recreation (e.g. rotation) the restored
		// screens and back stack stay.
		if (savedInstanceState == null) {
			Fragment newFragment = new LoginFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentHolder, newFragment).commit();
		}
	}

	@Override
	public void onNext(Fragment fragment, Object obj) {
		if(fragment instanceof LoginFragment) {
			// Only the "devices_list" result advances from login; any other value leaves the login
			// screen in place. A null obj throws here.
			if(obj.toString().equalsIgnoreCase("devices_list")) {
				addFragmentToStack(new ConnectPhonesFragment(), "connect_phones");	
			}
		} else if(fragment instanceof ConnectPhonesFragment) {
			if(obj!=null && obj instanceof String[]) {
				CreateAccountFragment caf;
				// Elements 0 and 1 are passed to the create-account screen, so an array shorter
				// than two throws.
				caf = CreateAccountFragment.newInstance(((String[])obj)[0], ((String[])obj)[1]);
				addFragmentToStack(caf, "create_account");
			} else {
				// With no usable array, the create-account screen opens with no prefilled values.
				addFragmentToStack(new CreateAccountFragment(), "create_account");		
			}
		}
		
	}

	@Override
	public void onBack(Fragment fragment) {
		// Any back request from a fragment goes through the discard dialog instead of popping
		// directly.
		backToLoginDialog();
		
	}
	
	@Override
	public void onBackPressed() {
		// The screen shown in the holder; a screen kept on the back stack is not asked.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
		// While either registration screen is shown, Back asks it to check for changes instead of
		// leaving.
		if(currentFragment instanceof ConnectPhonesFragment) {
			((ConnectPhonesFragment)currentFragment).checkForChanges();
		} else if(currentFragment instanceof CreateAccountFragment) {
			((CreateAccountFragment)currentFragment).checkForChanges();
		} else {
			// Neither tagged screen was found, so the default back handling runs.
			super.onBackPressed();
		}
	}
	
	void addFragmentToStack(Fragment newFragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
       
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragmentHolder, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
       
        // Commit the transaction
        ft.commit();        
    }
	
	void addFragmentToStack(Fragment newFragment, String tag){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
       
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragmentHolder, newFragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Each step gets its own back-stack entry, so popBackStack undoes exactly one step.
        ft.addToBackStack(null);
       
        // Commit the transaction
        ft.commit();        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item opens settings, whichever item was selected.
		Intent intent = new Intent(this, ActivitySettings.class);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}
	
	public void backToLoginDialog() {
		DiscardChangesDialog dialog = new DiscardChangesDialog(this, false, new DiscardChangesCallbackClass.SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				// Yes pops one back-stack entry, discarding the current step; No leaves the screen
				// as it is.
				getSupportFragmentManager().popBackStack();
				
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				
			}
		}, getString(R.string.save_cngs_title), getString(R.string.registration_back_msg), true);
		dialog.show();
	}
	
}
