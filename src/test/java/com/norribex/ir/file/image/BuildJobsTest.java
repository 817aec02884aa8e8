/*
 * Drives loadActivity under Robolectric from its splash to the storage permission prompt:
 * splashPrompt runs the main looper until the prompt dialog shows, then each test clicks one of
 * its buttons and checks whether the splash finishes and what it starts. Accepting leads to a
 * system permission request with code 16; granting starts IRMainActivity, while denying or
 * cancelling the prompt closes the splash without starting anything.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start, from the launcher's splash to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BuildJobsTest {

	private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Before
	public void frames() {
		// the splash animates forever: frames come every 16 ms of the looper's clock
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
	}

	private Dialog splashPrompt(ActivityController<loadActivity> splash) {
		splash.setup();
		// No dialog right after setup nor after 3 seconds, so the prompt comes only once the
		// splash has run longer than that; 10 more seconds give it time to appear.
		assertEquals(null, ShadowDialog.getLatestDialog());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(null, ShadowDialog.getLatestDialog());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertNotNull("the storage prompt shows after the splash", prompt);
		assertTrue(prompt.isShowing());
		return prompt;
	}

	@Test
	public void cancelOnThePromptCloses() {
		ActivityController<loadActivity> splash = Robolectric.buildActivity(loadActivity.class);
		Dialog prompt = splashPrompt(splash);
		// After one second of looper time following Cancel, the splash must be finishing and must
		// have started no activity.
		prompt.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(splash.get().isFinishing());
		assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void acceptAndGrantReachTheMainScreen() {
		ActivityController<loadActivity> splash = Robolectric.buildActivity(loadActivity.class);
		Dialog prompt = splashPrompt(splash);
		((TextView) prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button)).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Activity activity = splash.get();
		assertNotNull("the system is asked", shadowOf(activity).getLastRequestedPermission());
		// The same code 16 is fed back to onRequestPermissionsResult below, as the system would.
		assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Granting in the shadow application too makes permission checks inside the result handler
		// see the permissions as held, not only the results array.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(16, STORAGE,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		Intent main = startedAfterTheRequest(activity);
		assertEquals(IRMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Building IRMainActivity from the started intent checks that the main screen sets up from
		// it and has its file grid.
		IRMainActivity screen = Robolectric.buildActivity(IRMainActivity.class, main).setup().get();
		assertNotNull(screen.findViewById(com.norribex.ir.file.imagepro.R.id.ir_main_file_show));
	}

	@Test
	public void deniedPermissionCloses() {
		ActivityController<loadActivity> splash = Robolectric.buildActivity(loadActivity.class);
		splashPrompt(splash).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		splash.get().onRequestPermissionsResult(16, STORAGE,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertTrue(splash.get().isFinishing());
		assertEquals(null, startedAfterTheRequest(splash.get()));
	}

	/** The next activity started after the system's permission request. */
	private Intent startedAfterTheRequest(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}
}
