/*
 * Handles sign-in. The fields are prefilled from DataCache, and onResume signs in on its own when
 * auto-login is on, both credentials are stored and the logged-in flag is set. Login, password
 * reset and the entities fetch each start a WebService task kept in processing, and each reports
 * back through its matching handle callback. Each callback dismisses the progress dialog, then
 * shows an error or moves on. A good login saves the username, logged-in flag, token and, only
 * with auto-login, the password, and stores the user in App. It then either fetches entities for
 * an unfinished guided setup or opens the EULA or devices screen. The entities reply stores the
 * first device id and opens the EULA or registration screen.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.DevicesActivity;
import com.oblera.EulaActivity;
import com.oblera.RegistrationActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DialogCallbackClass;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.InfoDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.dialogs.ResetPasswordDialog;
import com.oblera.dialogs.TryAgainDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.log.Log;
import com.oblera.model.Entity;
import com.oblera.model.Eula;
import com.oblera.model.Session;
import com.oblera.model.User;
import com.oblera.model.response.EntitiesResponse;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

import java.util.ArrayList;

public class LoginFragment extends Fragment implements 
	BaseHeaderListener, WebService.LoginHandler, WebService.ResetPasswordHandler, View.OnClickListener, CompoundButton.OnCheckedChangeListener, WebService.GetEntitiesHandler   {

	/**
	 * Stays null if the host activity does not implement FragmentCallback, since the cast failure
	 * is only printed. onRegisterAccountClick calls it.
	 */
	private FragmentCallback fragmentCallback;
	private EditText emailField;
	private EditText passwordField;
	private CheckBox checkb;
	private Button btnSignIn;
	private TextView registerLabel;
	private Button btnRegister;
	private TextView forgotPassword;
	private TextView forgotUsername;
	private RelativeLayout contentHolder;
	/**
	 * Only the latest started task is kept: each request overwrites this, so onPause cancels only
	 * the most recent one.
	 */
	private AsyncTask<?, ?, ?> processing;
	/**
	 * Created on demand by showProgressDialog and set to null on dismiss, so the next show after a
	 * dismiss builds a new dialog.
	 */
	private ProgressDialog progressDialog;
	
	private TextView usernameLabel;
	private TextView passwordLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			fragmentCallback = (FragmentCallback)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		Log.info(getClass().getName(), "onAttach", "");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_layout, container, false);		
		initUI(v);
		setFonts();
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		final String username = DataCache.getUserName(getActivity());
		final String password = DataCache.getPassword(getActivity());
		
		// All five checks must pass. For example, after a login with the box checked the real
		// password is saved, so the next resume signs in on its own. Unchecked, the saved password
		// is "" or null, so auto-login does not happen.
		if (DataCache.isAutoLogin(getActivity()) && username != null && password != null && username.length() > 0 && password.length() > 0 && DataCache.getLoggedIn(getActivity())) {
			showProgressBar();
			// Reads the credentials from DataCache again rather than using the locals above; the
			// values are the same.
			processing = WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), this);
		}
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onButtonRightClick(View v) {
		
	}

	@Override
	public void onButtonLeftClick(View v) {
		
	}
	
	private void initUI(View v) {
		emailField = (EditText) v.findViewById(R.id.emailField);
		passwordField = (EditText) v.findViewById(R.id.passwordField);
		
		checkb = (CheckBox) v.findViewById(R.id.checkb);
		// The listener is attached before setChecked below runs. Checking a box that was unchecked
		// therefore fires onCheckedChanged, which writes the same true flag again.
		checkb.setOnCheckedChangeListener(this);
		
		btnSignIn = (Button) v.findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(this);
		
		registerLabel = (TextView) v.findViewById(R.id.registerLabel);
		
		btnRegister = (Button) v.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		
		forgotPassword = (TextView) v.findViewById(R.id.forgotPassword);
		forgotPassword.setOnClickListener(this);
		
		forgotUsername = (TextView) v.findViewById(R.id.forgotUsername);
		forgotUsername.setOnClickListener(this);
		
		contentHolder=  (RelativeLayout) v.findViewById(R.id.contentHolder);
			
		String username = DataCache.getUserName(getActivity());
		String password = DataCache.getPassword(getActivity());
		boolean autologin = DataCache.isAutoLogin(getActivity());
		   
		// A null stored value becomes an empty field, and the selection calls below put the cursor
		// at the end of the text.
		emailField.setText((username == null) ? "" : username);
		passwordField.setText((password == null) ? "" : password);
		
		emailField.setSelection(emailField.getText().toString().length());
		passwordField.setSelection(passwordField.getText().toString().length());   	
		
		usernameLabel = (TextView) v.findViewById(R.id.usernameLabel);
		passwordLabel = (TextView) v.findViewById(R.id.passwordLabel);
			  
		// The box is only ever checked here, never unchecked, so its layout default applies when
		// auto-login is off.
		if (autologin) {
			checkb.setChecked(autologin);
		}
	}
	
	public void setFonts() {
		Fonts.setArialBold(getActivity(), emailField);
        Fonts.setArialBold(getActivity(),passwordField);
        Fonts.setArialRegular(getActivity(), checkb);
        Fonts.setArialBold(getActivity(), btnSignIn);
        Fonts.setArialRegular(getActivity(), registerLabel);
        Fonts.setArialBold(getActivity(), btnRegister);
        Fonts.setArialRegular(getActivity(), forgotPassword);
        Fonts.setArialRegular(getActivity(), usernameLabel);
        Fonts.setArialRegular(getActivity(), passwordLabel);
	}
	
	public void onForgotPasswordClick(View v) {
		// Submit sends the entered text to the reset request, with this fragment as the handler.
		// Cancel does nothing.
		ResetPasswordDialog rpd = new ResetPasswordDialog(getActivity(), true, new DialogCallbackClass.DialogCallback() {
			
			@Override
			public void onDialogSubmitPressed(EditText et) {
				showProgressDialog();
				processing = WebService.executeResetPassword(et.getText().toString(), LoginFragment.this);
			}
			
			@Override
			public void onDialogCancelPressed(EditText et) {
				
			}
		}, getString(R.string.reset_password), getString(R.string.reset_password_text));
		rpd.show();
	}
	 
	public void onForgotUsernameClick(View v) {
		InfoDialog ed = new InfoDialog(getActivity(), false, getString(R.string.forgot_username_dialog_title), getString(R.string.forgot_username_dialog_message), true);
		ed.show();
	}
	
	public void onRegisterAccountClick(View v) {
		// Hands the host the plain string "devices_list" as the next-screen data.
		fragmentCallback.onNext(this, "devices_list");
	}
	
	public void onSignInClick(View v) {
		// validateFieldsError returns true when a field is empty, hence the negation.
		if (!validateFieldsError()) {
			showProgressDialog();
			processing = WebService.executeLogin(emailField.getText().toString(), passwordField.getText().toString(), LoginFragment.this);
		}
	}

	@Override
	public void handleLoginResponse(LoginResponse result) {
		// Dismissed first for every outcome. The hideProgressBar calls below then do nothing,
		// because the dialog reference is already null.
		dismisProgressDailog();
		// Each of the three failure branches shows an error and clears the stored password to
		// null, which stops auto-login on the next resume.
		if (result == null) {
	    	String message = getString(R.string.login_error);	
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, null);
			ed.show();
			hideProgressBar();
			DataCache.savePassword(getActivity(), null);
	    } else if (result.isNoConnection()) {
	    	String message = getString(R.string.internet_connection_problem);
	    	ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
			hideProgressBar();
			DataCache.savePassword(getActivity(), null);
	    } else if (result.getStatusCode() != 200 || result.getSession() == null) {
	    	String message = getString(R.string.login_error);
	    	ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
			hideProgressBar();
			DataCache.savePassword(getActivity(), null);
	    } else {
	    	// The username is taken from the field, not the response. For auto-login the field was
	    	// prefilled from the cache, so the value matches.
	    	DataCache.saveUserName(getActivity(), emailField.getText().toString()); 
	    	DataCache.saveLoggedIn(getActivity(), true);
	    	// The password is kept only with auto-login. Otherwise "" is saved, which fails the
	    	// length check in onResume.
	    	if (DataCache.isAutoLogin(getActivity())) {
	    		DataCache.savePassword(getActivity(), passwordField.getText().toString());
	    	} else {
	    		DataCache.savePassword(getActivity(), "");
	    	}
	    	// The session id becomes the token that executeGetEntities and the retry dialog send.
	    	DataCache.saveToken(getActivity(), result.getSession().getId());
	    	
	    	Session session = result.getSession();
	    	User user = null;
			// The session is non-null here because the earlier branch catches a missing session. A
			// null user ends the flow with the login screen still showing.
			if (session != null) {
				user = session.getUser();
				if (user != null) {
					((App)getActivity().getApplication()).setUser(user);
					Eula eula = user.getEula();
					// Setup not yet done: routing continues in handleGetEntitiesResponse once the
					// entities arrive.
					if(!user.isGuidedSetupComplete()) {
						showProgressDialog();
						processing = WebService.executeGetEntities(DataCache.getToken(getActivity()), this);
					}else{			
						//no company consent form id
						if (eula != null && eula.getCompanyConsentFormId() == 0) {
					    	Intent intent = new Intent(getActivity(), EulaActivity.class);
				    		intent.putExtra("eula", eula.getConsentContent());
				    		startActivity(intent);
				    		getActivity().finish();
					    }else{
							Intent intent = new Intent(getActivity(), DevicesActivity.class);
					    	startActivity(intent);
					    	getActivity().finish();
					    }
					}
				}	
			}
	    }	    
	}

	/****************************  PROGRESS BAR  ***********************************************************************************/
	
	
	public void showProgressDialog() {
		// Reuses a dialog that is already showing rather than stacking a second one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity(), true);
		}
		progressDialog.show();
	}
	
	public void dismisProgressDailog() {
		if (progressDialog != null) {				
			progressDialog.dismiss();
			progressDialog = null;			
		}
	}



	
	@Override
	public void onPause() {
		super.onPause();
		Log.info(getClass().getSimpleName(), "onPause", "onPause");
		// Cancelling with interruption stops the task still held in processing when the screen
		// leaves the foreground.
		if (processing != null)
			processing.cancel(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnSignIn.getId()) {
			onSignInClick(v);
		} else if (v.getId() == btnRegister.getId()) {
			onRegisterAccountClick(v);
		} else if (v.getId() == forgotPassword.getId()) {
			onForgotPasswordClick(v);
		} else if (v.getId() == forgotUsername.getId()) {
			onForgotUsernameClick(v);
		} 
	}

	private void showProgressBar() {
		showProgressDialog();
	}
	
	private void hideProgressBar() {
		dismisProgressDailog();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every toggle is saved. Unchecking also clears the saved password, so auto-login cannot
		// run until the next successful checked login.
		DataCache.saveAutoLogin(getActivity(), isChecked);
		if (!isChecked) {
			DataCache.savePassword(getActivity(), null);
		}
	}

	/**
	 * Returns true on error. Because of trim, a field holding only spaces counts as empty, and the
	 * email is checked first, so at most one toast shows.
	 */
	private boolean validateFieldsError() {
		boolean result = false;
		
		if (emailField.getText().toString().trim().length() == 0) {
			result = true;
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.username_empty), Toast.LENGTH_SHORT).show();
		} else if (passwordField.getText().toString().trim().length() == 0) {
			result = true;
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}

	@Override
	public void handleResetPasswordResponse(Response result) {
		dismisProgressDailog();
		// The failure branches match the login handler, including clearing the stored password.
		// Success only shows a toast.
		if (result == null) {
	    	String message = getString(R.string.forgot_password_dialog_message);		
			ErrorDialog ed = new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, null);
			ed.show();
			hideProgressBar();
			DataCache.savePassword(getActivity(), null);
	    } else if (result.isNoConnection()) {
	    	String message = getString(R.string.internet_connection_problem);		
			new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode()).show();
			hideProgressBar();
			DataCache.savePassword(getActivity(), null);
	    } else if (result.getStatusCode() != 200) {
	    	String message = getString(R.string.forgot_password_dialog_message);
			new ErrorDialog(getActivity(), false, getString(R.string.error), message, true, result.getErrorCode()).show();
			hideProgressBar();
			DataCache.savePassword(getActivity(), null);
	    } else {
	    	Toast.makeText(getActivity(), getString(R.string.password_reset), Toast.LENGTH_LONG).show();
	    }
	}

	@Override
	public void handleGetEntitiesResponse(EntitiesResponse result) {
		dismisProgressDailog();
		
		// Every failure offers a retry through GetTryAgainDialog instead of a plain error.
		if(result == null){
			GetTryAgainDialog(getString(R.string.general_error_longer));
		}else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			GetTryAgainDialog(message);
		}else if (result.getStatusCode() != 200) {
			String message = getString(R.string.general_error_longer);
			GetTryAgainDialog(message);
		}else{
			ArrayList<Entity> entities = result.getEntities();
			// Only the first entity's device id is stored. A null or empty list leaves the App's
			// device id unchanged.
			if (entities != null && entities.size() > 0) {
				((App)getActivity().getApplication()).setDeviceId(entities.get(0).getDevice().getId());
			}
			// Reads the user that handleLoginResponse stored in App, so this handler depends on
			// that login step having run first.
			Eula eula = ((App)getActivity().getApplication()).getCurrentUser().getEula();
			if (eula != null && eula.getCompanyConsentFormId() == 0) {
		    	Intent intent = new Intent(getActivity(), EulaActivity.class);
	    		intent.putExtra("eula", eula.getConsentContent());
	    		intent.putExtra("guided_setup", true);
	    		startActivity(intent);
	    		getActivity().finish();
		    }else{
		    	// With no EULA to show and no entities, nothing opens and the login screen stays.
		    	if (entities != null && entities.size() > 0){
		    		Intent intent = new Intent(getActivity(), RegistrationActivity.class);
		    		intent.putExtra("my_account", true);
		    		intent.putExtra("device_id", entities.get(0).getDevice().getId());
		    		startActivity(intent);
		    		getActivity().finish();
		    	}
		    }	
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DataCache.isAutoLogin(getActivity())) {
		}
	}
	
	/**
	 * Yes repeats the entities request with the cached token and this fragment as the handler. No
	 * does nothing.
	 */
	public void GetTryAgainDialog(String msg){
		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges() {
			
			@Override
			public void onDialogYesPressed(TextView yes) {
				showProgressDialog();
				processing = WebService.executeGetEntities(DataCache.getToken(getActivity()), LoginFragment.this);
			}
			
			@Override
			public void onDialogNoPressed(TextView cancel) {
				
			}
		}, getString(R.string.error), msg, true);
		
		dialog.show();
	}
	
}
