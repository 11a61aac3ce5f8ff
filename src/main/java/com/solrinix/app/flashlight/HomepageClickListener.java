/*
 * When the about dialog's homepage button is pressed, it opens the aboutHomepageUrl string
 * resource in whichever app handles ACTION_VIEW for that URI.
 */
package com.solrinix.app.flashlight;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class HomepageClickListener implements DialogInterface.OnClickListener {

	final CameraFlashlight flashlight;

	HomepageClickListener(CameraFlashlight cameraflashlight) {
		flashlight = cameraflashlight;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int whichButton) {
		// The activity serves as the Context for both the string lookup and the startActivity
		// call.
		String url = flashlight.getString(R.string.aboutHomepageUrl);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		flashlight.startActivity(intent);
	}
}
