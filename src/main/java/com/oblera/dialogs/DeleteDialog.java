/*
 * Builds a two-button confirmation dialog on the shared discard-changes layout, with a cancel
 * button and a delete button. All setup happens in the constructor, so a caller only constructs
 * the dialog and calls show(). Each button first reports to the SaveChanges callback, passing its
 * own TextView, and then dismisses the dialog.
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

public class DeleteDialog extends Dialog
{

	public DeleteDialog(Context context, boolean clearDim, final DiscardChangesCallbackClass.SaveChanges dlgCallback, String dialogTitle, String dialogText, boolean isLight) {
		super(context);

		// The no-title feature must be requested before setContentView, because Android throws if
		// a window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discard_changes_dialog);

		// When clearDim is true, the screen behind stays undimmed; otherwise the window keeps its
		// default dim.
		if(clearDim)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the window touch-modal, so touches outside it are
		// consumed here instead of reaching the windows behind.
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
			public void onClick(View v) {
				// The callback runs before dismiss(), so the caller gets the pressed view while
				// the dialog is still showing.
				dlgCallback.onDialogNoPressed(tvCancel);
				dismiss();
			}
		});

		final TextView tvSubmit = (TextView) findViewById(R.id.buttonSubmit);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgCallback.onDialogYesPressed(tvSubmit);
				dismiss();
			}
		});

		// These labels come from string resources, so the same layout ids can read cancel/delete
		// here and other wording in sibling dialogs.
		Fonts.setArialRegular(context,tvCancel);
		tvCancel.setText(context.getString(R.string.cancel));

		Fonts.setArialRegular(context,tvSubmit);
		tvSubmit.setText(context.getString(R.string.delete));

	}
}
