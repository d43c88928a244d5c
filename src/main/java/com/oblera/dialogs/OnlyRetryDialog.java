/*
 * Shows an error-style message with a single retry action. That action reaches the caller through
 * RetryCallbackInterface.onDialogYesPressed with the button view, after which the dialog closes.
 * Only the light layout has the button; the dark layout shows the title and text with no button,
 * so the callback is not wired there.
 */
package com.oblera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

public class OnlyRetryDialog extends Dialog {

	
	public OnlyRetryDialog(Context context, boolean clearDim, final RetryCallback.RetryCallbackInterface dlgCallback, String dialogTitle, String dialogText, boolean isLight) {
		super(context);
		if(!isLight)
		{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.rounded_square);

		// clearDim applies only in the dark branch.
		if(clearDim)
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		TextView title  = (TextView) findViewById(R.id.dialogTitle);
		Fonts.setArialBold(context, title);
		title.setText(dialogTitle);

		TextView text  = (TextView) findViewById(R.id.dialogText);
		Fonts.setArialRegular(context,text);
		text.setText(dialogText);
		
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.error_dialog_light);
			getWindow().setBackgroundDrawableResource(R.drawable.white);
			// Clearing FLAG_NOT_TOUCH_MODAL makes the dialog consume outside touches.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

			TextView title  = (TextView) findViewById(R.id.dialogTitle);
			Fonts.setArialRegular(context, title);
			title.setText(dialogTitle);

			TextView text  = (TextView) findViewById(R.id.dialogText);
			Fonts.setArialRegular(context,text);
			text.setText(dialogText);
			
			final TextView tvDismiss = (TextView) findViewById(R.id.buttonDismiss);
			tvDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// The callback runs first, then dismiss(), so the caller can start the retry
					// while the dialog is still up.
					dlgCallback.onDialogYesPressed(tvDismiss);
					dismiss();
				}
			});
			
			Fonts.setArialRegular(context,tvDismiss);
			// The dismiss button id is reused but labeled with the retry string.
			tvDismiss.setText(context.getString(R.string.retry));
		}

	}

}
