/*
 * Runs once the camera permission is held, and calls continueRegistration on the object reached
 * through okClickListener's dialogCallback.
 */
package com.pelrelio.parent.register;

/**
 * Goes on with the registration once the camera permission is held.
 */
class CameraPermissionRunnable implements Runnable
{
    final EmailOkClickListener okClickListener;

    CameraPermissionRunnable(EmailOkClickListener okClickListener)
    {
        this.okClickListener = okClickListener;
    }

    @Override
    public void run()
    {
        okClickListener.dialogCallback.kid.continueRegistration();
    }
}
