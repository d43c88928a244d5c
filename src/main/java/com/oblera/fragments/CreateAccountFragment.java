/*
 * Runs the account-creation screen: it collects a login id, a password and its confirmation,
 * checks them on the device, sends them to WebService.executeCreateAccount and handles the reply
 * when it arrives. newInstance puts the device id and an optional preset login id into the
 * arguments, and onCreate reads them before onCreateView builds the views. When the password field
 * loses focus, the text goes through a character check and then PasswordValidation, and the
 * resulting score colours the three strength labels. A successful reply caches the credentials and
 * token, stores the user on App, starts EulaActivity and finishes the host activity; every failure
 * branch clears the cached password.
 */
package com.oblera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblera.App;
import com.oblera.EulaActivity;
import com.oblera.cache.DataCache;
import com.oblera.dialogs.DiscardChangesCallbackClass;
import com.oblera.dialogs.DiscardChangesDialog;
import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.inteface.BaseHeaderListener;
import com.oblera.inteface.FragmentCallback;
import com.oblera.inteface.ValidatePasswordInterface;
import com.oblera.log.Log;
import com.oblera.model.Eula;
import com.oblera.model.Session;
import com.oblera.model.User;
import com.oblera.model.response.CreateAccountResponse;
import com.oblera.networking.WebService;
import com.oblera.ui.BaseHeader;
import com.oblera.utils.Fonts;
import com.oblera.utils.PasswordValidation;
import com.priroro.oblera.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccountFragment extends Fragment implements BaseHeaderListener,
		View.OnClickListener, WebService.CreateAccountHandler {

	/**
	 * Assigned in onAttach only when the host activity implements FragmentCallback; a failed cast
	 * is just logged, so the field then stays null.
	 */
	private FragmentCallback fragmentCallback;
	private BaseHeader bh;
	private TextView login_id_lbl, password_lbl, conf_pass_lbl,
			pass_strength_lbl, week_lbl, medium_lbl, strong_lbl, pass_info;
	private EditText login_id_value, pass_value, conf_pass_value;
	private Button create_account_btn;
	private String deviceId;
	private ProgressDialog progressDialog;
	private String loginId;

	/**
	 * Set by onButtonLeftClick or checkForChanges and never cleared here, so after one detected
	 * change every later back press asks for confirmation.
	 */
	private boolean changeOccured = false;
	/**
	 * Most recent strength score from PasswordValidation.getScore, kept so checkPasswordChanged
	 * can colour the labels.
	 */
	double score;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built without newInstance; deviceId and loginId
		// then stay null.
		if (getArguments() != null) {
			deviceId = getArguments().getString("device_id");
			loginId = getArguments().getString("login_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.create_account_layout, container,
				false);
		initUI(view);
		initHeader(view);
		setFonts();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			fragmentCallback = (FragmentCallback) activity;
		} catch (Exception e) {
			Log.info(getClass().getName(), "onAttach", e.getMessage());
		}
	}

	public static CreateAccountFragment newInstance(String deviceId,
			String login) {
		CreateAccountFragment frag = new CreateAccountFragment();
		Bundle args = new Bundle();
		args.putString("device_id", deviceId);
		args.putString("login_id", login);
		frag.setArguments(args);
		return frag;
	}

	private void initUI(View v) {
		create_account_btn = (Button) v.findViewById(R.id.create_account_btn);
		create_account_btn.setOnClickListener(this);

		login_id_lbl = (TextView) v.findViewById(R.id.login_id_txt);
		pass_info = (TextView) v.findViewById(R.id.pass_info);

		login_id_value = (EditText) v.findViewById(R.id.login_id_value);

		// This relies on onCreate having already read loginId, which the fragment lifecycle
		// guarantees because onCreateView runs after it.
		if (loginId != null) {
			login_id_value.setText(loginId);
		}

		password_lbl = (TextView) v.findViewById(R.id.password_txt);
		conf_pass_lbl = (TextView) v.findViewById(R.id.conf_pass_txt);
		pass_strength_lbl = (TextView) v.findViewById(R.id.pass_strength_lbl);

		week_lbl = (TextView) v.findViewById(R.id.week_lbl);
		medium_lbl = (TextView) v.findViewById(R.id.medium_lbl);
		strong_lbl = (TextView) v.findViewById(R.id.strong_lbl);

		pass_value = (EditText) v.findViewById(R.id.password_value);
		conf_pass_value = (EditText) v.findViewById(R.id.conf_password_value);
		pass_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validate the password once the field loses focus
				if (!hasFocus) {
					// First gate: the whole text must be one or more ASCII letters or digits, so
					// an empty field or "abc!1" fails and shows the weak-password error.
					boolean validationFleg = specialCharacterValidation(pass_value
							.getText().toString());
					if (validationFleg == true) {
						if (pass_value.getText().toString().contains(" ")) {
							validationFleg = false;
						}
					}
					if (validationFleg) {
						// PasswordValidation reports through the callback, and the strength labels
						// update only on the valid branch.
						PasswordValidation validation = new PasswordValidation(
								getActivity());
						validation.validatePassword(pass_value.getText()
								.toString(),
								new ValidatePasswordInterface() {

									@Override
									public void onValidationCallback(
											boolean isValid, String msg) {
										// Both fields are cleared so the confirmation can never
										// match a password that was rejected.
										if (!isValid) {
											ErrorDialog ed = new ErrorDialog(
													getActivity(),
													false,
													getString(R.string.error),
													msg, true, null);
											ed.show();
											conf_pass_value.setText("");
											pass_value.setText("");
										} else {
											validation.getBlockArray();
											score = validation
													.getScore(pass_value
															.getText()
															.toString());
											// For example, a score of 15 falls in the 10 to under
											// 20 band and shows the medium level.
											checkPasswordChanged(score);
										}
									}
								});
					} else {
						// The weak-password error path also clears both fields, for the same
						// reason as the invalid callback path.
						conf_pass_value.setText("");
						pass_value.setText("");
						ErrorDialog ed = new ErrorDialog(getActivity(), false,
								getString(R.string.error), getActivity()
										.getResources().getString(
												R.string.week_pass), true, null);
						ed.show();
					}
				}

			}
		});
	}

	/**
	 * Registers this fragment as the header listener, so header button taps arrive in
	 * onButtonLeftClick and onButtonRightClick.
	 */
	public void initHeader(View v) {
		bh = (BaseHeader) v.findViewById(R.id.header);
		bh.setHeaderTitle(getString(R.string.create_account_header_text));
		bh.setClickListener(this);
	}

	/**
	 * Must run after initUI, because every view it styles is a field assigned there.
	 */
	public void setFonts() {
		Fonts.setArialBold(getActivity(), week_lbl);
		Fonts.setArialBold(getActivity(), medium_lbl);
		Fonts.setArialBold(getActivity(), strong_lbl);
		Fonts.setArialBold(getActivity(), create_account_btn);
		Fonts.setArialRegular(getActivity(), login_id_lbl);
		Fonts.setArialRegular(getActivity(), login_id_value);
		Fonts.setArialRegular(getActivity(), password_lbl);
		Fonts.setArialRegular(getActivity(), conf_pass_lbl);
		Fonts.setArialRegular(getActivity(), pass_strength_lbl);
		Fonts.setArialRegular(getActivity(), pass_value);
		Fonts.setArialRegular(getActivity(), conf_pass_value);
		Fonts.setArialRegular(getActivity(), pass_info);
	}

	@Override
	public void onButtonRightClick(View v) {

	}

	/**
	 * A change counts when the login id differs from the preset value, compared case-insensitively
	 * against "" when no preset exists, or when either password field holds text; preset "Ann"
	 * with field "ann" counts as unchanged. On a change, Yes in the dialog goes back and No keeps
	 * the screen.
	 */
	@Override
	public void onButtonLeftClick(View v) {
		if (!login_id_value.getText().toString().equalsIgnoreCase(loginId != null ? loginId : "")) {
			changeOccured = true;
		}
		if (!pass_value.getText().toString().equalsIgnoreCase("")
				|| !conf_pass_value.getText().toString().equalsIgnoreCase("")) {
			changeOccured = true;
		}
		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(),
					false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback
									.onBack(CreateAccountFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Only the create button registers this listener. If validation passes, the request carries
	 * the edited login id, the password, deviceId, the original loginId and null, and the reply
	 * arrives in handleCreateAccoountResponse.
	 */
	@Override
	public void onClick(View v) {
		if (!validateFieldsError()) {
			showProgressDialog();
			WebService.executeCreateAccount(login_id_value.getText()
					.toString(), pass_value.getText().toString(), deviceId,
					loginId, null, this);
		}
	}

	@Override
	public void handleCreateAccoountResponse(CreateAccountResponse result) {
		// The dialog is dismissed before the isAdded check, so it closes even when the screen has
		// been left.
		dismisProgressDailog();
		// The user may have left the screen while the request ran; a detached screen shows nothing.
		if (!isAdded())
			return;
		// A null result shows the generic error, while the two branches below also pass the
		// response's error code to the dialog.
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error),
					getString(R.string.general_error_longer), true, null);
			ed.show();
			DataCache.savePassword(getActivity(), null);
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error), message, true,
					result.getErrorCode());
			ed.show();
			DataCache.savePassword(getActivity(), null);
		} else if (result.getStatusCode() != 200 || result.getSession() == null) {
			String message = getString(R.string.general_error_longer);
			ErrorDialog ed = new ErrorDialog(getActivity(), false,
					getString(R.string.error), message, true,
					result.getErrorCode());
			ed.show();
			DataCache.savePassword(getActivity(), null);
		} else {
			// The login id and password come from the current field text and the token is the
			// session id, so later requests can use the cached values.
			DataCache.saveUserName(getActivity(), login_id_value.getText()
					.toString());
			DataCache.savePassword(getActivity(), pass_value.getText()
					.toString());
			DataCache.saveToken(getActivity(), result.getSession().getId());
			((App) getActivity().getApplication()).setDeviceId(deviceId);
			Session session = result.getSession();
			User user = null;
			Eula eula = null;
			if (session != null) {
				user = session.getUser();
			}
			// The user may be missing from the session; then App is not updated and the EULA extra
			// is null.
			if (user != null) {
				((App) getActivity().getApplication()).setUser(user);
				eula = user.getEula();
			}
			// EulaActivity gets the consent text, or null, and guided_setup true; finishing the
			// host activity removes the account screen from the back stack.
			Intent intent = new Intent(getActivity(), EulaActivity.class);
			intent.putExtra("eula",
					eula != null ? eula.getConsentContent() : null);
			intent.putExtra("guided_setup", true);
			startActivity(intent);
			getActivity().finish();
		}

	}

	public void showProgressDialog() {
		// An existing dialog is reused, and because dismisProgressDailog nulls the field, the next
		// call builds a new one.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity(), true);
		progressDialog.show();
	}

	public void dismisProgressDailog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// Validation for all fields
	private boolean validateFieldsError() {
		// Returns true at the first failing check and shows only that check's toast, in this
		// order: empty login id, empty password, empty confirmation, mismatch, then trimmed length
		// under 6. For example, "ab12 " typed in both fields passes the match check but trims to 4
		// characters, so it fails on length.
		if (login_id_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.login_id_empty), Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (pass_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.password_empty), Toast.LENGTH_SHORT)
					.show();
			return true;
		} else if (conf_pass_value.getText().toString().trim().length() == 0) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.confirm_password_empty),
					Toast.LENGTH_SHORT).show();
			return true;
		} else if (!conf_pass_value.getText().toString()
				.equals(pass_value.getText().toString())) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.confirm_password_not_match),
					Toast.LENGTH_SHORT).show();
			return true;
		} else if (pass_value.getText().toString().trim().length() < 6) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.pass_length), Toast.LENGTH_SHORT).show();
			return true;
		} else if (conf_pass_value.getText().toString().trim().length() < 6) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.pass_length), Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Three bands: below 10 makes the first label red and the others gray; from 10 to below 20
	 * makes the first two yellow; 20 or more makes all three green. Only the label for the current
	 * band shows text. A NaN score matches no branch and leaves the labels as they were.
	 */
	public void checkPasswordChanged(double score) {
		if (score < 10) {
			week_lbl.setBackgroundResource(R.drawable.red_password_indicator);
			medium_lbl
					.setBackgroundResource(R.drawable.gray_password_indicator);
			strong_lbl
					.setBackgroundResource(R.drawable.gray_password_indicator);
			week_lbl.setText(getResources().getString(
					R.string.create_account_week_level));

			medium_lbl.setText("");
			strong_lbl.setText("");
		} else if (score >= 10 && score < 20) {
			week_lbl.setBackgroundResource(R.drawable.yellow_password_indicator);
			medium_lbl
					.setBackgroundResource(R.drawable.yellow_password_indicator);
			strong_lbl
					.setBackgroundResource(R.drawable.gray_password_indicator);
			medium_lbl.setText(getResources().getString(
					R.string.create_account_medium_level));

			week_lbl.setText("");
			strong_lbl.setText("");
		} else if (score >= 20) {
			week_lbl.setBackgroundResource(R.drawable.green_password_indicator);
			medium_lbl
					.setBackgroundResource(R.drawable.green_password_indicator);
			strong_lbl
					.setBackgroundResource(R.drawable.green_password_indicator);
			strong_lbl.setText(getResources().getString(
					R.string.create_account_strong_level));

			medium_lbl.setText("");
			week_lbl.setText("");
		}
	}

	/**
	 * Uses the same change test and discard dialog as onButtonLeftClick, for callers that trigger
	 * back navigation outside the header.
	 */
	public void checkForChanges() {
		if (!login_id_value.getText().toString().equalsIgnoreCase(loginId != null ? loginId : "")) {
			changeOccured = true;
		}
		if (!pass_value.getText().toString().equalsIgnoreCase("")
				|| !conf_pass_value.getText().toString().equalsIgnoreCase("")) {
			changeOccured = true;
		}
		if (changeOccured) {
			DiscardChangesDialog dialog = new DiscardChangesDialog(
					getActivity(),
					false,
					new DiscardChangesCallbackClass.SaveChanges() {

						@Override
						public void onDialogYesPressed(TextView yes) {
							fragmentCallback
									.onBack(CreateAccountFragment.this);
						}

						@Override
						public void onDialogNoPressed(TextView cancel) {

						}
					}, getResources().getString(R.string.save_cngs_title),
					getResources().getString(R.string.save_cngs_text), false);
			dialog.show();
		} else {
			fragmentCallback.onBack(this);
		}
	}

	/**
	 * Returns true only when the entire string is one or more ASCII letters or digits; "abc123" is
	 * true, while "abc 123" and "" are false. The case-insensitive flag does not change the
	 * result, because the class already lists both cases.
	 */
	public boolean specialCharacterValidation(String name) {
		boolean isValid = false;
		String expression = "^[A-Z0-9a-z]+$";
		CharSequence inputStr = name;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

}
