/*
 * Sets up the app-wide singletons when the process starts: settings first, then the image loader,
 * the storage helper and the network client, and after them the crash reporter.
 */
package com.norribex.ir.file.image;

import android.app.Application;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.sync.network.Ir_NetWork;
import com.velvonex.appbug.AppbugUpdata;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The start of the app: settings, image loader and web services, then the newest crash log is
 * sent.
 */
public class IRApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		IRPrefsClass.getInstance().Init(this);
		LoadLocalImageUtil.getInstance().init(this);
		SD_tools.init(this);
		Ir_NetWork.getInstance().Init(this);

		AppbugUpdata bug = AppbugUpdata.getInstance();
		bug.init(this);
		bug.UploadBug();
		// list returns null when the folder is missing or unreadable, hence the null check; upload
		// runs only when at least one .log file is there.
		String[] logs = new File(AppbugUpdata.BugConfig_Path).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".log");
			}
		});
		if (logs != null && logs.length > 0) {
			bug.upload();
		}
	}
}
