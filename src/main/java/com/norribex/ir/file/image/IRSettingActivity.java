/*
 * Settings screen: two dropdowns store the temperature unit and video size in IRPrefsClass as soon
 * as a choice is made, a folder picker stores the default picture path, and the other rows open
 * their own screens or the update dialog. A comma-separated resource string then shows or hides
 * each row by position, and hiding the sync row also turns off both sync preferences.
 */
package com.norribex.ir.file.image;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.OtherTools;
import com.norribex.ir.file.imagepro.R;
import com.norribex.updataapp.AppUdata_Dialog;
import com.velvonex.combox.My_Combox;
import com.velvonex.file.dialog.FileDialog;

public class IRSettingActivity extends IRSettingBaseActivity {

	private My_Combox tempcombox;
	private My_Combox videocombox;
	private TextView picturePath;
	private FileDialog selectFiledialog;
	private TextView aboutver;
	private View TempAnalysis;
	private View netSync;
	private View SetPicturePath;
	private View setReport;
	private View setAbout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irsetting);
		
	
		tempcombox = (My_Combox) findViewById(R.id.IR_Temp_Unit);
		tempcombox.AddText(getResources().getStringArray(R.array.IR_Temp_Unit));
		// The index saved earlier by comboxSelcet is restored as the current choice.
		tempcombox.setSelectIndex(IRPrefsClass.getInstance().getTempUnit());
		tempcombox.setOnSelectCallback(new comboxSelcet());
		
		videocombox = (My_Combox) findViewById(R.id.IR_Video_set);
		videocombox.AddText(getResources().getStringArray(R.array.IR_Video_set));
		videocombox.setOnSelectCallback(new comboxSelcet());
		videocombox.setSelectIndex(IRPrefsClass.getInstance().getVideoSize());
		
		picturePath=(TextView)findViewById(R.id.picturePath);
		picturePath.setText(IRPrefsClass.getInstance().getDefaulPath());
		
		aboutver=(TextView)findViewById(R.id.aboutver);
		
		TempAnalysis=findViewById(R.id.TempAnalysis);
		netSync=findViewById(R.id.netSync);
		SetPicturePath=findViewById(R.id.SetPicturePath);
		// When OtherTools.AndroidFileSaveVersion returns true the path row is disabled; its click
		// listener is still attached below.
		if(OtherTools.AndroidFileSaveVersion()){
			SetPicturePath.setEnabled(false);
			
		}
		setReport=findViewById(R.id.setReport);
		setAbout=findViewById(R.id.setAbout);
		
		TempAnalysis.setOnClickListener(new viewOnClick());
		netSync.setOnClickListener(new viewOnClick());
		SetPicturePath.setOnClickListener(new viewOnClick());
		setReport.setOnClickListener(new viewOnClick());
		setAbout.setOnClickListener(new viewOnClick());
		String versionName=getappInfo().versionName;
		aboutver.setText("V "+versionName);
		selectFiledialog=new FileDialog(this);
		selectFiledialog.setShowType(true);
		// A chosen folder updates the label and is saved at once as the default path, the same
		// value BaseActivity's search entry returns.
		selectFiledialog.setOnFileDialogCallback(new FileDialog.FileDialogCallback() {

			@Override
			public void onChangeText(String path) {
				picturePath.setText(path);
				IRPrefsClass.getInstance().SaveDefaluPath(path);
			}
		});
		

		// Each flag controls one row and its divider by position 0 to 6: "1" shows them, anything
		// else hides them, so "1,1,0" hides the picture path row. Extra positions are ignored, and
		// rows without a flag keep their layout visibility.
		String mainSetstr=getString(R.string.main_set);
		String[] main_set=mainSetstr.split(",");
		
		for(int i=0;i<main_set.length;i++){
			int vis=0;
			String its=main_set[i];
			if(its.equals("1")){
				vis=View.VISIBLE;
			}else{
				vis=View.GONE;
			}
			
			if(i == 0 ){
				findViewById(R.id.tempunitLayout).setVisibility(vis);
				findViewById(R.id.line_view_0).setVisibility(vis);
			}else if(i == 1){
				TempAnalysis.setVisibility(vis);
				findViewById(R.id.line_view_1).setVisibility(vis);
			}else if(i == 2){
				SetPicturePath.setVisibility(vis);
				findViewById(R.id.line_view_2).setVisibility(vis);
			}else if(i == 3){
				setReport.setVisibility(vis);
				findViewById(R.id.line_view_3).setVisibility(vis);
			}else if(i == 4){
				findViewById(R.id.video_set_layout).setVisibility(vis);
				findViewById(R.id.line_view_4).setVisibility(vis);
			}else if(i == 5){
				netSync.setVisibility(vis);
				// A hidden sync row also switches sync off, so a setting the user can no longer
				// reach doesn't stay active.
				if (vis == View.GONE) {
					IRPrefsClass.getInstance().setAutoSync(false);
					IRPrefsClass.getInstance().setEnableSync(false);
				}
				findViewById(R.id.line_view_5).setVisibility(vis);
			}else if(i == 6){
				// The about row is last and has no divider to toggle.
				setAbout.setVisibility(vis);
			}
		}
		
	}
	
	
	
	private void UpdataApp(){
		
		AppUdata_Dialog udata=new AppUdata_Dialog(this);
		udata.Updata(true);
	}
	
	/**
	 * Returns null when the package manager can't find this package; the exception is only
	 * printed.
	 */
	private PackageInfo getappInfo(){  
		PackageInfo packageInfo=null;
	    try {  
	        PackageManager packageManager = getPackageManager();  
	        packageInfo = packageManager.getPackageInfo(getPackageName(), 0);  
	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  
	    }  
	    return packageInfo;  
	}
	
	/**
	 * Shared callback for both combo boxes; the view id picks which preference stores the chosen
	 * position.
	 */
	class comboxSelcet implements My_Combox.OnMyComboxSelectCallback{

		@Override
		public void onSelect(View v, int position) {
			switch (v.getId()) {
			case R.id.IR_Temp_Unit:
				IRPrefsClass.getInstance().SaveTempUnit(position);
				break;
			case R.id.IR_Video_set:
				IRPrefsClass.getInstance().SaveVideoSize(position);
				break;
			default:
				break;
			}
			
		}
		
	}
	
	
	
	/**
	 * Each row gets its own instance; the view id picks the screen to open, while the path row
	 * shows the folder dialog starting at the saved path.
	 */
	class viewOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent=null;
			switch (v.getId()) {
			case R.id.TempAnalysis:
				intent=new Intent(IRSettingActivity.this,IRSettingDrawView.class);
				IRSettingActivity.this.startActivity(intent);
				break;
			case R.id.netSync:
				intent=new Intent(IRSettingActivity.this,SyncSettingActivity.class);
				IRSettingActivity.this.startActivity(intent);
				break;	
			case R.id.SetPicturePath:
				selectFiledialog.setInitPath(IRPrefsClass.getInstance().getDefaulPath());
				selectFiledialog.show();
				
				break;		
			case R.id.setReport:
				intent=new Intent(IRSettingActivity.this,IRSettingReport.class);
				IRSettingActivity.this.startActivity(intent);
				break;			
			case R.id.setAbout:
				UpdataApp();
				break;
			default:
				break;
			}
			
		}
	
	}

}
