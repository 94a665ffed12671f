/*
 * Immutable value holding one menu item's name, icon resource, state code and enabled flag; it has
 * no behaviour beyond its getters.
 */
package com.pelrelio.parent;

/**
 * One item of a menu list: its name, icon, state (10 selected, 9 not) and whether it can be used.
 */
public class Elementos
{
    private final String name;
    private final int iconRes;
    private final int state;
    private final boolean enabled;

    public Elementos(String name, int iconRes, int state, boolean enabled)
    {
        this.name = name;
        this.iconRes = iconRes;
        this.state = state;
        this.enabled = enabled;
    }

    public String getName() { return name; }
    public int getIconRes() { return iconRes; }
    public int getState() { return state; }
    public boolean isEnabled() { return enabled; }
}
