/*
 * Runs the main screen, where a view shows a light bulb image and switches the camera's torch when
 * tapped. onResume opens the camera and creates a wake lock, and onPause releases both. The click
 * listener and the torch tasks read and change the camera, handler, holder, wake lock and lightOff
 * fields directly. Each tap changes the image at once and posts a TorchOnTask or TorchOffTask to
 * the handler to switch the hardware. The theme is applied again on every resume, so a bulb style
 * picked in the preferences shows on return.
 */
package com.solrinix.app.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CameraFlashlight extends Activity implements SurfaceHolder.Callback {
	Camera camera;
	Handler handler;
	/**
	 * When true, the off image is shown. FlashToggleListener flips it on each tap, and onPause and
	 * onResume set it back to true.
	 */
	boolean lightOff = true;
	Drawable onDrawable, offDrawable;
	SurfaceHolder surfaceHolder;
	PowerManager.WakeLock wakeLock;

	private SurfaceView surfaceView;
	private TextView flashlightTextView;

	private void applyTheme() {
		flashlightTextView = findViewById(R.id.flashlight_textview);
		// With false, defaults from the XML are written only if they were never set before.
		PreferenceManager.setDefaultValues(getBaseContext(),
				R.xml.cameraflashlightprefs, false);
		Resources res = getResources();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Falls back to "1" when the key is absent, so a fresh install shows the first bulb theme.
		String theme = preferences.getString("lightbulbtheme", "1");

		// an unknown theme keeps the drawables already loaded
		if (theme.equals("1")) {
			offDrawable = res.getDrawable(R.drawable.light_off1);
			onDrawable = res.getDrawable(R.drawable.light_on1);

		} else if (theme.equals("2")) {
			offDrawable = res.getDrawable(R.drawable.light_off2);
			onDrawable = res.getDrawable(R.drawable.light_on2);

		} else if (theme.equals("3")) {
			offDrawable = res.getDrawable(R.drawable.strahler_off);
			onDrawable = res.getDrawable(R.drawable.strahler_on);

		} else if (theme.equals("4")) {
			offDrawable = res.getDrawable(R.drawable.leuchtstoff_off);
			onDrawable = res.getDrawable(R.drawable.leuchtstoff_on);
		}

		flashlightTextView.setBackgroundDrawable(offDrawable);
		// A new listener is set on every call, so each resume replaces the one from before.
		flashlightTextView.setOnClickListener(new FlashToggleListener(this));
	}

	/**
	 * Returns an empty string if the package lookup fails, so the about text still formats.
	 */
	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.main);

		surfaceView = findViewById(R.id.surfaceView);
		// TorchOnTask later hands this holder to the camera as its preview display.
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Created on the main thread, so the posted torch tasks run there after the click handler
		// returns.
		handler = new Handler();

		applyTheme();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.preference:
			// When this screen closes, onResume runs and applies any newly chosen theme.
			startActivity(new Intent(getBaseContext(), CFPreference.class));
			return true;

		case R.id.about:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.aboutTitle);
			alert.setIcon(android.R.drawable.ic_menu_info_details);
			alert.setPositiveButton(R.string.aboutHomepage,
					new HomepageClickListener(this));
			alert.setNegativeButton(R.string.aboutClose,
					new DismissClickListener(this));
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog,
					null);
			((TextView) dialogView.findViewById(R.id.dialogText)).setText(getString(
					R.string.aboutText, getVersionName()));
			alert.setView(dialogView);
			AlertDialog dialog = alert.create();
			dialog.show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The camera is released when the activity pauses, and it is opened again in onResume.
			camera.release();
			camera = null;

			// The wake lock is released here only if it is held, and only then is the field
			// cleared.
			if (wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
			lightOff = true;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// If opening fails, camera stays null and the torch tasks do nothing; a message says so.
			camera = Camera.open();
			PowerManager pManager = (PowerManager) getBaseContext()
					.getSystemService(Context.POWER_SERVICE);

			// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, while the torch is lit, and
			// ON_AFTER_RELEASE keeps it on a little after release. TorchOnTask acquires this lock
			// and TorchOffTask releases it.
			wakeLock = pManager.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					"CameraFlashlightApp");
		} catch (Exception e) {
			Toast.makeText(this, R.string.cameraError, Toast.LENGTH_LONG).show();
		}
		// Resets the state to match a freshly opened, unlit camera, then redraws the off image in
		// the current theme.
		lightOff = true;
		this.applyTheme();
	}

	/**
	 * The surface callbacks do nothing; the holder is only needed for the preview that TorchOnTask
	 * starts.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
