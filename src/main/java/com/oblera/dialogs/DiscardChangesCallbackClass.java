/*
 * Wraps the two-choice callback shared by the yes/no, delete, retry, try-again and
 * error-with-handler dialogs.
 */
package com.oblera.dialogs;

import android.widget.TextView;

public class DiscardChangesCallbackClass {

	
	public interface SaveChanges {
        public void onDialogNoPressed(TextView tv);
        public void onDialogYesPressed(TextView tv);
    }
}
