/*
 * Runs the app as a scripted session: it starts the launcher activity, turns each step into a user
 * action, lets the main looper run and prints the camera flash mode, the wake lock state and
 * whatever the step opened. Two controllers share the work. light always holds the flashlight, and
 * top holds whichever activity is in front. A step taken while another activity is on top first
 * tears that activity down and brings the flashlight back. The view last recorded in screen (the
 * flashlight, an opened activity or a dialog) is what gets saved as the screenshot.
 */
package com.solrinix.app.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Does the host's part for the app, as a phone would: starts the manifest's launcher activity,
 * performs the user's steps from the "steps" property, prints what the user sees after each and
 * saves a screenshot of what is on top to target/. Not a test: README tells its command and steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashlightLauncher {

	@Test
	public void launch() throws Exception {
		Context phone = RuntimeEnvironment.getApplication();
		Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		ActivityController<? extends Activity> light = start(launch);
		CameraFlashlight flashlight = (CameraFlashlight) light.get();
		// top differs from light only after a step opens an app activity.
		ActivityController<? extends Activity> top = light;
		View screen = flashlight.getWindow().getDecorView();

		// With the property unset, split gives one empty string, which is skipped, so the run only
		// saves a screenshot of the start screen.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isEmpty()) {
				continue;
			}
			// a step names a button of the dialog on screen, or leaves the dialog or activity first
			Dialog dialog = ShadowDialog.getLatestDialog();
			View button = null;
			if (dialog != null && dialog.isShowing()) {
				for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
					// The last visible text view whose text matches ignoring case wins, so step
					// "close" finds a button labelled "Close".
					button = view.getText().toString().equalsIgnoreCase(step) ? view : button;
				}
				if (button == null) {
					// A step that names no button cancels the dialog and then acts on the
					// flashlight, as a user would after backing out.
					dialog.cancel();
				}
			} else if (top != light) {
				top.pause().stop().destroy();
				// restart and resume run the flashlight's return path, as a back press would, so
				// it reopens its camera and rereads settings.
				light.restart().resume();
				top = light;
			}
			if (button != null) {
				button.performClick();
			} else if (step.equals("tap")) {
				flashlight.findViewById(R.id.flashlight_textview).performClick();
			} else {
				// Any other step is read as an id resource name, for example "about" for
				// R.id.about; an unknown name gives 0.
				int item = flashlight.getResources().getIdentifier(step, "id", flashlight.getPackageName());
				flashlight.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
			}
			shadowOf(Looper.getMainLooper()).idle();

			String opened = "";
			screen = flashlight.getWindow().getDecorView();
			// Each started intent is taken off the queue here, so every step reports only what
			// that step started.
			Intent next = shadowOf(flashlight).getNextStartedActivity();
			dialog = ShadowDialog.getLatestDialog();
			// An intent with a component names an activity of this app and is started here; one
			// without, such as a view action for a link, would go to another app and is only
			// reported.
			if (next != null && next.getComponent() != null) {
				// Pausing and stopping the flashlight runs the same lifecycle as when a new
				// activity covers it on a device.
				light.pause().stop();
				top = start(next);
				screen = top.get().getWindow().getDecorView();
				opened = ", opened " + next.getComponent().getShortClassName();
			} else if (next != null) {
				opened = ", asked another app for " + next.getAction() + " " + next.getData();
			} else if (dialog != null && dialog.isShowing()) {
				screen = dialog.getWindow().getDecorView();
				opened = ", dialog shows:";
				for (TextView view : texts(screen, new ArrayList<>())) {
					// Collapsing whitespace keeps multi-line dialog text on the single output line
					// of this step.
					opened += " " + view.getText().toString().replaceAll("\\s+", " ");
				}
			}
			// While another activity is in front, the paused flashlight has no camera, so this
			// prints "no camera open".
			System.out.println(step + ": " + (flashlight.camera == null ? "no camera open"
					: "flash mode " + flashlight.camera.getParameters().getFlashMode())
					+ (ShadowPowerManager.getLatestWakeLock().isHeld() ? ", wake lock held" : ", wake lock free")
					+ opened);
		}

		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// FileOutputStream fails if the target directory does not exist.
		File file = new File("target", "screenshot.png");
		try (OutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		// The class comes from the intent's component name, so any activity of the app can be
		// started; asSubclass throws if that class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The text views that a view shows, in order. */
	private static List<TextView> texts(View view, List<TextView> found) {
		// Walks depth first, parents before children and children in order, and skips a hidden
		// view together with everything under it.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			found.add((TextView) view);
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
				&& i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}
}
