/*
 * Closes the about dialog when its close button is pressed. The stored activity is not used in
 * onClick.
 */
package com.solrinix.app.flashlight;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener{

    final CameraFlashlight flashlight;

    DismissClickListener(CameraFlashlight cameraflashlight)
    {
        flashlight = cameraflashlight;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton)
    {
        dialogInterface.dismiss();
    }
}
