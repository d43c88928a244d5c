package com.oblera.inteface;

/**
 * This class work as Callback which get called with the result of
 * a password validation.
 */
public interface ValidatePasswordInterface {
    /**
     * On validation callback.
     *
     * @param fail  the fail
     * @param error the error
     */
    void onValidationCallback(boolean fail, String error);
}
