/*
 * Offers a server-announced app update, downloads it and installs it. checkUpdateInfo stores the
 * UpdataAppInfo and posts to mHandler, which shows a notice dialog. Choosing download opens a
 * progress dialog and starts a thread that streams the APK into filedir. The thread reports
 * through mHandler messages, so progress, error toasts and the install intent are handled on the
 * handler's thread. The cancel button stops the copy through interceptFlag.
 */
package com.norribex.updataapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.ir.file.imagepro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateManager {
    //下载中
    private static final int DOWN_UPDATE = 1;
    //下载结束
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERR = 3;
    //apk保存路径
    public static File filedir = Environment.getExternalStorageDirectory();
    private Context mContext;
    /**
     * A percentage written by the download thread and read by the handler on DOWN_UPDATE.
     */
    private int progress;
    //是否取消更新标致
    private boolean interceptFlag = false;
    //更新信息
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";
    private Dialog noticeDialog;
    private Dialog downloadDialog;
    private UpdataAppInfo upappinfo;
    //进度条
    private ProgressBar mProgress;
    private TextView ProgressBartext;
    private int layoutID;
    private int[] viewID;
    //下载线程
    private Thread downLoadThread;
    /**
     * Taken from the server's app name. It stays null when that name is empty, and then no
     * download starts.
     */
    private String apkname;//定义apk名称

    public UpdateManager(Context context, int layout, int[] view) {
        this.mContext = context;
        this.layoutID = layout;
        this.viewID = view;
    }
    //运行更新
    public void checkUpdateInfo(UpdataAppInfo updataAppInfo) {
        // The notice dialog is shown through handler message 4 rather than directly, so it runs on
        // the thread that created this object.
        upappinfo = updataAppInfo;
        if (upappinfo.getAppName() != null && !upappinfo.getAppName().equals("")) {
            apkname = upappinfo.getAppName();
        }
        //提示更新
        mHandler.sendEmptyMessage(4);
    }

    /**
     * 显示更新提示dialog
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.about_updataTitle);
        // The about_updatainfo string is formatted with the new version name first and the release
        // notes second.
        updateMsg = String.format(mContext.getString(R.string.about_updatainfo), upappinfo.getVersionName(), upappinfo.getUpdatainfo());
        builder.setMessage(updateMsg);
        builder.setPositiveButton(R.string.about_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(R.string.about_downloadNext, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        // Errors from show are ignored, so the prompt may fail to appear without notice.
        try {
            noticeDialog.show();
        } catch (Exception e) {

        }
    }

    // 下载
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.about_updataTitle);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(layoutID, null);
        // viewID[0] must be a ProgressBar and viewID[1] a TextView in the inflated layout.
        mProgress = (ProgressBar) v.findViewById(viewID[0]);
        ProgressBartext = (TextView) v.findViewById(viewID[1]);
        builder.setView(v);
        builder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only signals the download loop, which checks the flag after each written chunk.
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        downloadApk();
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The download URL is the info's url with the app name appended, so url must end
                // with its separator: base "dl/" and name "a.apk" give "dl/a.apk".
                URL url = new URL(upappinfo.getUrl() + upappinfo.getAppName());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream ins = conn.getInputStream();
                File file = apkFile();
                FileOutputStream fos = new FileOutputStream(file);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = ins.read(buf);
                    count += numread;
                    // Progress is the bytes read so far over the reported content length; 512 of
                    // 2048 bytes gives 25.
                    progress = (int) (((float) count / length) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // End of stream sends DOWN_OVER, which triggers the install. A cancel leaves
                    // the loop without it and keeps the partial file.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
                fos.close();
                ins.close();
            } catch (MalformedURLException e) {
                mHandler.sendEmptyMessage(DOWN_ERR);
                e.printStackTrace();
            } catch (IOException e) {
                mHandler.sendEmptyMessage(DOWN_ERR);
                e.printStackTrace();
            }
        }
    };
    /**
     * Resolves apkname against filedir canonically and rejects any result outside that folder. For
     * example, "../x.apk" resolves into filedir's parent and throws.
     */
    private File apkFile() throws IOException {
        File base = filedir.getCanonicalFile();
        File file = new File(base, apkname).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + apkname);
        }
        return file;
    }

    /**
     * Created on the thread that builds this object, so its messages are handled on that thread's
     * looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    ProgressBartext.setText(progress + "%");
                    break;
                case DOWN_OVER:
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    checkIsAndroidO();
                    break;
                case DOWN_ERR:
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    Toast.makeText(mContext, R.string.about_updataImageErr, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    showNoticeDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 下载apk文件
     */
    private void downloadApk() {
        if (apkname != null) {
            //启动新线程下载软件
            downLoadThread = new Thread(mdownApkRunnable);
            downLoadThread.start();
        }
    }

    /**
     * 安装apk文件
     */
    private void installApk() {
        //通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The file URI points at the same filedir and apkname location that the download wrote.
        i.setDataAndType(Uri.fromFile(new File(filedir, apkname)), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }
    /**
     * On Android O and later it asks whether install requests are allowed, and installApk runs for
     * either answer.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = mContext.getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }
}
