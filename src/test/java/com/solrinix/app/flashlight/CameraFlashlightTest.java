/*
 * Robolectric tests that drive CameraFlashlight only through its screen, menu and lifecycle, then
 * check what the user would see and what the hardware would do. Each test gets a freshly set-up
 * activity from start(). It acts through tap, click or choose, which all let the main looper run,
 * and then reads four things: the background resource of the light view, the camera's flash mode,
 * its preview state and the wake lock. Pausing and resuming through the shared controller is how
 * tests make the activity give up its camera and reread settings.
 */
package com.solrinix.app.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CameraFlashlightTest {
	private ActivityController<CameraFlashlight> controller;
	private CameraFlashlight activity;

	/** As on many devices, a preview started before its display is set does not light the torch. */
	@Implements(Camera.class)
	public static class ShadowDeviceCamera extends ShadowCamera {
		/**
		 * Sticky flag: once any preview has started with no display, it stays true for the rest of
		 * the test.
		 */
		boolean startedWithoutDisplay;

		@Implementation
		protected void startPreview() {
			// The or-assign keeps an earlier bad start from being hidden by a later start that had
			// its display set.
			startedWithoutDisplay |= getPreviewDisplay() == null;
			super.startPreview();
		}
	}

	@Before
	public void start() {
		// setup() runs the activity through create, start and resume, so the camera and the wake
		// lock already exist when each test begins.
		controller = Robolectric.buildActivity(CameraFlashlight.class).setup();
		activity = controller.get();
	}

	private TextView light() {
		return activity.findViewById(R.id.flashlight_textview);
	}

	private int shown() {
		// Compares the resource the drawable was loaded from, so tests check which image is shown
		// rather than its pixels.
		return shadowOf(light().getBackground()).getCreatedFromResId();
	}

	private void tap() {
		click(light());
	}

	/** Clicks and runs what the click posted to the main looper. */
	private void click(View view) {
		view.performClick();
		// Running the posted tasks settles the state that the click leads to before the test reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String flashMode() {
		return activity.camera.getParameters().getFlashMode();
	}

	private boolean wakeLockHeld() {
		return ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	/** Picks an item of the options menu that the activity itself inflates. */
	private void choose(int itemId) {
		// The call returns false when no menu item has this id, so the assert also catches a
		// missing menu entry.
		assertTrue(activity.getWindow().performPanelIdentifierAction(
				Window.FEATURE_OPTIONS_PANEL, itemId, 0));
	}

	private AlertDialog about() {
		choose(R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void startShowsOffLightOpensCameraAndMakesWakeLock() {
		assertEquals(R.drawable.light_off1, shown());
		assertNotNull(activity.camera);
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		// The lock is created at start but held only while the torch is lit.
		assertFalse(wakeLockHeld());
	}

	@Test
	@Config(shadows = ShadowDeviceCamera.class)
	public void tapsTurnTorchOnThenOff() {
		tap();
		assertEquals(R.drawable.light_on1, shown());
		assertEquals("torch", flashMode());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		// Only this test installs the recording shadow, so only here is the display-before-preview
		// order checked.
		assertFalse(((ShadowDeviceCamera) shadowOf(activity.camera)).startedWithoutDisplay);
		assertTrue(wakeLockHeld());

		tap();
		assertEquals(R.drawable.light_off1, shown());
		assertEquals("off", flashMode());
		assertFalse(shadowOf(activity.camera).isPreviewing());
		assertFalse(wakeLockHeld());
	}

	@Test
	public void withoutCameraTapOnlyFlipsImage() {
		// A null camera stands for a device where no camera could be opened; taps must still flip
		// the image and must never take the lock.
		activity.camera = null;
		tap();
		assertEquals(R.drawable.light_on1, shown());
		assertFalse(wakeLockHeld());
		tap();
		assertEquals(R.drawable.light_off1, shown());
	}

	@Test
	public void chosenThemeShowsOnReturnFromSettings() {
		choose(R.id.preference);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CFPreference.class.getName(), intent.getComponent().getClassName());
		CFPreference settings = Robolectric.buildActivity(CFPreference.class, intent).setup().get();
		ListPreference theme = (ListPreference) settings.findPreference("lightbulbtheme");
		assertEquals(4, theme.getEntryValues().length);
		// The theme list offers four values, and "1" is selected before anything is chosen.
		assertEquals("1", theme.getValue());

		theme.setValue("3");
		// Setting the value alone changes nothing on screen; the activity picks up theme "3" and
		// its strahler images only when it resumes.
		controller.pause().resume();
		assertEquals(R.drawable.strahler_off, shown());
		tap();
		assertEquals(R.drawable.strahler_on, shown());
	}

	@Test
	public void unknownThemeKeepsLoadedImages() {
		// "9" matches no entry value, so after resume the images loaded before stay in place.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("lightbulbtheme", "9").commit();
		controller.pause().resume();
		assertEquals(R.drawable.light_off1, shown());
	}

	@Test
	public void aboutShowsVersionCloseDismissesAndHomepageOpensUrl() {
		AlertDialog dialog = about();
		assertEquals(activity.getString(R.string.aboutTitle), shadowOf(dialog).getTitle());
		TextView text = dialog.findViewById(R.id.dialogText);
		assertTrue(text.getText().toString().contains("1.0"));
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		// Close only dismisses the dialog and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Opens a new dialog from the menu, because the first one was dismissed.
		click(about().getButton(DialogInterface.BUTTON_POSITIVE));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.aboutHomepageUrl)), view.getData());
	}

	@Test
	public void pauseReleasesCameraAndLockAndReturnStartsOff() {
		tap();
		Camera camera = activity.camera;
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		// On resume a new camera is opened and the light shows off, so the lit state is not
		// carried across a pause.
		assertNull(activity.camera);
		assertFalse(wakeLockHeld());

		controller.resume();
		assertNotNull(activity.camera);
		assertEquals(R.drawable.light_off1, shown());
		tap();
		assertEquals("torch", flashMode());
		assertTrue(wakeLockHeld());
	}
}
