/*
 * Small helpers over AccountManager and SyncTarget: the display name of the selected device, and a
 * hex password derived from the account's email and user key.
 */
package com.pelrelio.parent;

import android.content.Context;

import com.pelrelio.sync.SyncTarget;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The name of the selected device, and the password of the parent's sign-in account.
 */
public class DeviceUtils
{
    /** The device that SyncTarget.SELECTED stands for, whose settings the settings row opens. */
    public static String getDeviceName(Context context)
    {
        return AccountManager.getInstance(context).getDisplayName(SyncTarget.SELECTED);
    }

    /** SHA-256 of the email and the user key, in hex, so the same account always gets the same password. */
    public static String derivePassword(String email, String userKey)
    {
        try
        {
            // The email and userKey are joined with ":" and hashed as UTF-8 bytes; the 32-byte
            // digest becomes 64 lowercase hex characters, two per byte through %02x.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((email + ":" + userKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            // Any exception from getInstance, such as a missing algorithm, is rethrown unchecked,
            // so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
