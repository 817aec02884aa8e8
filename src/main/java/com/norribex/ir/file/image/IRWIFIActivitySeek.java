package com.norribex.ir.file.image;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.file.image.adapter.Ir_main_gridview_edit_adapter;
import com.norribex.ir.file.image.adapter.ir_Edit_Objdata_adapter;
import com.norribex.ir.file.image.ui.HorizontalListView;
import com.norribex.ir.file.imagepro.R;
import com.norribex.seek.socket.IrRealtimeData;
import com.norribex.seek.socket.SEEKWIFI;
import com.norribex.wifi.view.CEMIRView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WiFi camera's live view: the camera's picture with the measurement objects drawn on it, the
 * objects' realtime temperatures in the data list, and a tool to draw what the camera measures: a
 * point or a rect.
 */
public class IRWIFIActivitySeek extends BaseActivity {

	private CEMIRView irView;
	private ImageButton edit_image_tool1;
	private HorizontalListView ir_edit_second_menu, ir_edit_DataView;
	private List<Integer> gridviewitem;
	private Ir_main_gridview_edit_adapter adapter;
	private ir_Edit_Objdata_adapter datashowAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		left_menu_listener = new itemviewClick();
		super.onCreate(savedInstanceState);
		LoadCenterView(R.layout.ir_wifi_live);
		// No menu swipe from the edge, so objects can be drawn there (as on the edit screen).
		menu.setTouchModeAbove(2);
		loadUI();
		irView.PlayURL(SEEKWIFI.getInstance().getLiveUrl());
		SEEKWIFI.getInstance().setOnRealTimeCallback(new SEEKWIFI.RealTimeCallback() {

			@Override
			public void onRealTime(IrRealtimeData data) {
				irView.onRealTime(data);
			}
		});
	}

	private void loadUI() {
		irView = (CEMIRView) findViewById(R.id.ir_wifi_live_view);

		edit_image_tool1 = (ImageButton) findViewById(R.id.edit_image_tool1);
		edit_image_tool1.setColorFilter(getResources().getColor(R.color.defaul_ico_color));
		edit_image_tool1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The analysis tools open and close the row, as the edit screen's first tool.
				boolean show = ir_edit_second_menu.getVisibility() != View.VISIBLE;
				gridviewitem.clear();
				if (show) {
					gridviewitem.add(R.drawable.analyse1);
					gridviewitem.add(R.drawable.analyse3);
				}
				adapter.setSelectPosition(-1);
				adapter.notifyDataSetChanged();
				ir_edit_second_menu.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});

		ir_edit_second_menu = (HorizontalListView) findViewById(R.id.ir_edit_second_menu);
		gridviewitem = new ArrayList<Integer>();
		adapter = new Ir_main_gridview_edit_adapter(gridviewitem);
		adapter.setEnableFilterColor(true);
		ir_edit_second_menu.setAdapter(adapter);
		ir_edit_second_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IRObjType[] modes = {IRObjType.Point, IRObjType.Rect};
				irView.setDrawMode(modes[position]);
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
			}
		});

		ir_edit_DataView = (HorizontalListView) findViewById(R.id.ir_edit_DataView);
		datashowAdapter = new ir_Edit_Objdata_adapter();
		ir_edit_DataView.setAdapter(datashowAdapter);
		irView.setDataShowView(datashowAdapter);
		irView.seOnDrawOverCallback(new CEMIRView.OnDrawOverCallback() {

			@Override
			public void onDrawObj(IRDrawBaseObj obj) {
				// The draw mode is back to none once an object is drawn.
				adapter.setSelectPosition(-1);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		irView.updataParm();
		datashowAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		SEEKWIFI.getInstance().setOnRealTimeCallback(null);
		irView.Release();
		super.onDestroy();
	}

	/**
	 * 主菜单点击事件
	 */
	class itemviewClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			menu.toggle();
			PossLeft_menu(position);
		}

	}
}
