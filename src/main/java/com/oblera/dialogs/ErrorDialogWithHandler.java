/*
 * Shows an error title and message. In the light style, a dismiss button notifies the caller
 * through SaveChanges.onDialogYesPressed before closing. There is no error-code lookup here, so
 * dialogText is shown as given. The dark style uses the rounded layout with a bold title and no
 * button, so no callback is wired there.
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

public class ErrorDialogWithHandler extends Dialog
{
	public ErrorDialogWithHandler(Context context, boolean clearDim, String dialogTitle, String dialogText, final DiscardChangesCallbackClass.SaveChanges dlgCallback, boolean isLight)
	{
		super(context);
		if(!isLight)
		{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.rounded_square);
		
		// clearDim only takes effect in the dark branch; the light branch keeps the default dim.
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
			// Clearing FLAG_NOT_TOUCH_MODAL makes the dialog consume touches outside it.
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
					// The callback runs before dismiss() and receives the dismiss button. This
					// dialog never calls onDialogNoPressed.
					dlgCallback.onDialogYesPressed(tvDismiss);
					dismiss();
				}
			});

			Fonts.setArialRegular(context,tvDismiss);
			tvDismiss.setText(context.getString(R.string.dismiss));
		}
		
		
	}
}
