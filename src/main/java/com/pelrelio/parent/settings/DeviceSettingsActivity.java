/*
 * Lists the selected device's stored fields as "name: value" lines in a single TextView, in the
 * sorted order that getDeviceFields returns. The text is built once in onCreate, so picking
 * another device shows up only after the screen is reopened, and a device with no stored fields
 * gives an empty view.
 */
package com.pelrelio.parent.settings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.parent.AccountManager;
import com.pelrelio.sync.SyncTarget;

import java.util.Map;

/**
 * The selected device's settings: every field that this app holds for it, a line each.
 */
public class DeviceSettingsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : AccountManager.getInstance(this).getDeviceFields(SyncTarget.SELECTED).entrySet())
        {
            text.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
