/*
 * Runs the sign-in screen. onCreate loads the layout, initialises OnlineResolver with this
 * activity and pre-fills both fields. onLoginClick hands the typed credentials to
 * WebService.executeLogin and reacts in its callback. A status of 200 opens EulaActivity with the
 * consent text. Other buttons open RegistrationActivity or a forgot-password dialog.
 */
package com.oblera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblera.model.response.LoginResponse;
import com.oblera.networking.WebService;
import com.oblera.utils.OnlineResolver;
import com.priroro.oblera.R;

public class MainActivity extends Activity {

	private EditText userName;
	private EditText password;
	private static String LOGIN_TAG="LoginTag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		OnlineResolver.init(this);
		
		userName = (EditText) findViewById(R.id.userName);
		userName.setText("user@mail.example");
		password = (EditText) findViewById(R.id.password);
		password.setText("YOUR_PASSWORD");
	}
	
	public void onLoginClick(View v) {
	
		WebService.executeLogin(userName.getText().toString(), password.getText().toString(), new WebService.LoginHandler() {
			
			@Override
			public void handleLoginResponse(LoginResponse result) {
				// The toast appears for every response, so a failed sign-in still shows the
				// server's status message.
				Toast.makeText(getApplicationContext(), result.getStatusMessage(), Toast.LENGTH_SHORT).show();
				if(result.getStatusCode()==200) {
				// Any exception along the session, user and eula getter chain is logged, and the
				// EULA screen does not open.
				try{
					Intent intent = new Intent(MainActivity.this, EulaActivity.class);
					intent.putExtra("EulaContent", result.getSession().getUser().getEula().getConsentContent());
					startActivity(intent);
				}catch(Exception e) {
					Log.e(LOGIN_TAG, e.getMessage());
				}
				}
				
			}
		});
	}
	
	public void onRegisterClick(View v) {
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
	}

	public void onForgotPassClick(View v) {
		// Both dialog buttons only dismiss it, so neither sends a request from here.
		final Dialog dialog = new Dialog(MainActivity.this, R.style.ForgotPassDialog);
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
}
