/*
 * Main screen of an image-file browser: it lists a local directory in a grid and lets the user
 * select entries in edit mode to copy, delete or turn into a report. It also merges in files
 * reported by a connected Wi-Fi camera. onCreate wires the SDK singletons, the grid adapter, the
 * tool buttons and a 5-second timer, then calls showFile, which reloads the adapter and records
 * lastPath. Later callbacks compare paths with lastPath before touching the grid. Video downloads
 * run in DownloadService, and the receiver registered in onResume applies their progress
 * broadcasts to the matching entry by file name.
 */
package com.norribex.ir.file.image;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.norribex.DownLoadServer.DownloadPhoto;
import com.norribex.DownLoadServer.DownloadService;
import com.norribex.ftp.CEMFTPClient;
import com.norribex.ftp.FTPInfoInterface;
import com.norribex.ir.file.image.adapter.Ir_main_gridview_show_adapter;
import com.norribex.ir.file.image.report.IRReportDialog;
import com.norribex.ir.file.image.tools.FileOperation;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.OpenFileIntent;
import com.norribex.ir.file.image.tools.OtherTools;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.image.tools.UploadFile;
import com.norribex.ir.file.image.tools.WifiTool;
import com.norribex.ir.file.imagepro.R;
import com.norribex.seek.socket.DownLoadModel;
import com.norribex.seek.socket.IRFileInfo;
import com.norribex.seek.socket.IRReadFileInfoCallback;
import com.norribex.seek.socket.NetState;
import com.norribex.seek.socket.NetWorkState;
import com.norribex.seek.socket.SEEKWIFI;
import com.norribex.sync.network.Ir_NetWork;
import com.norribex.sync.network.NetSyncCallback;
import com.norribex.udp.SeekIRUDP;
import com.norribex.udp.UdpNetCallback;
import com.norribex.updataapp.AppUdata_Dialog;
import com.velvonex.Tools.log;
import com.velvonex.irimage.download.IR_ImageDown;
import com.velvonex.mytimer.MyTimer;
import com.velvonex.mytimer.MyTimerCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要界面
 */
