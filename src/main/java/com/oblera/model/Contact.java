/*
 * Plain holder for a name, a number string and a Drawable icon, filled through setters; each field
 * stays null until its setter runs.
 */
package com.oblera.model;

import android.graphics.drawable.Drawable;

public class Contact
{
    private String Name;
    private String Number;
    private Drawable icon;

    public void setName(String name)
    {
        this.Name = name;
    }

    public void setNumber(String number)
    {
        this.Number = number;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public String getName()
    {
        return this.Name;
    }

    public String getNumber()
    {
        return this.Number;
    }

    public Drawable getIcon()
    {
        return this.icon;
    }

}
