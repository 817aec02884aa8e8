/*
 * Robolectric tests that write a small .hir whose per-pixel AD values come from ad(), open it the
 * way the app does (file info into PreviewActivity, then the preview's edit tool into
 * IRImageEdit), and drive the editor with taps, drags and menu picks. openEditor, drag, tool and
 * item, rows and back are the shared steps. Each of them posts work to the main looper, so each
 * calls idle to let that work run before the next assertion. Expected screen texts are built with
 * temp from the same AD values the file holds, so the checks follow the app's own unit setting and
 * formatting.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ir.file.image.irdata.Irimage_data;
import com.norribex.ir.edit.view.IREditView;
import com.norribex.ir.edit.view.IRLineObj;
import com.norribex.ir.edit.view.IRPointObj;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.edit.view.IR_ColorView;
import com.norribex.ir.edit.view.VisibleImage;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.ui.HorizontalListView;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.tools.IR_Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Editing an IR picture, opened from the preview's edit tool, on a .hir made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {

	/**
	 * Size of the IR frame in pixels: makeHir writes W x H AD samples, and drag maps pixel
	 * coordinates onto the view with the same numbers.
	 */
	static final int W = 32, H = 24;
	/**
	 * The file each test starts from, rewritten before every test as edit.hir in the app's default
	 * folder.
	 */
	File hir;

	@Before
	public void makeFile() throws Exception {
		// Storage permissions are granted first, since the file lives in the app's default folder
		// and the preview and editor read and write it there.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		hir = makeHir("edit.hir");
	}

	/** AD of pixel x, y (tenths of a kelvin): 20.05 + x / 2 deg C, hot (25, 5), cold (3, 20). */
	static int ad(int x, int y) {
		// Outside the two special pixels the value climbs by 5 per column and does not depend on
		// y: column 0 gives 2932, column 16 gives 3012 and column 31 gives 3087. All of these lie
		// between the cold 2782 and the hot 3532, so those two are the frame's minimum and
		// maximum.
		return x == 25 && y == 5 ? 3532 : x == 3 && y == 20 ? 2782 : 2932 + 5 * x;
	}

	/** The text the screen shows for an AD value. */
	static String temp(int ad) {
		// Uses the app's own conversion and formatter with the unit read from the preferences, so
		// the expected strings match whatever unit is set.
		return IR_Tools.tempToString(Irimage_data.adToTemp((short) ad), IRPrefsClass.getInstance().getTempUnit(), 0);
	}

	/**
	 * Encodes a one-colour bitmap as JPEG at quality 90; it is used both for the visible picture
	 * inside the block and for the picture the .hir starts with.
	 */
	static byte[] jpeg(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A .hir as hir-format.md lays it out: with a visible picture and merge data, and the user data given. */
	static File makeHir(String name, byte... user) throws Exception {
		// The block is written big-endian through DataOutputStream, starting with a 16-byte name
		// and an 8-byte version, both zero-padded by copyOf.
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(block);
		d.write(Arrays.copyOf("TestCam".getBytes(), 16));
		d.write(Arrays.copyOf("1.0".getBytes(), 8));
		// Six header shorts, the first two being the frame width and height.
		for (int v : new int[]{W, H, 0, 95, 0, 0})
			d.writeShort(v);
		// A 14-character time string follows, then two single bytes and two floats.
		d.write("20240101120000".getBytes());
		d.writeByte(0);
		d.writeByte(1);
		d.writeFloat(1f);
		d.writeFloat(0.5f);
		// Four zero shorts come next, then the AD samples row by row with x running fastest, so
		// sample i is pixel (i % W, i / W).
		for (int i = 0; i < 4; i++)
			d.writeShort(0);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				d.writeShort(ad(x, y));
		// The visible picture is 64 x 48, twice the IR frame each way, and is stored with its byte
		// length in front.
		byte[] vis = jpeg(64, 48, Color.rgb(40, 120, 60));
		d.writeInt(vis.length);
		d.write(vis);
		// The user data also goes in length first; with no user bytes given, only a zero length is
		// written.
		d.writeInt(user.length);
		d.write(user);
		// The default folder may not exist yet in the test's storage, hence mkdirs on the parent.
		File f = new File(IRPrefsClass.getInstance().getDefaulPath(), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The file starts with a plain W x H grey JPEG, so it decodes as an ordinary picture.
			// The block follows, then its size as an int and the IRDT tag, so the block's extent
			// is recorded at the very end of the file.
			out.write(jpeg(W, H, Color.GRAY));
			out.write(block.toByteArray());
			DataOutputStream t = new DataOutputStream(out);
			t.writeInt(block.size());
			t.write("IRDT".getBytes());
		}
		return f;
	}

	static void idle(int ms) {
		// Runs the main-looper tasks that fall due within the given time, advancing the looper
		// clock by that much.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The preview as the main screen opens it on the file, then its edit tool. */
	static IRImageEdit openEditor(File file) {
		// The file info carries the name, the path and a parent path ending in a slash, the fields
		// the preview is given through its extras.
		IrFileInfo info = new IrFileInfo();
		info.setFileName(file.getName());
		info.setFilePath(file.getPath());
		info.setParentPath(file.getParent() + "/");
		Intent toPreview = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
		toPreview.putExtra(IRPrefsClass.FILE_PATH, info.getParentPath());
		toPreview.putExtra(IRPrefsClass.FILE_PATH_List, new ArrayList<IrFileInfo>(Arrays.asList(info)));
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
		// One second lets the preview load the page before its tools are checked.
		idle(1000);
		View tool = preview.findViewById(R.id.preview_image_tool4);
		// The edit tool must be shown for this file. Clicking it only records the editor's intent
		// rather than starting the editor, so the editor is built from that intent below.
		assertEquals(View.VISIBLE, tool.getVisibility());
		tool.performClick();
		Intent toEdit = shadowOf(preview).getNextStartedActivity();
		// the window gets the focus, as on a device; the editor loads the picture then
		IRImageEdit edit = Robolectric.buildActivity(IRImageEdit.class, toEdit).setup().windowFocusChanged(true).get();
		idle(500);
		return edit;
	}

	static IREditView irView(Activity a) {
		return a.findViewById(R.id.ir_main_image_edit);
	}

	/** A finger through the window: down on the first IR pixel (x, y pairs), moves, up on the last. */
	static void drag(Activity a, int... px) {
		// getDisplayRect gives where the picture sits inside the view, and getLocationInWindow
		// gives where the view sits in the window. Both offsets are added because the events go to
		// the decor view.
		IREditView v = irView(a);
		RectF r = v.getDisplayRect();
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		long t = SystemClock.uptimeMillis();
		// n points give n + 1 events: DOWN on the first point, MOVE on each later point, then UP
		// on the last point again, because k is clamped to n - 1. A single point is therefore a
		// tap, with DOWN and UP on the same spot.
		int n = px.length / 2;
		for (int i = 0; i <= n; i++) {
			int k = Math.min(i, n - 1) * 2;
			// Each IR pixel maps to its centre: with a display rect 320 wide, pixel 25 lands at
			// left + 25.5 * 320 / 32 = left + 255.
			float x = loc[0] + r.left + (px[k] + 0.5f) * r.width() / W, y = loc[1] + r.top + (px[k + 1] + 0.5f) * r.height() / H;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The events are 20 ms apart, and all of them share the down time t.
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x, y, 0));
		}
		idle(400);
	}

	/** A tool, then an item of the menu it opens. */
	static void tool(Activity a, int toolId, int item) {
		a.findViewById(toolId).performClick();
		item(a, item);
	}

	/** An item of the open tool's menu. */
	static void item(Activity a, int item) {
		HorizontalListView menu = a.findViewById(R.id.ir_edit_second_menu);
		// The menu row must be open; performItemClick with a null view goes straight to the item
		// listener at that position.
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performItemClick(null, item, 0);
	}

	/** The data list's rows: the Global first, then the objects. */
	static List<String> rows(Activity a) {
		// Each row is built fresh by the adapter's getView with no recycled view, so its text
		// reflects the current objects rather than what is laid out on screen.
		HorizontalListView list = a.findViewById(R.id.ir_edit_DataView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		return rows;
	}

	static void back(Activity a) {
		// A full key press is dispatched, down then up, followed by half a second for any dialog
		// or finish to take place.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(500);
	}

	static void png(View root, String name) throws Exception {
		// Draws the view tree into a bitmap of the view's size, giving a picture of the screen to
		// look at; nothing is compared against it.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		png(b, name);
	}

	static void png(Bitmap b, String name) throws Exception {
		// The PNG is written into the target folder under the working directory.
		try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void drawEachObjectTypeAndReadItsValues() throws Exception {
		IRImageEdit edit = openEditor(hir);
		// Before any object is drawn, the list holds only the Global row: the frame's hot and cold
		// values and the centre pixel (16, 12), whose AD is 3012.
		assertEquals(Arrays.asList("\nHi:" + temp(3532) + "\nLo:" + temp(2782) + "\nC:" + temp(ad(16, 12))), rows(edit));

		// Tool 1 draws points with item 0, lines with item 1 and rectangles with item 2, as the
		// rows P1, L1 and R1 show.
		tool(edit, R.id.edit_image_tool1, 0);
		drag(edit, 25, 5);
		item(edit, 1);
		// The line runs along row 5 from x 20 to x 30. The hot pixel at x 25 is its maximum, and x
		// 20 (AD 3032) is its minimum, since the values grow with x.
		drag(edit, 20, 5, 25, 5, 30, 5);
		item(edit, 2);
		drag(edit, 1, 18, 4, 20, 6, 22);

		List<String> rows = rows(edit);
		assertEquals(4, rows.size());
		assertEquals("P1\n" + temp(3532), rows.get(1));
		assertEquals("L1\nMax:" + temp(3532) + "\nMin:" + temp(ad(20, 5)) + "\nAvg:"
				+ IR_Tools.tempToString(irView(edit).getAllLineObj().get(0).getTempobj().getAvgTemp(), 0, 0), rows.get(2));
		// The rectangle spans columns 1 to 6 and rows 18 to 22. It therefore holds the cold pixel
		// (3, 20) as its minimum, and column 6 (AD 2962) is its maximum.
		assertTrue(rows.get(3), rows.get(3).startsWith("R1\nMax:" + temp(ad(6, 22)) + "\nMin:" + temp(2782) + "\nAvg:"));
		// Index 0 of the rect list is the Global rect, so the drawn rectangle is at index 1; its
		// corners are the first and last drag points, in IR pixels.
		IRRectObj rect = irView(edit).getAllRectObj().get(1);
		assertEquals(Arrays.asList(1f, 18f, 6f, 22f), Arrays.asList(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom()));
		png(edit.getWindow().getDecorView(), "edit-screen.png");

		// a tap on the picture, off the objects, reads that pixel's temperature
		ShadowLog.clear();
		// A tap on pixel (12, 12) adds no row; instead the editor logs that pixel's temperature in
		// °C with one decimal, under the tag ===>.
		drag(edit, 12, 12);
		assertEquals(4, rows(edit).size());
		assertEquals(String.format("当前温度：%.1f°C", Irimage_data.adToTemp((short) ad(12, 12))),
				ShadowLog.getLogsForTag("===>").get(0).msg);
	}

	@Test
	public void userDataThatDoesNotDecodeOpensWithTheFileSettings() throws Exception {
		// These three user bytes do not decode as objects, yet the picture must still load from
		// the rest of the file.
		IRImageEdit edit = openEditor(makeHir("bad.hir", new byte[] { 0, 1, 2 }));
		assertNotNull(irView(edit).getBitmap());
		// A second focus gain, as when the window regains focus, must not add the Global rect
		// again.
		edit.onWindowFocusChanged(true);
		assertEquals("the Global rect, once", 1, irView(edit).getAllRectObj().size());
	}

	@Test
	public void paletteModesAndRange() throws Exception {
		IRImageEdit edit = openEditor(hir);
		IREditView ir = irView(edit);
		VisibleImage vis = edit.findViewById(R.id.ir_main_image_visible);
		// The hot pixel's colour is read at (25, 5) of the bitmap, in IR pixel coordinates.
		int hot = ir.getBitmap().getPixel(25, 5);
		// Another palette recolours that same pixel.
		tool(edit, R.id.edit_image_tool3, 1);
		assertNotEquals(hot, ir.getBitmap().getPixel(25, 5));

		edit.findViewById(R.id.edit_image_tool2).performClick();
		HorizontalListView menu = edit.findViewById(R.id.ir_edit_second_menu);
		assertEquals("IR, visible, overlay, fusion", 4, menu.getAdapter().getCount());
		// Item 1 shows only the visible picture: the IR view is gone and tool 1, the object tool,
		// is hidden.
		menu.performItemClick(null, 1, 0);
		assertEquals(View.GONE, ir.getVisibility());
		assertEquals(View.VISIBLE, vis.getVisibility());
		assertNotNull(vis.getBitmap());
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.edit_image_tool1).getVisibility());
		// overlay: the IR picture, half transparent, scaled onto the visible one (zooms 1 and 0.5)
		menu.performItemClick(null, 2, 0);
		assertEquals(View.VISIBLE, ir.getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_image_tool1).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_image_tool3).getVisibility());
		assertEquals(125, ir.getImageAlpha());
		assertFalse(ir.isEnabled());
		assertTrue(vis.getDisplayRect().width() > 0);
		// The two pictures have the same width on screen, to within one pixel.
		assertEquals(vis.getDisplayRect().width(), ir.getDisplayRect().width(), 1);
		// laid out with the row open, then the row closes: the picture keeps its place and scale
		idle(500);
		RectF overlay = new RectF(ir.getDisplayRect());
		// Closing the row relays out the screen, and the overlay's rect must not change.
		edit.findViewById(R.id.edit_image_tool2).performClick();
		idle(500);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(overlay, ir.getDisplayRect());
		edit.findViewById(R.id.edit_image_tool2).performClick();
		// Item 3 keeps the IR view half transparent; item 0 then hides the visible picture and
		// makes the IR view opaque again.
		menu.performItemClick(null, 3, 0);
		assertEquals(125, ir.getImageAlpha());
		menu.performItemClick(null, 0, 0);
		assertEquals(View.GONE, vis.getVisibility());
		assertEquals(255, ir.getImageAlpha());

		// back on the file's palette and mode, nothing is to save
		tool(edit, R.id.edit_image_tool3, 0);
		// Back on palette 0, the hot pixel has its first colour again. With nothing changed, Back
		// finishes the editor without a prompt.
		assertEquals(hot, ir.getBitmap().getPixel(25, 5));
		back(edit);
		assertTrue(edit.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());

		// a drag down on the bar's top lowers the shown max: the picture is coloured over the new range
		edit = openEditor(hir);
		ir = irView(edit);
		IR_ColorView bar = edit.findViewById(R.id.IRColorview);
		// Records the bar's range before the drag. The drag starts 5 px down, near the bar's top,
		// and moves down by a third of the bar's height.
		float max = bar.getMaxTemp(), min = bar.getMinTemp();
		int warm = ir.getBitmap().getPixel(28, 10);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 5 + bar.getHeight() / 3, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 5 + bar.getHeight() / 3, 0));
		// Only the max moves, falling by more than ten degrees, and pixel (28, 10) is coloured
		// anew.
		assertTrue(bar.getMaxTemp() < max - 10);
		assertEquals(min, bar.getMinTemp(), 0);
		assertNotEquals(warm, ir.getBitmap().getPixel(28, 10));
		back(edit);
		// A changed range makes Back ask first, and the editor stays open until the prompt is
		// answered.
		SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertFalse(edit.isFinishing());
		long before = hir.lastModified(), size = hir.length();
		// Cancel closes the editor without saving, so the file's size and modification time stay
		// as they were.
		prompt.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(size, hir.length());
		assertEquals(before, hir.lastModified());
	}

	@Test
	public void objectDialogFlagsAndDelete() throws Exception {
		// Set before the editor is opened; the drag on the rectangle below checks its effect.
		IRPrefsClass.getInstance().SaveDoubleLock(true);
		IRImageEdit edit = openEditor(hir);
		tool(edit, R.id.edit_image_tool1, 2);
		// Item 2 draws a rectangle from (20, 2) to (28, 8).
		drag(edit, 20, 2, 28, 8);
		// locked: a drag on the rect does not move it, it clicks it
		drag(edit, 24, 4, 10, 15);
		// The drag from inside the rectangle neither moved its left edge from 20 nor drew a new
		// rectangle; it opened the object's dialog instead.
		IRRectObj rect = irView(edit).getAllRectObj().get(1);
		assertEquals(20f, rect.getLeft(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("R1", ((TextView) dialog.findViewById(R.id.ir_edit_info_title)).getText().toString());
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		findBoxes(dialog.getWindow().getDecorView(), boxes);
		// The dialog has four checkboxes in layout order; the first turns the max line on and off,
		// and the object's row in the data list follows it.
		assertEquals(4, boxes.size());
		assertTrue(rows(edit).get(1).contains("Max:"));
		// the row's text, four lines, then three, then four again: each gets a size of its own
		TextView row = (TextView) ((HorizontalListView) edit.findViewById(R.id.ir_edit_DataView)).getChildAt(1);
		float four = row.getTextSize();
		boxes.get(0).performClick();
		assertFalse(rect.getTempobj().isShowMaxTemp());
		assertFalse(rows(edit).get(1).contains("Max:"));
		assertTrue(rows(edit).get(1).contains("Min:"));
		idle(100);
		float three = row.getTextSize();
		assertTrue(three > four);
		boxes.get(0).performClick();
		idle(100);
		assertTrue(row.getTextSize() < three);

		// The dialog's delete button removes the rectangle, leaving only the Global rect and its
		// row.
		dialog.findViewById(R.id.ir_edit_obj_show_DEl).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, irView(edit).getAllRectObj().size());
		assertEquals(1, rows(edit).size());
		// the deletion is a change to save
		back(edit);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
	}

	/**
	 * Collects checkboxes depth first, so the list comes out in layout order.
	 */
	static void findBoxes(View v, List<CheckBox> boxes) {
		if (v instanceof CheckBox)
			boxes.add((CheckBox) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				findBoxes(((ViewGroup) v).getChildAt(i), boxes);
	}

	@Test
	public void saveOnBackAndReopenWithTheObjects() throws Exception {
		// Unlocked this time, so dragging an object moves it.
		IRPrefsClass.getInstance().SaveDoubleLock(false);
		IRImageEdit edit = openEditor(hir);
		// Palette 3 is picked first, so the saved palette can be checked after reopening through
		// pixel (5, 5).
		tool(edit, R.id.edit_image_tool3, 3);
		tool(edit, R.id.edit_image_tool1, 0);
		drag(edit, 10, 10);
		// unlocked: a drag moves the point, and its value follows
		drag(edit, 10, 10, 18, 8, 25, 5);
		item(edit, 1);
		drag(edit, 2, 2, 12, 12);
		List<String> rows = rows(edit);
		assertEquals("P1\n" + temp(3532), rows.get(1));
		int pixel = irView(edit).getBitmap().getPixel(5, 5);

		back(edit);
		SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Save the changes?", prompt.getTitleText());
		// The first confirm saves and turns the prompt into a success note; the second confirm
		// closes that note and finishes the editor.
		prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertEquals(SweetAlertDialog.SUCCESS_TYPE, prompt.getAlerType());
		prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		assertTrue(edit.isFinishing());
		// The result intent names the saved file, and a .jpg with the same base name is written
		// beside it.
		assertEquals(hir.getPath(), shadowOf(edit).getResultIntent().getStringExtra(IRPrefsClass.EDIT_SAVE));
		assertTrue(new File(hir.getParent(), "edit.jpg").exists());
		// The saved .hir still decodes as a picture, and it is written out for looking at.
		Bitmap saved = BitmapFactory.decodeFile(hir.getPath());
		png(saved, "edit-saved.png");

		IRImageEdit again = openEditor(hir);
		// Reopened, the point, the line, the rows and the palette are as they were saved, so Back
		// finishes without asking.
		IRPointObj point = irView(again).getAllPointObj().get(0);
		IRLineObj line = irView(again).getAllLineObj().get(0);
		assertEquals(Arrays.asList("P1", 25f, 5f), Arrays.asList(point.getName(), point.getPointX(), point.getPointY()));
		assertEquals(Arrays.asList("L1", 2f, 2f, 12f, 12f),
				Arrays.asList(line.getName(), line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY()));
		assertEquals(rows, rows(again));
		assertEquals(pixel, irView(again).getBitmap().getPixel(5, 5));
		// reopened as saved: nothing new to save
		back(again);
		assertTrue(again.isFinishing());
	}
}
