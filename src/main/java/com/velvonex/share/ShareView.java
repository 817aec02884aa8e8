/*
 * Shows a popup list of share targets and sends a file to the one picked through an ACTION_SEND
 * intent aimed at that app's component. The app list comes from the UiShare singleton.
 * ShareCustomAdapter reads it directly and, while showFooter is on, cuts it short with a trailing
 * "show all" row that expands the list in place. Picking an app moves it to the front of that same
 * list and saves the order through ShareUIConfig. The popup and its y position are built on the
 * first call and reused, while the file path and collapsed state are reset on every call.
 */
package com.velvonex.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norribex.ir.file.imagepro.R;

import java.io.File;
import java.util.List;

public class ShareView {
	private Context context ;
	private PopupWindow sharePopupWindow;
	private boolean showFooter = false ;
	private UiShare mysharelist ;
	private String shareFilePath ;
	/**
	 * Square icon box of ir_left_menu_imageSize at the origin, applied to every row icon so
	 * setCompoundDrawables draws it at that size.
	 */
	private Rect mActivityIconBounds ;
	private int viewHight; 
	public  ShareView(Context context)
	{
		mysharelist = UiShare.getInstance();
		mysharelist.initClass(context);
		this.context = context;
		mActivityIconBounds = new Rect();
		int imageSize = context.getResources().getDimensionPixelSize(R.dimen.ir_left_menu_imageSize);
		mActivityIconBounds.right = imageSize;
		mActivityIconBounds.bottom = imageSize;
	}
	
	/**
	 * The context must be an Activity, since its window manager gives the screen width;
	 * ScreenPointLeft is used unchanged as the popup's x coordinate.
	 */
	public void initSharePopupWindow(View view,int ScreenPointLeft,String filepath) {
		showFooter = true;
		shareFilePath = filepath ;
		if(sharePopupWindow==null){
			 View contentView = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
			 ListView shareListView = contentView.findViewById(R.id.share_list);
			 final List<AppInfo>  shareAppInfos =mysharelist.getShareAppList();
			 final   ShareCustomAdapter shareCustomAdapter = new ShareCustomAdapter(shareAppInfos);
			 shareListView.setAdapter(shareCustomAdapter);
			 shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With the footer shown, the last row is "show all": tapping it expands the
					// adapter to every app and leaves the popup open.
					if(showFooter&&position==shareCustomAdapter.getCount()-1)
					{
						showFooter = false;
						shareCustomAdapter.notifyDataSetChanged();
						return ;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND); 
					// The chosen app moves to index 0 of the list the adapter reads, and that
					// order is saved, so the last app used is listed first next time.
					AppInfo appInfo =shareAppInfos.get(position); 
					shareAppInfos.remove(position);
					shareAppInfos.add(0, appInfo);
					ShareUIConfig.SaveConfig(context, shareAppInfos);
					 ComponentName comp = new ComponentName(appInfo.getAppPkgName(), appInfo.getAppLauncherClassName()); 
					 shareIntent.setComponent(comp);
					 // PDF and MP4 paths get a wildcard type; any other path is sent as an image.
					 if(shareFilePath.endsWith(".pdf")||shareFilePath.endsWith(".mp4"))
						 shareIntent.setType("*/*");
					 else
						 shareIntent.setType("image/*");//启动分享发送的属性 
					 Uri shareszUri =null;
					 // From Android N a content URI from the app's FileProvider with a read grant
					 // is sent; older versions pass a plain file URI.
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						 shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						 shareszUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", new File(shareFilePath));
					 }else {
						 shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 shareszUri = Uri.fromFile(new File(shareFilePath));
					 }
					 shareIntent.putExtra(Intent.EXTRA_STREAM, shareszUri); 				
					 context.startActivity(shareIntent); 
					 sharePopupWindow.dismiss();
				} 
			 });
			 DisplayMetrics dm = new DisplayMetrics();  
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenWidth = dm.widthPixels;  
			int[] location = new int[2];
			  //获取在整个屏幕内的绝对坐标
			view.getLocationOnScreen(location);
	        contentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        // Places the popup above the anchor: its top on screen minus four times the content's
	        // measured height minus 5, e.g. top 900 and height 100 give 495. Computed only once,
	        // so later anchors reuse it.
	        viewHight = location[1] -  contentView.getMeasuredHeight()*4-5;
			 //设置弹出窗体的View  
			 sharePopupWindow = new PopupWindow(contentView, screenWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT);  
		}
		 //设置弹出窗体可点击  
		sharePopupWindow.setFocusable(true);
		sharePopupWindow.setOutsideTouchable(true);
		// A background drawable lets outside touches dismiss the popup together with
		// setOutsideTouchable.
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable()) ;
		sharePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, ScreenPointLeft, viewHight);
	} 
	
	 
	   class ShareCustomAdapter extends BaseAdapter {
		  private List<AppInfo>  shareAppInfos;
			public  ShareCustomAdapter(List<AppInfo> appInfos)
			{
				shareAppInfos = appInfos; 
			}
			@Override
			public int getCount() {
				// Collapsed, the count is MaxShowItem, or every app and the footer when fewer apps
				// are there; expanded, it is the full list.
				if(shareAppInfos!=null){
					 if(showFooter){
							return Math.min(ShareUIConfig.MaxShowItem, shareAppInfos.size() + 1);
					 }
				return shareAppInfos.size();
				 }
				return 0;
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
			public View getView(int position, View convertView, ViewGroup parent) {
				ListItemView lv = null;
				AppInfo ai = null;
				// The footer row is an AppInfo holding only the "show all" label, so its icon is
				// null and the placeholder drawable is drawn.
				if(showFooter&&position==getCount()-1)
				{
					ai = new AppInfo();
					ai.setAppName(context.getString(R.string.showAll_share));
				}else {
					ai = shareAppInfos.get(position);
				}
				// Rows are recycled through the tag holder, so both icon branches below set a
				// drawable, or a reused row would keep its previous icon.
				if (convertView == null) {
					
					lv = new ListItemView();
					convertView = ViewGroup.inflate(parent.getContext(), R.layout.popup_share_item, null);
					lv.name = (TextView) convertView.findViewById(R.id.share_app_name);
					convertView.setTag(lv);
				} else {
					lv = (ListItemView) convertView.getTag();
				}
				        lv.name.setText(ai.getAppName());
						Drawable appicondrawable = ai.getAppIcon();
						if (appicondrawable != null){
							//要想为TextView的drawableleft设置大小，必须为第一个参数drawable设置bounds
							appicondrawable.setBounds(mActivityIconBounds);
							lv.name.setCompoundDrawables( appicondrawable, null, null, null);
						}else{
							Drawable drawable = context.getResources().getDrawable(R.drawable.ico_emty);
							drawable.setBounds(mActivityIconBounds);
							lv.name.setCompoundDrawables(drawable, null, null, null);
					}
				return convertView;
			}
			class ListItemView{
				private TextView name; 
			}
			
	 }  
}
