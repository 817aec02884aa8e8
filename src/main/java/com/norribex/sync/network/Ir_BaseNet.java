/*
 * Wraps the shared BaseNetwork singleton for server sync. Init reads the server base URL and the
 * stored user and device IDs, then registers this object as the network callback, so every reply
 * arrives in NetRecData. Replies are routed by URL text: folder listings become IrFileInfo lists
 * for the sync callback, failed uploads are re-posted until ExitApp is called, and MD5-check
 * results go to the possUpdateFile hook. Init must run before PostData or downFile, since both use
 * the BaseNetwork reference it sets.
 */
package com.norribex.sync.network;

import android.content.Context;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.imagepro.R;
import com.loopj.android.http.RequestParams;
import com.velvonex.Tools.log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ir_BaseNet implements NetWorkCallback {
    protected String userID;
    protected String deviceID;
    protected String baseUrl;
    private BaseNetwork baseNet;
    protected boolean appExit;
    private NetSyncCallback sysncCallback;

    public void Init(Context context) {
        baseUrl = context.getString(R.string.serverbaseUrl);
        deviceID = IRPrefsClass.getInstance().getMobleID();
        userID = IRPrefsClass.getInstance().getUserID();
        baseNet = BaseNetwork.getInstance();
        baseNet.Init(context);
        baseNet.setOnNetWorkCallback(this);
    }

    public void ExitApp() {
        appExit = true;
    }

    public void setSyncCallback(NetSyncCallback cb) {
        this.sysncCallback = cb;
    }

    private void folderSycn(String parpathl, List<IrFileInfo> infos) {
        if (sysncCallback != null)
            sysncCallback.FolderInfo(parpathl, infos);
    }

    protected void fileSycn(String parpath, IrFileInfo info) {
        if (sysncCallback != null)
            sysncCallback.FileInfo(parpath, info);
    }

    /**
     * Builds one IrFileInfo per entry of the reply's files array, each marked as synced, under the
     * local folder derived from the request's folder parameter. A missing key throws, and the
     * catch drops the whole batch, so the callback gets either every entry or nothing.
     */
    private void folderJson2File(RequestParams params, JSONObject jobj) {
        try {
            JSONArray files = jobj.getJSONArray("files");
            if (files != null) {
                String parpath = parmToPaht((String) params.get("folder"));
                List<IrFileInfo> infos = new ArrayList<>();
                for (int i = 0; i < files.length(); i++) {
                    String filename = files.getJSONObject(i).getString("filename");
                    IrFileInfo info = new IrFileInfo();
                    info.setFileName(filename);
                    info.setFilePath(parpath + filename);
                    info.setParentPath(parpath);
                    info.setSmall_url(files.getJSONObject(i).getString("small_picture_url"));
                    info.setSrc_url(files.getJSONObject(i).getString("picture_url"));
                    info.setSysnc(true);
                    infos.add(info);
                }
                folderSycn(parpath, infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downFile(IrFileInfo info) {
        downFile(info.getSrc_url(), info.getFilePath());
    }

    /**
     * Posts to the file's source URL and carries the local target path as the FileSavePath request
     * parameter.
     */
    public void downFile(String src_url, String fileSavePath) {
        RequestParams params = new RequestParams();
        params.put("FileSavePath", fileSavePath);
        PostData(src_url, params);
    }

    /**
     * Maps a server folder onto the local default path by forcing a leading and a trailing slash,
     * then collapsing doubled slashes. For example, default "/root/" with "dir" gives "/dir/",
     * then "/root//dir/", then "/root/dir/".
     */
    protected String parmToPaht(String path) {
        String parpath;
        String defaulpath = IRPrefsClass.getInstance().getDefaulPath();
        if (path.indexOf("/") != 0)
            path = "/" + path;
        if (path.lastIndexOf("/") != path.length() - 1)
            path += "/";
        parpath = defaulpath + path;
        parpath = parpath.replace("//", "/");
        return parpath;
    }

    /**
     * The checks run in order on the URL text, so a URL matching several keys takes the first
     * branch. Parse errors are swallowed, and the raw reply is logged whatever the outcome.
     */
    @Override
    public void NetRecData(Boolean result, URI uri, RequestParams params, String Data) {
        if (result) {
            try {
                JSONObject jobj = new JSONObject(Data);
                boolean bRet = ResState(jobj);
                if (uri.toString().contains("check_file_md5")) {
                   possUpdateFile(bRet, params);
                } else if (uri.toString().contains("upload")) {
                    // Each re-post returns through this method, so a failing upload repeats every
                    // ten seconds until it succeeds or ExitApp sets appExit. The sleep holds the
                    // calling thread for that time.
                    if (!appExit) {
                        if (!bRet) {
                            // retry the upload after a pause
                            Thread.sleep(10000);
                            PostData(uri.toString(), params);
                        }
                    }
                }else if (uri.toString().contains("get_folder_info")) {
                    folderJson2File(params,jobj);
                }
            } catch (Exception e) {
            }
        }
        log.e("net:" + Data);
    }

    /**
     * Success means res_code is present and exactly E_0000; a missing, null or unreadable code
     * counts as failure.
     */
    private boolean ResState(JSONObject jobj) {
        String res_code = "";
        if (!jobj.isNull("res_code")) {
            try {
                res_code = jobj.getString("res_code");
                return res_code.equals("E_0000");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
    /**
     * An empty hook that receives the check_file_md5 outcome and the original parameters;
     * subclasses override it.
     */
    protected void possUpdateFile(boolean bRet,RequestParams params) {
    }
    protected void PostData(String baseurl, RequestParams params) {
        baseNet.PostData(baseurl, params);
    }

    protected void PostData(String baseurl) {
        baseNet.PostData(baseurl);
    }
}
