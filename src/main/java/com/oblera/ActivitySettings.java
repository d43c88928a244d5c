/*
 * Shows a screen with one text field holding the stored URL from UrlSettings. Save trims the text,
 * stores it back, builds a WebService for this activity and closes the screen.
 */
package com.oblera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblera.networking.WebService;
import com.oblera.utils.UrlSettings;
import com.priroro.oblera.R;

public class ActivitySettings extends Activity {

	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String URL_SETTINGS = "url_settings";
	
	Context mContext;
	
	EditText url;
	Button saveSett;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		mContext = this;
		
		url = (EditText) findViewById(R.id.user_url);
		String urlAddress = UrlSettings.getUrl(this);
		url.setText(urlAddress);
		// Puts the cursor after the prefilled text so typing continues at its end.
		url.setSelection(urlAddress.length());
		
		saveSett = (Button) findViewById(R.id.save_settings_btn);
		saveSett.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {								
				String value = url.getText().toString();
								
				// strip leading and trailing whitespace from the url
				value = value.trim();
				// Stored before the WebService below is built, so anything that reads the setting
				// from then on gets the new trimmed value.
				UrlSettings.setUrl(ActivitySettings.this, value);
								
				new WebService(ActivitySettings.this);
								
				finish();
			}
		});
	}
	
}