public class IRMainActivity extends BaseActivity implements MyTimerCallback,
		AdapterView.OnItemLongClickListener, NetSyncCallback, NetWorkState,
		IRReadFileInfoCallback,FTPInfoInterface,UdpNetCallback {
	/**
	 * Ticks every 5000 ms into OnTimeTick to reveal the download button once the camera connects;
	 * it is stopped by the first Wi-Fi file list and in onDestroy.
	 */
	private MyTimer mytimer;
	private GridView showgridview;
	private Ir_main_gridview_show_adapter showadapter;
	/**
	 * Time of the last back press at the default directory; a second press within 2000 ms is
	 * passed on to the superclass instead of showing the exit toast.
	 */
	private long exitclicktime;
	private ImageView ir_main_tool1;  //拷贝文件到本地
	private ImageView ir_main_tool2;  //删除文件
	private ImageView ir_main_tool3;  //生成报告
	/**
	 * Directory currently shown, written by both showFile overloads; the sync callbacks and the
	 * report callback refresh the grid only when their path matches it.
	 */
	private String lastPath;
	private Ir_NetWork irWeb; //服务器同步

	private boolean isPaused;  //判断界面退出或弹出
	/**
	 * Stack of first-visible grid positions: pushed when descending into a directory, popped when
	 * returning to a shorter path so the scroll position is restored.
	 */
	private List<Integer> gridePosition;   //当前界面文件列表位置
	private UsbBroadCastReceiver usbReceiver;
	private View exportLayout;
	private IRReportDialog irReport;
	private SeekIRUDP seeudp;  //服务器获取器
	/**
	 * The device-upgrade prompt appears on connect only when both of these files exist, and both
	 * are deleted after a successful upload.
	 */
	private String upgradeFile1="/sdcard/Firmware.img";
	private String upgradeFile2="/sdcard/update.inf";
	private WifiTool wifitool; //wifi获取器
	private MenuItem actionSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化SDK
		SEEKWIFI.getInstance().InitSDK(this);
		// Assigned before super.onCreate, so the listener is already non-null while the
		// superclass's onCreate runs.
		left_menu_listener =new itemviewClick();
		super.onCreate(savedInstanceState);
		usbReceiver = new UsbBroadCastReceiver();
		// The layout must be loaded before loadGridView and loadTools, because both look up views
		// inside it.
		LoadCenterView(R.layout.ir_main_file_show);
		loadWeb();
		loadGridView();
		loadTools();

		mytimer = new MyTimer(5000);
		mytimer.setOnTimeCallback(this);
		mytimer.StartTimer();

		// Runs after loadGridView because showFile writes into showadapter; gridePosition is
		// created afterwards, which is fine because only the IrFileInfo overload of showFile uses
		// it.
		this.showFile(IRPrefsClass.getInstance().getDefaulPath());
		gridePosition = new ArrayList<Integer>();   //记录界面上需要管理的文件位置，点击跳转刷新的时候更新到这个集合

		//只保存一次下载图片use for first view image
		if (IRPrefsClass.getInstance().getFirstRun()) {
			// The first-run flag is cleared before the download starts, so the sample image is
			// fetched only once; its callback then shows the folder it was saved to.
			IRPrefsClass.getInstance().SaveAppFirstRun(false);
			new IR_ImageDown(IRMainActivity.this)
					.setOnDownCallback(new IR_ImageDown.DownImageCallback() {

						@Override
						public void onPath(String path) {
							showFile(path);
						}
					});
		}

		//检测固件的事件接口
		CEMFTPClient.getInstance().setFtpStateCallback(this);

	}

	// 载入插件
	private void loadWeb() {
		wifitool = WifiTool.getInstance();
		wifitool.initWifiInfo(this, "T-50F",    //wifi 名
				"12345678");    //密码
		seeudp = SeekIRUDP.getInstance();
		seeudp.setUdpNetCallback(this);
		SEEKWIFI.getInstance().setOnFileInfoCallback(this);


		// irWeb stays null unless sync is enabled, which is why later code checks irWeb != null
		// before using it; the initial request passes an empty path.
		if (IRPrefsClass.getInstance().isEnableSync()) {
			irWeb = Ir_NetWork.getInstance();
			irWeb.setSyncCallback(this);
			irWeb.getFileForPath("");
		}
	}

	private void loadTools() {
		ir_main_tool1 = (ImageView) this.findViewById(R.id.ir_main_tool1);
		ir_main_tool2 = (ImageView) this.findViewById(R.id.ir_main_tool2);
		ir_main_tool3 = (ImageView) this.findViewById(R.id.ir_main_tool3);

		ir_main_tool1.setOnClickListener(new viewclick());
		ir_main_tool2.setOnClickListener(new viewclick());
		ir_main_tool3.setOnClickListener(new viewclick());

		exportLayout = findViewById(R.id.ExportPoss);
		//初始化对象
		irReport = new IRReportDialog(this);
		// Example: pdfPath "/a/b/r.pdf" gives path "/a/b"; the grid reloads only if that equals
		// the shown directory (compared as File objects, so spelling differences in the path are
		// normalised). Edit mode is left either way.
		irReport.setOnPDFDialogCallback(new IRReportDialog.PDFDialogCallback() {

			@Override
			public void onFlag(String pdfPath) {
				if (pdfPath != null && pdfPath.length() > 0) {
					String path = pdfPath.substring(0,
							pdfPath.lastIndexOf("/"));
					if (new File(lastPath).equals(new File(path))) {
						showFile(path);
					}
				}
				showadapter.setEditMode(false);
				showadapter.notifyDataSetChanged();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The settings item is hidden, but this non-null reference later tells onResume and
		// NetState that the menu exists before they change rightButton.
		actionSettings = menu.findItem(R.id.action_settings);
		actionSettings.setVisible(false);
		log.e("菜单创建："+actionSettings);
		return true;
	}

	@Override
	protected void RightButtonClick() {
		// When the camera is connected, old Wi-Fi entries are cleared and a new file list is
		// requested; the answer arrives in onWifiFileList.
		if(SEEKWIFI.getInstance().isConnect()){
			rightButton.setVisibility(View.VISIBLE);
			showadapter.ClearWebFile();
			showadapter.notifyDataSetChanged();
			SEEKWIFI.getInstance().getFCameFileType();
		}
		super.RightButtonClick();
	}



	/**
	 * 连接后通过UDP触发获取显示下载按钮
	 */
	@Override
	public void onUdpDeviceConnect(String deviceName, boolean isConnect) {
		// The callback can come from a non-UI thread, so the change is posted with runOnUiThread;
		// a disconnect is not handled here.
		if(isConnect){
			runOnUiThread(new Runnable() {
				public void run() {
					rightButton.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void InfoDialog_del() {
		new SweetAlertDialog(this,
				SweetAlertDialog.WARNING_TYPE)
				.setTitleText(
						getString(R.string.ir_image_del_info))
				.showCancelButton(true)
				.setCancelText(getString(cn.pedant.SweetAlert.R.string.dialog_cancel))
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(
									SweetAlertDialog sweetAlertDialog) {
								// Directories are deleted recursively and plain files one by one;
								// path keeps the parent of the last deleted file. If only
								// directories were deleted, or that parent no longer exists, the
								// default directory is shown instead.
								String path = null;
								for (IrFileInfo info : showadapter.getDataList()) {
									if (info.isSelcet()) {
										if (info.isDirectory()) {
											FileOperation
													.delAllFile(info
															.getFilePath());
										} else {
											SD_tools.delFile(info
													.getFilePath());
											path = info.getParentPath();
										}
									}
								}

								sweetAlertDialog.dismiss();
								showadapter.setEditMode(false);

								if (path != null && new File(path).exists()) {
									showFile(path);
								} else {
									showFile(IRPrefsClass
											.getInstance()
											.getDefaulPath());
								}
							}
						}).show();

	}

	//	 程序更新
	private void UpdataApp() {
		new AppUdata_Dialog(this).Updata();
	}

	// =============================下载并跟新已经转到service处理
	private Intent Serverintent;

	/**
	 * Starts DownloadService with ACTION_START and the model under "fileInfo". The intent is kept
	 * so onDestroy can stop the service. Progress returns as ACTION_UPDATE and ACTION_FINISHED
	 * broadcasts.
	 */
	private void downFile(DownLoadModel fileinfo) {     //下载文件
		log.e("下载文件："+fileinfo.getFileName());
		Serverintent = new Intent(IRMainActivity.this,
				DownloadService.class);
		Serverintent.setAction("ACTION_START");

		Serverintent.putExtra("fileInfo", fileinfo);
		log.e("启动服务："+startService(Serverintent));

	}

	public void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reacts only to an OK result for the preview started with request code rescode.
		if (resultCode == RESULT_OK && requestCode == rescode && data != null) {
			log.e("更新1");
			// If PREVIEW_UPDATA is true, the default directory is reloaded. Otherwise a non-empty
			// PREVIEW_DEL path is reloaded, and a PREVIEW_RESULT index is forwarded to
			// PossLeft_menu; the -1 default means no index was returned.
			if (data.getBooleanExtra(IRPrefsClass.PREVIEW_UPDATA, false)) {
				showFile(IRPrefsClass.getInstance().getDefaulPath());
			} else {
				int index = data.getIntExtra(
						IRPrefsClass.PREVIEW_RESULT, -1);
				String delete = data.getStringExtra(IRPrefsClass.PREVIEW_DEL);
				if (delete != null && !delete.equals(""))
					showFile(delete);
				if (index >= 0) {
					PossLeft_menu(index);
				}
			}
			log.e("更新2");
		}
	}

	/**
	 * Item clicks go to itemviewClick through left_menu_listener, and long clicks go to this
	 * activity's onItemLongClick.
	 */
	private void loadGridView() {
		showgridview = (GridView) findViewById(R.id.ir_main_file_show);
		showgridview.setOnItemClickListener(left_menu_listener);
		showadapter = new Ir_main_gridview_show_adapter();
		showgridview.setAdapter(showadapter);
		showgridview.setOnItemLongClickListener(this);
	}

	private void showFile(String path) {
		// File.getPath drops a trailing separator, so "/sdcard/IR/" is stored as "/sdcard/IR";
		// FileInfo strips the slash from its path to match this form.
		lastPath = new File(path).getPath();
		List<IrFileInfo> list = getFileList(path);

		if(getResources().getBoolean(R.bool.showMainTopPath)){
			ir_main_file_path.setText(path);
		}else {
			// When the resource flag hides the path, the header shows the number of .hir entries
			// instead; for a.hir, b.hir and c.pdf it shows 2.
			int count=0;
			ir_main_file_path.setGravity(Gravity.RIGHT);
			if (list != null){
				for (IrFileInfo info : list) {
					if (info.getFileName().endsWith(".hir")) {
						count++;
					}
				}
			}
			ir_main_file_path.setText(getResources().getString(R.string.pathFileCount,count));
		}
		showadapter.setListShow(list);
	}

	private List<IrFileInfo> getFileList(String path) {
		return SD_tools.getfile(path);
	}

	private void checkMD5(List<IrFileInfo> list) {
		// Needs both sync and auto-sync to be enabled; the single-file overload below checks only
		// sync, and its caller FolderInfo checks auto-sync itself.
		if (irWeb != null && IRPrefsClass.getInstance().isEnableSync()
				&& IRPrefsClass.getInstance().isAutoSync()) {
			irWeb.CheckFileMd5(list);
		}
	}

	private void checkMD5(IrFileInfo irFile) {
		if (irWeb != null && IRPrefsClass.getInstance().isEnableSync()) {
			irWeb.CheckFileMd5(irFile);
		}
	}

	private void showFile(IrFileInfo info) {
		// The root path "/" is ignored, so neither the grid nor lastPath changes.
		if (!info.getFilePath().equals("/")) {
			List<IrFileInfo> list = getFileList(info
					.getFilePath());

			if (info.isDirectory()) {
				ir_main_file_path.setText(info.getFilePath());
				// For a directory, the header shows its path, and with auto-sync the server
				// listing is requested; the answer comes back through FolderInfo.
				if (irWeb != null
						&& IRPrefsClass.getInstance().isEnableSync()
						&& IRPrefsClass.getInstance().isAutoSync()) {
					irWeb.getFileForPath(info.getFilePath());
				}
			}
			showadapter.setListShow(list);
			showadapter.notifyDataSetChanged();
			showadapter.notifyDataSetInvalidated();

      //如果点击的路径不一样，则还原文件列表下相应的位置
			if (lastPath != null
					&& lastPath.length() > info.getFilePath().length()) {
				if (gridePosition.size() > 0) {
					showgridview.setSelection(gridePosition
							.get(gridePosition.size() - 1));
					gridePosition.remove(gridePosition.size() - 1);
				} else {
					showgridview.setSelection(0);
				}
			} else {
				gridePosition.add(showgridview.getFirstVisiblePosition());
				showgridview.setSelection(0);
			}

			// Stored as given, without the File normalisation used by the String overload.
			lastPath = info.getFilePath();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				// Back first closes an open side menu and consumes the press.
				if (menu.isMenuShowing()) { // 如果当前正在显示菜单
					menu.toggle(); // 关闭菜单
					return true;
				}

				// 目录刷新
				IrFileInfo info = null;
				// The first listed entry stands for the current directory; with an empty list
				// nothing is checked and the press goes to the superclass.
				if (showadapter != null && showadapter.getDataList() != null
						&& showadapter.getDataList().size() > 0) {
					info = showadapter.getDataList().get(0);
				}

				if (info != null) {
					String defaulPath = IRPrefsClass.getInstance()
							.getDefaulPath();
					String path = info.getParentPath();
					if (path != null) {
						// A trailing "/" is added so the parent can be compared with
						// getDefaulPath, which elsewhere has file names appended directly and
						// therefore ends with a separator.
						if (path.lastIndexOf("/") != path.length() - 1) {
							path += "/";
						}
					} else {
						path = info.getFilePath();
						if (OtherTools.AndroidFileSaveVersion()) {
							path = IRPrefsClass.getInstance()
									.getDefaulPath();
						}
					}
					// Away from the default directory the press navigates with showFile(info); at
					// the default directory a double press is needed: a press at t=0 shows the
					// toast, and a press at t=1500 falls through to super, while one at t=2500
					// shows the toast again.
					if (info.getFilePath() != null
							&& !path.equals(defaulPath)) {
						showFile(info);
						return true;
					} else {
						// 退出
						long current = System.currentTimeMillis();
						if (exitclicktime == 0
								|| (current - exitclicktime) > 2000) {
							Toast.makeText(getApplicationContext(),
									R.string.app_exit, Toast.LENGTH_SHORT)
									.show();
							exitclicktime = System.currentTimeMillis();
							return true;
						} else {
							exitclicktime = System.currentTimeMillis();
						}
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册所有插入或移出事件
	 */
	public void onResume() {
		// isPaused stays true between onPause and onResume and blocks button updates from network
		// callbacks.
		isPaused = false;
		// Registered here and unregistered in onPause, so registrations always come in pairs; the
		// custom actions carry DownloadService progress.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_PAUSE");
		filter.addAction("ACTION_FINISHED");
		registerReceiver(usbReceiver, filter);

		// 网络指示动作
		SEEKWIFI.getInstance().setOnNetWorkCallback(this);
		// While the camera is not connected, a UDP packet is sent; a reply arrives through
		// onUdpDeviceConnect.
		if(seeudp!=null  && !SEEKWIFI.getInstance().isConnect()){
			seeudp.sendUdp();
		}

        // Runs only once the options menu has been created; the button visibility then follows the
        // current connection state.
        if(actionSettings!=null){
            rightButton.setVisibility(SEEKWIFI.getInstance().isConnect()?View.VISIBLE:View.GONE);
        }
		super.onResume();
	}

	@Override
	public void onPause() {
		// Set before unregistering, so network callbacks arriving from now on leave rightButton
		// unchanged.
		isPaused = true;
		unregisterReceiver(usbReceiver);
		super.onPause();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// Marks the pressed entry and opens the delete dialog; the dialog deletes every selected
		// entry, including ones selected earlier in edit mode. Returning true keeps the normal
		// item click from firing.
		if (showadapter.getDataList() != null) {
			IrFileInfo info = showadapter.getDataList()
					.get(position);
			info.setSelcet(true);
			InfoDialog_del();
		}
		return true;
	}

	@Override
	public void FolderInfo(String path, List<IrFileInfo> list) {
		// The server path ends with "/", hence lastPath + "/". Entries found in the server list
		// (by IrFileInfo.equals) are marked synced; the rest are marked unsynced and, with
		// auto-sync, sent for an MD5 check.
		if (lastPath != null
				&& (lastPath + "/").equals(path)) {
			for (IrFileInfo irFileInfo : showadapter.getDataList()) {
				if (list.contains(irFileInfo)) {
					irFileInfo.setSysnc(true);
				} else {
					irFileInfo.setSysnc(false);
					if (IRPrefsClass.getInstance().isAutoSync()) {
						checkMD5(irFileInfo);
					}
				}
			}

			showadapter.notifyDataSetChanged();
		}
	}

	@Override
	public void FileInfo(String path, IrFileInfo irFileInfo) {
		// One trailing slash is stripped ("/sdcard/IR/" becomes "/sdcard/IR") to match lastPath;
		// only the first equal entry is marked synced.
		if (path.lastIndexOf("/") == (path.length() - 1)) {
			path = path.substring(0, path.lastIndexOf("/"));
		}

		if (lastPath != null && lastPath.equals(path)) {
			for (IrFileInfo info : showadapter.getDataList()) {
				if (irFileInfo.equals(info)) {
					info.setSysnc(true);
					break;
				}
			}
			showadapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Shuts down UDP, the timer, the SDK and the download service before super.onDestroy;
		// System.exit(0) then ends the whole process.
		seeudp.Close();   //关闭无线获取器，解除UDP回调
		seeudp=null;
		mytimer.StopTimer();
		SEEKWIFI.getInstance().ReleaseRes();  //关闭网络并注销sdk
		IRPrefsClass.getInstance().setWifiDevice(false);   //定义全局参数，表示是否连接到无线设备
		if(Serverintent!=null)
		stopService(Serverintent);
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * Outside edit mode, any tool tap only enters edit mode. In edit mode, tool1 copies the
	 * selected entries into the default directory under the same name, tool2 asks before deleting,
	 * and tool3 adds the selected non-PDF files to the report dialog shown at exportLayout.
	 */
	class viewclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (showadapter.getEditMode()) {
				switch (v.getId()) {
					case R.id.ir_main_tool1:
						for (IrFileInfo info : showadapter.getDataList()) {
							if (info.isSelcet()) {

								FileOperation.copyfile(
										info.getFilePath(),
										IRPrefsClass.getInstance()
												.getDefaulPath()
												+ info.getFileName(), true);
							}
						}

						showadapter.setEditMode(false);
						showadapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								R.string.ir_main_file_title,
								Toast.LENGTH_SHORT).show();
						break;
					case R.id.ir_main_tool2:
						InfoDialog_del();
						break;
					case R.id.ir_main_tool3:
						for (IrFileInfo info : showadapter.getDataList()) {
							if (!info.isDirectory() && info.isSelcet()) {
								if (!info.getFileName().endsWith(".pdf")) {
									irReport.AddFile(info);
								}
							}
						}
						irReport.show(exportLayout);
						break;
					default:
						break;
				}

			} else {
				showadapter.setEditMode(true);
				showadapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Created on the first IRTakePhoto call and reused afterwards.
	 */
	DownloadPhoto downloadPhoto;

	/**
	 * 添加wifi文件到列表
	 */
	@Override
	public void onWifiFileList(List<DownLoadModel> flist) {
		// The timer is stopped because receiving a list means the camera is reachable.
		mytimer.StopTimer();
		log.e("wifi文件事件"+flist);
		if(flist!=null && flist.size()>0){
			log.e("正在添加wifi文件："+flist.size());
			showadapter.ClearWebFile();

			// New IDs continue after the last entry's ID (last ID 7 gives 8, 9, ...), or start at
			// 0 when the last entry is a directory; an empty list takes its values from a new
			// IrFileInfo.
			IrFileInfo lastfile=showadapter.getDataList().size()>0?showadapter.getDataList().get(showadapter.getDataList().size()-1):new IrFileInfo();
			int index=lastfile.isDirectory()?0:lastfile.getFileID()+1;
			for(final DownLoadModel info:flist){
				// Names already in the list are skipped (compared without regard to case), so a
				// downloaded copy does not appear twice.
				if(listContains(info.getFileName())==null){
					final IrFileInfo irinfo=new IrFileInfo();
					irinfo.setWifiFile(true);
					irinfo.setSmall_url(info.getThumbUrl());
					irinfo.setSrc_url(info.getFileUrl());
					irinfo.setFileName(info.getFileName());
					irinfo.setFileID(index);
					irinfo.setTag(info);
					// The Tag keeps the DownLoadModel, which the item click later hands to
					// downFile.
					index+=1;
					showadapter.AddToDataList(irinfo);

				}
			}
			showadapter.sortList();
			// Posted to the grid because this callback may run off the UI thread.
			showgridview.post(new Runnable() {
				@Override
				public void run() {
					showadapter.notifyDataSetChanged();
				}
			});
		}

	}
	/**
	 * 下载图片
	 */
	@Override
	public void IRTakePhoto(final IRFileInfo irFile) {

		// Only names without directory parts are accepted, so the photo is always saved directly
		// inside the default directory.
		if (!isPlainFileName(irFile.FileName)) {
			log.e("文件名无效：" + irFile.FileName);
			return;
		}
		File file=new File(IRPrefsClass.getInstance().getDefaulPath(),irFile.FileName);

		if(downloadPhoto==null){
			downloadPhoto=new DownloadPhoto();
		}
		downloadPhoto.downLoadFile(IRMainActivity.this, irFile.FileUrl, file);
	}

	class itemviewClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			switch (parent.getId()) {
				case R.id.ir_main_file_show:

					// 判断是否编辑模式
					if (showadapter.getEditMode()) {
						// In edit mode a tap only toggles the selection and updates that row's
						// checkbox, without refreshing the whole adapter.
						IrFileInfo info = showadapter
								.getDataList().get(position);
						info.setSelcet(!info.isSelcet());

						CheckBox box = (CheckBox) view
								.findViewById(R.id.main_checkbox);
						box.setChecked(info.isSelcet());
					} else {
						final IrFileInfo info = showadapter
								.getDataList().get(position);

						if (info.isDirectory()) {
							showFile(info);
						} else if (info.getFileName().endsWith(".pdf")) {
							OpenFileIntent.getPdfFileIntent(info.getFilePath(),view.getContext());
						} else if (info.getFileName().endsWith(".mp4")) {

							// A Wi-Fi video with no local path is downloaded only when downPG is
							// -1; it is set to 0 at once, so repeated taps show the wait toast
							// instead of starting a second download.
							if( info.isWifiFile() && (info.getFilePath()==null ||info.getFilePath().equals(""))
									){
								if(info.getDownPG()==-1){
									if(info.getTag()!=null){
										info.setDownPG(0);
										showadapter.notifyDataSetChanged();
										DownLoadModel fileMode=(DownLoadModel) info.getTag();
										downFile(fileMode);
									}else {
										Toast.makeText(getApplicationContext(),R.string.waitDownload,Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(getApplicationContext(),R.string.waitDownload,Toast.LENGTH_SHORT).show();
								}
							}else {
								OpenFileIntent.getVideoFileIntent(info.getFilePath(),view.getContext());

							}


						} else {
							// Wi-Fi images have no parent path, so the entry is pointed at the
							// default directory, where finished downloads are moved.
							if (info.getParentPath() == null || info.getParentPath().equals("")) {
								info.setParentPath(IRPrefsClass.getInstance().getDefaulPath());
								info.setFilePath(IRPrefsClass.getInstance().getDefaulPath()+info.getFileName());
							}

							// 判断wifi文件是否已经下载本地了

							if(info.isExists()){

								//创建新集合，排除wifi动态加载进来的文件，并且修改索引
								int current=0;  //当前的索引
								// Builds the list of entries that have a local path and shifts
								// position down once for each pathless entry before the tapped
								// one. Example: [A, W (no path), B, C] with C tapped at 3 gives
								// position 2 in [A, B, C].
								final int tapped=position;
								List<IrFileInfo> list=new ArrayList<>();
								for (IrFileInfo irinfo:showadapter.getDataList()){
									if((irinfo.getFilePath()==null||irinfo.getFilePath().equals(""))){
										if(current<tapped){
											position--;
										}
									}else {
										list.add(irinfo);
									}
									current++;
								}

								Intent i = new Intent(IRMainActivity.this,
										PreviewActivity.class);
								i.putExtra(IRPrefsClass.FILE_PATH, info.getParentPath());
								i.putExtra(IRPrefsClass.FILE_PATH_INDEX,info.getFileID());
								i.putExtra(IRPrefsClass.FILE_PATH_List_index,position);
								i.putExtra(IRPrefsClass.FILE_PATH_List,(Serializable)list);
								// The request code is matched in onActivityResult.
								startActivityForResult(i, rescode);
							}else{
								//提示下载
								Toast.makeText(getApplicationContext(),R.string.waitDownload,Toast.LENGTH_SHORT).show();
							}

						}
					}
					break;
				// Closes the side menu; a non-empty path returned by PossLeft_menu is then shown.
				case R.id.irMain_Left_menu:
					menu.toggle();
					String result = PossLeft_menu(position);
					if (result != null && !result.equals("")) {
						showFile(result);
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * 判断文件名是否为不含目录部分的单一文件名
	 */
	private static boolean isPlainFileName(String fileName) {
		// Example: "a/b.jpg" has getName "b.jpg", which differs from the name, so it is rejected;
		// "." and ".." are rejected explicitly. Used before building paths from names that came
		// from the device.
		return fileName != null && fileName.length() > 0
				&& !fileName.equals(".") && !fileName.equals("..")
				&& fileName.equals(new File(fileName).getName());
	}

	/**
	 * 通过文件名在数据源中检索相同文件
	 */
	private IrFileInfo listContains(String fileName){

		// Only non-directory entries are compared, without regard to case ("IMG.JPG" matches
		// "img.jpg"); the first match is returned, or null if none.
		for (IrFileInfo info:showadapter.getDataList()){
			if(!info.isDirectory()){
				if(info.getFileName().toUpperCase().equals(fileName.toUpperCase())){
					return info;
				}
			}
		}

		return null;
	}

	private void showDialogUpgrade(){
		AlertDialog.Builder d=new AlertDialog.Builder(this);

		d.setTitle(R.string.upgradeDevice);
		d.setMessage(R.string.upgradeDeviceStr);
		d.setPositiveButton(R.string.buttonYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Uploads both files over FTP; the result arrives in upLoadState.
				CEMFTPClient.getInstance().upFile(upgradeFile1,upgradeFile2);
			}
		});
		d.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		d.show();
	}

	/**
	 * 上传文件结果回调
	 */
	@Override
	public void upLoadState(final boolean state) {
		// Posted to the grid so the UI thread handles it. On success the device upgrade is
		// triggered and both local files are deleted, so the next Connect no longer offers the
		// upgrade.
		showgridview.post(new Runnable() {
			@Override
			public void run() {
				if(state){
					SEEKWIFI.getInstance().UpgradeDeviceRom();
					final File file1=new File(upgradeFile1);
					final File file2=new File(upgradeFile2);
					if(file1.exists()){
						file1.delete();
					}
					if(file2.exists()){
						file2.delete();
					}
				}

				if(state){
				Toast.makeText(showgridview.getContext(), "上传成功",Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(showgridview.getContext(), "上传失败",Toast.LENGTH_LONG).show();
			}}
		});

	}


	/**
	 * 判断当前网络情况，显示更新下载参数
	 */
	@Override
	public void NetState(NetState state) {
		switch (state) {
			case DisConnect:

				// Button changes are skipped while paused or before the menu exists.
				if(!isPaused){

                    if(actionSettings!=null)
					showgridview.post(new Runnable() {
						@Override
						public void run() {
							rightButton.setVisibility(View.GONE);
						}
					});
				}
				break;
			case Connect:

				// The device IP discovered over UDP becomes the target of both the upload client
				// and the FTP client.
				UploadFile.getInstance().setUrl(seeudp.getDeviceIP());
				CEMFTPClient.getInstance().setServer(seeudp.getDeviceIP());
				final File file1=new File(upgradeFile1);
				final File file2=new File(upgradeFile2);

				if(file1.exists() && file2.exists()){
					showgridview.post(new Runnable() {
						@Override
						public void run() {
							showDialogUpgrade();
						}
					});

				}

				IRPrefsClass.getInstance().setWifiDevice(true);

				if(!isPaused){

                    if(actionSettings!=null)
					showgridview.post(new Runnable() {
						@Override
						public void run() {
							rightButton.setVisibility(View.VISIBLE);
						}
					});
				}
				break;
	}
	}

	/**
	 *下载文件事件
	 */
	public class UsbBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Eject reloads the default directory; mount, unmount and pause broadcasts cause no
			// change.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			}else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)||
					  intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
					  intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
					) {
			}else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
				showFile(IRPrefsClass.getInstance().getDefaulPath());// /storage/sdcard1
			}
			else if(intent.getAction().equals("ACTION_UPDATE")){ //更新进度
				// The progress value is written into the entry with the same file name, and the
				// adapter then redraws its progress.
				int finished=intent.getIntExtra("finished",0);
				DownLoadModel model=(DownLoadModel) intent.getSerializableExtra(
						"fileInfo");
				IrFileInfo file = listContains(model.getFileName());
				if (file != null) {
					file.setDownPG(finished);
				}
				showadapter.notifyDataSetChanged();
			}else if(intent.getAction().equals("ACTION_PAUSE")){
			}
			else if(intent.getAction().equals("ACTION_FINISHED")){ //下载完成
                //刷新下载进度
               DownLoadModel model=(DownLoadModel) intent.getSerializableExtra("fileInfo");
                log.e("执行文件移动");
                // The downloaded file is moved from DownloadService.DOWNLOAD_PATH into the default
                // directory only if its name has no directory part; the entry is marked 100 either
                // way.
                if (isPlainFileName(model.getFileName())) {
                    File file = new File(DownloadService.DOWNLOAD_PATH+"/"+model.getFileName());
                    boolean rename = file.renameTo(new File(IRPrefsClass.getInstance().getDefaulPath() + model.getFileName()));
                    log.e("执行文件移动状态："+rename);
                } else {
                    log.e("文件名无效：" + model.getFileName());
                }
                IrFileInfo listFile = listContains(model.getFileName());
                if (listFile != null) {
                    listFile.setDownPG(100);
                }
                showadapter.notifyDataSetChanged();
			}
		}

	}

	// 计时器回调方法
	@Override
	public void OnTimeTick(String tag, long stamp, boolean isFinished) {
		// Each 5-second tick shows the button if the camera is connected and the button is still
		// hidden; visibility is checked again on the UI thread because the state may change before
		// the post runs.
		if(SEEKWIFI.getInstance().isConnect() && rightButton.getVisibility()!=View.VISIBLE){
			showgridview.post(new Runnable() {
				@Override
				public void run() {
					log.e("显示下载图标");
					rightButton.setVisibility(SEEKWIFI.getInstance().isConnect()?View.VISIBLE:View.GONE);
				}
			});

		}
	}

}
