/*
 * Robolectric tests of the app's file screens, run from the launcher on. fill puts two .hir
 * pictures, a .jpg twin, a PDF, a video, a text file and a subfolder holding one more .hir into
 * the default folder. launch goes from the splash to IRMainActivity, and the tests then drive the
 * grid, the tool buttons, the dialogs, the preview and the left menu. The app loads folder
 * contents on other threads, so tap, tool, answer and back each end with settle, which alternates
 * real sleeps with main-looper time. Pictures are checked through bitmaps and texts, and the
 * system viewers through the started intents and what the FileProvider serves for their uris.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.image.adapter.Ir_main_gridview_show_adapter;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.imagepro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Browsing, folders, edit mode, the system viewers and the preview, and the left menu's local
 * files, settings and help, from the launcher on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesJobsTest {

	/**
	 * The app's default folder, the one the main screen opens on.
	 */
	private File home;
	/**
	 * A subfolder of home holding IR_0100.hir; selectCopyAndDelete deletes it.
	 */
	private File trip;
	/**
	 * Set by launch, which every test calls first.
	 */
	private IRMainActivity main;
	private GridView grid;

	@Before
	public void fill() throws Exception {
		// Choreographer frames are paused and spaced 16 ms apart, so frame callbacks run as the
		// main looper's clock advances rather than on their own.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
		home = new File(IRPrefsClass.getInstance().getDefaulPath());
		trip = new File(home, "trip");
		trip.mkdirs();
		picture(new File(home, "IR_0001.hir"), Color.RED, true);
		picture(new File(home, "IR_0002.hir"), Color.BLUE, true);
		picture(new File(home, "IR_0002.jpg"), Color.BLUE, false);
		picture(new File(trip, "IR_0100.hir"), Color.GREEN, true);
		// Only the extension and size of these files matter to the tests; clip.mp4 is 8 bytes
		// long, the size the viewer check expects.
		write(new File(home, "report.pdf"), "%PDF-1.4\n%%EOF\n".getBytes());
		write(new File(home, "clip.mp4"), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// A .txt file, which the grid leaves out.
		write(new File(home, "notes.txt"), "not shown".getBytes());
	}

	/** A picture file: a JPEG of one colour, with an IR block after it for a .hir. */
	private static void picture(File file, int color, boolean ir) throws Exception {
		// The JPEG is always 64 x 48 whatever the header says, and 64 is the width the share check
		// reads back.
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		new Canvas(bm).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (ir) {
			ByteArrayOutputStream block = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(block);
			d.write(java.util.Arrays.copyOf("TestCam".getBytes(), 16));
			d.write(java.util.Arrays.copyOf("1.0".getBytes(), 8));
			// The header shorts begin with a 4 x 3 frame, matching the 12 AD samples written
			// below, which run from 2982 to 3092 in steps of 10.
			for (int v : new int[] { 4, 3, 0, 95, 0, 0 }) {
				d.writeShort(v);
			}
			d.write("20240101120000".getBytes());
			// Two zero bytes, then two floats, then eight zero bytes where the editor tests write
			// four zero shorts.
			d.write(new byte[] { 0, 0 });
			d.writeFloat(1);
			d.writeFloat(1);
			d.write(new byte[8]);
			for (int i = 0; i < 12; i++) {
				d.writeShort(2982 + i * 10);
			}
			// Two zero lengths: no visible picture and no user data.
			d.writeInt(0);
			d.writeInt(0);
			out.write(block.toByteArray());
			// After the block come its size and the IRDT tag, the same trailer the editor tests
			// write.
			new DataOutputStream(out).writeInt(block.size());
			out.write("IRDT".getBytes());
		}
		write(file, out.toByteArray());
	}

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** Lets the loader threads and the main looper (its clock included) run a while. */
	private static void settle() throws Exception {
		// Fifteen rounds of a 20 ms real sleep and 50 ms of looper time: about 0.3 s for the
		// loader threads, and 0.75 s on the looper clock for their posted results and timed
		// callbacks.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The launcher's splash with storage granted, then the main screen it opens. */
	private void launch() throws Exception {
		// Permissions are granted before the splash, so it goes on without asking; the null dialog
		// check below confirms this.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		loadActivity splash = Robolectric.buildActivity(loadActivity.class).setup().get();
		Intent next = null;
		// Polls up to 20 seconds of looper time, one second at a time, until the splash starts its
		// next activity.
		for (int i = 0; i < 20 && next == null; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(IRMainActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is built from the intent the splash sent, and settle then lets the first
		// folder listing finish.
		main = Robolectric.buildActivity(IRMainActivity.class, next).setup().get();
		grid = main.findViewById(R.id.ir_main_file_show);
		settle();
	}

	private List<IrFileInfo> shown() {
		// The adapter's list, in the grid's order; the up entry has a null name.
		return ((Ir_main_gridview_show_adapter) grid.getAdapter()).getDataList();
	}

	private String[] names() {
		List<String> names = new ArrayList<String>();
		for (IrFileInfo info : shown()) {
			names.add(info.getFileName());
		}
		return names.toArray(new String[0]);
	}

	private int indexOf(String name) {
		return java.util.Arrays.asList(names()).indexOf(name);
	}

	private void tap(String name) throws Exception {
		int pos = indexOf(name);
		// getChildAt counts only the laid-out children, so the adapter position is shifted by the
		// first visible one.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, 0);
		settle();
	}

	private void tool(int id) throws Exception {
		main.findViewById(id).performClick();
		settle();
	}

	private static void answer(boolean confirm) throws Exception {
		// The prompts are SweetAlert dialogs, so their confirm and cancel buttons are found by
		// that library's ids.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(confirm ? cn.pedant.SweetAlert.R.id.confirm_button : cn.pedant.SweetAlert.R.id.cancel_button)
				.performClick();
		settle();
	}

	private boolean back(Activity activity) throws Exception {
		// Returns whether the activity took the key down, which the tests use to check that the
		// screen handled Back.
		boolean used = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		return used;
	}

	private static void savePng(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The same screen capture as in the editor tests, saved into target, which is created
		// first here.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/" + name);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void browseTheDefaultFolder() throws Exception {
		launch();
		// the up entry, the folders, then the shown files by name; notes.txt is not shown
		assertArrayEquals(new String[] { null, "trip", "clip.mp4", "IR_0001.hir", "IR_0002.hir", "IR_0002.jpg",
				"report.pdf" }, names());
		// The path bar shows the default folder's path as it is.
		assertEquals(IRPrefsClass.getInstance().getDefaulPath(),
				((TextView) main.findViewById(R.id.ir_main_file_path)).getText().toString());
		// The grid starts at position 0, so the adapter index is also the child index here.
		View cell = grid.getChildAt(indexOf("IR_0001.hir"));
		assertEquals("IR_0001.hir", ((TextView) cell.findViewById(R.id.file_name)).getText().toString());
		// Only the start of the time is checked: four digits and a dash.
		assertTrue(((TextView) cell.findViewById(R.id.file_time)).getText().toString().matches("\\d{4}-.*"));
		// the thumbnail is the picture at the start of the .hir
		Bitmap thumb = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.file_image)).getDrawable()).getBitmap();
		// The thumbnail's centre pixel is red, the colour of the picture at the start of
		// IR_0001.hir.
		int px = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
		assertTrue(Color.red(px) > 200 && Color.blue(px) < 60);
		savePng(main, "files-main.png");
	}

	@Test
	public void openAFolderAndGoBackUp() throws Exception {
		launch();
		tap("trip");
		// Tapping a folder opens it and shows its path, and its list is the up entry plus its one
		// file.
		assertEquals(trip.getPath(), ((TextView) main.findViewById(R.id.ir_main_file_path)).getText().toString());
		assertArrayEquals(new String[] { null, "IR_0100.hir" }, names());
		// the up entry goes up
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle();
		// Back in the default folder, trip is the first entry after the up entry.
		assertEquals("trip", names()[1]);
		// Back goes up too
		tap("trip");
		assertTrue(back(main));
		assertEquals("trip", names()[1]);
		assertFalse(main.isFinishing());
		// at the default folder: the first Back warns, a second one later than 2 s warns again
		assertTrue(back(main));
		// The first Back at the default folder only shows the exit toast.
		assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the app reads the wall clock
		// The toast record is cleared, so the next check sees a new toast rather than the first
		// one.
		ShadowToast.reset();
		back(main);
		assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// and one within 2 s exits
		back(main);
		// A Back within 2 s of the last warning finishes the main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void selectCopyAndDelete() throws Exception {
		launch();
		tap("trip");
		tool(R.id.ir_main_tool1); // a tool tap only turns edit mode on
		// In edit mode each cell shows its checkbox.
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.main_checkbox).getVisibility());
		assertTrue(new File(trip, "IR_0100.hir").exists());
		tap("IR_0100.hir");
		// With a file selected, tool 1 copies it to the default folder at the same size and leaves
		// edit mode.
		tool(R.id.ir_main_tool1);
		assertEquals(new File(trip, "IR_0100.hir").length(), new File(home, "IR_0100.hir").length());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.main_checkbox).getVisibility());

		// copying files of the default folder into it leaves them whole
		back(main);
		long size = new File(home, "IR_0001.hir").length();
		// Tool 1 on, a selection, then tool 1 again copies the file onto its own folder, after
		// which its size is unchanged.
		tool(R.id.ir_main_tool1);
		tap("IR_0001.hir");
		tool(R.id.ir_main_tool1);
		assertEquals(size, new File(home, "IR_0001.hir").length());

		// delete asks first: cancel keeps, confirm deletes (a folder with its contents)
		tool(R.id.ir_main_tool2);
		// Two entries are selected, a file and a folder; the prompt's cancel keeps both.
		tap("clip.mp4");
		tap("trip");
		tool(R.id.ir_main_tool2);
		answer(false);
		assertTrue(new File(home, "clip.mp4").exists());
		tool(R.id.ir_main_tool2);
		answer(true);
		assertFalse(new File(home, "clip.mp4").exists());
		// Confirm removes the folder together with its file, and the grid drops the deleted
		// entries.
		assertFalse(trip.exists());
		assertEquals(-1, indexOf("clip.mp4"));

		// a long press goes straight to the prompt
		int pos = indexOf("report.pdf");
		// The long-click listener is called directly with the cell.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, 0);
		answer(true);
		assertFalse(new File(home, "report.pdf").exists());
		assertEquals(-1, indexOf("report.pdf"));
	}

	@Test
	public void pdfAndVideoOpenInTheSystemViewer() throws Exception {
		launch();
		tap("report.pdf");
		// Each viewer intent is read back from the main screen's started activities: a view action
		// with a MIME type, and a content uri made readable by the granted flag.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("content", view.getData().getScheme());
		// served shows that the provider gives the file's real name and size.
		assertEquals("report.pdf " + new File(home, "report.pdf").length(), served(view.getData()));
		tap("clip.mp4");
		view = shadowOf(main).getNextStartedActivity();
		assertEquals("video/*", view.getType());
		assertEquals("clip.mp4 8", served(view.getData()));

		// in the preview a tap on a PDF's page opens it too
		tap("IR_0002.jpg");
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		settle();
		View pager = preview.findViewById(R.id.ir_main_image_show);
		swipe(pager, -1);
		assertEquals("report.pdf", ((TextView) preview.findViewById(R.id.ir_main_file_path)).getText().toString());
		float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A short tap in the middle of the pager, 50 ms from down to up.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		view = shadowOf(preview).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertEquals("report.pdf " + new File(home, "report.pdf").length(), served(view.getData()));
	}

	/** The name and size the FileProvider serves for a uri. */
	private String served(Uri uri) {
		// Queries with a null projection, then reads the DISPLAY_NAME and SIZE columns by name and
		// joins them with a space.
		Cursor c = main.getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		String s = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
				+ c.getLong(c.getColumnIndex(OpenableColumns.SIZE));
		c.close();
		return s;
	}

	@Test
	public void previewSwipeShareInfoRenameDelete() throws Exception {
		launch();
		tap("IR_0001.hir");
		// A .hir tap starts PreviewActivity. The preview is built from that intent, and the intent
		// is kept as open to return the result later.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
		settle();
		TextView title = preview.findViewById(R.id.ir_main_file_path);
		assertEquals("IR_0001.hir", title.getText().toString());
		// The edit tool shows for a .hir and is invisible for the .jpg.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_image_tool4).getVisibility());
		savePng(preview, "files-preview.png");

		// a swipe to the left shows the next picture; the title and tools follow
		View pager = preview.findViewById(R.id.ir_main_image_show);
		// The list order is IR_0001.hir, IR_0002.hir, IR_0002.jpg, so two swipes left reach the
		// .jpg and one swipe right comes back.
		swipe(pager, -1);
		assertEquals("IR_0002.hir", title.getText().toString());
		swipe(pager, -1);
		assertEquals("IR_0002.jpg", title.getText().toString());
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.preview_image_tool4).getVisibility());
		swipe(pager, 1);
		assertEquals("IR_0002.hir", title.getText().toString());

		// share: a chooser with a content uri of a captioned JPEG
		preview.findViewById(R.id.preview_image_tool2).performClick();
		Intent chooser = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose stream uri serves a JPEG from the cache folder
		// named after the file with a .jpg extension.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		File jpeg = new File(IRPrefsClass.getInstance().getCacheFilePath(), "IR_0002.jpg");
		assertEquals("IR_0002.jpg " + jpeg.length(), served(shared));
		// The shared picture keeps the 64-pixel width of the source picture.
		assertEquals(64, BitmapFactory.decodeStream(new java.io.FileInputStream(jpeg)).getWidth());

		// info: the file rows and the IR rows; the name row renames to .hir with a new .jpg twin
		preview.findViewById(R.id.preview_image_tool5).performClick();
		settle();
		Dialog info = ShadowDialog.getLatestDialog();
		ListView rows = info.findViewById(R.id.ir_file_info_listview);
		// The dialog has seven rows, and row 5 carries the header's 16-byte name field, TestCam.
		assertEquals(7, rows.getAdapter().getCount());
		assertEquals("TestCam", ((com.norribex.ir.object.Ir_info_object) rows.getAdapter().getItem(5)).getDetail());
		// Row 1 opens the rename dialog, filled with the name without its extension.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText field = rename.findViewById(R.id.EditText_info);
		assertEquals("IR_0002", field.getText().toString());
		field.setText("IR_0001"); // taken: refused
		rename.findViewById(R.id.editText_ok).performClick();
		settle();
		// A taken name gives the nameExists toast, and the file keeps its name.
		assertEquals(main.getString(R.string.nameExists), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(home, "IR_0002.hir").exists());
		field.setText("garden");
		rename.findViewById(R.id.editText_ok).performClick();
		settle();
		// An unused name renames the .hir and its .jpg twin together, and the title follows.
		assertFalse(new File(home, "IR_0002.hir").exists());
		assertFalse(new File(home, "IR_0002.jpg").exists());
		assertTrue(new File(home, "garden.hir").exists());
		assertTrue(new File(home, "garden.jpg").exists());
		assertEquals("garden.hir", title.getText().toString());

		// delete: prompt, success note, then the page goes
		preview.findViewById(R.id.preview_image_tool3).performClick();
		// The first confirm deletes the file; the second closes the success note, after which the
		// preview shows another file.
		answer(true);
		assertFalse(new File(home, "garden.hir").exists());
		answer(true);
		assertEquals("IR_0002.jpg", title.getText().toString());
		assertEquals("the tools follow the file now shown", View.INVISIBLE,
				preview.findViewById(R.id.preview_image_tool4).getVisibility());

		// the main screen lists the folder again when the preview returns
		Intent result = shadowOf(preview).getResultIntent();
		// The preview returns RESULT_OK. Passing its result to the main screen under the opening
		// intent makes the main screen list the folder again.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
		settle();
		assertEquals(-1, indexOf("IR_0002.hir"));
		assertTrue(indexOf("garden.jpg") > 0);
	}

	/** A finger drag across most of the pager; dir -1 is to the left. */
	private static void swipe(View pager, int dir) throws Exception {
		// The drag runs along the middle row: dir -1 starts at 90% of the width and moves left,
		// while 1 starts at 10% and moves right.
		float y = pager.getHeight() / 2f;
		float from = dir < 0 ? pager.getWidth() * 0.9f : pager.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Eight moves of 10% of the width each, 10 ms apart, then UP at 80% of the width from the
		// start at 100 ms; with a width of 480 and dir -1, this goes from 432 to 48.
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					from + dir * i * pager.getWidth() * 0.1f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
				from + dir * pager.getWidth() * 0.8f, y, 0));
		settle();
	}

	@Test
	public void leftMenuLocalFilesSettingsAndHelp() throws Exception {
		launch();
		tap("trip");
		// The action bar's left button opens the left menu.
		main.findViewById(R.id.actionbar_LeftButton).performClick();
		ListView items = main.findViewById(R.id.irMain_Left_menu);
		assertTrue(items.isShown());
		assertEquals("Local files", ((TextView) items.getChildAt(2).findViewById(R.id.left_menu_title)).getText());
		// Item 2, titled Local files, closes the menu and returns the grid to the default folder.
		items.performItemClick(items.getChildAt(2), 2, 0);
		settle();
		assertFalse(items.isShown());
		assertEquals("trip", names()[1]);
		assertEquals(IRPrefsClass.getInstance().getDefaulPath(),
				((TextView) main.findViewById(R.id.ir_main_file_path)).getText().toString());

		// a drag from the left edge opens the menu too
		long t = SystemClock.uptimeMillis();
		// Down at x 5 near the left edge, moves out to x 200 in steps of 40, then up there; this
		// opens the menu without the button.
		main.menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
		for (int x = 40; x <= 200; x += 40) {
			main.menu.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 200, 0));
		}
		main.menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 200, 200, 0));
		assertTrue(items.isShown());
		// Item 4 starts no activity.
		items.performItemClick(items.getChildAt(4), 4, 0);
		settle();
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.actionbar_LeftButton).performClick();
		// Item 3 starts IRSettingActivity and closes the menu.
		items.performItemClick(items.getChildAt(3), 3, 0);
		assertEquals(IRSettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(items.isShown());
	}
}
