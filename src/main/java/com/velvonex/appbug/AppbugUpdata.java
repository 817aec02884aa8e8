/*
 * Keeps one shared uploader that sends a crash log from BugConfig_Path to the URL held in the
 * app_bug_url string resource. init must supply the Context before upload, because upload reads
 * resources through it. UploadBug only chooses the log and stores it in filePath, so it must run
 * before upload, which reads and sends that file. A reply containing "OK" deletes the sent file,
 * and DeleteFiles empties the folder.
 */
package com.velvonex.appbug;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norribex.ir.file.image.tools.FileOrder;
import com.norribex.ir.file.imagepro.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class AppbugUpdata {
	/**
	 * Folder scanned by UploadBug and emptied by DeleteFiles.
	 */
	public static String BugConfig_Path = "/sdcard/crash/";
	/**
	 * Log chosen by UploadBug; upload reads it, sends it and deletes it after a successful reply.
	 */
	private File filePath;
	private Context contxt;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AppbugUpdata INSTANCE = new AppbugUpdata();

	public void init(Context mcontxt) {
		contxt = mcontxt;
	}

	public static AppbugUpdata getInstance() {
		return INSTANCE;
	}

	/**
	 * Posts the chosen log as form fields; both listeners stop the per-call queue whichever way
	 * the request ends.
	 */
	public void upload() {
		String url = contxt.getString(R.string.app_bug_url);
		// The queue serves this one request and is stopped once it is answered.
		final RequestQueue mQueue = Volley.newRequestQueue(contxt);
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						mQueue.stop();
						// Only a body containing "OK" counts as success, so on any other reply or
						// an error the log stays on disk.
						if (response.contains("OK")) {
							if(filePath.exists()){
								filePath.delete();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue.stop();
						Log.e("====上传Bug错误", error.getMessage(), error);
					}

				}) {
			// Volley calls this while building the request body, so the file is read at send time
			// rather than when upload is called.
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				String userlan = contxt.getResources().getConfiguration().locale
						.getLanguage();
				String buginfo = readtext(filePath);
				map.put("filename", filePath.getName());
				map.put("userlan", userlan);
				map.put("buginfo", buginfo);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * Joins every line with a trailing "\n"; returns "" for a directory or missing file, and
	 * whatever was read so far if an IOException occurs.
	 */
	private String readtext(File file) {
		String tmp = "";
		if (!file.isDirectory() && file.exists()) {
			try {
				InputStream instream = new FileInputStream(file);
				InputStreamReader inr = new InputStreamReader(instream);
				BufferedReader buread = new BufferedReader(inr);
				String line = "";
				while ((line = buread.readLine()) != null) {
					tmp += line + "\n";
				}
				instream.close();
			} catch (IOException e) {
			}
		}
		return tmp;
	}

	public void UploadBug() {
		File file = new File(BugConfig_Path);
		if (file.exists()) {
			File[] list = FileOrder.orderByName(file);
			// keep only the last five files
			if (list.length > 5) {
				File[] tmp = new File[5];
				for (int i = 0; i < 5; i++) {
					try {
						tmp[i] = list[list.length - 5 + i];
					} catch (Exception ex) {

					}
				}
				list = tmp;
			}
			// Each later ".log" overwrites filePath, so the last one in the kept order wins; with
			// none, filePath keeps its previous value.
			for (File tmp : list) {
				String tmpName = tmp.getName();
				if (tmpName.endsWith(".log")) {
					filePath = tmp;
				}
			}
		}
	}

	/**
	 * Deletes each entry FileOrder returns but leaves the folder itself.
	 */
	public void DeleteFiles(){
		File file = new File(BugConfig_Path);
		if (file.exists()) {
			File[] list = FileOrder.orderByName(file);
			for (File tmp : list) {
				tmp.delete();
			}
		}
	}
	
}
