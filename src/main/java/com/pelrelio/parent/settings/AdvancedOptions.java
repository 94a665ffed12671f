/*
 * Immutable data for one settings row: the check-state code tells the list how to mark the row,
 * and optionId tells what a tap opens. getIconDrawable always returns null here, so these rows
 * rely on iconRes.
 */
package com.pelrelio.parent.settings;

import android.graphics.drawable.Drawable;

/**
 * One row of the settings list: its text, icon, check state (1 on, 0 off, 11 disabled, others no
 * mark) and the option it opens.
 */
public class AdvancedOptions
{
    private final String text;
    private final int iconRes;
    private final int checkState;
    public final int optionId;

    public AdvancedOptions(String text, int iconRes, int checkState, int optionId)
    {
        this.text = text;
        this.iconRes = iconRes;
        this.checkState = checkState;
        this.optionId = optionId;
    }

    public String getText() { return text; }
    public int getIconRes() { return iconRes; }
    public int getCheckState() { return checkState; }

    /** Rows made from a resource carry no drawable of their own. */
    public Drawable getIconDrawable() { return null; }
}
