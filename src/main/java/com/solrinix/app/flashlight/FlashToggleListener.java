package com.solrinix.app.flashlight;

import android.view.View;
import android.widget.TextView;

/**
 * Flips the image and lightOff at once, then posts the camera work so the click returns before
 * parameters change.
 */
final class FlashToggleListener implements View.OnClickListener {
	final CameraFlashlight flashlight;

	FlashToggleListener(CameraFlashlight cameraflashlight) {
		flashlight = cameraflashlight;
	}

	@Override
	public final void onClick(View view) {
		TextView tv = (TextView) view;
		
		if (flashlight.lightOff) {
			tv.setBackgroundDrawable(flashlight.onDrawable);
			flashlight.lightOff = false;
			Runnable torchOn = new TorchOnTask(this);
			flashlight.handler.post(torchOn);

		} else {
			tv.setBackgroundDrawable(flashlight.offDrawable);
			flashlight.lightOff = true;
			Runnable torchOff = new TorchOffTask(this);
			flashlight.handler.post(torchOff);
		}
	}
}
