/*
 * Holds the callback that ResetPasswordDialog uses to hand its email field to the caller on cancel
 * or submit.
 */
package com.oblera.dialogs;

import android.widget.EditText;

public class DialogCallbackClass {

	public interface DialogCallback {
        public void onDialogCancelPressed(EditText emailEdit);
        public void onDialogSubmitPressed(EditText emailEdit);
    }

}
