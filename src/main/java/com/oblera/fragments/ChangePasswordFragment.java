/*
 * Lets the signed-in user change their password on one screen. The three fields are checked
 * locally first. Then the user ID, the old and new passwords and the cached token go to a
 * web-service call, whose reply comes back to handleChangePasswordResponse. Leaving the
 * new-password field runs a character check and then PasswordValidation, whose score colours three
 * strength labels. A 403 reply triggers a fresh login with cached credentials, stores the new
 * token and resends the same request; without credentials, or when a retry is declined, the user
 * is cleared and StartActivity is opened. One shared progressDialog is shown before each request
 * and dismissed and nulled in each reply.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.oblera.inteface.ValidatePasswordInterface;
import com.oblera.log.Log;
import com.oblera.model.User;
import com.oblera.model.response.LoginResponse;
import com.oblera.model.response.Response;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Fonts;
import com.oblera.utils.PasswordValidation;
import com.priroro.oblera.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment passes itself as the header listener, the button click listener and the
 * change-password reply handler, so all three kinds of event land in this class.
 */
public class ChangePasswordFragment extends Fragment implements BaseHeaderListener, View.OnClickListener, WebService.ChangePasswordHandler {

	/**
	 * Set in onAttach only when the activity implements FragmentCallback; otherwise it stays null.
	 */
	private FragmentCallback fragmentCallback;
	private BaseHeader bh;
	/**
	 * Read once in onCreate; its ID is sent with every change-password request, including the
	 * resends after a re-login.
	 */
	private User user;
	private EditText old_pass_value;
	private EditText new_pass_value;
	private EditText conf_pass_value;
	private Button cng_pass_btn;
	private TextView old_pass_lbl;
	private TextView conf_pass_lbl;
	private TextView new_pass_lbl;
	private TextView week_lbl;
	private TextView strong_lbl;
	private TextView medium_lbl;
	private TextView pass_info;
	/**
	 * Becomes true once any field holds text when back is pressed or checkForChanges runs. It is
	 * reset only after a successful change, so clearing the fields by hand does not reset it.
	 */
	private boolean changeOccured = false;
	/**
	 * Last strength score from PasswordValidation, banded by checkPasswordChanged at 10 and 20.
	 */
	double score;
	/**
	 * Null whenever no dialog is showing; dismisProgressDailog nulls it, so the next
	 * showProgressDialog builds a new one.
	 */
	private ProgressDialog progressDialog;
	private Spinner spinnerTimeZone;

