package com.oblera.inteface;

/**
 * Callback fired when a side menu entry of the given type is clicked.
 */
public interface OnSideMenuItemCallback
{
    void onClick(int type);
}
