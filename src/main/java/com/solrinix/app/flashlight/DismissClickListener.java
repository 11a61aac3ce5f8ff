package com.solrinix.app.flashlight;

import android.content.DialogInterface;

/**
 * Close button of the about dialog; it only dismisses the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener{

    final CameraFlashlight flash;

    DismissClickListener(CameraFlashlight cameraflash)
    {
        flash = cameraflash;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
