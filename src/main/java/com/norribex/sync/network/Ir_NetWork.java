package com.norribex.sync.network;

import com.loopj.android.http.RequestParams;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * Process-wide client of the sync server. Folders are sent relative to the default folder; a file
 * the server lacks (its MD5 unknown there) is uploaded, one it holds is reported through FileInfo.
 */
public class Ir_NetWork extends Ir_BaseNet {
	private static Ir_NetWork instance = new Ir_NetWork();

	public static Ir_NetWork getInstance() {
		return instance;
	}

	public void getFileForPath(String path) {
		PostData(baseUrl + "get_folder_info", folderParams(path));
	}

	public void CheckFileMd5(List<IrFileInfo> list) {
		for (IrFileInfo info : list)
			CheckFileMd5(info);
	}

	public void CheckFileMd5(IrFileInfo info) {
		String md5 = fileMd5(info.getFilePath());
		// folders and unreadable files have no MD5
		if (md5 == null)
			return;
		RequestParams params = folderParams(new File(info.getFilePath()).getParent());
		params.put("filename", info.getFileName());
		params.put("md5", md5);
		PostData(baseUrl + "check_file_md5", params);
	}

	@Override
	protected void possUpdateFile(boolean bRet, RequestParams params) {
		String parpath = parmToPaht((String) params.get("folder"));
		String filename = (String) params.get("filename");
		if (bRet) {
			IrFileInfo info = new IrFileInfo();
			info.setFileName(filename);
			info.setFilePath(parpath + filename);
			info.setParentPath(parpath);
			info.setSysnc(true);
			fileSycn(parpath, info);
		} else {
			params.put("file", new File(parpath + filename));
			PostData(baseUrl + "upload", params);
		}
	}

	private RequestParams folderParams(String path) {
		RequestParams params = new RequestParams();
		params.put("userid", userID);
		params.put("deviceid", deviceID);
		// "/sdcard/App/sub" under the default folder "/sdcard/App/" gives "/sub"
		String defaulpath = new File(IRPrefsClass.getInstance().getDefaulPath()).getPath();
		path = new File(path).getPath();
		params.put("folder", path.startsWith(defaulpath) ? path.substring(defaulpath.length()) : path);
		return params;
	}

	private String fileMd5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
			in.close();
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			return null;
		}
	}
}
