/*
 * Runs cloud sync, the first-run sample library download, the app update check and the crash-log
 * upload end to end against WebStandIn. Before each test WebStandIn starts on a fresh temporary
 * folder with update, library, sync and bug subfolders, and after each test it stops. Files placed
 * in those subfolders are what the app finds to download, and files the app sends appear there.
 * The work finishes asynchronously, so tests poll with waitFor, which idles the main looper
 * between short sleeps. The crash-log folder is a static field on AppbugUpdata and is reset after
 * each test; native graphics mode lets savePng render a real screenshot.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.image.adapter.Ir_main_gridview_show_adapter;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.appbug.AppbugUpdata;
import com.velvonex.irimage.download.IR_ImageDown;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.web.WebStandIn;

/**
 * Cloud sync, the sample library, the app update (About's check too) and the crash-log upload,
 * against the web services' stand-in on folders filled here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebJobsTest {
	/**
	 * TemporaryFolder makes a new directory for each test and deletes it afterwards, so no test
	 * sees another's served files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		root = tmp.newFolder("web");
		for (String area : new String[] { "update", "library", "sync", "bug" })
			new File(root, area).mkdirs();
		// Served areas must exist before start so every test can write into them directly.
		WebStandIn.start(root);
	}

	@After
	public void stopServer() {
		WebStandIn.stop();
		// Puts back the static crash-log folder that newestCrashLogIsPostedAndDeleted points
		// elsewhere, since a static field outlives the test.
		AppbugUpdata.BugConfig_Path = "/sdcard/crash/";
	}

	private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Checks up to 500 times with 20 ms sleeps between, about 10 s plus idle time, then fails
		// naming what was awaited; the looper is idled before each check so posted callbacks have
		// run.
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	private static byte[] bytes(int n, long seed) {
		// A seeded Random makes each file's content repeatable, and different seeds give files
		// that differ.
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	private static File write(File f, byte[] data) throws Exception {
		// Creates missing parent folders, such as the app's default picture folder or a served
		// subfolder.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	private AlertDialog dialogSaying(int message) throws InterruptedException {
		// The check uses contains rather than equals, so a message that embeds the resource text
		// among other words still matches.
		String text = app.getString(message);
		waitFor("a dialog saying " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null", so a dialog without a message just
			// fails the check instead of throwing.
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private IRMainActivity mainScreen() {
		return Robolectric.buildActivity(IRMainActivity.class).setup().get();
	}

	/** Settings opened from the main screen's left menu, as a user does (not the first run). */
	private IRSettingActivity settingsFromTheMainScreen() {
		// Clearing the first-run flag keeps the main screen from offering the library download
		// that firstRunDownloadsTheLibraryIntoTheGrid expects on a first run.
		IRPrefsClass.getInstance().SaveAppFirstRun(false);
		IRMainActivity main = mainScreen();
		// Opens the left drawer before its list is clicked.
		main.findViewById(R.id.actionbar_LeftButton).performClick();
		ListView items = main.findViewById(R.id.irMain_Left_menu);
		// Position 3 is the settings item; the started intent is then used to build the settings
		// screen.
		items.performItemClick(items.getChildAt(3), 3, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(IRSettingActivity.class, open).setup().get();
	}

	private Ir_main_gridview_show_adapter grid(IRMainActivity main) {
		return (Ir_main_gridview_show_adapter) ((GridView) main.findViewById(R.id.ir_main_file_show)).getAdapter();
	}

	/**
	 * Returns null while no entry of that name is in the grid adapter's data list, so callers can
	 * poll until it appears.
	 */
	private IrFileInfo shown(IRMainActivity main, String name) {
		for (IrFileInfo info : grid(main).getDataList())
			if (name.equals(info.getFileName()))
				return info;
		return null;
	}

	private String appName() {
		// The app name comes from the library module's resources and starts every update file
		// name.
		return app.getString(com.velvonex.Tools.R.string.app_name);
	}

	private int versionCode() throws Exception {
		// Update file names carry this number; the tests build names with it to count as the same
		// version or a newer one.
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	@Test
	public void syncMarksHeldFilesAndUploadsTheOthers() throws Exception {
		// held.jpg sits both locally and in the sync area with the same bytes, while lacking.jpg
		// is only local; auto sync must already be on when the main screen starts.
		String dir = IRPrefsClass.getInstance().getDefaulPath();
		byte[] held = bytes(3000, 1);
		write(new File(dir, "held.jpg"), held);
		write(new File(root, "sync/held.jpg"), held);
		File lacking = write(new File(dir, "lacking.jpg"), bytes(70000, 2));
		assertTrue(IRPrefsClass.getInstance().isEnableSync() && IRPrefsClass.getInstance().isAutoSync());

		IRMainActivity main = mainScreen();
		// The grid entry of the file already on the server must be marked as synced.
		waitFor("the held file marked", () -> shown(main, "held.jpg") != null && shown(main, "held.jpg").isSysnc());
		File upLacking = new File(root, "sync/lacking.jpg");
		// Waits until the uploaded copy reaches the local length (70000 bytes), then compares the
		// whole contents byte for byte.
		waitFor("the upload", () -> upLacking.length() == lacking.length());
		assertArrayEquals(Files.readAllBytes(lacking.toPath()), Files.readAllBytes(upLacking.toPath()));
		// Uploading lacking.jpg does not mark it during this test, and the already-held server
		// copy is left in place.
		assertFalse(shown(main, "lacking.jpg").isSysnc());
		assertTrue(new File(root, "sync/held.jpg").exists());
		// Saves a screenshot of the main screen after the sync, for looking at by eye.
		savePng(main.getWindow().getDecorView(), "web-sync.png");
	}

	@Test
	public void firstRunDownloadsTheLibraryIntoTheGrid() throws Exception {
		byte[] a = bytes(50000, 5), b = bytes(1200, 6);
		write(new File(root, "library/sample_one.jpg"), a);
		write(new File(root, "library/sample_two.bmp"), b);
		// x.bmp has a five-character name, and the download must skip it, as the assertion below
		// states.
		write(new File(root, "library/x.bmp"), bytes(10, 7));
		assertTrue(IRPrefsClass.getInstance().getFirstRun());
		String dir = IRPrefsClass.getInstance().getDefaulPath();

		IRMainActivity main = mainScreen();
		// Starting the main screen clears the first-run flag at once, before the user answers the
		// library dialog.
		assertFalse(IRPrefsClass.getInstance().getFirstRun());
		// Accepting the library dialog starts the download; the grid then has to list both sample
		// files.
		dialogSaying(R.string.about_updataImageLibrary).getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor("the grid showing the library", () -> shown(main, "sample_one.jpg") != null
				&& shown(main, "sample_two.bmp") != null);
		assertArrayEquals(a, Files.readAllBytes(new File(dir, "sample_one.jpg").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(dir, "sample_two.bmp").toPath()));
		assertFalse("names of 5 characters are skipped", new File(dir, "x.bmp").exists());
	}

	@Test
	public void aCancelledLibraryDownloadLeavesNoPartFile() throws Exception {
		// A 30,000,000-byte file keeps the download running long enough for the cancel to come
		// before it ends.
		write(new File(root, "library/sample_one.jpg"), new byte[30000000]);
		mainScreen();
		dialogSaying(R.string.about_updataImageLibrary).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The negative button of the latest dialog, shown once the download has started, cancels
		// the transfer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
		// The download is over once no live thread has an IR_ImageDown frame on its stack.
		waitFor("the download's end", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(IR_ImageDown.class.getName()))));
		// After a cancel, not even part of the file may be left in the default folder.
		assertFalse(new File(IRPrefsClass.getInstance().getDefaulPath(), "sample_one.jpg").exists());
	}

	@Test
	public void unreachableLibraryShowsNothingAndKeepsTheFirstRun() throws Exception {
		// With WebStandIn stopped before the screen starts, the library lookup cannot reach
		// anything.
		WebStandIn.stop();
		mainScreen();
		// The failed lookup sets the first-run flag back to true, so the offer can come again next
		// time.
		waitFor("the first run restored", () -> IRPrefsClass.getInstance().getFirstRun());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// Update files are named appName_versionName_versionCode; a code one above the installed
		// one counts as newer, and a .txt with the same stem holds the notes shown in the notice.
		int newer = versionCode() + 1;
		String apk = appName() + "_9.9_" + newer + ".apk";
		byte[] data = bytes(40000, 8);
		write(new File(root, "update/" + apk), data);
		write(new File(root, "update/" + appName() + "_9.9_" + newer + ".txt"), "Faster\nSmaller".getBytes("UTF-8"));
		// An older file with code 1 sits next to the newer one and must not be the one offered.
		write(new File(root, "update/" + appName() + "_1.0_1.apk"), bytes(10, 9));

		IRSettingActivity settings = settingsFromTheMainScreen();
		settings.findViewById(R.id.setAbout).performClick();
		// The notice is the string resource filled with the version name and the notes text, line
		// break included.
		String notice = app.getString(R.string.about_updatainfo, "9.9", "Faster\nSmaller");
		waitFor("the update notice", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && notice.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog after accepting must contain a progress view, and it is dismissed once the
		// install intent appears.
		assertNotNull(progress.findViewById(R.id.progress));
		// peek leaves the intent queued, so the following get returns the same install intent.
		waitFor("the install intent", () -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent install = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent carries the APK MIME type and points at the downloaded file, whose
		// bytes must match the served ones.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, install.getData().getLastPathSegment());
		assertArrayEquals(data, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void aboutShowsTheVersionAndSaysLatestOrFailed() throws Exception {
		String ver = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// A served APK with the installed version name and code must bring the "latest" message,
		// not an update offer.
		File same = write(new File(root, "update/" + appName() + "_" + ver + "_" + versionCode() + ".apk"), bytes(10, 10));
		IRSettingActivity settings = settingsFromTheMainScreen();
		// The About row shows "V " followed by the installed version name.
		assertEquals("V " + ver, ((TextView) settings.findViewById(R.id.aboutver)).getText().toString());

		settings.findViewById(R.id.setAbout).performClick();
		dialogSaying(R.string.about_new).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// With no file left in the update area, the next check must show the failure message and
		// start no install.
		same.delete();
		settings.findViewById(R.id.setAbout).performClick();
		dialogSaying(R.string.about_newerr);
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void newestCrashLogIsPostedAndDeleted() throws Exception {
		File crash = tmp.newFolder("crash");
		// Two .log files and a non-log file: only the newest log may be sent.
		File older = write(new File(crash, "2024-01-01.log"), "old".getBytes("UTF-8"));
		File newest = write(new File(crash, "2024-03-02.log"), "java.lang.Error\n\tat x\n".getBytes("UTF-8"));
		write(new File(crash, "zz-notes.txt"), "n".getBytes("UTF-8"));
		// The static path needs a trailing slash to name the crash folder.
		AppbugUpdata.BugConfig_Path = crash.getPath() + "/";

		((IRApplication) RuntimeEnvironment.getApplication()).onCreate();
		waitFor("the newest log deleted", () -> !newest.exists());
		assertEquals("java.lang.Error\n\tat x\n",
				new String(Files.readAllBytes(new File(root, "bug/2024-03-02.log").toPath()), "UTF-8"));
		assertTrue(older.exists());
		// The older log stays on disk and is not uploaded; only the newest is posted and then
		// deleted.
		assertFalse(new File(root, "bug/2024-01-01.log").exists());
	}

	private void savePng(View view, String name) throws Exception {
		// The bitmap is sized to the laid-out view; ARGB_8888 keeps full colour and alpha for the
		// PNG.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bmp));
		// Screenshots go under target/screens relative to the working directory, which is created
		// when missing.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
