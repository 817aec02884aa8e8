package com.norribex.ir.file.image.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velvonex.Tools.log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * JPEG copies of pictures: one with a caption for sharing, and the .jpg twin beside a picture
 * (a .hir starts with its JPEG picture, so it decodes and views like one).
 */
public class IrImageShare {

	/**
	 * Writes the picture with the caption at its bottom into the cache folder. Returns that path,
	 * or null when the picture cannot be read or written.
	 */
	public static String ShareBitmap(String path, String caption) {
		Bitmap src = decode(path);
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

	/**
	 * Makes the .jpg twin beside a picture, as the rename does: a copy of the file, which viewers
	 * read as the JPEG it starts with. Returns its path, or null.
	 */
	public static String SaveBitmapJpg(String path) {
		if (path.endsWith(".jpg") || path.lastIndexOf(".") < 0) {
			return null;
		}
		String jpg = path.substring(0, path.lastIndexOf(".")) + ".jpg";
		return SD_tools.copyFile(path, jpg) ? jpg : null;
	}

	private static Bitmap decode(String path) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			log.e("decode: " + e.getMessage());
			return null;
		}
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
