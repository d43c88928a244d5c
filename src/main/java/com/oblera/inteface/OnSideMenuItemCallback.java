package com.oblera.inteface;

/**
 * Callback fired when a side menu entry at the given position is clicked.
 */
public interface OnSideMenuItemCallback
{
    void onClick(int position);
}
