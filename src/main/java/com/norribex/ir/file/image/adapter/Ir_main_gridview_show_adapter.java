/*
 * Binds file entries to grid cells that show a thumbnail or type icon, the name, the time, a sync
 * mark and, in edit mode, a selection box. setListShow replaces the list and sorts it.
 * ClearWebFile, AddToDataList and setEditMode change state without refreshing, so the caller must
 * redraw the grid afterwards. Remote images load by URL with this adapter as listener; each
 * finished load copies the cached file into the default folder and points the matching entry at
 * the copy.
 */
package com.norribex.ir.file.image.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.ImageType;
import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.IrImageShare;
import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.imagepro.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**显示所有文件*/
public class Ir_main_gridview_show_adapter extends BaseAdapter implements ImageLoadingListener{
	private List<IrFileInfo> listitem;
	
	private boolean editmode=false;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * A null argument is ignored. The old list is emptied in place before the new one replaces it,
	 * so any other holder of the old list sees it cleared.
	 */
	public void setListShow(List<IrFileInfo> listitems){
		if(listitems!=null){
			if(listitem!=null){
				listitem.clear();
			}
			listitem=listitems;
			sortList();
			this.notifyDataSetChanged();
		}
	}
	public void setEditMode(boolean state){
		editmode=state;
		// Leaving edit mode drops every selection, so the next edit session starts empty.
		if(!state){
			for(IrFileInfo info:listitem){
				if(info.isSelcet()){
					info.setSelcet(false);
				}
			}
		}
	}
	public boolean getEditMode(){
		return editmode;
	}
	public void ClearWebFile(){
		for(int i=0;i<listitem.size();i++){
			if(listitem.get(i).isSysnc()){
				// After a removal the next entry moves into slot i, so i is stepped back to check
				// it; with [sync, sync, local], both sync entries go and [local] is left.
				listitem.remove(i);
				i--;
			}
		}	
	}
	public List<IrFileInfo> getDataList(){
		return listitem;
	}
	public void AddToDataList(IrFileInfo object){
		if(listitem!=null){
			listitem.add(object);
		}
	}
	@Override
	public int getCount(){
		if(listitem==null)return 0;
		return listitem.size();
	}
	
	public void sortList(){
		// Uses the natural order of IrFileInfo, so that class's compareTo sets the grid order.
		Collections.sort(listitem);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView viewholder=null;
		View view=null;
		if (convertView == null){
			viewholder =new ListItemView();
			view =ViewGroup.inflate(parent.getContext(),R.layout.ir_main_listview_item, null);
			viewholder.imageview =(ImageView)view.findViewById(R.id.file_image);
			viewholder.title=(TextView)view.findViewById(R.id.file_name);
			viewholder.fileTime=(TextView)view.findViewById(R.id.file_time);
			viewholder.title.setVisibility(View.VISIBLE);
			viewholder.checkbox=(CheckBox)view.findViewById(R.id.main_checkbox);
			viewholder.downPoss=(ProgressBar)view.findViewById(R.id.downPoss);
			CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag is the entry set in getView, so a tick writes straight into that
					// entry's selected flag.
					IrFileInfo objs=(IrFileInfo)buttonView.getTag();
					if(objs!=null){
						objs.setSelcet(isChecked);
					}
				}
			};
			viewholder.checkbox.setOnCheckedChangeListener(listener);
			viewholder.sync=(ImageView)view.findViewById(R.id.sync_ico);
			view.setTag(viewholder);
		}else{
			viewholder=(ListItemView) convertView.getTag();
			view=convertView;
		}
		IrFileInfo info=listitem.get(position);
		
		viewholder.title.setText(info.getFileName());
		if(info.getFileTime()!=null){
			viewholder.fileTime.setText(format.format(info.getFileTime()));
		}else{
			viewholder.fileTime.setText("");
		}
		if(editmode){
			// The entry tag is set before setChecked, so a state change during the rebind updates
			// the entry now shown, not the one the recycled cell held.
			viewholder.checkbox.setTag(info);
			viewholder.checkbox.setVisibility(View.VISIBLE);
			viewholder.checkbox.setChecked(info.isSelcet());
		}else{
			viewholder.checkbox.setVisibility(View.GONE);
		}
		if(info.isSysnc()){
			viewholder.sync.setVisibility(View.VISIBLE);
		}else{
			viewholder.sync.setVisibility(View.GONE);
		}
		// Only a camera video that is downloading shows the bar; a recycled view may still show it.
		viewholder.downPoss.setVisibility(View.GONE);
		if(info.isDirectory()){
			// A directory with no name gets the folder-up icon; named directories get the plain
			// folder.
			if(info.getFileName()==null){
				LoadLocalImageUtil.getInstance().displayImage(R.drawable.folderup, viewholder.imageview);
			}else{
				LoadLocalImageUtil.getInstance().displayImage(R.drawable.folder2, viewholder.imageview);
			}
		}else if(info.getFileName().endsWith(".pdf")){
			LoadLocalImageUtil.getInstance().displayImage(R.drawable.pdficon, viewholder.imageview);
		}else if (info.getFileName().endsWith(".mp4")){
			if (info.isWifiFile()) {
				// A progress value from 0 to 99 means a download is running; any other value hides
				// the bar.
				if (info.getDownPG()>=0&&info.getDownPG()<100){
					if (viewholder.downPoss.getVisibility() != View.VISIBLE)
						viewholder.downPoss.setVisibility(View.VISIBLE);
					
					viewholder.downPoss.setProgress(info.getDownPG());
				}	
				else
					viewholder.downPoss.setVisibility(View.GONE);
				LoadLocalImageUtil.getInstance().displayImage(ImageType.URL,info.getSmall_url(), viewholder.imageview);
			}
			else {
				LoadLocalImageUtil.getInstance().displayImage(R.drawable.video, viewholder.imageview);
			}
		}
		else{
			if(info.isWifiFile()){
				// Only this call passes the adapter as listener, so onLoadingComplete sees full
				// remote images only.
				LoadLocalImageUtil.getInstance().displayImage(ImageType.URL,info.getSrc_url(), viewholder.imageview,this);
			}else{
				LoadLocalImageUtil.getInstance().displayFromSDCard(info.getFilePath(), viewholder.imageview);
			}
		}
		return view;
	}
	
	 class ListItemView{
		private ImageView imageview;
		private TextView title;
		private CheckBox checkbox;
		private TextView fileTime;
		private ImageView sync;
		private ProgressBar downPoss;
	 }
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Copies the loader's cached file for the URI to the default path plus the URI's last path
		// segment; a URI ending in /dir/IMG1.jpg gives a copy named IMG1.jpg. The two are joined
		// without a separator, so the prefs path has to end with one.
		File imageFile = LoadLocalImageUtil.getInstance().getFile(imageUri);
		if (imageFile.exists()) {
			String FileName = imageUri.substring(imageUri.lastIndexOf("/") + 1);
			String path = IRPrefsClass.getInstance().getDefaulPath() + FileName;
			if (SD_tools.copyFile(imageFile.getPath(), path)) {
				// Only the first entry with exactly that file name gets the new path; entries with
				// null names are skipped.
				for(IrFileInfo obj: listitem) {	
					if(obj!=null
							&&obj.getFileName()!=null
							&&FileName!=null	
							&&obj.getFileName().equals(FileName)){
					
						obj.setFilePath(path);
						break;
					}
				}
				IrImageShare.SaveBitmapJpg(path);
			}
		}
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
}
