/*
 * Dialog that lists details for one file: general rows from the file system first, then, for files
 * other than PDF or MP4, rows read from the IR image data when it parses. LoadFile fills the
 * shared list and show refreshes the adapter, so LoadFile must run before show. Tapping the name
 * row of a non PDF/MP4 file closes this dialog and opens a rename prompt whose callback renames
 * the file to a .hir name, rebuilds the sibling .jpg and reports the new path through
 * FileReNameCallback.
 */
package com.norribex.ir.file.image;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norribex.ir.file.image.adapter.ir_info_item_adapter;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.object.Ir_info_object;
import com.ir.file.image.irdata.Base_Irimage_data;
import com.velvonex.edittext.dialog.My_EditText_Dialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IRInfoDialog extends MyDialog implements AdapterView.OnItemClickListener, My_EditText_Dialog.EditDlalogCallback {
	private List<Ir_info_object> listitem;
	private ir_info_item_adapter adapter;
	private ListView infolistview;
	/**
	 * Set by loadirInfo after a parse attempt and forced false for PDF and MP4 files.
	 */
	private boolean isIRImage;
	private IrFileInfo fileInfo;
	private My_EditText_Dialog rename;
	private FileReNameCallback fileReNameCallback;

	public IRInfoDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.setContentView(R.layout.ir_file_info);
		loadView();
	}

	public void LoadFile(IrFileInfo fileInfo) {
		// Old rows are cleared so repeated loads don't stack up; the adapter sees the change only
		// when show runs.
		listitem.clear();
		this.fileInfo = fileInfo;
		String Path = fileInfo.getFilePath();
		loadFileInfo();
		if (!Path.endsWith(".pdf") && !Path.endsWith(".mp4")) {
			loadirInfo();
		} else {
			isIRImage = false;
		}
	}

	private void loadView() {
		infolistview = (ListView) findViewById(R.id.ir_file_info_listview);
		listitem = new ArrayList<Ir_info_object>();
		adapter = new ir_info_item_adapter(listitem);
		infolistview.setAdapter(adapter);
		infolistview.setOnItemClickListener(this);
	}

	/**
	 * Reloads rows for the same info object, which reName has already pointed at the new path.
	 */
	public void updataFile() {
		LoadFile(fileInfo);
	}

	private void loadFileInfo() {

		File file = new File(fileInfo.getFilePath());
		String[] Items = getContext().getResources().getStringArray(R.array.IRInfoItem_file);
		// Only slots 1 to 3 get values, so slot 0 and any later slots keep a null detail, and a
		// missing file leaves every detail null. Each row's icon is found by name, ir_infoimae
		// plus its index.
		String[] Details = new String[Items.length];
		if (file.exists()) {
			Details[1] = file.getName();
			Details[2] = getFileSize(file.length());
			Details[3] = getFileLastModifiedTime(file);
		}
		for (int i = 0; i < Items.length; i++) {
			String Name = Items[i];
			String Detail = Details[i];
			Ir_info_object obj = new Ir_info_object();
			obj.setImageID(getContext().getResources().getIdentifier("ir_infoimae" + i, "drawable",
					getContext().getPackageName()));
			obj.setName(Name);
			obj.setDetail(Detail);
			listitem.add(obj);
		}

	}

	private String getFileLastModifiedTime(File f) {

		Calendar cal = Calendar.getInstance();
		long time = f.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cal.setTimeInMillis(time);
		return formatter.format(cal.getTime());
	}

	/**
	 * Below 103 bytes (under 0.1 KB) the raw byte count is shown, under 1 MB kilobytes, otherwise
	 * megabytes, with two decimals: 2048 gives "2.00 kb" and 1572864 gives "1.50 M".
	 */
	private String getFileSize(long lSize) {

		String sSize = null;
		double size = (double) lSize / 1024.0;
		if (size < 0.1) {
			sSize = String.valueOf(lSize) + " bytes";
		} else {
			double MSize = size / 1024.0;
			if (MSize < 1.0) {
				sSize = String.format("%.2f", size) + " kb";
			} else {
				sSize = String.format("%.2f", MSize) + " M";
			}
		}
		return sSize;

	}

	private void loadirInfo() {

		String[] Items = getContext().getResources().getStringArray(R.array.IRInfoItem_ir);
		String[] Details = new String[Items.length];
		Base_Irimage_data base_Irimage_data = new Base_Irimage_data();
		// A null result means the file didn't parse as an IR image, and no IR rows are added;
		// otherwise slots 1 and 2 carry flag and version and the rest stay null.
		Base_Irimage_data.Ir_data_obj dataObj = base_Irimage_data.loadImage(fileInfo.getFilePath());
		if (dataObj != null) {
			isIRImage = true;
			Details[1] = dataObj.getFlag();
			Details[2] = dataObj.getVersion();
		} else {
			isIRImage = false;
			return;
		}

		for (int i = 0; i < Items.length; i++) {
			String Name = Items[i];
			String Detail = Details[i];
			Ir_info_object obj = new Ir_info_object();
			obj.setImageID(getContext().getResources().getIdentifier("ir_infoimae" + i, "drawable",
					getContext().getPackageName()));
			obj.setName(Name);
			obj.setDetail(Detail);
			listitem.add(obj);
		}
	}

	public boolean IsIRImage() {
		return isIRImage;
	}

	@Override
	public void show() {

		// The refresh happens here because LoadFile only changes the backing list.
		adapter.notifyDataSetChanged();
		super.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String Path = fileInfo.getFilePath();
		// Row 1 holds the file name; renaming is offered only for files whose path doesn't end in
		// .pdf or .mp4, compared without letter case.
		if (position == 1 && !Path.toLowerCase().endsWith(".pdf") && !Path.toLowerCase().endsWith(".mp4")) {
			dismiss();
			showReNameDialog();
		}

	}

	private void showReNameDialog() {

		// The rename dialog is built once. Its prefilled name is taken each time, from the file
		// loaded now.
		if (rename == null) {
			rename = new My_EditText_Dialog(getContext());
			rename.setEditDlalogCallback(this);
			rename.setTitle(R.string.fileRename);
		}
		String name = new File(fileInfo.getFilePath()).getName();
		// A name with no dot, or only a leading dot, leaves the prompt text as it was from its
		// last use.
		if (name != null && name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
			rename.setMsg(name);
		}
		rename.show();
	}

	private boolean reName(String name) {
		File file = new File(fileInfo.getFilePath());
		String olpath = file.getParent();
		// The new name always gets the .hir extension, in the same folder, whatever the old
		// extension was.
		File newFile = new File(olpath, name + ".hir");
		// renameTo replaces an existing file here, so a taken name is refused first.
		boolean flage = !newFile.exists() && file.renameTo(newFile);
		if (flage) {
			// The shared fileInfo is repointed before the callback, so the listener and a later
			// updataFile both see the new path.
			String oldName = fileInfo.getFilePath();
			fileInfo.setFilePath(newFile.getPath());
			fileInfo.setFileName(newFile.getName());
			if (fileReNameCallback != null) {
				fileReNameCallback.onChangeText(newFile.getPath());
			}
			try {
				// The old .jpg beside the file is removed and a .jpg under the new name is made by
				// copying the renamed file; failures in either step are ignored and don't undo the
				// rename.
				File jpgfile = new File(oldName.substring(0, oldName.lastIndexOf(".")) + ".jpg");
				if (jpgfile.exists()) {
					jpgfile.delete();
				}
			} catch (Exception e) {
			}
			try {
				String newjpgPath = new File(olpath, name + ".jpg").getPath();
				SD_tools.copyFile(newFile.getPath(), newjpgPath);
			} catch (Exception e) {
			}
			
		}
		return flage;
	}

	@Override
	public void onChangeText(String text, int position) {

		// The entry is compared with the current base name, so an unchanged name does nothing; a
		// failed rename reopens the prompt with the name-exists notice.
		String name = new File(fileInfo.getFilePath()).getName();
		if (name != null && name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		if (text != null && text.length() > 0) {
			if (!name.equals(text)) {
				if (!reName(text)) {
					rename.show();
					Toast.makeText(getContext(), R.string.nameExists, Toast.LENGTH_LONG).show();
				}

			}
		} else {
			// Empty input only shows a notice; the prompt is not reopened.
			Toast.makeText(getContext(), R.string.enterName, Toast.LENGTH_LONG).show();
		}

	}

	public void setFileReNameCallback(FileReNameCallback fileReNameCallback) {
		this.fileReNameCallback = fileReNameCallback;
	}

	public interface FileReNameCallback {
		void onChangeText(String path);
	}
}
