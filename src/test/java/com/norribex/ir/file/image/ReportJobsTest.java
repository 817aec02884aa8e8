/*
 * Writes two 4x3 .hir files and a JPEG into the default folder, then exports PDF reports. It
 * drives the main screen's tool 3 (pick files, then the save dialog) and the preview's tool 1 (the
 * comments dialog), and reads the PDFs back with PdfReader to check page counts, text and fonts.
 * Export runs in the background behind a progress view, which waitFor polls until it leaves
 * VISIBLE. hir writes the same block layout as IrdataJobsTest, with the range, AD values, visible
 * JPEG and user bytes as parameters; user and object write the user-data bytes. Copies of the PDFs
 * and a screenshot go under target/screens.
 */
package com.norribex.ir.file.image;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.imagepro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** PDF reports of made .hir files, from the main screen's tool 3 and the preview's tool 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportJobsTest {

	/**
	 * The default folder, set in files() before each test and used for every path.
	 */
	private File dir;

	@Before
	public void files() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The folder "sub" exists only for the navigation steps of the first test.
		dir = new File(IRPrefsClass.getInstance().getDefaulPath());
		dir.mkdirs();
		new File(dir, "sub").mkdirs();
		// a: high range (whole degrees), no visible picture, no user data
		short[] a = new short[12];
		// Range 1 reports whole degrees: 3000 is 26.85, shown as 27°C, and 3732 is 100.05, shown
		// as 100°C.
		java.util.Arrays.fill(a, (short) 3000);
		a[5] = 3732;
		hir(new File(dir, "a.hir"), 1, a, false, null);
		// b: normal range, a visible picture, saved in fusion mode with a point, a line and a rect
		short[] b = new short[12];
		// 2950 is 21.85 °C; the single 3100 pixel is the maximum whose formatted value the report
		// must show.
		java.util.Arrays.fill(b, (short) 2950);
		b[7] = 3100;
		hir(new File(dir, "b.hir"), 0, b, true, user());
		// A plain picture: it fills the last report page, and the first test also uses it as the
		// icon.
		try (FileOutputStream out = new FileOutputStream(new File(dir, "c.jpg"))) {
			picture(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void reportOfSelectedFilesFromTheMainScreen() throws Exception {
		// the report settings: header and footer text, and the icon (a picture of the folder)
		IRPrefsClass.getInstance().SaveHeadStr("Plant 7 survey");
		IRPrefsClass.getInstance().SaveFooterStr("Checked by R. Lee");
		// The icon is turned on and pointed at c.jpg, so the report draws it.
		IRPrefsClass.getInstance().SaveEnableico(true);
		IRPrefsClass.getInstance().SaveIcoPath(new File(dir, "c.jpg").getPath());
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.ir_main_file_show);
		// into sub and back up by the folder-up entry: the folder on screen is the default one again
		tap(grid, "sub");
		// A null name taps entry 0, the folder-up entry, which brings the grid back to the default
		// folder.
		tap(grid, null);
		// The first tool 3 click starts selecting; the second, after the taps, opens the save
		// dialog.
		main.findViewById(R.id.ir_main_tool3).performClick();
		tap(grid, "a.hir");
		tap(grid, "b.hir");
		tap(grid, "c.jpg");
		main.findViewById(R.id.ir_main_tool3).performClick();
		Dialog files = ShadowDialog.getLatestDialog();
		EditText name = files.findViewById(R.id.filedialog_finename);
		// The proposed name is "c", the last selected file's name without its extension.
		assertEquals("c", name.getText().toString());
		// a new folder, made after going into sub, stands in sub; up twice is the default folder
		((ListView) files.findViewById(R.id.filedialog_show)).performItemClick(null, 0, 0);
		files.findViewById(R.id.addfolder).performClick();
		Dialog folder = ShadowDialog.getLatestDialog();
		((EditText) folder.findViewById(R.id.EditText_info)).setText("x");
		folder.findViewById(R.id.editText_ok).performClick();
		assertTrue(new File(dir, "sub/x").isDirectory());
		// Two folder-up clicks lead from sub/x back to the default folder, where site.pdf is then
		// written.
		files.findViewById(R.id.fileup).performClick();
		files.findViewById(R.id.fileup).performClick();
		name.setText("site");
		files.findViewById(R.id.filedialog_save).performClick();
		View progress = main.findViewById(R.id.ExportPoss);
		// The progress view is visible right after save, because the export has not finished yet.
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(progress);

		File pdf = new File(dir, "site.pdf");
		assertTrue(pdf.length() > 0);
		// Once the export is done, the grid reloads, so the new PDF is listed.
		assertNotNull("the saved report shows in the folder on screen", entry(grid, "site.pdf"));
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		save(main.getWindow().getDecorView(), "report-main");

		// keep returns the original path, so the reader opens the report itself, not the copy.
		PdfReader reader = new PdfReader(keep(pdf, "report-main.pdf"));
		// a page for a, two for b (its pictures, rows and objects fill more than one), one for c
		assertEquals(4, reader.getNumberOfPages());
		// Page 1 is a, pages 2 and 3 are b, and page 4 is c.
		String a = text(reader, 1), b = text(reader, 2) + text(reader, 3);
		for (String s : new String[] { "Plant 7 survey", "File name", "a.hir", "Saved at", "2024-01-01 12:00:00", "Device:",
				"DemoCam", "Emissivity", "0.95", "100°C", "27°C", "IR image", "Checked by R. Lee" })
			assertTrue(s + " in " + a, a.contains(s));
		assertFalse("a file without user data has no table of objects", a.contains("Measurements"));
		for (String s : new String[] { "b.hir", "Visible image", "Fusion image", "Measurements", "Spot 1",
				"30.0°C", "Line 1", "41.5°C", "22.0°C", "31.0°C", "Area 1", "44.0°C", "Avg",
				String.format("%.1f°C", 3100 / 10f - 273.15f), "Checked by R. Lee" })
			assertTrue(s + " in " + b, b.contains(s));
		assertTrue(text(reader, 4).contains("IR image"));
	}

	@Test
	public void reportWithCommentsFromThePreview() throws Exception {
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.ir_main_file_show);
		tap(grid, "b.hir");
		Intent open = shadowOf(main).getNextStartedActivity();
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper();
		// Tool 1 opens the comments dialog; its OK starts the export, which names the PDF after
		// the file, b.pdf.
		preview.findViewById(R.id.preview_image_tool1).performClick();
		Dialog comments = ShadowDialog.getLatestDialog();
		((EditText) comments.findViewById(R.id.EditText_info)).setText("Bearing runs hot");
		comments.findViewById(R.id.editText_ok).performClick();
		waitFor(preview.findViewById(R.id.ExportPoss));

		PdfReader reader = new PdfReader(keep(new File(dir, "b.pdf"), "report-preview.pdf"));
		String b = "";
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			b += text(reader, page);
		for (String s : new String[] { "b Report", "Spot 1", "Comments:", "Bearing runs hot", "Created with IRImagePro" })
			assertTrue(s + " in " + b, b.contains(s));
		assertEquals(Intent.ACTION_VIEW, shadowOf(preview).getNextStartedActivity().getAction());

		// the preview tells the main screen that its folder changed; back there the report shows
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		// The result is passed back by hand, because activities built separately by Robolectric do
		// not deliver results to each other.
		shadowOf(main).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertNotNull(entry(grid, "b.pdf"));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aLanguageOtherThanEnglishWritesInSTSongLight() throws Exception {
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.ir_main_file_show);
		// With a single file picked, the default name is "a", so the report is a.pdf.
		main.findViewById(R.id.ir_main_tool3).performClick();
		tap(grid, "a.hir");
		main.findViewById(R.id.ir_main_tool3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.filedialog_save).performClick();
		waitFor(main.findViewById(R.id.ExportPoss));

		PdfReader reader = new PdfReader(keep(new File(dir, "a.pdf"), "report-zh.pdf"));
		// Collects the BaseFont name of each font on page 1.
		PdfDictionary fonts = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
		String names = "";
		for (Object key : fonts.getKeys())
			names += fonts.getAsDict((PdfName) key).get(PdfName.BASEFONT);
		assertTrue(names, names.contains("STSong-Light"));
		// the CJK font writes two-byte codes (UniGB-UCS2-H), which the text extractor does not map back
		String content = new String(reader.getPageContent(1), "ISO-8859-1");
		assertTrue(content.contains(new String("a.hir".getBytes("UTF-16BE"), "ISO-8859-1")));
	}

	@Test
	public void aReportThatCannotBeWrittenSaysSo() throws Exception {
		// a folder holds the report's name: the PDF cannot be opened for writing
		new File(dir, "b.pdf").mkdirs();
		// The main screen is built after the folder exists, so the export meets it.
		IRMainActivity main = Robolectric.buildActivity(IRMainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.ir_main_file_show);
		main.findViewById(R.id.ir_main_tool3).performClick();
		tap(grid, "b.hir");
		main.findViewById(R.id.ir_main_tool3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.filedialog_save).performClick();
		View progress = main.findViewById(R.id.ExportPoss);
		waitFor(progress);
		// On failure the progress view is GONE, the failure toast shows, no viewer starts, and the
		// folder is left in place.
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(main.getString(R.string.report_ExplainInfo_Failure), ShadowToast.getTextOfLatestToast());
		assertNull("no viewer opens", shadowOf(main).getNextStartedActivity());
		assertTrue(new File(dir, "b.pdf").isDirectory());
	}

	/** Taps the grid entry of that name (null: the folder-up entry) as a user would. */
	private static void tap(GridView grid, String name) {
		// Idles first so that the adapter's list is up to date.
		ShadowLooper.idleMainLooper();
		List<?> list = ((com.norribex.ir.file.image.adapter.Ir_main_gridview_show_adapter) grid.getAdapter())
				.getDataList();
		for (int i = 0; i < list.size(); i++) {
			String n = ((IrFileInfo) list.get(i)).getFileName();
			// The child index subtracts the first visible position; the tap needs the entry to be
			// among the laid-out children.
			if (name == null ? i == 0 : name.equals(n)) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not on screen");
	}

	/**
	 * Reads the adapter's data, not its views, so an entry counts even when it is not laid out.
	 */
	private static IrFileInfo entry(GridView grid, String name) {
		for (Object o : ((com.norribex.ir.file.image.adapter.Ir_main_gridview_show_adapter) grid.getAdapter())
				.getDataList())
			if (name.equals(((IrFileInfo) o).getFileName()))
				return (IrFileInfo) o;
		return null;
	}

	/** The export runs as an AsyncTask: its end hides the progress layout. */
	private static void waitFor(View progress) throws InterruptedException {
		// Up to 400 polls 50 ms apart, about 20 s; on timeout it returns quietly, and the callers'
		// asserts then fail.
		for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A copy under target/screens to look at; its path. */
	private static String keep(File pdf, String name) throws IOException {
		new File("target/screens").mkdirs();
		java.nio.file.Files.copy(pdf.toPath(), new File("target/screens", name).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return pdf.getPath();
	}

	private static String text(PdfReader reader, int page) throws IOException {
		// Pages are numbered from 1.
		return new PdfTextExtractor(reader).getTextFromPage(page);
	}

	/**
	 * A 160x120 picture: one colour with a white circle in the middle.
	 */
	private static Bitmap picture(int color) {
		Bitmap bmp = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(color);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(Color.WHITE);
		c.drawCircle(80, 60, 30, p);
		return bmp;
	}

	private static byte[] jpeg(int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A 4x3 .hir file as the README's format tells. */
	private static void hir(File file, int range, short[] ad, boolean visible, byte[] user) throws IOException {
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(block);
		d.write(fixed("DemoCam", 16));
		d.write(fixed("1.0", 8));
		// Width 4, height 3, the range, emissivity 95, then two zero shorts.
		for (int v : new int[] { 4, 3, range, 95, 0, 0 })
			d.writeShort(v);
		d.write(fixed("20240101120000", 14));
		d.writeByte(0);
		d.writeByte(0);
		d.writeFloat(1);
		d.writeFloat(1);
		// Eight zero bytes, the same gap that makeHir writes with new byte[8].
		d.writeLong(0);
		for (short v : ad)
			d.writeShort(v);
		// Each optional part is written as a length and then its bytes; a length of 0 means it is
		// absent.
		byte[] vis = visible ? jpeg(Color.BLUE) : new byte[0];
		d.writeInt(vis.length);
		d.write(vis);
		user = user == null ? new byte[0] : user;
		d.writeInt(user.length);
		d.write(user);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.write(jpeg(Color.RED));
			out.write(block.toByteArray());
			out.writeInt(block.size());
			// The trailer follows the block: its length as an int, then the four ASCII bytes of
			// "IRDT".
			out.writeBytes("IRDT");
		}
	}

	private static byte[] fixed(String s, int size) {
		// copyOf truncates or pads with zero bytes; a string of exactly the field's size gets no
		// terminating zero.
		return java.util.Arrays.copyOf(s.getBytes(), size);
	}

	/** User data: iron palette, fusion mode, then a point, a line and a rect with their temperatures. */
	private static byte[] user() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		// Two shorts and four zero floats make the settings; the next short is the object count,
		// 3.
		d.writeShort(0);
		d.writeShort(3);
		for (int i = 0; i < 4; i++)
			d.writeFloat(0);
		d.writeShort(3);
		// Object types 1, 2 and 3, each with four coordinates and its max, min and average.
		object(d, 1, "Spot 1", new float[] { 1, 1, 0, 0 }, 30, 30, 30);
		object(d, 2, "Line 1", new float[] { 0, 0, 3, 2 }, 41.5f, 22, 31);
		object(d, 3, "Area 1", new float[] { 0, 0, 3, 2 }, 44, 21, 28.5f);
		return bytes.toByteArray();
	}

	private static void object(DataOutputStream d, int type, String name, float[] at, float max, float min, float avg)
			throws IOException {
		// Each object is a type byte, a short of 1, the name as modified UTF-8, a byte of 7, four
		// coordinate floats, then seven floats starting with max, min and avg.
		d.writeByte(type);
		d.writeShort(1);
		d.writeUTF(name);
		d.writeByte(7);
		for (float v : at)
			d.writeFloat(v);
		for (float v : new float[] { max, min, avg, 0, 0, 0, 0 })
			d.writeFloat(v);
	}

	private static void save(View root, String name) throws IOException {
		// Draws the whole window into a PNG under target/screens, kept only for looking at.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
