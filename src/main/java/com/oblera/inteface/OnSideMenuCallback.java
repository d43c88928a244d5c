/*
 * Declares side menu operations: add by int type, show or hide, clear, and fetch the SideMenu.
 */
package com.oblera.inteface;

import com.oblera.ui.SideMenu;

public interface OnSideMenuCallback
{
    void onAddItem(int type);

    void onShowHide();

    void clearItems();

    SideMenu getSideMenu();
}
