package com.norribex.ir.file.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norribex.DownLoadServer.DownloadService;
import com.norribex.ir.file.image.adapter.Ir_main_gridview_show_adapter;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.imagepro.R;
import com.norribex.seek.socket.SEEKWIFI;
import com.norribex.udp.SeekIRUDP;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.camera.CameraStandIn;

/**
 * Camera discovery, its files, the photo it pushes, the firmware upgrade and the left menu's WiFi
 * item, against the camera stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File camera;
	private IRMainActivity main;

	@Before
	public void camera() throws Exception {
		System.setProperty("device.ip", "127.0.0.1");
		// Freed before the server starts so a socket left by an earlier test's main screen cannot
		// disturb this test's discovery.
		releaseLink();
		camera = tmp.newFolder("camera");
		picture(new File(camera, "IR_1.hir"), Bitmap.CompressFormat.JPEG);
		picture(new File(camera, "IR_2.hir"), Bitmap.CompressFormat.JPEG);
		// One non-zero byte at offset 1000 makes the byte-for-byte check of the download catch a
		// shifted or cut-off transfer.
		byte[] video = new byte[200000];
		video[1000] = 7;
		Files.write(new File(camera, "clip.mp4").toPath(), video);
		CameraStandIn.start(camera);
	}

	@After
	public void release() throws Exception {
		releaseLink();
		IRPrefsClass.getInstance().setWifiDevice(false);
		CameraStandIn.stop();
	}

	/**
	 * What IRMainActivity.onDestroy does (no test destroys it: it exits the process), and the
	 * discovery socket it leaves open; main screens of earlier tests leave them behind too.
	 */
	static void releaseLink() throws Exception {
		SEEKWIFI.getInstance().ReleaseRes();
		// The socket field is private, so it is reached by reflection and closed directly before
		// Close; null means no discovery ran.
		Field socket = SeekIRUDP.class.getDeclaredField("udpSendSocket");
		socket.setAccessible(true);
		DatagramSocket udp = (DatagramSocket) socket.get(SeekIRUDP.getInstance());
		if (udp != null) {
			udp.close();
		}
		SeekIRUDP.getInstance().Close();
	}

	private static void picture(File file, Bitmap.CompressFormat format) throws Exception {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc4400);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(format, 90, out);
		}
	}

	/**
	 * Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 seconds, then fails
	 * with the given text; the condition is checked right after each idle so results posted from
	 * other threads have been run.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail(what);
	}

	private void connected(ActivityController<IRMainActivity> c) throws Exception {
		main = c.setup().get();
		final View button = main.findViewById(R.id.actionbar_RightButton);
		// The right action-bar button turning visible is taken as the sign of a connected camera;
		// listCamera taps it to list the camera's files.
		waitFor("the download button shows", () -> button.getVisibility() == View.VISIBLE);
	}

	private Ir_main_gridview_show_adapter grid() {
		return (Ir_main_gridview_show_adapter) ((GridView) main.findViewById(R.id.ir_main_file_show)).getAdapter();
	}

	private IrFileInfo entry(String name) {
		for (IrFileInfo info : grid().getDataList()) {
			if (name.equals(info.getFileName())) {
				return info;
			}
		}
		return null;
	}

	private int at(String name) {
		int at = 0;
		while (!name.equals(grid().getDataList().get(at).getFileName())) {
			at++;
		}
		return at;
	}

	private void tap(String name) {
		GridView view = (GridView) main.findViewById(R.id.ir_main_file_show);
		view.performItemClick(null, at(name), 0);
	}

	private void listCamera() throws Exception {
		main.findViewById(R.id.actionbar_RightButton).performClick();
		// clip.mp4 can only come from the camera's list, so its entry shows the list has been
		// joined.
		waitFor("the camera's files are listed", () -> entry("clip.mp4") != null);
	}

	@Test
	public void discoveryConnectsAndTheWifiItemOpensTheLiveView() throws Exception {
		connected(Robolectric.buildActivity(IRMainActivity.class));
		assertTrue(SEEKWIFI.getInstance().isConnect());
		assertEquals("the camera that answered the discovery", "127.0.0.1", SeekIRUDP.getInstance().getDeviceIP());
		waitFor("the device flag", () -> IRPrefsClass.getInstance().isWifiDevice());

		ListView left = (ListView) main.findViewById(R.id.irMain_Left_menu);
		// Position 0 of the left menu is the WiFi item; with the device flag set it starts
		// IRWIFIActivitySeek.
		left.performItemClick(null, 0, 0);
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(IRWIFIActivitySeek.class.getName(), live.getComponent().getClassName());
	}

	@Test
	public void theCameraListJoinsTheGridWithoutRepeatingLocalFiles() throws Exception {
		// A local IR_2.hir, saved as PNG, gives the grid a local entry with the same name as one
		// on the camera.
		File local = new File(IRPrefsClass.getInstance().getDefaulPath(), "IR_2.hir");
		local.getParentFile().mkdirs();
		picture(local, Bitmap.CompressFormat.PNG);
		connected(Robolectric.buildActivity(IRMainActivity.class));
		assertNotNull(entry("IR_2.hir"));

		listCamera();
		waitFor("IR_1.hir", () -> entry("IR_1.hir") != null);
		IrFileInfo hir = entry("IR_1.hir");
		assertTrue(hir.isWifiFile());
		// Camera entries point at the camera server on port 18891, full files under /file/ and
		// thumbnails under /thumb/.
		assertEquals("http://127.0.0.1:18891/file/IR_1.hir", hir.getSrc_url());
		assertEquals("http://127.0.0.1:18891/thumb/clip.mp4", entry("clip.mp4").getSmall_url());
		int twos = 0;
		for (IrFileInfo info : grid().getDataList()) {
			twos += "IR_2.hir".equals(info.getFileName()) ? 1 : 0;
		}
		// The name match keeps a single entry, the local one, which is not marked as a WiFi file.
		assertEquals("the local IR_2.hir stands for the camera's", 1, twos);
		assertFalse(entry("IR_2.hir").isWifiFile());
		java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
		for (IrFileInfo info : grid().getDataList()) {
			ids.add(info.getFileID());
		}
		// Distinct IDs for all entries show the camera's entries are not numbered over the local
		// ones.
		assertEquals("the camera's entries are numbered after the local ones", grid().getDataList().size(), ids.size());

		// the grid draws the camera's pictures through their URLs (shown means copied)
		final File copied = new File(IRPrefsClass.getInstance().getDefaulPath(), "IR_1.hir");
		waitFor("IR_1.hir is copied into the default folder when shown",
				() -> copied.length() == new File(camera, "IR_1.hir").length());
		// Twenty rounds of 100 ms looper time and 50 ms sleeps let thumbnails load before the
		// decor view is drawn into target/camera-grid.png, on which nothing asserts.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/camera-grid.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void aLocalPictureAfterCameraOnlyEntriesOpensThePreviewOnItself() throws Exception {
		// The preview intent carries a file list and an index into it; the index must pick d.jpg
		// in that list even though camera-only entries stand ahead of it in the grid.
		File local = new File(IRPrefsClass.getInstance().getDefaulPath(), "d.jpg");
		local.getParentFile().mkdirs();
		picture(local, Bitmap.CompressFormat.JPEG);
		Files.write(new File(camera, "clip2.mp4").toPath(), new byte[100]);
		connected(Robolectric.buildActivity(IRMainActivity.class));
		listCamera();
		waitFor("clip2.mp4", () -> entry("clip2.mp4") != null);
		// clip.mp4 and clip2.mp4 stand ahead of d.jpg with no local path
		tap("d.jpg");
		Intent preview = shadowOf(main).getNextStartedActivity();
		List<IrFileInfo> list = (List<IrFileInfo>) preview.getSerializableExtra(IRPrefsClass.FILE_PATH_List);
		assertEquals("d.jpg", list.get(preview.getIntExtra(IRPrefsClass.FILE_PATH_List_index, -1)).getFileName());
	}

	private void tapVideo() throws Exception {
		tap("clip.mp4");
		// Progress 0 right after the tap means the bar started; -1 marks an entry that is not
		// downloading.
		assertEquals("the bar starts", 0, entry("clip.mp4").getDownPG());
		Intent start = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the started service, so it is built and given the start intent
		// by hand to run the download.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void aVideoDownloadsIntoTheDefaultFolder() throws Exception {
		connected(Robolectric.buildActivity(IRMainActivity.class));
		listCamera();
		tapVideo();
		// the video's cell shows the bar; the same cell reused for the folder-up entry does not
		GridView view = (GridView) main.findViewById(R.id.ir_main_file_show);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View cell = view.getChildAt(at("clip.mp4") - view.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.downPoss).getVisibility());
		// Reusing the video's cell as convertView for position 0 checks that the adapter hides the
		// bar on a recycled view.
		assertEquals(View.GONE, grid().getView(0, cell, view).findViewById(R.id.downPoss).getVisibility());
		final File done = new File(IRPrefsClass.getInstance().getDefaulPath(), "clip.mp4");
		waitFor("the video is in the default folder", () -> entry("clip.mp4").getDownPG() == 100);
		assertArrayEquals(Files.readAllBytes(new File(camera, "clip.mp4").toPath()), Files.readAllBytes(done.toPath()));
		assertFalse(new File(DownloadService.DOWNLOAD_PATH, "clip.mp4").exists());
	}

	@Test
	public void aFailedDownloadCanBeTappedAgain() throws Exception {
		connected(Robolectric.buildActivity(IRMainActivity.class));
		listCamera();
		// Deleting the video on the camera after listing makes the download fail; progress must
		// return to -1 with no file left in either folder.
		new File(camera, "clip.mp4").delete();
		tapVideo();
		waitFor("the entry is free again", () -> entry("clip.mp4").getDownPG() == -1);
		assertFalse(new File(IRPrefsClass.getInstance().getDefaulPath(), "clip.mp4").exists());
		assertFalse(new File(DownloadService.DOWNLOAD_PATH, "clip.mp4").exists());
	}

	@Test
	public void aPhotoTheCameraTakesIsDownloaded() throws Exception {
		connected(Robolectric.buildActivity(IRMainActivity.class));
		// The camera pushes a new photo by itself; without any tap it must arrive in the default
		// folder byte for byte.
		CameraStandIn.pushPhoto("IR_7.jpg");
		final File got = new File(IRPrefsClass.getInstance().getDefaulPath(), "IR_7.jpg");
		waitFor("the photo is in the default folder", got::exists);
		assertArrayEquals(Files.readAllBytes(new File(camera, "IR_7.jpg").toPath()), Files.readAllBytes(got.toPath()));
	}

	/** The firmware files, placed where IRMainActivity looks for them (its /sdcard paths, here the
	 * external storage of the host). */
	private File[] firmware(ActivityController<IRMainActivity> c) throws Exception {
		// The private upgradeFile1 and upgradeFile2 fields are set by reflection before setup, so
		// the activity looks for the firmware at these paths.
		File dir = tmp.newFolder("sdcard");
		File[] files = { new File(dir, "Firmware.img"), new File(dir, "update.inf") };
		Files.write(files[0].toPath(), new byte[70000]);
		Files.write(files[1].toPath(), "version=2".getBytes());
		String[] fields = { "upgradeFile1", "upgradeFile2" };
		for (int i = 0; i < 2; i++) {
			Field f = IRMainActivity.class.getDeclaredField(fields[i]);
			f.setAccessible(true);
			f.set(c.get(), files[i].getPath());
		}
		return files;
	}

	private AlertDialog prompt() throws Exception {
		waitFor("the upgrade prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theFirmwareIsUploadedAndTheCameraUpgraded() throws Exception {
		ActivityController<IRMainActivity> c = Robolectric.buildActivity(IRMainActivity.class);
		File[] files = firmware(c);
		connected(c);
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the toast text the success path shows; then both local firmware files must be
		// gone, the camera must hold the 70000-byte image and must get UPGRADE.
		waitFor("the outcome", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(files[0].exists() || files[1].exists());
		assertEquals(70000, new File(CameraStandIn.firmwareDir(), "Firmware.img").length());
		waitFor("the upgrade command", () -> CameraStandIn.received().contains("UPGRADE"));
	}

	@Test
	public void aFailedUploadKeepsTheFirmwareAndSaysSo() throws Exception {
		ActivityController<IRMainActivity> c = Robolectric.buildActivity(IRMainActivity.class);
		File[] files = firmware(c);
		connected(c);
		AlertDialog prompt = prompt();
		// update.inf is deleted after the prompt shows but before confirming, so the upload fails;
		// the image stays, and 300 ms later the camera must still not have received UPGRADE.
		files[1].delete();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the outcome", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(files[0].exists());
		Thread.sleep(300);
		assertFalse(CameraStandIn.received().contains("UPGRADE"));
	}
}
