/*
 * Read and written directly by SyncManager2's device listener, DeviceDialog and the tests; an
 * empty string means no device is chosen.
 */
package com.pelrelio.sync;

/**
 * The device (its pid under devices/) that the screens show, as picked in DeviceDialog.
 */
public class SyncTarget
{
    public static String SELECTED = "";
}
