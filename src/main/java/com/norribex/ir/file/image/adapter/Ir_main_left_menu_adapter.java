/*
 * Adapter for the left side menu. Each row shows the icon resource ID and title of a
 * Left_menu_object, tinted with the default icon colour. getItem returns the menu object itself,
 * so a click handler can read it by position.
 */
package com.norribex.ir.file.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.object.Left_menu_object;

import java.util.List;

/**左边视窗菜单*/
public class Ir_main_left_menu_adapter extends BaseAdapter {
	private List<Left_menu_object> listItems;
	/**
	 * The list is kept by reference; changes made to it show once the caller refreshes the menu.
	 */
	public Ir_main_left_menu_adapter(List<Left_menu_object> listItems){
		this.listItems = listItems;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Left_menu_object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView viewHolder = null;
		View view = null;
		if(convertView == null){
			viewHolder = new ListItemView();
			view = ViewGroup.inflate(parent.getContext(), R.layout.irmain_left_menu_item, null);
			viewHolder.imageview= (ImageView) view.findViewById(R.id.left_menu_image);
			viewHolder.title = (TextView) view.findViewById(R.id.left_menu_title);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ListItemView) convertView.getTag();
			view = convertView;
		}
		// The tint is set on every bind, so a recycled row never shows an untinted icon.
		Left_menu_object obj = listItems.get(position);
		LoadLocalImageUtil.getInstance().displayImage(obj.getIamgeID(), viewHolder.imageview);
		int colorfilter = parent.getResources().getColor(R.color.defaul_ico_color);
		viewHolder.imageview.setColorFilter(colorfilter);
		viewHolder.title.setText(obj.getTitle());
		return view;
	}
	
	class ListItemView {
		private ImageView imageview;
		private TextView title;
	}
}
