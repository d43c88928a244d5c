/*
 * Shows a titleless progress layout on a rounded background that has no buttons, so only code or
 * the back key closes it.
 */
package com.oblera.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.priroro.oblera.R;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, boolean clearDim) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.rounded_square);
		
		if(clearDim)
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Blocks closing by an outside touch; cancelability by the back key is left at its
		// default.
		setCanceledOnTouchOutside(false);
	}

}
