/*
 * Base screen for the app's activities: it builds a custom action bar, loads a shared layout with
 * a file-path label and a center slot that subclasses fill through LoadCenterView, and attaches a
 * left sliding menu whose entries come from a string array filtered by a per-position show flag.
 * The action bar's left button, the home item and the MENU key all open or close that menu. The
 * right button and the settings item call RightButtonClick, which subclasses override.
 * PossLeft_menu maps a tapped row back to its original array index and starts the matching action,
 * returning a folder path only for the USB and search entries.
 */
package com.norribex.ir.file.image;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.ir.file.image.adapter.Ir_main_left_menu_adapter;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.Ping;
import com.norribex.ir.file.image.tools.SD_tools;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.object.Left_menu_object;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.USBMonitor;
import com.velvonex.Tools.log;
import com.velvonex.ui.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends Activity {

	protected ActionBar actionBar;
	private RelativeLayout ir_main_center_view;

	protected TextView ir_main_file_path;
	private Ir_main_left_menu_adapter adaptrer;
	private ListView leftmenulistview;
	protected SlidingMenu menu;
	/**
	 * Request code passed to startActivityForResult for both the WiFi search screen and the USB
	 * camera screen, so results from either arrive with the same code.
	 */
	protected final int rescode = 12;
	protected ImageView rightButton;
	private List<Left_menu_object> listItems;
	/**
	 * Read once, when loadSlidingmenu wires the list during onCreate; a subclass must assign it
	 * before calling super.onCreate, or the menu rows get no click handler.
	 */
	protected AdapterView.OnItemClickListener left_menu_listener;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom bar is only built above Honeycomb; on older versions actionBar and
		// rightButton stay null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_layout);
			actionBar.getCustomView().setBackground(getStyle());
			TextView title = (TextView) findViewById(R.id.actionbar_title);
			ImageView logo = (ImageView) findViewById(R.id.actionbar_Logo);
			ImageView leftButton = (ImageView) findViewById(R.id.actionbar_LeftButton);
			rightButton = (ImageView) findViewById(R.id.actionbar_RightButton);
			leftButton.setOnClickListener(new onViewClick());
			rightButton.setOnClickListener(new onViewClick());
			// A boolean resource chooses between the logo image and the activity title text, and
			// exactly one of the two is left visible.
			boolean showlogo = getResources().getBoolean(R.bool.showBarLogo);
			if(showlogo){
				logo.setVisibility(View.VISIBLE);
				title.setVisibility(View.GONE);
				logo.setImageResource(R.drawable.bar_ico);
			}else{
				logo.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				title.setText(getTitle());
			}
			
		}

		// The layout must be set before loadotherView and loadSlidingmenu, since both look up
		// views inside it and attachToActivity then wraps this content.
		setContentView(R.layout.activity_irmain);

		loadotherView();

		loadSlidingmenu();

	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private Drawable getStyle() {
		int[] systemAttrs = { android.R.attr.background };
		// Reads the background attribute from the app's action bar style so the custom view gets
		// the same drawable; the TypedArray is recycled after its single read.
		TypedArray a = getTheme().obtainStyledAttributes(R.style.my_actionbar_style, systemAttrs);
		Drawable mDrawable = a.getDrawable(0);
		a.recycle();
		return mDrawable;
	}

	private void loadotherView() {

		ir_main_file_path = (TextView) findViewById(R.id.ir_main_file_path);
	}

	/**
	 * Inflates the given layout and inserts it at index 0 of the center container with full width
	 * and height, so it sits beneath views already there; each call adds another child.
	 */
	protected void LoadCenterView(int res) {
		ir_main_center_view = (RelativeLayout) findViewById(R.id.ir_main_center_view);
		View centerView = RelativeLayout.inflate(this, res, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ir_main_center_view.addView(centerView, 0, params);
	}

	@SuppressWarnings("deprecation")
	private void loadSlidingmenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);// 设置左右滑菜单
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The menu panel takes 70% of the screen width, e.g. 756 px on a 1080 px wide screen.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
		menu.setBehindWidth(width);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		View left = menu.setMenu(R.layout.ir_main_activity_left_menu);
		menu.getMenu();
		leftmenulistview = (ListView) left.findViewById(R.id.irMain_Left_menu);
		leftmenulistview.setOnItemClickListener(left_menu_listener);
		listItems = new ArrayList<Left_menu_object>();
		adaptrer = new Ir_main_left_menu_adapter(listItems);
		leftmenulistview.setAdapter(adaptrer);

		// Icons are picked by original position in leftMenuItem, so that string array must keep
		// this order and have no more than five entries.
		int[] resId = { R.drawable.ico_wifi, R.drawable.ico_usb, R.drawable.ico_search, R.drawable.ico_setting,
				R.drawable.ico_help };
		String[] items = getResources().getStringArray(R.array.leftMenuItem);

		for (int i = 0; i < items.length; i++) {
			// Hidden entries are skipped, but each kept entry records its original index i, so
			// later lookups don't depend on its position in the shown list.
			if(!showLeftItem(i)){
				continue;
			}
			Left_menu_object obj = new Left_menu_object();
			obj.setTitle(items[i]);
			obj.setIamgeID(resId[i]);
			obj.setIndex(i);
			listItems.add(obj);
		}

	}

	/**
	 * Looks the resource up by name first, so builds without main_left_show show every entry.
	 * Otherwise the comma-separated flags decide per position: with "1,0,1", position 1 is hidden,
	 * positions 0 and 2 are shown, and positions past the end of the list are shown.
	 */
	private boolean showLeftItem(int position) {
		int id= getResources().getIdentifier("main_left_show", "string", getPackageName());
		if( id> 0){
			String leftShow=getString(R.string.main_left_show);
			String [] items=leftShow.split(",");
			if( position < items.length ){
				if(items[position].equals("1")){
					return true;
				}else{
					return false;
				}
			}
		}
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		switch (itemid) {
		// Home and settings mirror the action bar buttons: home opens or closes the sliding menu,
		// settings reaches RightButtonClick.
		case android.R.id.home:
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				menu.showMenu();
			}
			break;
		case R.id.action_settings:
			RightButtonClick();

			break;
		default:

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU)// 按下的如果是MENU键。则按下螢幕亦会显示、隐藏Slidingmenu
		{
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				menu.showMenu();
			}
			return true;
		} else if (menu.isMenuShowing())// 如果Slidingmenu已显示，则按任何键都会隐藏Slidingmenu
		{
			menu.toggle();
			return true;
		}
		// Keys reach normal handling only when the key isn't MENU and the menu is closed.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty hook for the right action bar button and the settings item; subclasses override it.
	 */
	protected void RightButtonClick() {

	}
	/**
	 * Takes a row position in the shown list; getIndex turns it back into the original menu index
	 * the switch keys on, since hidden rows make the two differ.
	 */
	protected String PossLeft_menu(int positon) {

		int index = listItems.get(positon).getIndex();
		switch (index) {
		case 0:
			// The ping runs first and a failure is only logged; the WiFi search screen opens only
			// when preferences mark a WiFi device.
			try {
				new Ping().execute("192.168.100.1");
			} catch (Exception e) {
				log.e("ping 错误："+e.getMessage());
			}
			if (IRPrefsClass.getInstance().isWifiDevice()) {
				seekWIFI();
			} else {
				Toast.makeText(this, R.string.wifi_noDevice, Toast.LENGTH_LONG).show();
			}

			return null;
		case 1:
			// Scans attached USB devices for one vendor and product id pair; when it is found, no
			// storage path is sought and null is returned.
			UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
			Iterator<String> iterator = deviceList.keySet().iterator();
			boolean isMaskLcm = false;
			while (iterator.hasNext()) {
				String deviceName = iterator.next();
				UsbDevice usbDevices = deviceList.get(deviceName);
				int vid = usbDevices.getVendorId();
				int pid = usbDevices.getProductId();
				if (vid == 0x289d && pid == 0x10) {
					isMaskLcm = true;
					break;
				}
			}
			if (!isMaskLcm ) {
				// Storage lookup runs only above Ice Cream Sandwich; on older versions this case
				// returns null.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					String mUSBPath = null;
					boolean hasUSB = false;
					List<String> sdPath = SD_tools.getsdPath();
					// Any mount path containing "usb" in any letter case is taken, and with
					// several matches the last one wins.
					for (String path : sdPath) {
						if (path.toLowerCase().contains("usb")) {
							mUSBPath = path;
							hasUSB = true;
						}
					}
					// When no path names USB but SD_tools still reports USB storage, the last
					// listed storage path is assumed to be it.
					if (!hasUSB) {
						hasUSB = SD_tools.isHaveUSB();
						if (hasUSB) {
							if (sdPath.size() > 0) {
								mUSBPath = sdPath.get(sdPath.size() - 1);
							}
						}
					}
					// With no USB storage found, the first filter from device_filter is matched
					// against attached devices, and a match opens the USB camera screen for a
					// result; the monitor is destroyed on both branches.
					if (!hasUSB) {
						USBMonitor monitor = new USBMonitor(this, null);
						List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(this, R.xml.device_filter);
						List<UsbDevice> deviceLists = monitor.getDeviceList(filter.get(0));
						if (deviceLists.size() > 0) {
							monitor.destroy();
							Intent inten = new Intent(this, IRUsbCamera_Activity.class);
							startActivityForResult(inten, rescode);
						} else
							monitor.destroy();

					}
					// Null when no storage path was found, including the case that opened the
					// camera screen.
					return mUSBPath;
				}	
			}
			return null;
		case 2:
			return IRPrefsClass.getInstance().getDefaulPath();
		case 3:
			Intent intent = new Intent(this, IRSettingActivity.class);
			startActivity(intent);
			return null;
		// The fifth entry has no action here and ends with null.
		case 4:

			break;
		}

		return null;
	}

	/**
	 * 开启搜索wifi界面
	 */
	private void seekWIFI() {
		Intent intent = new Intent();
		intent.setClass(this, IRWIFIActivitySeek.class);
		startActivityForResult(intent, rescode);
	}


	/**
	 * Shared by both action bar buttons; the view id decides the action, and the right button's
	 * text variant leads to the same hook.
	 */
	private class onViewClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.actionbar_LeftButton:
				if (menu.isMenuShowing()) {
					menu.toggle();
				} else {
					menu.showMenu();
				}
				break;
			case R.id.actionbar_RightButton:
			case R.id.actionbar_RightButton_text:
				RightButtonClick();

				break;

			default:
				break;
			}
		}

	}
}
