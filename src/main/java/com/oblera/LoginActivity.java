/*
 * Sign-in screen: sends the entered email and password to the login service and, when the server
 * answers with status 200, opens EulaActivity. One progress dialog covers the request and is
 * dismissed when the response arrives, and pausing the screen cancels the request. Forgot password
 * only opens a dialog, and register does nothing.
 */
package com.oblera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblera.dialogs.ErrorDialog;
import com.oblera.dialogs.ProgressDialog;
import com.oblera.model.response.LoginResponse;
import com.oblera.networking.WebService;
import com.oblera.utils.Fonts;
import com.oblera.utils.OnlineResolver;
import com.priroro.oblera.R;

public class LoginActivity extends Activity implements WebService.LoginHandler {
	private EditText emailField;
	private EditText passwordField;
	private CheckBox keepSignedInBox;
	private Button btnSignIn, btnRegister;
	private TextView registerLabel, forgotPassword;
	/**
	 * Handle of the login request, kept so that onPause can cancel it.
	 */
	private AsyncTask<?, ?, ?> processing;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		OnlineResolver.init(this);
		initUI(null);
		setFonts();
	}

	private void initUI(View v) {
		emailField = (EditText) findViewById(R.id.emailField);
		passwordField = (EditText) findViewById(R.id.passwordField);

		keepSignedInBox = (CheckBox) findViewById(R.id.checkb);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		registerLabel = (TextView) findViewById(R.id.registerLabel);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		forgotPassword = (TextView) findViewById(R.id.forgotPassword);

		emailField.setText("tester@example.com");
		passwordField.setText("PASSWORD_PLACEHOLDER");

	}

	public void setFonts() {
		Fonts.setArialBold(this, emailField);
		Fonts.setArialBold(this, passwordField);

		Fonts.setArialRegular(this, keepSignedInBox);
		Fonts.setArialBold(this, btnSignIn);

		Fonts.setArialRegular(this, registerLabel);
		Fonts.setArialBold(this, btnRegister);

		Fonts.setArialRegular(this, forgotPassword);

	}

	/**
	 * Shows the forgot-password layout; both buttons only dismiss it, so nothing is submitted.
	 */
	public void onForgotPasswordClick(View v) {
		final Dialog dialog = new Dialog(this, R.style.ForgotPassDialog);
		dialog.setContentView(R.layout.forgot_pass_layout);

		Button cancelBtn = (Button) dialog.findViewById(R.id.dialogButtonCancel);
		Button submitBtn = (Button) dialog.findViewById(R.id.dialogButtonSubmit);

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public void onRegisterAccountClick(View v) {
		// Registering has no effect from this screen.
		return;
	}

	public void onSignInClick(View v) {
		this.showProgressDialog();
		// The text is sent as typed, without trimming or empty checks; the answer comes to
		// handleLoginResponse.
		processing = WebService.executeLogin(emailField.getText().toString(), passwordField.getText().toString(), this);
	}

	/**
	 * A null result shows a generic error and no connection a connection message. Any other
	 * non-200 status is appended in parentheses to the dialog title. A 200 opens the consent
	 * screen and leaves this one in the back stack.
	 */
	@Override
	public void handleLoginResponse(LoginResponse result) {
		this.dismisProgressDailog();
		if (result == null) {
			ErrorDialog ed = new ErrorDialog(LoginActivity.this, false, getString(R.string.error), getString(R.string.general_error_longer), true, null);
			ed.show();
		} else if (result.isNoConnection()) {
			String message = getString(R.string.internet_connection_problem);
			ErrorDialog ed = new ErrorDialog(LoginActivity.this, false, getString(R.string.error), message, true, result.getErrorCode());
			ed.show();
		} else if (result.getStatusCode() != 200) {
			String message = getString(R.string.general_error_longer);
			ErrorDialog ed = new ErrorDialog(LoginActivity.this, false, getString(R.string.error) + " (" + result.getStatusCode() + ")", message, true, result.getErrorCode());
			ed.show();
		} else {
		
			Intent intent = new Intent(this, EulaActivity.class);
			// This chain throws if the session, user or eula is null. The key "EulaContent" is not
			// read by EulaActivity, which fetches the text itself.
			intent.putExtra("EulaContent", result.getSession().getUser().getEula().getConsentContent());
			startActivity(intent);		
		}
	}

	public void showProgressDialog() {
		// Reuses an open dialog, so repeated taps show only one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, true);
		}
		progressDialog.show();
	}

	public void dismisProgressDailog() {
		// Nulling the field makes the next showProgressDialog build a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending login with interruption whenever the screen pauses; the progress
		// dialog is not dismissed here.
		if (processing != null) {
			processing.cancel(true);
		}
	}
}