	private ArrayList<Integer> spinnerTimeZoneSelectedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.user = ((App)getActivity().getApplication()).getCurrentUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.change_password_layout,
				container, false);
		// initUI must run before setFonts, because setFonts styles the views that initUI looks up.
		initUI(view);
		initHeader(view);
		setFonts();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with an exception when the activity does not implement FragmentCallback;
		// that failure is only logged, leaving fragmentCallback null.
		try {
			fragmentCallback = (FragmentCallback) activity;
		} catch (Exception ex) {
			Log.info(this.getClass().getName(), "onAttach", ex.getMessage());
		}
	}

	private void initUI(View v) {
		cng_pass_btn = (Button) v.findViewById(R.id.cng_pass_btn);
		cng_pass_btn.setOnClickListener(this);

		old_pass_value = (EditText) v.findViewById(R.id.old_pass_value);
		new_pass_value = (EditText) v.findViewById(R.id.new_pass_value);
		conf_pass_value = (EditText) v.findViewById(R.id.conf_pass_value);

		old_pass_lbl = (TextView) v.findViewById(R.id.name_txt);
		new_pass_lbl = (TextView) v.findViewById(R.id.mail_txt);
		conf_pass_lbl = (TextView) v.findViewById(R.id.phone_txt);
		pass_info = (TextView) v.findViewById(R.id.pass_info);
		week_lbl = (TextView) v.findViewById(R.id.week_lbl);
		medium_lbl = (TextView) v.findViewById(R.id.medium_lbl);
		strong_lbl = (TextView) v.findViewById(R.id.strong_lbl);

		old_pass_value.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});

		new_pass_value.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
		});

		conf_pass_value.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}
		});
		// Validation runs only when the new-password field loses focus, not while typing. A value
		// that fails the character check clears both the new and confirm fields and shows the
		// weak-password error. For example, "abc123" passes, while "abc 12", "pass_1" and an empty
		// field fail, because the pattern needs at least one letter or digit.
		new_pass_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					boolean validationFleg=specialCharacterValidation(new_pass_value.getText().toString());
					if(validationFleg)
					{
						if(new_pass_value.getText().toString().contains(" "))
							validationFleg=false;
					}
					if(validationFleg)
					{
						// The validator is final so the callback below can call getScore on the
						// same instance.
						final PasswordValidation validation=new PasswordValidation(getActivity());
						validation.validatePassword(new_pass_value.getText().toString(), new ValidatePasswordInterface() {
							@Override
							public void onValidationCallback(boolean isValid, String msg) {

								// A rejected password clears both fields, so the confirm field
								// cannot keep matching a value the validator refused; the dialog
								// shows the validator's own message.
								if (!isValid)
								{
									ErrorDialog ed = new ErrorDialog(
											getActivity(),
											false,
											getString(R.string.error),
											msg, true, null);
									ed.show();
									conf_pass_value.setText("");
									new_pass_value.setText("");
								}
								else
								{

									validation.getBlockArray();
									// The score is taken from the field's current text and passed
									// straight to the strength indicator.
									score=validation.getScore(new_pass_value.getText().toString());

									checkPasswordChanged(score);

								}
							}
						});
					}else
					{
						conf_pass_value.setText("");
						new_pass_value.setText("");
						ErrorDialog ed = new ErrorDialog(
								getActivity(),
								false,
								getString(R.string.error),
								getActivity().getResources().getString(R.string.week_pass), true, null);
						ed.show();

					}



				}

			}
		});
	}

	/**
	 * Registering this fragment as the click listener is what routes header back presses to
	 * onButtonLeftClick.
	 */
	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.cng_pass_header_text));
		bh.setHeaderLeftButton(getActivity().getResources().getDrawable(R.drawable.back_button));
		bh.setClickListener(this);
	}

	/**
	 * Only the button, the three fields, their labels and pass_info are styled; the three strength
	 * labels keep their layout fonts.
	 */
	public void setFonts() {

		Fonts.setArialBold(getActivity(), cng_pass_btn);

		Fonts.setArialRegular(getActivity(), old_pass_lbl);
		Fonts.setArialRegular(getActivity(), old_pass_value);
		Fonts.setArialRegular(getActivity(), new_pass_lbl);
		Fonts.setArialRegular(getActivity(), new_pass_value);
		Fonts.setArialRegular(getActivity(), conf_pass_lbl);
		Fonts.setArialRegular(getActivity(), conf_pass_value);
		Fonts.setArialRegular(getActivity(), pass_info);


	}

	@Override
	public void onButtonRightClick(View v) {

	}

	@Override
	public void onButtonLeftClick(View v) {
		// Fields are compared with "" untrimmed, so a single typed space counts as a change and
		// brings up the discard prompt.
		if (!old_pass_value.getText().toString().equalsIgnoreCase("") 
				|| !new_pass_value.getText().toString().equalsIgnoreCase("") 
				|| !conf_pass_value.getText().toString().equalsIgnoreCase("")) {
			changeOccured = true;
		}

		if (changeOccured) {
			// Yes leaves through fragmentCallback.onBack; No closes the dialog and keeps the typed
			// text on screen.
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
			{
				@Override
				public void onDialogYesPressed(TextView yes)
				{
					fragmentCallback.onBack(ChangePasswordFragment.this);

				}

				@Override
				public void onDialogNoPressed(TextView cancel)
				{
				}
			}, getResources().getString(R.string.save_cngs_title), getResources()
					.getString(R.string.save_cngs_text), false);

			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.cng_pass_btn:
				// Nothing is sent unless all local checks pass. The user ID goes as its decimal
				// string, and the token is read from DataCache at send time.
				if (!validateFieldsError()) {
					showProgressDialog();
					WebService.executeChangePassword(String.valueOf(user.getUserID()),
							old_pass_value.getText().toString(), new_pass_value.getText().toString(), DataCache.getToken(getActivity()),
							this);
				}
				break;

		}
	}

	/**
	 * Reusing an existing dialog keeps repeated calls from stacking several progress dialogs.
	 */
	public void showProgressDialog() {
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
	public void handleChangePasswordResponse(Response result) {
		// The dialog is dismissed before the isAdded check, so it does not stay up when the reply
		// arrives after the user has left.
		dismisProgressDailog();
		// The user may have left the screen while the request ran; a detached screen shows nothing.
		if (!isAdded())
			return;

		if (result == null) {
			ErrorDialog ed = new ErrorDialog(
					getActivity(),
					false,
					getString(R.string.error),
					getString(R.string.general_error_longer), true, null);
			ed.show();

		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);

			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			// A 403 is handled as an expired session: the code logs in again and resends, rather
			// than reporting an error.
			if (result.getStatusCode() == 403) {
				// Both the cached user name and password must be non-null to attempt a silent
				// login; otherwise the branch below signs the user out.
				if(DataCache.getUserName(getActivity())!=null && DataCache.getPassword(getActivity())!=null)
				{
					showProgressDialog();
					WebService.executeLogin(DataCache.getUserName(getActivity()), DataCache.getPassword(getActivity()), new WebService.LoginHandler() {
						@Override
						public void handleLoginResponse(LoginResponse result) {
							dismisProgressDailog();
							if (!isAdded())
								return;

							if (result == null) {
								String message = getString(R.string.login_error);
								TryAgainLoginChange(message);

							} else if (result.isNoConnection()) {
								String message = getString(R.string.internet_connection_problem);
								TryAgainLoginChange(message);
							} else if (result.getStatusCode() != 200) {
								String message = getString(R.string.login_error);
								TryAgainLoginChange(message);

							} else  {
								// The new session ID must be saved before the resend, because
								// executeChangePassword reads the token from DataCache.
								DataCache.saveToken(getActivity(), result.getSession().getId());
								// The fields are checked again before the resend; if they now
								// fail, only the toast appears and no request is made.
								if (!validateFieldsError()) {
									showProgressDialog();
									WebService.executeChangePassword(String.valueOf(user.getUserID()),
											old_pass_value.getText().toString(), new_pass_value.getText().toString(), DataCache.getToken(getActivity()),
											ChangePasswordFragment.this);
								}

							}
						}

					});
				}else
				{
					((App)getActivity().getApplication()).clearUser();
					// Signing out clears the current user and the logged-in flag, opens
					// StartActivity and finishes this activity, so back does not return here.
					DataCache.saveLoggedIn(getActivity(), false);
					Intent in = new Intent(getActivity(), StartActivity.class);

					getActivity().startActivity(in);
					getActivity().finish();
				}


			} else {
				String message = getString(R.string.general_error_longer);
				ErrorDialog ed = new ErrorDialog(getActivity(), false,
						getString(R.string.error), message, true, result.getErrorCode());
				ed.show();
			}

		} else {
			// On success all three fields are cleared and changeOccured is reset, so back then
			// leaves without the discard prompt; the strength labels keep their last colours.
			old_pass_value.setText("");
			new_pass_value.setText("");
			conf_pass_value.setText("");

			changeOccured = false;

			Toast.makeText(getActivity(), getResources().getString(R.string.cng_pass_success_msg), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The name is inverted: this returns true when there is an error, so callers proceed only on
	 * false. The checks stop at the first failure and show one toast each. Order: old empty, new
	 * empty, confirm empty, mismatch, new too short, confirm too short. Whitespace-only input
	 * counts as empty and the lengths use trimmed text; the comparison uses the text as typed and
	 * sent, so "abcdef " does not match "abcdef". The confirm length check cannot fail after the
	 * match and new-length checks pass.
	 */
	private boolean validateFieldsError() {

		// It starts at true so that every branch except the final else reports an error.
		boolean hasError = true;

		if (old_pass_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.cng_old_pass_empty), Toast.LENGTH_SHORT)
					.show();
		} else if (new_pass_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.cng_new_pass_empty), Toast.LENGTH_SHORT)
					.show();
		} else if (conf_pass_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.confirm_password_empty),
					Toast.LENGTH_SHORT).show();
		} else if (!conf_pass_value.getText().toString()
				.equals(new_pass_value.getText().toString())) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.confirm_password_not_match),
					Toast.LENGTH_SHORT).show();
		}  else if (new_pass_value.getText().toString().trim().length() < 6) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.pass_length), Toast.LENGTH_SHORT)
					.show();
		} else if (conf_pass_value.getText().toString().trim().length() < 6) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.pass_length), Toast.LENGTH_SHORT)
					.show();
		} else {
			hasError = false;
		}

		return hasError;

	}
	/**
	 * Maps the score onto three bars: below 10 gives one red bar labelled weak, 10 up to but not
	 * including 20 gives two yellow bars labelled medium, and 20 or more gives three green bars
	 * labelled strong. Only the label of the active band shows text. For example, 15 turns the
	 * first two bars yellow and shows the medium text. A NaN score fails every comparison, so the
	 * labels stay as they were.
	 */
	public  void checkPasswordChanged(double score)
	{

		if(score<10)
		{

			week_lbl.setBackgroundResource(R.drawable.red_password_indicator);
			medium_lbl.setBackgroundResource(R.drawable.gray_password_indicator);
			strong_lbl.setBackgroundResource(R.drawable.gray_password_indicator);
			week_lbl.setText(getResources().getString(R.string.create_account_week_level));
			medium_lbl.setText("");
			strong_lbl.setText("");



		}
		else if(score>=10 && score<20)
		{
			week_lbl.setBackgroundResource(R.drawable.yellow_password_indicator);
			medium_lbl.setBackgroundResource(R.drawable.yellow_password_indicator);
			strong_lbl.setBackgroundResource(R.drawable.gray_password_indicator);
			medium_lbl.setText(getResources().getString(R.string.create_account_medium_level));
			week_lbl.setText("");
			strong_lbl.setText("");

		}
		else if(score>=20)
		{
			week_lbl.setBackgroundResource(R.drawable.green_password_indicator);
			medium_lbl.setBackgroundResource(R.drawable.green_password_indicator);
			strong_lbl.setBackgroundResource(R.drawable.green_password_indicator);
			strong_lbl.setText(getResources().getString(R.string.create_account_strong_level));
			medium_lbl.setText("");
			week_lbl.setText("");

		}

	}
	/**
	 * Runs the same non-empty test and discard prompt as onButtonLeftClick, as a public entry
	 * point that does not depend on a header button.
	 */
	public void checkForChanges() {
		if (!old_pass_value.getText().toString().equalsIgnoreCase("") 
				|| !new_pass_value.getText().toString().equalsIgnoreCase("") 
				|| !conf_pass_value.getText().toString().equalsIgnoreCase("")) {
			changeOccured = true;
		}

		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
			{
				@Override
				public void onDialogYesPressed(TextView yes)
				{
					fragmentCallback.onBack(ChangePasswordFragment.this);

				}

				@Override
				public void onDialogNoPressed(TextView cancel)
				{
				}
			}, getResources().getString(R.string.save_cngs_title), getResources()
					.getString(R.string.save_cngs_text), false);

			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}

	}

	/**
	 * Shows a retry dialog with msg after a failed re-login; within this class it is reached only
	 * from a login reply. Yes logs in again with the cached credentials, and each further failure
	 * calls this method again, so the user can retry until it succeeds or they decline.
	 */
	public void TryAgainLoginChange(String msg)
	{


		TryAgainDialog dialog = new TryAgainDialog(getActivity(), false, new DiscardChangesCallbackClass.SaveChanges()
		{
			@Override
			public void onDialogYesPressed(TextView yes) {

				showProgressDialog();
				// This repeats the 403 path: on success it saves the token, re-checks the fields
				// and resends the change request with this fragment as the handler.
				WebService.executeLogin(DataCache.getUserName(getActivity()),DataCache.getPassword(getActivity()), new WebService.LoginHandler() {
					@Override
					public void handleLoginResponse(LoginResponse result)
					{
						dismisProgressDailog();
						if (!isAdded())
							return;
						if (result == null) {
							String message = getString(R.string.login_error);
							TryAgainLoginChange(message);

						} else if (result.isNoConnection()) {
							String message = getString(R.string.internet_connection_problem);
							TryAgainLoginChange(message);
						} else if (result.getStatusCode() != 200) {
							String message = getString(R.string.login_error);
							TryAgainLoginChange(message);
						} else
						{
							DataCache.saveToken(getActivity(), result.getSession().getId());
							if (!validateFieldsError())
							{
								showProgressDialog();
								WebService.executeChangePassword(String.valueOf(user.getUserID()),
										old_pass_value.getText().toString(), new_pass_value.getText().toString(), DataCache.getToken(getActivity()),
										ChangePasswordFragment.this);


							}


						}
					}
				});
			}

			// Declining a retry signs the user out the same way as the branch with no stored
			// credentials.
			@Override
			public void onDialogNoPressed(TextView cancel)
			{
				((App)getActivity().getApplication()).clearUser();

				DataCache.saveLoggedIn(getActivity(), false);


				Intent in = new Intent(getActivity(), StartActivity.class);

				getActivity().startActivity(in);
				getActivity().finish();

			}
		}, getString(R.string.error),msg, true);
		dialog.show();




	}
	/**
	 * Returns true only when the whole string is one or more ASCII letters or digits. For example,
	 * "Pass123" gives true, while "pass_123", "pässe" and "" give false.
	 */
	public boolean specialCharacterValidation(String name){
		boolean isValid = false;
		String expression = "^[A-Z0-9a-z]+$";
		CharSequence inputStr = name;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.matches()){
			isValid = true;
		}
		return isValid;
	}


}
