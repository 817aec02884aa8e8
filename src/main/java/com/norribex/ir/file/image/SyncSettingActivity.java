/*
 * Shows a list of check rows taken from the IR_Sync_item string array and keeps them in step with
 * the sync flags in IRPrefsClass. onCreate must call initUI before initData, because initData
 * fills the list that initUI creates and gives to the adapter. Row 0 turns sync on or off. Row 1
 * sets auto sync, which only takes effect while sync is on. Each toggle writes the preference,
 * updates the row model and refreshes the list.
 */
package com.norribex.ir.file.image;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingActivity extends Activity{
	private ListView SyncListview;
	private listAdapter adapter;
	/**
	 * Holds one row model per string in the array; the adapter reads it by position, and the
	 * checkbox listener reads it by the index kept in each checkbox tag.
	 */
	private List<Ir_set_Adapterobj> adapterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_setting);
		initUI();
		initData();
	}
	private void initUI(){
		adapterList=new ArrayList<Ir_set_Adapterobj>();
		SyncListview=(ListView)this.findViewById(R.id.ASyncListview);
		adapter=new listAdapter();
		SyncListview.setAdapter(adapter);
	}
	private void initData(){
		String[] array = this.getResources().getStringArray(R.array.IR_Sync_item);
		int index=0;
		for (String title : array) {
			Ir_set_Adapterobj objs = new Ir_set_Adapterobj();
			objs.title=title;
			// Every row built here has type 1, so getView takes its checkbox branch for all of
			// them.
			objs.type=1;
			objs.index=index;
			// The row is added before the checks below, so at index 1 the get(0) lookup already
			// finds the sync row.
			adapterList.add(objs);
			if(index==0){
				objs.checked= IRPrefsClass.getInstance().isEnableSync();
			}else if(index==1){
				// Auto sync shows as ticked only while sync is on; otherwise row 1 keeps the
				// default false, even if the stored auto-sync flag is true.
				if(adapterList.get(0).checked){
					objs.checked=IRPrefsClass.getInstance().isAutoSync();
				}
			}
			index++;
		}
	}
	class Ir_set_Adapterobj{
		private String title;
		private int type;
		private int color;
		private int index;
		private boolean checked;
	}
	class listAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapterList.size();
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
			ListItemView viewholder = null;
			View view = null;
			if (convertView == null) {
				viewholder = new ListItemView();
				view = ViewGroup.inflate(parent.getContext(), R.layout.ir_settings_drawitem, null);
				viewholder.title = (TextView) view.findViewById(R.id.ir_settings_draw_name);
				viewholder.image = (ImageView) view.findViewById(R.id.ir_settings_draw_image);
				viewholder.checkbox = (CheckBox) view.findViewById(R.id.ir_settings_draw_CheckBox);
				CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag holds the row index and is set in getView before setChecked, so
						// a change raised while a recycled row is rebound goes to the row now
						// shown.
						if(buttonView.getTag()!=null){
							int index=(Integer)buttonView.getTag();
							switch(index){
								case 0:
									IRPrefsClass.getInstance().setEnableSync(isChecked);
									adapterList.get(index).checked=isChecked;
									// Turning sync off unticks row 1 but leaves its stored flag
									// alone, so turning sync back on restores the stored auto-sync
									// value.
									for(int i=1;i<adapterList.size();i++){
										Ir_set_Adapterobj objs =adapterList.get(i); 
										if(i==1){
											if(isChecked)
												objs.checked=IRPrefsClass.getInstance().isAutoSync();
											else{
												objs.checked=false;
											}
										}
									}
									break;
								case 1:
									// While sync is off the auto-sync tick is not saved; the model
									// is forced back to false, and the refresh below unticks the
									// box again.
									if(IRPrefsClass.getInstance().isEnableSync()){
										IRPrefsClass.getInstance().setAutoSync(isChecked);
										adapterList.get(index).checked=isChecked;
									}else{
										adapterList.get(index).checked=false;
									}
									
									break;
							}
							// The rebind calls setChecked with the model values, and a box whose
							// state changes calls this listener once more with that same value,
							// which leaves the models as they are.
							adapter.notifyDataSetChanged();
						}
					}
				};
				viewholder.checkbox .setOnCheckedChangeListener(listener);
				view.setTag(viewholder);
			}
			else {
				viewholder = (ListItemView) convertView.getTag();
				view = convertView;
			}
			Ir_set_Adapterobj objs = adapterList.get(position);
			viewholder.title.setText(objs.title);
			if(objs.type==1){
				viewholder.checkbox.setTag(objs.index);
				viewholder.checkbox.setChecked(objs.checked);
				viewholder.checkbox.setVisibility(View.VISIBLE);
				viewholder.image.setVisibility(View.GONE);
			}else{
				viewholder.image.setColorFilter(objs.color);
				viewholder.image.setVisibility(View.VISIBLE);
				viewholder.checkbox.setVisibility(View.GONE);
			}
			return view;
		}
		class ListItemView {
			private TextView title;
			private ImageView image;
			private CheckBox checkbox;
		}
	}
}
