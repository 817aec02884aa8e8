/*
 * Checks a server for a newer build of this app and hands any update to UpdateManager. Updata
 * sends the app name, the installed version name and code, and the locale as query parameters
 * through a one-off Volley queue. It parses the XML reply into an UpdataAppInfo and compares its
 * versioncode with the installed code. With bshow true, the user is also told when no update
 * exists or the check fails; Updata() runs silently. Nothing happens while UpdateManager.filedir
 * is null.
 */
package com.norribex.updataapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.XMLRequest;
import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.Tools.log;

import java.io.File;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class AppUdata_Dialog extends MyDialog {
    /**
     * Field initializers run after the Dialog constructor, so getContext already returns the
     * dialog's context here.
     */
    private Context context = getContext();

    public AppUdata_Dialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    private void delFile(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
    }

    public void Updata() {
        Updata(false);
    }

    public void Updata(boolean bshow) {
        if (UpdateManager.filedir != null) {
            // The queue serves this one check and is stopped once it is answered.
            final RequestQueue requestQueue = Volley.newRequestQueue(context);
            String app_updata_url = context.getString(R.string.app_updata_url);
            String APPName = context.getString(com.velvonex.Tools.R.string.app_name);
            PackageInfo pinfo = getappInfo();
            String Lan = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            // For example, name Foo, installed version 1.0 with code 5 and an en_US locale give
            // app_updata_url?name=Foo&ver=1.0&vercode=5&lan=en_US. Without package info, the ver
            // and vercode parts are left out.
            String str_url = app_updata_url + "?name=" + APPName;
            if (pinfo != null) {
                str_url += "&ver=" + pinfo.versionName + "&vercode=" + pinfo.versionCode;
            }
            str_url += "&lan=" + Lan;

            XMLRequest xmlRequest = new XMLRequest(str_url,
                    new Response.Listener<XmlPullParser>() {
                        @Override
                        public void onResponse(XmlPullParser response) {
                            requestQueue.stop();
                            try {
                                PackageInfo pinfo = getappInfo();
                                int eventType = response.getEventType();
                                UpdataAppInfo updataAppInfo = new UpdataAppInfo();
                                // Only start tags are examined. nextText reads a known element's
                                // text and leaves the parser on its end tag, and next moves on
                                // from there.
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    switch (eventType) {
                                        case XmlPullParser.START_TAG:
                                            String nodeNmae = response.getName();
                                            if (nodeNmae.equalsIgnoreCase("url")) {
                                                updataAppInfo.setUrl(response.nextText());
                                            } else if (nodeNmae.equalsIgnoreCase("ver")) {
                                                updataAppInfo.setVersionName(response.nextText());
                                            } else if (nodeNmae.equalsIgnoreCase("versioncode")) {
                                                updataAppInfo.setVersionCode(response.nextText());
                                            } else if (nodeNmae.equalsIgnoreCase("name")) {
                                                updataAppInfo.setAppName(response.nextText());
                                            } else if (nodeNmae.equalsIgnoreCase("info")) {
                                                // Literal backslash-n sequences in the info text
                                                // become real line breaks.
                                                updataAppInfo.setUpdatainfo(response.nextText().replace("\\n", "\n"));
                                            }
                                            break;
                                    }
                                    eventType = response.next();
                                }
                                // A missing or non-numeric versioncode stays -1, so any
                                // non-negative installed code counts as current.
                                int versionCode = -1;
                                try {
                                    versionCode = Integer.parseInt(updataAppInfo.getVersionCode());
                                } catch (Exception e) {
                                }
                                // Any earlier download at the fixed name updata.apk is removed on
                                // every parsed reply, before the versions are compared.
                                String path = UpdateManager.filedir.toString() + "/updata.apk";
                                delFile(path);
                                // A null package info makes this comparison throw, and the outer
                                // catch logs it.
                                if (pinfo.versionCode < versionCode) {
                                    //有升级
                                    UpdateManager updateManager;
                                    // The IDs go progress bar first and label second, the order
                                    // UpdateManager reads them in.
                                    int[] viewIDs = {R.id.progress, R.id.ProgressBartext};
                                    updateManager = new UpdateManager(context, R.layout.updata_app, viewIDs);
                                    updateManager.checkUpdateInfo(updataAppInfo);
                                } else {
                                    if (bshow) {
                                        new AlertDialog.Builder(context)
                                                .setTitle(R.string.about)
                                                .setMessage(R.string.about_new)
                                                .setPositiveButton(R.string.info_ok, null).show();
                                    }
                                }
                            } catch (Exception e) {
                                log.e("err:" + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // The failure dialog appears only for a check the user asked for.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestQueue.stop();
                            if (bshow) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.about)
                                        .setMessage(R.string.about_newerr)
                                        .setPositiveButton(R.string.info_ok, null).show();
                            }
                        }

                    });
            requestQueue.add(xmlRequest);
        }
    }

    /**
     * Returns null if the package manager cannot find this package.
     */
    private PackageInfo getappInfo() {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo;
    }
}
