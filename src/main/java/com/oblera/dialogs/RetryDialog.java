/*
 * Offers two recovery choices on the discard-changes layout and reports them through SaveChanges.
 * buttonCancel is labeled with the retry string and calls onDialogNoPressed; buttonSubmit is
 * labeled with the resync string and calls onDialogYesPressed. Callers must map No to retry and
 * Yes to resync, because the callback names do not say so. Each handler closes the dialog after
 * its callback.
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

public class RetryDialog extends Dialog {

	
	public RetryDialog(Context context, boolean clearDim, final DiscardChangesCallbackClass.SaveChanges dlgCallback, String dialogTitle, String dialogText, boolean isLight) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discard_changes_dialog);
		
		// When clearDim is true, the screen behind stays undimmed.
		if(clearDim)
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the dialog consume outside touches.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		TextView title  = (TextView) findViewById(R.id.dialogTitle);
		Fonts.setArialRegular(context, title);
		title.setText(dialogTitle);

		TextView text  = (TextView) findViewById(R.id.dialogText);
		Fonts.setArialRegular(context,text);
		text.setText(dialogText);
		
		final TextView tvCancel = (TextView) findViewById(R.id.buttonCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// onDialogNoPressed here means retry, and the callback runs before dismiss().
				dlgCallback.onDialogNoPressed(tvCancel);
				dismiss();
			}
		});
		
		final TextView tvSubmit = (TextView) findViewById(R.id.buttonSubmit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// onDialogYesPressed here means resync, again before dismiss().
				dlgCallback.onDialogYesPressed(tvSubmit);
				dismiss();
			}
		});

		Fonts.setArialRegular(context,tvCancel);
		// The labels alone tell retry from resync; swapping these two lines would swap what each
		// callback means to the user.
		tvCancel.setText(context.getString(R.string.retry));
		
		Fonts.setArialRegular(context,tvSubmit);
		tvSubmit.setText(context.getString(R.string.resync));
		

	}

}
