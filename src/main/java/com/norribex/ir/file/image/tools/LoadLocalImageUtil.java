package com.norribex.ir.file.image.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * Shows pictures in image views through Universal Image Loader: app drawables, local files (a
 * .hir shows the JPEG at its start) and camera URLs (kept in the disk cache).
 */
public class LoadLocalImageUtil {

	private static LoadLocalImageUtil instance;
	private DisplayImageOptions localOptions;
	private DisplayImageOptions urlOptions;

	public static synchronized LoadLocalImageUtil getInstance() {
		if (instance == null) {
			instance = new LoadLocalImageUtil();
		}
		return instance;
	}

	/** Set up the image loader; the Application calls it once at start. */
	public void init(Context context) {
		localOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		urlOptions = new DisplayImageOptions.Builder().cloneFrom(localOptions).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(localOptions).build();
		ImageLoader.getInstance().init(config);
	}

	public void displayImage(int resId, ImageView view) {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resId)), view,
				localOptions);
	}

	public void displayImage(ImageType type, String url, ImageView view) {
		displayImage(type, url, view, null);
	}

	public void displayImage(ImageType type, String url, ImageView view, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, view, urlOptions, listener);
	}

	public void displayFromSDCard(String path, ImageView view) {
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), view, localOptions);
	}

	/** The picture of a local file, sized to the screen; null when it cannot be read. */
	public Bitmap LoadImage(String path) {
		return ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(path), localOptions);
	}

	public void ClearMemory() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public void ClearDiskCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	/** The disk-cache file of a loaded URL. */
	public File getFile(String uri) {
		return ImageLoader.getInstance().getDiskCache().get(uri);
	}
}
