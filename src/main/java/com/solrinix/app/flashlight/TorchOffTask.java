/*
 * Turns the torch off. If a camera is open, it sets the flash mode to off, stops the preview and
 * releases the wake lock that TorchOnTask took; if the camera is null, it does nothing.
 */
package com.solrinix.app.flashlight;

import android.hardware.Camera;

final class TorchOffTask implements Runnable {
    final FlashToggleListener toggleListener;

    TorchOffTask(FlashToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public final void run() {
        CameraFlashlight flashlight = toggleListener.flashlight;
        if (flashlight.camera != null) {
            Camera.Parameters params = flashlight.camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            
            flashlight.camera.setParameters(params);
            // The flash mode is set to off before the preview stops, so the light goes out through
            // the parameters first.
            flashlight.camera.stopPreview();
            flashlight.wakeLock.release();
        }
    }
}
