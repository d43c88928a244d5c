/*
 * Asks for an email address for a password reset. The dialog shows a title, text and an email
 * field, and hands that EditText to DialogCallback on cancel or submit before closing. The caller
 * reads the entered text from the field inside the callback, since the dialog itself does no
 * validation. There is no light/dark choice here: the white layout is always used.
 */
package com.oblera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.oblera.utils.Fonts;
import com.priroro.oblera.R;

public class ResetPasswordDialog extends Dialog {

	public ResetPasswordDialog(Context context, boolean clearDim, final DialogCallbackClass.DialogCallback dlgCallback, String dialogTitle, String dialogText) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reset_password_dialog_layout);
		
		// When clearDim is true, the screen behind stays undimmed.
		if(clearDim)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the dialog consume touches outside it.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		TextView title  = (TextView) findViewById(R.id.dialogTitle);
		Fonts.setArialRegular(context, title);
		title.setText(dialogTitle);

		TextView text  = (TextView) findViewById(R.id.dialogText);
		Fonts.setArialRegular(context,text);
		text.setText(dialogText);
		
		// Declared final so both listeners can capture it. The same field instance is passed to
		// whichever callback fires.
		final EditText emailEdit = (EditText) findViewById(R.id.emailEdit);
		
		final TextView tvCancel = (TextView) findViewById(R.id.buttonCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Cancel also passes the field, and the dialog closes after the callback returns.
				dlgCallback.onDialogCancelPressed(emailEdit);
				dismiss();
			}
		});
		
		final TextView tvSubmit = (TextView) findViewById(R.id.buttonSubmit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// An empty field still reaches onDialogSubmitPressed; any check on the text is up
				// to the callback.
				dlgCallback.onDialogSubmitPressed(emailEdit);
				dismiss();
			}
		});

		Fonts.setArialRegular(context,tvCancel);
		tvCancel.setText(context.getString(R.string.cancel));
		
		Fonts.setArialRegular(context,tvSubmit);
		tvSubmit.setText(context.getString(R.string.submit));
		
	}

}
