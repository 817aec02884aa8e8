package com.norribex.ir.file.image.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velvonex.Tools.log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * JPEG copies of pictures: one with a caption for sharing, and the .jpg twin saved beside a
 * picture (a .hir starts with its JPEG picture, so it decodes like one).
 */
public class IrImageShare {

	/**
	 * Writes the picture with the caption at its bottom into the cache folder. Returns that path,
	 * or null when the picture cannot be read or written.
	 */
	public static String ShareBitmap(String path, String caption) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return null;
		}
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		src.recycle();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(Math.max(12, bitmap.getWidth() / 20f));
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		canvas.drawText(caption, paint.getTextSize() / 2, bitmap.getHeight() - paint.getTextSize() / 2, paint);
		String name = new File(path).getName();
		File out = new File(IRPrefsClass.getInstance().getCacheFilePath(), name.substring(0, name.lastIndexOf(".") + 1) + "jpg");
		boolean ok = saveJpg(bitmap, out);
		bitmap.recycle();
		return ok ? out.getPath() : null;
	}

	/** Saves the .jpg twin of a picture beside it; returns its path, or null. */
	public static String SaveBitmapJpg(String path) {
		if (path.endsWith(".jpg") || path.lastIndexOf(".") < 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		File out = new File(path.substring(0, path.lastIndexOf(".")) + ".jpg");
		boolean ok = saveJpg(bitmap, out);
		bitmap.recycle();
		return ok ? out.getPath() : null;
	}

	private static boolean saveJpg(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			log.e("saveJpg: " + e.getMessage());
			return false;
		}
	}
}
