/*
 * Browses folders and returns a chosen folder or file path. setpath is the single point that
 * changes the listed folder: it stores selectPath, shows the path and reloads only subfolders
 * through SD_tools. Tapping a row descends, the up button ascends until external storage root, and
 * the add button opens a My_EditText_Dialog whose callback creates a folder and enters it. Because
 * the up and save handlers read selectPath, setInitPath must be called before the dialog is used.
 * setShowType decides whether save returns a file path built from the name field or just the
 * folder path.
 */
package com.velvonex.file.dialog;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.edittext.dialog.My_EditText_Dialog;

import java.io.File;
import java.util.List;

public class FileDialog extends MyDialog {

	private ListView filelistview;
	/**
	 * Replaced on every setpath; the adapter and the row click both read this list.
	 */
	private List<IrFileInfo> filelist;
	private Myfileadapter adapter;
	private ImageView fileup, newfolder;
	private TextView filepathtest;
	/**
	 * Current folder; changed by setpath and by the up handler's trailing-slash trim.
	 */
	private String selectPath;
	private Button filedialog_cancel, filedialog_save;
	/**
	 * Its visibility is the save mode: visible means a file name is required, hidden means a
	 * folder is picked.
	 */
	private View fliedialog_buttom;
	private EditText filedialog_finename;
	private FileDialogCallback callback;
	private My_EditText_Dialog mydialog;

	public interface FileDialogCallback {

		void onChangeText(String path);

	}

	public FileDialog(Context context) {
		super(context, R.style.myDialogfull);
		setContentView(R.layout.file_dialog_layout);
		loadview();

	}

	private void loadview() {
		filelistview = (ListView) findViewById(R.id.filedialog_show);
		filepathtest = (TextView) findViewById(R.id.filePath);
		adapter = new Myfileadapter();
		filelistview.setAdapter(adapter);
		fliedialog_buttom = findViewById(R.id.fliedialog_buttom);
		filedialog_save = (Button) findViewById(R.id.filedialog_save);
		filedialog_cancel = (Button) findViewById(R.id.filedialog_cancel);
		filedialog_save.setOnClickListener(new viewclick());
		filedialog_cancel.setOnClickListener(new viewclick());
		// 上一级按钮
		fileup = (ImageView) findViewById(R.id.fileup);
		// 创建文件夹
		newfolder = (ImageView) findViewById(R.id.addfolder);
		fileup.setOnClickListener(new viewclick());
		newfolder.setOnClickListener(new viewclick());
		// 文件名
		filedialog_finename = (EditText) findViewById(R.id.filedialog_finename);
		filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Row positions match filelist indices, so the tapped entry's path becomes the new
				// folder.
				if (filelist != null) {
					IrFileInfo info = filelist.get(position);
					setpath(info.getFilePath());
				}
			}
		});
		mydialog = new My_EditText_Dialog(getContext());
		mydialog.setEditDlalogCallback(new My_EditText_Dialog.EditDlalogCallback() {

			@Override
			public void onChangeText(String text, int viewid) {
				// Blank names are ignored; if the folder already exists or mkdirs fails, the
				// listing stays where it was.
				if (text != null && text.trim().length() > 0) {
					// The trimmed name is made a folder inside selectPath.
					File file = new File(selectPath, text.trim());
					if (!file.exists()) {
						if (file.mkdirs()) {
							setpath(file.getPath());
						}
					}
				}
			}
		});
	}

	/**
	 * Passing true hides the name bar, switching save to folder-picking mode.
	 */
	public void setShowType(boolean ishow) {
		if (ishow) {
			fliedialog_buttom.setVisibility(View.GONE);
		} else {
			fliedialog_buttom.setVisibility(View.VISIBLE);
		}
	}

	public void setInitPath(String path) {
		setpath(path);
	}

	/**
	 * Clears the old list before replacing it, then notifies the adapter so the ListView redraws
	 * from the new list.
	 */
	private void setpath(String path) {
		selectPath = path;
		filepathtest.setText(path);
		if (filelist != null) {
			filelist.clear();
		}
		filelist = SD_tools.getfile(path, SD_tools.FileType.OnlyFolder);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设定文件名
	 */
	public void setFileName(String name) {
		filedialog_finename.setText(name);
	}

	public void setOnFileDialogCallback(FileDialogCallback calback) {
		this.callback = calback;
	}

	class Myfileadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filelist == null ? 0 : filelist.size();
		}

		/**
		 * The row click handler indexes filelist itself, so neither getItem nor getItemId is
		 * relied on here.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row's holder from its tag instead of looking up the TextView
			// again.
			ListItemView listItemView;
			if (view == null) {
				listItemView = new ListItemView();
				view = ViewGroup.inflate(parent.getContext(), R.layout.file_dialog_item, null);
				listItemView.name = (TextView) view.findViewById(R.id.file_dialog_name);
				view.setTag(listItemView);
			} else {
				listItemView = (ListItemView) view.getTag();
			}
			IrFileInfo info = filelist.get(position);
			listItemView.name.setText(info.getFileName());
			return view;
		}

		class ListItemView {
			private TextView name;
		}
	}

	class viewclick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.fileup:
				// A trailing slash is stripped first, so "/sdcard/DCIM/" becomes "/sdcard/DCIM"
				// and its parent "/sdcard".
				if (selectPath.lastIndexOf("/") == selectPath.length() - 1) {
					selectPath = selectPath.substring(0, selectPath.lastIndexOf("/"));
				}
				// Stops at the external storage root; the comparison uses the already trimmed
				// path.
				if (!Environment.getExternalStorageDirectory().toString().equals(selectPath)) {
					setpath(selectPath.substring(0, selectPath.lastIndexOf("/")));
				}
				break;
			case R.id.addfolder:
				mydialog.setTitle(R.string.filedialog_inputfolder);
				// Clears the field so a name typed earlier does not reappear.
				mydialog.setMsg("");
				mydialog.show();
				break;
			case R.id.filedialog_cancel:
				dismiss();
				break;
			case R.id.filedialog_save:
				if(callback!=null){
					// In file mode the dialog stays open until a non-blank name is entered.
					if (fliedialog_buttom.getVisibility() == View.VISIBLE) {
						if (filedialog_finename.getText() != null
								&& filedialog_finename.getText().toString().trim().length() > 0) {
							dismiss();
							String filename = filedialog_finename.getText().toString().trim();
							// Empties the name field so the next use starts blank.
							filedialog_finename.setText("");
							callback.onChangeText(selectPath + "/" + filename);
						}
					} else {
						dismiss();
						// Folder mode always returns a trailing slash: "/sdcard/DCIM" is sent as
						// "/sdcard/DCIM/".
						if (selectPath.lastIndexOf("/") == selectPath.length() - 1) {
							callback.onChangeText(selectPath);
						}else{
							callback.onChangeText(selectPath + "/");
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
