/*
 * Shows an error title and message, where the message can be replaced by localized text looked up
 * from an error code. The constructor first fills the static code-to-message map, then builds
 * either the dark layout (rounded background, bold title, no button) or the light layout (white
 * background, plus a dismiss button). In both branches, a non-null error_code found in the map
 * takes precedence over dialogText. A null or unknown code falls back to dialogText.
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

import java.util.HashMap;

public class ErrorDialog extends Dialog 
{
	/**
	 * Static, so each construction replaces the map seen by every instance; it is refilled from
	 * the current context's string resources every time.
	 */
	public static HashMap<String, String> map;
	
	public ErrorDialog(Context context, boolean clearDim, String dialogTitle, String dialogText, boolean isLight, String error_code) 
	{
		super(context);
		
		map = new HashMap<String, String>();
		// Keys are matched as exact strings: "1" hits, but "01" or " 1" falls back to dialogText.
		// Codes 2 to 10 all share the general message.
		map.put("1", context.getString(R.string.error_code_1));
		map.put("2",context.getString(R.string.error_code_general));
		map.put("3",context.getString(R.string.error_code_general));
		map.put("4", context.getString(R.string.error_code_general));
		map.put("5", context.getString(R.string.error_code_general));
		map.put("6", context.getString(R.string.error_code_general));
		map.put("7", context.getString(R.string.error_code_general));
		map.put("8", context.getString(R.string.error_code_general));
		map.put("9", context.getString(R.string.error_code_general));
		map.put("10", context.getString(R.string.error_code_general));
		map.put("11", context.getString(R.string.error_code_11));
		map.put("12", context.getString(R.string.error_code_12));
		map.put("13", context.getString(R.string.error_code_13));
		map.put("14", context.getString(R.string.error_code_14));
		map.put("15", context.getString(R.string.error_code_15));
		map.put("16", context.getString(R.string.error_code_16));
		map.put("17", context.getString(R.string.error_code_17));
		map.put("18", context.getString(R.string.error_code_18));
		
		// Codes 19, 20 and 24 to 26 have no entry, so they show dialogText unchanged.
		map.put("21", context.getString(R.string.error_code_general)); 
		map.put("22", context.getString(R.string.error_code_general));
		map.put("23", context.getString(R.string.error_code_general));
		
		map.put("27", context.getString(R.string.error_code_27));
		
		
		// isLight selects the layout and styling; the message lookup is the same in both branches.
		if(!isLight)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.error_dialog);
			getWindow().setBackgroundDrawableResource(R.drawable.rounded_square);

			// clearDim is applied only in this dark branch; the light branch keeps the default
			// dim.
			if(clearDim)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			TextView title  = (TextView) findViewById(R.id.dialogTitle);
			Fonts.setArialBold(context, title);
			title.setText(dialogTitle);

			TextView text  = (TextView) findViewById(R.id.dialogText);
			Fonts.setArialRegular(context,text);

			// Example: error_code "11" shows the error_code_11 text, "99" shows dialogText, and
			// null shows dialogText.
			if(error_code == null)
				text.setText(dialogText);
			else 
			{
				if(map.containsKey(error_code))
					text.setText(String.valueOf(map.get(error_code)));
				else
					text.setText(dialogText);
			}
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.error_dialog_light);

			getWindow().setBackgroundDrawableResource(R.drawable.white);
			// The light window is made touch-modal, so outside touches are consumed by the dialog.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			
			TextView title  = (TextView) findViewById(R.id.dialogTitle);
			Fonts.setArialRegular(context, title);
			title.setText(dialogTitle);

			TextView text  = (TextView) findViewById(R.id.dialogText);
			Fonts.setArialRegular(context,text);

			if(error_code == null)
				text.setText(dialogText);
			else 
			{
				if(map.containsKey(error_code))
					text.setText(String.valueOf(map.get(error_code)));
				else
					text.setText(dialogText);
			}
			
			// Only the light layout has this button; clicking it simply closes the dialog, with no
			// callback.
			final TextView tvDismiss = (TextView) findViewById(R.id.buttonDismiss);
			tvDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					dismiss();
				}
			});
			
			Fonts.setArialRegular(context,tvDismiss);
			tvDismiss.setText(context.getString(R.string.dismiss));
		}
		
	}
}
