package com.oblera.inteface;

import android.support.v4.app.Fragment;

/**
 * This class work as Callback which get called when on Next or on Back.
 */
public interface FragmentCallback
{
    /**
     * On next.
     *
     * @param fragment the fragment
     * @param params   Contain multiple or single pramteres object.
     */
    void onNext(Fragment fragment, Object params);

    /**
     * On back.
     *
     * @param fragment the fragment
     */
    void onBack(Fragment fragment);
}
