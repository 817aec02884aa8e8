/*
 * Builds a list of drawing settings from a string array. The first five items are color rows whose
 * values come from IRPrefsClass, and later items are check-box rows for boolean preferences. An
 * optional comma-separated string resource can hide items, so list positions and item indexes may
 * differ, and each row keeps its original item index. Tapping a row opens a color dialog whose
 * callback saves the chosen color under that index and refreshes the list. Check-box changes in
 * the adapter save the matching boolean preference at once.
 */
package com.norribex.ir.file.image;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;
import com.velvonex.color.dialog.My_Color_Dialog;

import java.util.ArrayList;
import java.util.List;

public class IRSettingDrawView extends IRSettingBaseActivity{
	private ListView AnalysisListview ; 
	/**
	 * Rows in display order; the adapter, the click listener and both callbacks read from this
	 * list by list position.
	 */
	private List<Ir_set_Adapterobj> adapterList;
	private listAdapter adapter;
	private My_Color_Dialog colordialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irsettingdrawview); 
		adapterList = new ArrayList<IRSettingDrawView.Ir_set_Adapterobj>();
		AnalysisListview = (ListView) findViewById(R.id.AnalysisListview);
		adapter = new listAdapter();
		AnalysisListview.setAdapter(adapter);
		String []itemlist = getResources().getStringArray(R.array.IR_set_drawitem);
		// Ordered by item index 0 to 4, so colorlist[i] is the stored color for item i.
		int []colorlist = new int []{
				IRPrefsClass.getInstance().getSelectColor(),
				IRPrefsClass.getInstance().getUnSelectColor(),
				IRPrefsClass.getInstance().getMaxTempColor(),
				IRPrefsClass.getInstance().getMinTempColor(),
				IRPrefsClass.getInstance().getRectColor()
			};
		for (int i = 0 ; i < itemlist.length;i++) {
			boolean isshow = getshow(i);
			if(isshow){
				String item = itemlist[i];
				Ir_set_Adapterobj obj = new Ir_set_Adapterobj();
				obj.index = i;
				obj.title = item;
				// Items 0 to 4 are color rows. Any later item becomes a check-box row (type 1)
				// whose checked value is picked by item index minus 5, so item 7 reads getShowGPS.
				// An item past 8 keeps its check box false.
				if(obj.index < 5){
					obj.color = colorlist[i];
				}else{
					obj.type = 1;
					int index = obj.index - 5;
					switch (index) {
					case 0:
						obj.checked = IRPrefsClass.getInstance().getDoubleLock();
						break;
					case 1:
						obj.checked = IRPrefsClass.getInstance().getShowTemp();
						break;
					case 2:
						obj.checked = IRPrefsClass.getInstance().getShowGPS();
						break;
					case 3:
						obj.checked = IRPrefsClass.getInstance().getShowMaxMin();
						break;
					default:
						break;
					}
				}
				adapterList.add(obj);
			}else {
				// When item 5 is hidden its preference is saved as false, so a setting the list
				// cannot show stays off.
				if(i == 5){
					IRPrefsClass.getInstance().SaveDoubleLock(false);
				}
			}
		}
		colordialog = new My_Color_Dialog(this);
		AnalysisListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Ir_set_Adapterobj obj = adapterList.get(position);
				// The list position, not obj.index, goes to the dialog. The callback picks the
				// preference by that row's index and updates the row at the position.
				colordialog.setColor(obj.color, position,obj.title);
				colordialog.show();
			}
		});
		colordialog.setColorSelectCallback(new My_Color_Dialog.ColorSelectCallback() {
			@Override
			public void onChangeColor(int color, int index) {
				// The index argument is a list position, and the row's own index chooses the
				// preference. With item 2 hidden, position 2 holds item 3 and saves the min-temp
				// color. Rows with an index above 4 save nothing but still take the new color.
				switch (adapterList.get(index).index) {
				case 0:
					IRPrefsClass.getInstance().SaveSelectColor(color);
					break;
				case 1:
					IRPrefsClass.getInstance().SaveUnSelectColor(color);
					break;
				case 2:
					IRPrefsClass.getInstance().SaveMaxTempColor(color);
					break;
				case 3:
					IRPrefsClass.getInstance().SaveMinTempColor(color);
					break;
				case 4:
					IRPrefsClass.getInstance().SaveRectColor(color);
					break;
				default:
					break;
				}
				adapterList.get(index).color = color;
				adapter.notifyDataSetChanged();
			}
		});
	}
	// An optional "temp_set_show" string lists comma-separated flags; "0" hides the item at that position
	private boolean getshow(int i) {
		boolean ret = true;
		// getIdentifier returns 0 when the resource is absent, and then every item is shown. The
		// lookup and split repeat on every call. An item beyond the listed entries stays shown,
		// and any value other than "0" shows it.
		int resId = getResources().getIdentifier("temp_set_show", "string", getPackageName());
		if (resId > 0) {
			String ids = getString(R.string.temp_set_show);
			String []id = ids.split(",");
			if(i < id.length){
				ret = id[i].equals("0") ? false:true;
			}
		}
		return ret;
	}
	class Ir_set_Adapterobj {
		/**
		 * Position in the IR_set_drawitem array, which selects the preference to read and save.
		 */
		private int index;
		/**
		 * 1 marks a check-box row; the default 0 marks a color row.
		 */
		private int type;
		private String title;
		private int color;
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
			ListItemView listItemView = null;
			// Child lookups are cached in a ListItemView stored as the inflated view's tag, and
			// recycled views reuse that holder.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = ViewGroup.inflate(parent.getContext(), R.layout.ir_settings_drawitem, null);
				listItemView.title = (TextView) convertView.findViewById(R.id.ir_settings_draw_name);
				listItemView.image = (ImageView) convertView.findViewById(R.id.ir_settings_draw_image);
				listItemView.checkbox = (CheckBox) convertView.findViewById(R.id.ir_settings_draw_CheckBox);

				// Attached once per inflated view. It reads the item index from the check box's
				// tag, so it still saves the right preference after the view is recycled for
				// another row.
				listItemView.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag is set only when a check-box row is bound, so a check box that
						// has only served color rows is ignored.
						if(buttonView.getTag() != null){
							int index = (Integer) buttonView.getTag();
							// The row keeps the choice, so a later rebind shows and saves it again.
							for (Ir_set_Adapterobj row : adapterList)
								if (row.index == index) row.checked = isChecked;
							switch (index) {
							case 5:
								IRPrefsClass.getInstance().SaveDoubleLock(isChecked);
								break;
							case 6:
								IRPrefsClass.getInstance().SaveShowTemp(isChecked);
								break;
							case 7:
								IRPrefsClass.getInstance().SaveShowGPS(isChecked);
								break;
							case 8:
								IRPrefsClass.getInstance().SaveShowMaxMin(isChecked);
								break;

							default:
								break;
							}
						}
					}});
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			Ir_set_Adapterobj obj = adapterList.get(position);
			listItemView.title.setText(obj.title);
			if(obj.type != 1){
				listItemView.image.setColorFilter(obj.color);
				listItemView.image.setVisibility(View.VISIBLE);
				listItemView.checkbox.setVisibility(View.GONE);
			}else{
				// The tag is set before setChecked because setChecked fires the listener when the
				// state changes. The listener must then save under this row's index and not a
				// previous row's.
				listItemView.checkbox.setTag(obj.index);
				listItemView.checkbox.setChecked(obj.checked);
				listItemView.checkbox.setVisibility(View.VISIBLE);
				listItemView.image.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ListItemView { // 自定义控件集合
			private TextView title;
			private ImageView image;
			private CheckBox checkbox;
		}
	}
}
