package com.ir.file.image.irdata;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;

import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRLineObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.IRPointObj;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.edit.view.Ir_Temp_obj;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * The temperatures of a loaded .hir file: the IR picture coloured through a palette over the shown
 * range (the whole picture's, or the user's level and span), and the measurements of objects.
 */
public class Irimage_data extends Base_Irimage_data {

	// Colour stops of each palette, coldest first, in the order of IRImageEdit's two lists.
	private static final int[][] SEEK_PALETTES = {
			{0xff000000, 0xff804000, 0xffffb000, 0xffffffff}, // amber
			{0xffffffff, 0xff000000}, // black hot
			{0xff000000, 0xffffffff}, // grayscale
			{0xff000000, 0xff20008c, 0xff9c009c, 0xffe05000, 0xffffc000, 0xffffffff}, // iron
			{0xff000080, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000, 0xffff00ff}, // spectrum
			{0xff000000, 0xff4b0050, 0xffa0208c, 0xfff0a0e0, 0xffffffff}, // tyrian
			{0xff000000, 0xff0000a0, 0xff0080ff, 0xffff8000, 0xffffff00, 0xffffffff}, // hot metal blue
			{0xff000000, 0xff800000, 0xffff4000, 0xffffc000, 0xffffffff}}; // hot iron
	private static final int[][] PALETTES = {
			{0xff000000, 0xff20008c, 0xff9c009c, 0xffe05000, 0xffffc000, 0xffffffff}, // iron
			{0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000}, // rainbow
			{0xff000000, 0xffffffff}, // white hot
			{0xffffffff, 0xff000000}, // black hot
			{0xff000000, 0xffff0000, 0xffffff00, 0xffffffff}, // red hot
			{0xff000000, 0xff300060, 0xffc00000, 0xffff8000, 0xffffff80}, // lava
			{0xff000020, 0xff0040c0, 0xff80e0ff, 0xffffffff}, // arctic
			{0xff000000, 0xff0000ff, 0xff00ff00, 0xffff0000, 0xffffffff}}; // medical

	private Ir_data_obj irobj;
	private float[] temps;
	private int maxIndex, minIndex;
	private float userLevel, userSpan;
	private int[] colors;

	/** The rule of the format: an AD value is tenths of a kelvin. */
	public static float adToTemp(short ad) {
		return (ad & 0xffff) / 10f - 273.15f;
	}

	@Override
	public Ir_data_obj loadImage(String path) {
		irobj = super.loadImage(path);
		userLevel = userSpan = 0;
		if (irobj == null)
			return null;
		temps = new float[irobj.ad.length];
		maxIndex = minIndex = 0;
		for (int i = 0; i < temps.length; i++) {
			temps[i] = adToTemp(irobj.ad[i]);
			if (temps[i] > temps[maxIndex])
				maxIndex = i;
			if (temps[i] < temps[minIndex])
				minIndex = i;
		}
		colors = palette(irobj.getColorIndex());
		return irobj;
	}

	public Ir_data_obj getIRBaseData() {
		return irobj;
	}

	public String getIRFilePath() {
		return irobj.filePath;
	}

	public boolean isSeekDevice() {
		return irobj.header.Seek.get() != 0;
	}

	/** The IR picture coloured through palette index (of this file's family) over the shown range. */
	public Bitmap AdToBmp(int index) {
		colors = palette(index);
		return draw();
	}

	/** Shows the range min..max (kept as userLevel/userSpan) and colours the picture over it. */
	public Bitmap PossLevelSpan(float max, float min) {
		userLevel = (max + min) / 2;
		userSpan = max - min;
		return draw();
	}

	private Bitmap draw() {
		float max = getMaxTemp(), min = getMinTemp();
		int[] px = new int[temps.length];
		for (int i = 0; i < px.length; i++) {
			int c = max > min ? (int) ((temps[i] - min) * 255 / (max - min)) : 0;
			px[i] = colors[c < 0 ? 0 : c > 255 ? 255 : c];
		}
		Bitmap bmp = Bitmap.createBitmap(px, irobj.getIR_Width(), irobj.getIR_Height(), Bitmap.Config.ARGB_8888);
		irobj.setiRimage(bmp);
		return bmp;
	}

	private int[] palette(int index) {
		int[] stops = (isSeekDevice() ? SEEK_PALETTES : PALETTES)[index];
		int[] out = new int[256];
		for (int i = 0; i < 256; i++) {
			float pos = i * (stops.length - 1) / 255f;
			int s = Math.min((int) pos, stops.length - 2);
			float f = pos - s;
			int a = stops[s], b = stops[s + 1], c = 0xff000000;
			for (int shift = 0; shift < 24; shift += 8)
				c |= Math.round(((a >> shift) & 0xff) * (1 - f) + ((b >> shift) & 0xff) * f) << shift;
			out[i] = c;
		}
		return out;
	}

