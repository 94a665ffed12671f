/*
 * Callers in this code call exactly one of the two per step, as runIfOnline and registerParent do.
 */
package com.pelrelio.sync;

/**
 * Outcome of a step that may go on or stop. onCancel returns true when it has told the user
 * itself, so the caller shows no message of its own.
 */
public interface ConfirmCallback
{
    boolean onCancel();

    void onConfirm();
}
