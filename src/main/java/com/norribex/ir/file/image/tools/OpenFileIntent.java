package com.norribex.ir.file.image.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.velvonex.Tools.log;

import java.io.File;

/**
 * Opens a PDF or a video in the system viewer.
 */
public class OpenFileIntent {

	public static Intent getPdfFileIntent(String path, Context context) {
		return open(path, "application/pdf", context);
	}

	public static Intent getVideoFileIntent(String path, Context context) {
		return open(path, "video/*", context);
	}

	/** From API 24 the viewer gets a FileProvider uri with read permission. */
	private static Intent open(String path, String type, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
		} else {
			uri = Uri.fromFile(new File(path));
		}
		intent.setDataAndType(uri, type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log.e("no viewer for " + type);
		}
		return intent;
	}
}
