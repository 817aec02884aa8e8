/*
 * Shows the files passed in the launching intent (IR images, PDFs and videos) in a swipeable
 * pager, with five tool buttons that act on the current page: PDF report, share, delete, edit and
 * info. Each page change starts a loadImageInfoTask. It loads that file into the shared
 * IRInfoDialog off the UI thread, then shows or hides the report and edit buttons. Deletes,
 * renames, edits and reports saved into the folder given as initPath are all recorded in one
 * shared result Intent, which is returned with RESULT_OK so the caller can refresh.
 */
package com.norribex.ir.file.image;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.norribex.ir.file.image.adapter.MyPagerAdapter;
import com.norribex.ir.file.image.report.IRReportDialog;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.IrImageShare;
import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.image.tools.OpenFileIntent;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.image.ui.ViewPagerFixed;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.edittext.dialog.My_EditText_Dialog;
import com.velvonex.share.ShareView;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewActivity extends BaseActivity {

	private View exportLayout;
	private ViewPagerFixed mViewPager;
	private List<IrFileInfo> pathlist;
	private MyPagerAdapter myviewAdapter;
	private ImageButton preview_image_tool1;
	private ImageButton preview_image_tool2;
	private ImageButton preview_image_tool3;
	private ImageButton preview_image_tool4;
	private ImageButton preview_image_tool5;

	private loadImageInfoTask readirinfo;
	private IRInfoDialog mdialog;
	private IRReportDialog irReport;
	private My_EditText_Dialog reportComments;
	private String initPath;
	

	/**
	 * One Intent is reused by every action, so extras build up: each setResult passes the same
	 * object, and the caller receives every flag set during the visit.
	 */
	private Intent result=new Intent(); 
	private ShareView shareview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, so the listener is already set while the base class's
		// onCreate runs.
		left_menu_listener = new itemviewClick();

		super.onCreate(savedInstanceState);

		initPath = getIntent().getStringExtra(IRPrefsClass.FILE_PATH);
		// The caller must supply this list; the index extra read below and every tool action index
		// into it by the pager's current item.
		pathlist = (List<IrFileInfo>)getIntent().getSerializableExtra(IRPrefsClass.FILE_PATH_List);

		LoadCenterView(R.layout.ir_image_show);
		loadShowImage();
		int  pathlist_index = getIntent().getIntExtra(IRPrefsClass.FILE_PATH_List_index, 0);
	
		// Falls back to page 0 when the index extra is missing.
		mViewPager.setCurrentItem(pathlist_index);
		
		// page 0 fires no page-change event, so load its info here
		if(pathlist_index==0){
			readirinfo = new loadImageInfoTask();
			if(pathlist.size() > 0) readirinfo.execute(pathlist.get(0));
		}
		
		irReport=new IRReportDialog(this);
		
		irReport.setOnPDFDialogCallback(new IRReportDialog.PDFDialogCallback() {
			public void onFlag(String path) {
				// Empty or null paths are ignored. Example: a report written to "/sd/IR/a.pdf" has
				// parent "/sd/IR"; if initPath is "/sd/IR", the folder is flagged as changed for
				// the caller.
				if(path==null || path.equals("")) return;
				File p = new File(path).getParentFile();
				if(new File(initPath).equals(p)){
					result.putExtra(IRPrefsClass.PREVIEW_DEL, initPath);
					PreviewActivity.this.setResult(RESULT_OK, result);
				}
			}
		});
	
		reportComments=new My_EditText_Dialog(this);	
		
		reportComments.setTitle("PDF "+getString(R.string.exportComments));
		reportComments.setHint(getString(R.string.exportCommentsHint),false);
	
		reportComments.setEditDlalogCallback(new My_EditText_Dialog.EditDlalogCallback() {
			@Override
			public void onChangeText(String paramString, int i) {
				// The PDF is named after the current file with its extension replaced, e.g.
				// "/sd/IR/IR_01.jpg" becomes "/sd/IR/IR_01.pdf".
				IrFileInfo info=pathlist.get(mViewPager.getCurrentItem());
				String path=info.getFilePath();
				path=path.substring(0, path.lastIndexOf("."))+".pdf";
				irReport.exportPDF(exportLayout, path,paramString);
			}
		});
		
	}

	private void  loadShowImage(){

		exportLayout=findViewById(R.id.ExportPoss);

		shareview = new ShareView(this);
		
		mViewPager = (ViewPagerFixed)findViewById(R.id.ir_main_image_show);
		mViewPager.removeAllViews();
		
		myviewAdapter = new MyPagerAdapter(pathlist);
		mViewPager.setAdapter(myviewAdapter);
		
		myviewAdapter.setOnPageonClick(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Reads the IrFileInfo from the page view's tag. PDFs and videos open in an
				// external viewer. JPG, BMP and HIR taps act as a click on the edit button, but
				// only while it is visible, that is, when the last info load found an IR image.
				IrFileInfo info=(IrFileInfo) view.getTag();
				if(info!=null)
				{  
					if(info.getFileName().endsWith(".pdf")){
						OpenFileIntent.getPdfFileIntent(info.getFilePath(),view.getContext());
					}else
					if(info.getFileName().endsWith(".mp4")){
						OpenFileIntent.getVideoFileIntent(info.getFilePath(),view.getContext());
					}else
					if(info.getFileName().endsWith(".jpg")||info.getFileName().endsWith(".bmp")||info.getFileName().endsWith(".hir")){
						if(preview_image_tool4.getVisibility() == View.VISIBLE){
							preview_image_tool4.performClick();
						}
					}

				}
			}
		});

		mViewPager.setViewTransition(ViewPagerFixed.TransitionEffect.ZoomIn);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
						// Any task still loading the previous page is cancelled. A cancelled
						// AsyncTask skips onPostExecute, so only the newest page sets the tool
						// buttons.
						IrFileInfo info = pathlist.get(mViewPager.getCurrentItem());
						if(readirinfo!=null&&readirinfo.IsRuning()){
							readirinfo.cancel(true);
						}
						readirinfo = new loadImageInfoTask();
						readirinfo.execute(info);

			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		preview_image_tool1 = (ImageButton) findViewById(R.id.preview_image_tool1);//report
		preview_image_tool1.setOnClickListener(new ImageToolClick());

		preview_image_tool2 = (ImageButton) findViewById(R.id.preview_image_tool2);//share
		preview_image_tool2.setOnClickListener(new ImageToolClick());

		preview_image_tool3 = (ImageButton) findViewById(R.id.preview_image_tool3);//del
		preview_image_tool3.setOnClickListener(new ImageToolClick());

		preview_image_tool4 = (ImageButton) findViewById(R.id.preview_image_tool4);//edit
		preview_image_tool4.setOnClickListener(new ImageToolClick());

		preview_image_tool5 = (ImageButton) findViewById(R.id.preview_image_tool5);//info
		preview_image_tool5.setOnClickListener(new ImageToolClick());

		mdialog = new IRInfoDialog(PreviewActivity.this);
		// After a rename, the title label and the dialog's loaded file are refreshed, and the
		// caller is told the list changed.
		mdialog.setFileReNameCallback(new IRInfoDialog.FileReNameCallback() {
			@Override
			public void onChangeText(String paramString) {

				upDataPathName(paramString);
				mdialog.updataFile();
				result.putExtra(IRPrefsClass.PREVIEW_UPDATA, true);
				PreviewActivity.this.setResult(RESULT_OK, result);
			}
		});

		int color = getResources().getColor(R.color.defaul_ico_color);
		preview_image_tool1.setColorFilter(color);
		preview_image_tool2.setColorFilter(color);
		preview_image_tool3.setColorFilter(color);
		preview_image_tool4.setColorFilter(color);
		preview_image_tool5.setColorFilter(color);

	}

	
	private void  upDataPathName(String path){
		// Keeps the text after the last "/", e.g. "/sd/IR/a.jpg" gives "a.jpg". With no slash,
		// lastIndexOf returns -1, so the whole string is kept.
		String filename = path.substring(path.lastIndexOf("/") + 1);
		ir_main_file_path.setText(filename);
	}
	
	private void InfoDialog_del(){
		// Captured when the dialog is built, so confirming deletes the file that was on screen
		// when delete was tapped, even if the pager has moved since.
		String filepath = pathlist.get(mViewPager.getCurrentItem()).getFilePath();
		String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
		new SweetAlertDialog(PreviewActivity.this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getString(R.string.ir_image_del_info) + "?")
				.setContentText(filename)
				.showCancelButton(true)
				.setCancelText(getString(cn.pedant.SweetAlert.R.string.dialog_cancel))
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						File file = new File(filepath);
						// If the file is already gone, confirming does nothing and the warning
						// stays open.
						if (file.exists()) {
							
							boolean succ=	 SD_tools.delFile(filepath);
							
							if(succ==false)
							{
								sDialog.setTitleText(getString(R.string.ir_image_del_err))
										.showCancelButton(false)
										.setCancelClickListener(null)
										.setConfirmClickListener(null)
										.changeAlertType(SweetAlertDialog.ERROR_TYPE);
								
							}else{
								sDialog.setTitleText(getString(R.string.ir_image_del_success_title))
										.setContentText("\""+filename+"\""+getString(R.string.ir_image_del_success_title))
										.showCancelButton (false)
										.setCancelClickListener(null)
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener(){

									@Override
									public void onClick(SweetAlertDialog sDialog) {
										
										sDialog.dismiss();

										// Runs only after the success dialog is confirmed. The
										// entry is removed from the shared list, the pager is
										// refreshed, and the parent folder is sent back as
										// changed.
										pathlist.remove(mViewPager.getCurrentItem());

										myviewAdapter.notifyDataSetChanged();

										result.putExtra(IRPrefsClass.PREVIEW_DEL, file.getParent());
										PreviewActivity.this.setResult(RESULT_OK, result);

										// Once the last file is removed there is nothing left to
										// show, so the activity closes. Else the file now shown
										// gets its info and tools.
										if(pathlist.size()>0) {
											// Reloads info and the title for whichever entry the
											// pager now reports as current.
											String path=pathlist.get(mViewPager.getCurrentItem()).getFilePath();
											String filename = path.substring(path.lastIndexOf("/") + 1);
											ir_main_file_path.setText(filename);
											readirinfo = new loadImageInfoTask();
											readirinfo.execute(pathlist.get(mViewPager.getCurrentItem()));
										}else{
											finish();
										}
									}		
								}).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							}
						}
					}
				}).show();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 13 is the request code used to launch the editor from the edit tool. Both image
			// caches are cleared so the edited file is decoded again instead of being served
			// stale.
			if (requestCode == 13) {
				LoadLocalImageUtil.getInstance().ClearMemory();
                LoadLocalImageUtil.getInstance().ClearDiskCache();
                myviewAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(mViewPager.getCurrentItem());
				result.putExtra(IRPrefsClass.PREVIEW_UPDATA, true);
				PreviewActivity.this.setResult(RESULT_OK, result);
			}
		}
	}
	
	/**
	 * Side-menu item clicks close or open the menu and pass the position to PossLeft_menu.
	 */
	class itemviewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			menu.toggle();
			PossLeft_menu(position);
		}
	}

	/**
	 * One listener class serves all five tool buttons and picks the action by view id. Each action
	 * works on the list entry at the pager's current item.
	 */
	class ImageToolClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.preview_image_tool1:
					// The file is queued in the report first; the PDF is exported only after the
					// comments dialog returns text.
					IrFileInfo info = pathlist.get(mViewPager.getCurrentItem());
					irReport.AddFile(info);
					reportComments.show();
					break;

				case R.id.preview_image_tool2:
					boolean isPdf=false;

					String Spath=pathlist.get(mViewPager.getCurrentItem()).getFilePath();
					// PDFs and videos are sent as they are. Other files go through
					// IrImageShare.ShareBitmap with a caption built from the app name, and the
					// original path is used if that returns null.
					if(Spath.endsWith(".pdf") || Spath.endsWith(".mp4") ){
						isPdf=true;
					}

					if(isPdf==false){
						String format=String.format(getString(R.string.share_image_bmp), getString(com.velvonex.Tools.R.string.app_name));
						Spath = IrImageShare.ShareBitmap(pathlist.get(mViewPager.getCurrentItem()).getFilePath(),format);
						Log.e("===>","导出路径："+Spath);

						if(Spath==null){
							Spath=pathlist.get(mViewPager.getCurrentItem()).getFilePath();
						}
					}
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					// The MIME type is chosen from the path that is actually sent, which may be
					// the exported image rather than the source file.
					if(Spath.endsWith(".pdf") || Spath.endsWith(".mp4") ){
						intent.setType("*/*");
					}else{
						intent.setType("image/*");
					}


					Uri uri ;
					// On API 24 and later a content URI from FileProvider (authority: package name
					// + ".fileprovider") is used with a read grant; older versions send a file
					// URI.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						uri = FileProvider.getUriForFile(PreviewActivity.this.getApplicationContext(), PreviewActivity.this.getPackageName() + ".fileprovider", new File(Spath));
					}else{
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
						uri = Uri.fromFile(new File(Spath));
					}

					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(intent,getString(R.string.share_str)));

					break;

				case R.id.preview_image_tool3:

					InfoDialog_del();

					break;

				case R.id.preview_image_tool4:
					Intent intent2 = new Intent(PreviewActivity.this,IRImageEdit.class);
					String ePath=pathlist.get(mViewPager.getCurrentItem()).getFilePath();
					intent2.putExtra(IRPrefsClass.FILE_PATH, ePath);
					startActivityForResult(intent2, 13);
					break;

				case R.id.preview_image_tool5:
					mdialog.show();

					break;
			}
		}
	}

	/**
	 * Runs in three steps: the file name is published so the title updates on the UI thread right
	 * away, IRInfoDialog.LoadFile runs in the background, then onPostExecute sets the tool buttons
	 * from the loaded state. isruning is set when the background work starts and cleared in
	 * onPostExecute.
	 */
	class loadImageInfoTask extends AsyncTask<IrFileInfo, String, String> {
		private boolean isruning=false;
		@Override
		protected String doInBackground(IrFileInfo... params) {
			isruning=true;
			IrFileInfo info = params[0];
			String filePath = info.getFilePath();
			this.publishProgress(filePath);
			mdialog.LoadFile(info);
			return filePath;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			upDataPathName(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			isruning=false;
			// The edit tool appears only for files the dialog recognises as IR images. The report
			// tool is hidden for PDFs and videos. The result parameter shadows the activity's
			// result Intent.
			if(mdialog.IsIRImage()==false){
				preview_image_tool4.setVisibility(View.INVISIBLE);
			}else{
				preview_image_tool4.setVisibility(View.VISIBLE);
			}

			if(result.endsWith(".pdf")){
				preview_image_tool1.setVisibility(View.INVISIBLE);
			}else if(result.endsWith(".mp4")){
				preview_image_tool1.setVisibility(View.INVISIBLE);
			}else{
				preview_image_tool1.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}
		public boolean IsRuning(){
			return isruning;
		}
	}
}
