/*
 * Handles taps on the bulb view. It swaps the view's image, flips the activity's lightOff flag and
 * posts a torch task to the activity's handler.
 */
package com.solrinix.app.flashlight;

import android.view.View;

final class FlashToggleListener implements View.OnClickListener {
	final CameraFlashlight flashlight;

	FlashToggleListener(CameraFlashlight cameraflashlight) {
		flashlight = cameraflashlight;
	}

	@Override
	public final void onClick(View view) {
		// The image and the flag change at once, while the camera change waits until the handler
		// runs the posted task.
		if (flashlight.lightOff) {
			view.setBackgroundDrawable(flashlight.onDrawable);
			flashlight.lightOff = false;
			flashlight.handler.post(new TorchOnTask(this));

		} else {
			view.setBackgroundDrawable(flashlight.offDrawable);
			flashlight.lightOff = true;
			flashlight.handler.post(new TorchOffTask(this));
		}
	}
}
