package com.oblera.inteface;

import android.view.View;

/**
 * This class work as Listener which get called when click on any
 * left or right button of header of any screen.
 */
public interface BaseHeaderListener
{
    /**
     * On button left click on header of any screen.
     *
     * @param v the v
     */
    void onButtonLeftClick(View v);

    /**
     * On button right click on header of any screen.
     *
     * @param v the v
     */
    void onButtonRightClick(View v);
}
