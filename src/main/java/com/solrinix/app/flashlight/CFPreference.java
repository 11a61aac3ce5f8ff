/*
 * Shows a preference screen built from the cameraflashlightprefs XML resource. CameraFlashlight
 * reads the stored values from the default shared preferences.
 */
package com.solrinix.app.flashlight;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class CFPreference extends PreferenceActivity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.cameraflashlightprefs);
	}
}
