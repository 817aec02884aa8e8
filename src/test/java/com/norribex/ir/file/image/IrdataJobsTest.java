/*
 * Builds a small 8x6 .hir file by hand and checks what the app reads from it. The file is a gray
 * JPEG, then a big-endian IR block, then the block's length and the "IRDT" tag. The checks cover
 * the preview's info rows, the editor's data row, point temperatures, global extremes, palettes,
 * per-object statistics, saving and re-reading with user data, and temperature formatting. makeHir
 * and ads share the W, H and AD constants, so each expected temperature is t applied to the same
 * AD value that was written. The UI test grants storage permissions before any activity is built,
 * and it idles the main looper after each step so that posted work runs.
 */
package com.norribex.ir.file.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ir.file.image.irdata.Base_Irimage_data;
import com.ir.file.image.irdata.IR_User_SaveData;
import com.ir.file.image.irdata.Irimage_data;
import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRLineObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.IRPointObj;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.tools.IR_Tools;
import com.norribex.ir.tools.IR_UserData_tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The .hir format in the preview's info rows and the editor, and its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IrdataJobsTest {

	/**
	 * Size of the IR frame in pixels; the JPEG made by jpeg is 20 times larger, 160x120.
	 */
	private static final int W = 8, H = 6;

	/** AD values (tenths of a kelvin): 20.05 deg C, 36.55 at (5, 1), 10.55 at (2, 4), 30.05 on row 3 from x 4. */
	private static final int BASE = 2932, HOT = 3097, COLD = 2837, WARM = 3032;

	/**
	 * Fills the frame row-major, index y * W + x. HOT at (5, 1) is index 13, COLD at (2, 4) is
	 * index 34, and the warm run on row 3 covers indices 28 to 31, four pixels.
	 */
	private static int[] ads() {
		int[] a = new int[W * H];
		Arrays.fill(a, BASE);
		a[1 * W + 5] = HOT;
		a[4 * W + 2] = COLD;
		for (int x = 4; x < W; x++)
			a[3 * W + x] = WARM;
		return a;
	}

	/**
	 * Converts an AD value to degrees C, e.g. t(3097) = 309.7 - 273.15 = 36.55; it uses float
	 * arithmetic, so the asserts compare with a small delta.
	 */
	private static float t(int ad) {
		return ad / 10f - 273.15f;
	}

	/**
	 * A solid-colour 160x120 JPEG; the tests only need it to decode as a picture, and they never
	 * check its pixels.
	 */
	private static byte[] jpeg(int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(W * 20, H * 20, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A .hir file made as the README tells: JPEG, IR block, length, "IRDT". */
	static File makeHir(File file, int seek, int colorIndex) throws Exception {
		// The block is built in memory first because its size has to be written after it, as the
		// trailer.
		java.io.ByteArrayOutputStream block = new java.io.ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(block);
		// copyOf pads the name with zero bytes to its fixed 16-byte field; the next field is
		// padded to 8 bytes the same way.
		d.write(Arrays.copyOf("DemoCam".getBytes(), 16));
		d.write(Arrays.copyOf("V2.7".getBytes(), 8));
		// Six big-endian shorts: width, height, a range value (0 here; ReportJobsTest writes 0 or
		// 1), emissivity in hundredths (95 is read back as Emiss 95), the palette index, and a
		// final 1.
		for (int v : new int[] { W, H, 0, 95, colorIndex, 1 })
			d.writeShort(v);
		// A 14-byte timestamp, written without padding because it already fills its field.
		d.write("20240101120000".getBytes());
		// The seek byte: 1 makes isSeekDevice true, and it changes what a palette index means.
		d.writeByte(seek);
		d.writeByte(0);
		// Two floats of 1 and eight zero bytes fill the rest of the header before the AD values.
		d.writeFloat(1f);
		d.writeFloat(1f);
		d.write(new byte[8]);
		// W * H = 48 AD shorts, in the row-major order that ads produced.
		for (int ad : ads())
			d.writeShort(ad);
		// Two zero lengths, in the places where ReportJobsTest writes the visible JPEG's length
		// and the user data's length, so neither follows.
		d.writeInt(0);
		d.writeInt(0);
		// The default folder may not exist yet in a fresh test environment.
		file.getParentFile().mkdirs();
		// The order is JPEG, block, block length, then "IRDT"; the length and the tag sit at the
		// very end, after the block they describe.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.write(jpeg(0xff808080));
			out.write(block.toByteArray());
			out.writeInt(block.size());
			out.write("IRDT".getBytes());
		}
		return file;
	}

	/**
	 * Walks the view tree depth-first and appends each TextView's text in brackets; a subtree that
	 * is not VISIBLE is skipped whole, so hidden rows never match.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			out.append('[').append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	private static String texts(View root) {
		StringBuilder out = new StringBuilder();
		texts(root, out);
		return out.toString();
	}

	/**
	 * Math.max keeps the bitmap at least 1x1, because createBitmap throws on a zero size when the
	 * view has no layout.
	 */
	private static void png(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; the pictures are kept only for looking
		// at.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Runs the main-looper tasks due within 2 seconds of clock time, so delayed posts such as list
	 * loading also run.
	 */
	private static void idle() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** A hand-made .hir in the default folder, tapped on the main screen. */
	@Test
	public void madeFileShowsItsIrRowsAndOpensInTheEditor() throws Exception {
		// The permissions must be granted before the activities are built, because the file sits
		// in the app's default folder on external storage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File hir = makeHir(new File(IRPrefsClass.getInstance().getDefaulPath(), "demo.hir"), 0, 0);
		// setup() runs create, start and resume; the idle that follows lets the file grid fill.
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		idle();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.ir_main_file_show);
		int pos = -1;
		// Each item view comes from the adapter rather than from the grid's children; if several
		// items matched, the last one would win.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (texts(grid.getAdapter().getView(i, null, grid)).contains("demo.hir"))
				pos = i;
		assertTrue("the grid lists the file", pos >= 0);
		// The click makes the main screen start the preview; the shadow records that intent, and
		// the preview is then built from it as the system would.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		Intent preview = shadowOf(main).getNextStartedActivity();
		PreviewActivity pv = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
		idle();
		// Tool 5 opens the info dialog, which is fetched as the latest dialog.
		pv.findViewById(R.id.preview_image_tool5).performClick();
		idle();
		Dialog info = ShadowDialog.getLatestDialog();
		String rows = texts(info.getWindow().getDecorView());
		assertTrue(rows, rows.contains("DemoCam") && rows.contains("V2.7"));
		info.dismiss();

		// Tool 4 starts the editor, and the intent must carry this file's path under FILE_PATH.
		pv.findViewById(R.id.preview_image_tool4).performClick();
		Intent edit = shadowOf(pv).getNextStartedActivity();
		assertEquals(hir.getPath(), edit.getStringExtra(IRPrefsClass.FILE_PATH));
		IRImageEdit editor = Robolectric.buildActivity(IRImageEdit.class, edit).setup().get();
		// setup() does not report window focus, so it is sent by hand before the data list is
		// read.
		editor.onWindowFocusChanged(true);
		idle();
		AdapterView<?> list = (AdapterView<?>) editor.findViewById(R.id.ir_edit_DataView);
		// Row 0 carries the Hi, Lo and C values formatted in unit 0, range 0. The warm run covers
		// (4, 3), which is (W/2, H/2), and C matches WARM.
		String data = texts(list.getAdapter().getView(0, null, list));
		assertTrue(data, data.contains("Hi:" + IR_Tools.tempToString(t(HOT), 0, 0))
				&& data.contains("Lo:" + IR_Tools.tempToString(t(COLD), 0, 0))
				&& data.contains("C:" + IR_Tools.tempToString(t(WARM), 0, 0)));
		png(editor.getWindow().getDecorView(), "irdata-editor");
	}

	/** A file without the IR block: no IR rows, and the editor says it is not an IR image. */
	@Test
	public void plainJpegIsRefused() throws Exception {
		// A plain JPEG with a .hir name: it has no block, no length and no "IRDT" tag.
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.hir");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			out.write(jpeg(0xff000000));
		}
		// Without the trailer the loader returns null instead of a data object.
		assertNull(new Base_Irimage_data().loadImage(jpg.getPath()));
		IRImageEdit editor = Robolectric.buildActivity(IRImageEdit.class,
				new Intent().putExtra(IRPrefsClass.FILE_PATH, jpg.getPath())).setup().get();
		// The editor refuses the file during setup: it shows the not_irImage toast and finishes.
		assertEquals(editor.getString(R.string.not_irImage), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void temperaturesRangesAndPalettes() throws Exception {
		// Seek byte 0 and palette index 2, so this file belongs to the non-Seek palette family.
		File f = makeHir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.hir"), 0, 2);
		Irimage_data data = new Irimage_data();
		Base_Irimage_data.Ir_data_obj obj = data.loadImage(f.getPath());
		assertEquals(95, obj.getIrHeader().Emiss.get());
		// getPointTemp takes x first: (5, 1) is the HOT pixel, and (W - 1, 3) is the last warm
		// pixel.
		assertEquals(t(HOT), data.getPointTemp(5, 1), 0.001f);
		assertEquals(t(WARM), data.getPointTemp(W - 1, 3), 0.001f);
		assertEquals(t(HOT), data.getGlobalMaxTemp(), 0.001f);
		// The global minimum point is (2, 4), where COLD was written.
		assertEquals(new PointF(2, 4), data.getGlobalMinPoint());
		// Until a range is set, getMaxTemp equals the global maximum.
		assertEquals(data.getGlobalMaxTemp(), data.getMaxTemp(), 0f);
		// palette 2 of the non-Seek family is white hot: the hottest pixel white, the coldest black
		Bitmap bmp = data.AdToBmp(2);
		// The bitmap is addressed in IR pixels, so (5, 1) is HOT and (2, 4) is COLD.
		assertEquals(0xffffffff, bmp.getPixel(5, 1));
		assertEquals(0xff000000, bmp.getPixel(2, 4));
		// The selected palette has 256 colours.
		assertEquals(256, data.getSelectColorTpye().length);
		// a shown range of 25..35: 20.05 is below it, 36.55 above, 30.05 in the middle
		bmp = data.PossLevelSpan(35f, 25f);
		// The level is the midpoint (35 + 25) / 2 = 30, the span is 35 - 25 = 10, and getMaxTemp
		// becomes the range's top, 35.
		assertEquals(30f, data.getUserLevel(), 0f);
		assertEquals(10f, data.getUserSpan(), 0f);
		assertEquals(35f, data.getMaxTemp(), 0f);
		// BASE at 20.05 lies below 25 and is drawn black; HOT at 36.55 lies above 35 and is drawn
		// white.
		assertEquals(0xff000000, bmp.getPixel(0, 0));
		assertEquals(0xffffffff, bmp.getPixel(5, 1));
		// WARM lies (30.05 - 25) / 10 = 0.505 of the way up the span, about 129 of 255, which is
		// within 2 of the expected 0x7f in the low channel.
		assertEquals(0x7f, bmp.getPixel(W - 1, 3) & 0xff, 2);
		// the same index in the Seek family is another palette (grayscale there, black hot here)
		Irimage_data seek = new Irimage_data();
		// Seek byte 1 with palette 0; from here the same indices give other palettes.
		seek.loadImage(makeHir(new File(f.getParent(), "s.hir"), 1, 0).getPath());
		assertTrue(seek.isSeekDevice());
		// In the Seek family, index 1 draws the hottest pixel black and index 2 draws it white.
		assertEquals(0xff000000, seek.AdToBmp(1).getPixel(5, 1));
		assertEquals(0xffffffff, seek.AdToBmp(2).getPixel(5, 1));
	}

	@Test
	public void eachObjectTypeGetsMaxMinAndAverage() throws Exception {
		Irimage_data data = new Irimage_data();
		data.loadImage(makeHir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "o.hir"), 0, 0).getPath());
		IRPointObj point = new IRPointObj();
		// (5.7, 1.2) reads HOT at (5, 1); rounding would give (6, 1), which holds BASE, so the
		// point's coordinates are floored.
		point.setPoint(5.7f, 1.2f);
		data.getRectTemp(point);
		assertEquals(t(HOT), point.getTempobj().getAvgTemp(), 0.001f);
		// along row 3 from x 7 to 2: four warm pixels and two at the base
		IRLineObj line = new IRLineObj();
		// The line is given from right to left and covers the six pixels x 2 to 7 on row 3.
		line.setLine(7, 3, 2, 3);
		data.getRectTemp(line);
		assertEquals(t(WARM), line.getTempobj().getMaxTemp(), 0.001f);
		assertEquals(t(BASE), line.getTempobj().getMinTemp(), 0.001f);
		// The average is (2 * 20.05 + 4 * 30.05) / 6, about 26.72.
		assertEquals((t(BASE) * 2 + t(WARM) * 4) / 6, line.getTempobj().getAvgTemp(), 0.001f);
		// The minimum point is (3, 3), not (2, 3): of the two base pixels it is the one nearer the
		// line's start at x 7.
		assertEquals(new PointF(3, 3), line.getTempobj().getMinTempPoint());
		// a diagonal passes the hot pixel
		line.setLine(3, 3, 7, -1);
		data.getRectTemp(line);
		assertEquals(t(HOT), line.getTempobj().getMaxTemp(), 0.001f);
		// rect drawn from bottom right to top left, x 1..5, y 1..4: 20 pixels, two of them warm
		IRRectObj rect = new IRRectObj();
		// The corners are given in reverse; both edges count, so x 1 to 5 and y 1 to 4 make 5 * 4
		// = 20 pixels.
		rect.setRect(5, 4, 1, 1);
		data.getRectTemp(rect);
		assertEquals(new PointF(5, 1), rect.getTempobj().getMaxTempPoint());
		assertEquals(new PointF(2, 4), rect.getTempobj().getMinTempPoint());
		// (16 * 20.05 + 36.55 + 10.55 + 2 * 30.05) / 20 = 428 / 20 = 21.4, with warm pixels at (4,
		// 3) and (5, 3).
		assertEquals((t(BASE) * 16 + t(HOT) + t(COLD) + t(WARM) * 2) / 20, rect.getTempobj().getAvgTemp(), 0.001f);
		// the Global rect covers the whole picture whatever its coordinates
		IRRectObj global = new IRRectObj(IRObjType.Global);
		data.getRectTemp(global);
		assertEquals(t(COLD), global.getTempobj().getMinTemp(), 0.001f);
		assertEquals(t(HOT), global.getTempobj().getMaxTemp(), 0.001f);
	}

	@Test
	public void saveKeepsTheIrDataAndCarriesUserData() throws Exception {
		File f = makeHir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.hir"), 0, 0);
		Irimage_data data = new Irimage_data();
		data.loadImage(f.getPath());
		IRRectObj rect = new IRRectObj();
		rect.setIndex(1);
		rect.setName("R1");
		rect.setRect(1, 1, 5, 4);
		rect.getTempobj().setShowAvg(false);
		// getRectTemp fills the rect's temperatures before it is saved, so the stored average and
		// max point can be compared after reloading.
		data.getRectTemp(rect);
		IR_User_SaveData settings = new IR_User_SaveData();
		settings.setUserColor((short) 3);
		settings.setUserImageType((short) 2);
		settings.setUserSpan(10f);
		settings.setMaxTemp(35f);
		// The lists are passed as points, lines, rects, then the settings.
		byte[] user = IR_UserData_tools.UserObjToBytes(new ArrayList<IRPointObj>(), new ArrayList<IRLineObj>(),
				Collections.singletonList(rect), settings);
		File out = new File(f.getParent(), "saved.hir");
		// Save returns 0 on success; the 2 passed here comes back as getFlieType after reloading.
		assertEquals(0, data.Save(data.AdToBmp(0), user, 2, out.getPath()));

		byte[] saved = java.nio.file.Files.readAllBytes(out.toPath());
		// The saved file still begins with an image that BitmapFactory decodes.
		assertNotNull("still a picture", BitmapFactory.decodeByteArray(saved, 0, saved.length));
		Irimage_data again = new Irimage_data();
		Base_Irimage_data.Ir_data_obj obj = again.loadImage(out.getPath());
		assertEquals(2, obj.getFlieType());
		// The AD data survives the save, so the reloaded file's global maximum is still HOT.
		assertEquals(t(HOT), again.getGlobalMaxTemp(), 0.001f);
		// The user bytes stored in the file are decoded back into settings and objects.
		IR_User_SaveData back = IR_UserData_tools.BytesToUserObj(obj.getUserByres());
		assertEquals(3, back.getUserColor());
		assertEquals(2, back.getUserImageType());
		assertEquals(10f, back.getUserSpan(), 0f);
		assertEquals(35f, back.getMaxTemp(), 0f);
		IRRectObj r = (IRRectObj) back.getUerObj().get(0);
		assertEquals("R1", r.getName());
		assertEquals(1, r.getIndex());
		// The coordinates come back exactly as set, in left, top, right, bottom order.
		assertArrayEquals(new float[] { 1, 1, 5, 4 },
				new float[] { r.getLeft(), r.getTop(), r.getRight(), r.getBottom() }, 0f);
		assertEquals(rect.getTempobj().getAvgTemp(), r.getTempobj().getAvgTemp(), 0f);
		assertEquals(new PointF(5, 1), r.getTempobj().getMaxTempPoint());
		// The show flags survive too: max is still shown and the average, turned off before
		// saving, stays off.
		assertTrue(r.getTempobj().isShowMaxTemp() && !r.getTempobj().isShowAvgTemp());

		// objects without settings: zero settings, as the editor reads them
		List<IRDrawBaseObj> none = new ArrayList<IRDrawBaseObj>();
		// Null settings are written as zeros; the point list still round-trips with its Point
		// type.
		IR_User_SaveData zero = IR_UserData_tools.BytesToUserObj(
				IR_UserData_tools.UserObjToBytes(Collections.singletonList(new IRPointObj()), none, none, null));
		assertEquals(0, zero.getUserColor() + zero.getUserImageType());
		assertEquals(0f, zero.getMaxTemp(), 0f);
		assertEquals(IRObjType.Point, zero.getUerObj().get(0).getType());
	}

	@Test
	public void tempToStringPerUnitAndRange() {
		// Unit 0 is °C, 1 is °F (36.5 * 9 / 5 + 32 = 97.7) and 2 is K (26.85 + 273.15 = 300.0).
		// Range 0 keeps one decimal, and range 1 gives whole degrees, so 350.2 becomes 350.
		assertEquals("36.5°C", IR_Tools.tempToString(36.5f, 0, 0));
		assertEquals("97.7°F", IR_Tools.tempToString(36.5f, 1, 0));
		assertEquals("300.0K", IR_Tools.tempToString(26.85f, 2, 0));
		assertEquals("350°C", IR_Tools.tempToString(350.2f, 0, 1));
	}
}
