/*
 * Fetches an HTML listing from the library URL in the app's strings, collects the file names it
 * links to, and offers to download them into IRPrefsClass's default path. The constructor starts
 * the listing request at once. Its success handler fills imagelist and shows a confirm dialog,
 * whose download button builds the progress dialog and only then starts the worker thread. The
 * worker and the dialogs share imagelist, canceldown and the progress views, and the worker
 * reaches the UI only through mHandler messages.
 */
package com.velvonex.irimage.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IR_ImageDown extends MyDialog {

	/**
	 * Both the listing page and every file come from here: a file URL is this string with the file
	 * name appended, e.g. base + "cat.jpeg".
	 */
	private String imageUrl;
	private Context context;
	/**
	 * Progress bar id at index 0 and percent text id at index 1, looked up inside layoutID by
	 * showDownloadDialog.
	 */
	private int viewID[];
	private List<String> imagelist; 
	private int layoutID;
	private DownImageCallback callback;
	private AlertDialog.Builder builder;//..对话框
	private Dialog downloadDialog;//..更新进度条
	private ProgressBar mProgress;
	private TextView ProgressBartext;
	/**
	 * Written by the cancel button on the UI thread and read by the worker; nothing here sets it
	 * back to false.
	 */
	private boolean canceldown;
	private Thread downLoadThread; //...下载线程

	public interface DownImageCallback
	{
		public void onPath(String patch);
	}
	public void setOnDownCallback(DownImageCallback callback) {
		this.callback = callback;
	}
	/**
	 * Starts the listing request immediately, so building an instance already does network access
	 * and may later pop up the confirm dialog.
	 */
	public IR_ImageDown(Context c) {
		super(c);
		context = c;
		imageUrl = c.getString(R.string.app_library_url);
		imagelist = new ArrayList<String>();

		viewID = new int[] { R.id.progress, R.id.ProgressBartext };
		layoutID = R.layout.updata_app;
		downlist();
	}

	/**
	 * Volley delivers both listeners on the main thread, which is why onResponse can show a dialog
	 * directly.
	 */
	private void downlist() {
		// 1.创建RequestQueue
		RequestQueue mQueue = Volley.newRequestQueue(context);
		StringRequest listRequest = new StringRequest(imageUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				 // Captures the text inside single-quoted href attributes only; double-quoted
				 // links are not matched.
				 String regex ="<a href='(.*?)'";
				imagelist.clear();
				Matcher match = Pattern.compile(regex).matcher(response);
				while (match.find()) {
					String str = match.group(1);
					// Keeps only the last path segment, e.g. "lib/cat.jpeg" gives "cat.jpeg" (8
					// chars, kept) while "x.png" (5 chars) is dropped by the length test.
					str = str.substring(str.lastIndexOf("/")+1);
					if(str!=null&&str.length()>5)
						imagelist.add(str);
				}
				// The confirm dialog appears even when no names were collected; download() then
				// starts no thread.
				showNoticeDialog();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed listing shows no dialog; it only stores the first-run flag as true.
				IRPrefsClass.getInstance().SaveAppFirstRun(true);
			}
		});
		// 3.发送请求
		mQueue.add(listRequest);
	}

	/**
	 * With an empty list no thread starts, so no completion message is sent either.
	 */
	private void download() {
		if(imagelist.size()<=0)
			return ;
		downLoadThread = new Thread(mdownImageRunnable);
		downLoadThread.start();
	}

	/**
	 * Runs on the thread that created this handler, so the worker never touches views directly. 1
	 * sets the title to "index/total name", 2 sets the percent, 4 (a failed file) changes nothing
	 * while the others go on, and every other code dismisses the dialog and fires the callback.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downloadDialog.setTitle(getContext().getString(R.string.about_updataImageLibrarydownload)+msg.arg1+"/"+imagelist.size()+" "+msg.obj.toString());
				break; //...下载文件名
			case 2:
				mProgress.setProgress(msg.arg1);
				ProgressBartext.setText(msg.arg1 + "%");
				break; //...下载百分比
			case 4:
				break;
			default:
				downloadDialog.dismiss();
				if (callback != null) {
					callback.onPath(IRPrefsClass.getInstance().getDefaulPath());
				}
				break; //..下载完成
			}
		};
	};
	private Runnable mdownImageRunnable = new Runnable() {
		@Override
		public void run() {
			// Files are fetched one after another on this single thread; message 1 goes out before
			// connecting, so the title names the file even when its connection fails.
			for(int i=0;i<imagelist.size();i++)
			{
				try {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 =i+1;
					msg.obj = imagelist.get(i);
					mHandler.sendMessage(msg);
					URL url = new URL(imageUrl+imagelist.get(i));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					// A file already present under the default path is skipped without reading the
					// body, so no percent is reported for it.
					File file = new File(IRPrefsClass.getInstance().getDefaulPath(), imagelist.get(i));
					if (!file.exists()) {
						FileOutputStream fos = new FileOutputStream(file);
						int count = 0;
						// 缓存
						byte buf[] = new byte[1024];
						// 写入到文件中
						do {
							// Checked once per 1024-byte chunk; a cancel ends the whole run and
							// message 3 is never sent.
							if (canceldown)// 点击取消就停止下载.
								break;
							int numread = is.read(buf);
							count += numread;
							Message msg2 = new Message();
							// Percent of getContentLength received so far, e.g. 512 of 2048 bytes
							// gives 25.
							msg2.arg1 = (int) (((count * 1.0f) / length) * 100);
							msg2.what = 2;
							mHandler.sendMessage(msg2);
							
							if (numread <= 0) {
								// 下载完成
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
						} while (true);
						fos.close();
						is.close();
						// A cancelled file is not kept part written, and no later file is begun.
						if (canceldown) {
							file.delete();
							break;
						}
					}
				} catch (MalformedURLException e) {
					// Message 4 is ignored by the handler, and the loop moves on to the next name.
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.what = 4;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (IOException e) {
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.what = 4;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
			// Message 3 falls into the handler's default branch, which closes the progress dialog
			// and hands the default path to the callback.
			if (!canceldown) {
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Builds the progress dialog before starting the worker, so downloadDialog, mProgress and
	 * ProgressBartext are set before the first handler message is handled.
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.about_updataImageLibrarydownload);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		View v = inflater.inflate(layoutID, null);
		mProgress = (ProgressBar) v.findViewById(viewID[0]);
		ProgressBartext = (TextView) v.findViewById(viewID[1]);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				canceldown = true;
			}
		});

		downloadDialog = builder.create();
		downloadDialog.show();
		// 下载文件
		download();
	}

	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.about_updataImageTitle);
		builder.setMessage(R.string.about_updataImageLibrary);
		// 更新
		builder.setPositiveButton(R.string.about_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消
				dialog.dismiss();
			}
		});
		// 显示对话框
		try {
		// Any exception from show() is swallowed, so such a failure leaves neither a dialog nor a
		// download.
		builder.create().show();
		}catch (Exception e) {
		}
	}


}
