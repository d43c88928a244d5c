/*
 * Shows an informational title and message in the same dark or light layouts as the error dialogs,
 * and turns links in the message into tappable spans. The light style adds an OK button that only
 * closes the dialog. Neither style reports back to the caller.
 */
package com.oblera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

public class InfoDialog extends Dialog {

	public InfoDialog(Context context, boolean clearDim, String dialogTitle, String dialogText, boolean isLight) {
		super(context);
		if(!isLight)
		{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.rounded_square);

			// clearDim is honored only in the dark branch.
			if(clearDim)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			TextView title  = (TextView) findViewById(R.id.dialogTitle);
			Fonts.setArialBold(context, title);
			title.setText(dialogTitle);

			TextView text  = (TextView) findViewById(R.id.dialogText);
			Fonts.setArialRegular(context,text);
			text.setText(dialogText);
			
			// Linkify scans the text already present, so it must run after setText. Linkify.ALL
			// covers web addresses, email addresses and phone numbers, among other patterns.
			Linkify.addLinks(text, Linkify.ALL);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.error_dialog_light);
			getWindow().setBackgroundDrawableResource(R.drawable.white);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

			TextView title  = (TextView) findViewById(R.id.dialogTitle);
			Fonts.setArialRegular(context, title);
			title.setText(dialogTitle);

			TextView text  = (TextView) findViewById(R.id.dialogText);
			Fonts.setArialRegular(context,text);
			text.setText(dialogText);
			
			// As in the dark branch, this must follow setText, or the new text would carry no link
			// spans.
			Linkify.addLinks(text, Linkify.ALL);

			final TextView tvDismiss = (TextView) findViewById(R.id.buttonDismiss);
			tvDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					dismiss();
				}
			});
			
			Fonts.setArialRegular(context,tvDismiss);
			// The buttonDismiss id is reused here but labeled with the ok string.
			tvDismiss.setText(context.getString(R.string.ok));
		}

	}

}
