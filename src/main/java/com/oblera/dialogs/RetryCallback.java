/*
 * A single-action callback used by OnlyRetryDialog for its retry button.
 */
package com.oblera.dialogs;

import android.widget.TextView;

public class RetryCallback {

	public interface RetryCallbackInterface {
        public void onDialogYesPressed(TextView tv);
    }

}
