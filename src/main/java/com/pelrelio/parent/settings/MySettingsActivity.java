/*
 * Shows the stored email and user key through the settings_account format string in a single
 * TextView, read once in onCreate; either one is empty when it was never stored.
 */
package com.pelrelio.parent.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.midessparentalinteraction.R;
import com.pelrelio.parent.AccountManager;

/**
 * The parent's own settings: the account that this app holds.
 */
public class MySettingsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = AccountManager.getInstance(this);
        TextView view = new TextView(this);
        view.setText(getString(R.string.settings_account, accountManager.getEmail(), accountManager.getUserKey()));
        setContentView(view);
    }
}