	/** The current palette's 256 colours, coldest first. */
	public int[] getSelectColorTpye() {
		return colors;
	}

	/** Top of the shown range. */
	public float getMaxTemp() {
		return userSpan != 0 ? userLevel + userSpan / 2 : getGlobalMaxTemp();
	}

	/** Bottom of the shown range. */
	public float getMinTemp() {
		return userSpan != 0 ? userLevel - userSpan / 2 : getGlobalMinTemp();
	}

	public float getGlobalMaxTemp() {
		return temps[maxIndex];
	}

	public float getGlobalMinTemp() {
		return temps[minIndex];
	}

	public PointF getGlobalMaxPoint() {
		return point(maxIndex);
	}

	public PointF getGlobalMinPoint() {
		return point(minIndex);
	}

	private PointF point(int index) {
		return new PointF(index % irobj.getIR_Width(), index / irobj.getIR_Width());
	}

	/** The pixel (x, y), taken inside the picture. */
	private int index(float x, float y) {
		int w = irobj.getIR_Width(), h = irobj.getIR_Height();
		int ix = Math.max(0, Math.min(w - 1, (int) x)), iy = Math.max(0, Math.min(h - 1, (int) y));
		return iy * w + ix;
	}

	public float getPointTemp(int x, int y) {
		return temps[index(x, y)];
	}

	/** Fills obj's max, min and average with their points, over its pixels (the line's along it). */
	public void getRectTemp(IRDrawBaseObj obj) {
		int[] idx;
		switch (obj.getType()) {
			case Point:
				IRPointObj p = (IRPointObj) obj;
				idx = new int[]{index(p.getPointX(), p.getPointY())};
				break;
			case Line:
				IRLineObj l = (IRLineObj) obj;
				float dx = l.getEndX() - l.getStartX(), dy = l.getEndY() - l.getStartY();
				int steps = (int) Math.max(Math.abs(dx), Math.abs(dy));
				idx = new int[steps + 1];
				for (int k = 0; k <= steps; k++) {
					float f = steps == 0 ? 0 : (float) k / steps;
					idx[k] = index(l.getStartX() + dx * f, l.getStartY() + dy * f);
				}
				break;
			default:
				IRRectObj r = (IRRectObj) obj;
				int w = irobj.getIR_Width(), h = irobj.getIR_Height();
				int x0 = 0, y0 = 0, x1 = w - 1, y1 = h - 1;
				if (obj.getType() != IRObjType.Global) {
					int a = index(Math.min(r.getLeft(), r.getRight()), Math.min(r.getTop(), r.getBottom()));
					int b = index(Math.max(r.getLeft(), r.getRight()), Math.max(r.getTop(), r.getBottom()));
					x0 = a % w;
					y0 = a / w;
					x1 = b % w;
					y1 = b / w;
				}
				idx = new int[(x1 - x0 + 1) * (y1 - y0 + 1)];
				int n = 0;
				for (int y = y0; y <= y1; y++)
					for (int x = x0; x <= x1; x++)
						idx[n++] = y * w + x;
				break;
		}
		int max = idx[0], min = idx[0];
		double sum = 0;
		for (int i : idx) {
			sum += temps[i];
			if (temps[i] > temps[max])
				max = i;
			if (temps[i] < temps[min])
				min = i;
		}
		Ir_Temp_obj t = obj.getTempobj();
		t.setRange(irobj.header.Temp_Range.get());
		t.setMaxTemp(temps[max]);
		t.setMinTemp(temps[min]);
		t.setAvgTemp((float) (sum / idx.length));
		t.setMaxTempPoint(point(max));
		t.setMinTempPoint(point(min));
	}

	public float getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(float level) {
		userLevel = level;
	}

	public float getUserSpan() {
		return userSpan;
	}

	public void setUserSpan(float span) {
		userSpan = span;
	}

	/**
	 * Writes path: picture as the JPEG, then the loaded IR block with the file type and the user
	 * bytes replaced. 0 on success.
	 */
	public int Save(Bitmap picture, byte[] user, int type, String path) {
		try {
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 95, jpg);
			irobj.header.FileType.set(type);
			irobj.userBytes = user;
			FileOutputStream out = new FileOutputStream(path);
			try {
				jpg.writeTo(out);
				out.write(writeBlock(irobj));
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** The IR block has no place for a location: saved as Save without it. */
	public int Save(Bitmap picture, byte[] user, int type, Location location, String path) {
		return Save(picture, user, type, path);
	}

	public void CloseImage() {
		irobj = null;
		temps = null;
	}
}
