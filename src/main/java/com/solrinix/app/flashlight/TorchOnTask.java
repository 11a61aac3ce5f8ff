/*
 * Turns the torch on. It sets torch flash mode, binds the preview to the activity's surface
 * holder, starts the preview and then acquires the wake lock. If the camera is null, it does
 * nothing.
 */
package com.solrinix.app.flashlight;

import android.hardware.Camera;

import java.io.IOException;

final class TorchOnTask implements Runnable {
    final FlashToggleListener toggleListener;

    TorchOnTask(FlashToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public final void run() {
        CameraFlashlight flashlight = toggleListener.flashlight;
        
        if (flashlight.camera != null) {
            try {
                Camera.Parameters params = flashlight.camera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                
                flashlight.camera.setParameters(params);
                // The preview needs a display surface, so it uses the holder taken from the
                // SurfaceView in onCreate.
                flashlight.camera.setPreviewDisplay(flashlight.surfaceHolder);
                flashlight.camera.startPreview();
            } catch (IOException e) {
            	// An IOException is only printed, and the torch may then stay dark.
            	e.printStackTrace();
            }
            // The lock is acquired even when preview setup threw, and TorchOffTask or onPause
            // releases it later.
            flashlight.wakeLock.acquire();
        }
    }
}
