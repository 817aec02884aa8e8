// The start of the app under Robolectric, its host here: does the host's part as a user and the
// system would. Run: see README ("Start the app"). Prints each screen's visible texts and saves a
// PNG of each under target/screens/.
package driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.ir.file.image.IRMainActivity;
import com.norribex.ir.file.image.loadActivity;

import org.junit.Test;
import standin.camera.CameraStandIn;
import standin.web.WebStandIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {

	@Test
	public void start() throws Exception {
		// the splash animates forever: frames come every 16 ms of the looper's clock
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
		// the stand-ins serve the folders under target/driver (-Ddriver.dir), made if missing
		File root = new File(System.getProperty("driver.dir", "target/driver"));
		new File(root, "camera").mkdirs();
		new File(root, "web").mkdirs();
		CameraStandIn.start(new File(root, "camera"));
		WebStandIn.start(new File(root, "web"));
		try {
			run();
		} finally {
			CameraStandIn.stop();
			WebStandIn.stop();
		}
	}

	private void run() throws Exception {
		Activity splash = Robolectric.buildActivity(loadActivity.class).setup().get();
		show("splash", splash.getWindow().getDecorView());
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		if (prompt != null) {
			show("permission-prompt", prompt.getWindow().getDecorView());
			prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			String[] storage = { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE };
			shadowOf(splash.getApplication()).grantPermissions(storage);
			splash.onRequestPermissionsResult(16, storage,
					new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(IRMainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		show("main", main.getWindow().getDecorView());
	}

	/** Prints the visible texts of a screen and saves its PNG. */
	public static void show(String name, View root) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== screen " + name + ":" + texts);
		int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
