/*
 * Grid adapter for an edit menu in which each cell shows one drawable resource ID from the given
 * list, marks the selected cell and can tint every icon. The setters only change fields, so the
 * caller must refresh the grid, for example with notifyDataSetChanged, before a new selection or
 * tint shows.
 */
package com.norribex.ir.file.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.imagepro.R;

import java.util.List;

/**编辑菜单*/
public class Ir_main_gridview_edit_adapter extends BaseAdapter {
	private List<Integer> listitem;
	/**
	 * Starts at 0, so the first cell is drawn as selected until setSelectPosition is called.
	 */
	private int selectPosition;
	
	private boolean enableFilterColor = false;
	
	public void setSelectPosition(int position){
		selectPosition=position;
	}
	
	public boolean isEnableFilterColor() {
		return enableFilterColor;
	}
	public void setEnableFilterColor(boolean enableFilterColor) {
		this.enableFilterColor = enableFilterColor;
	}
	public Ir_main_gridview_edit_adapter(List<Integer> listitems){
		listitem=listitems;
	}
	@Override
	public int getCount(){
		return listitem.size();
	}
	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView viewholder=null;
		View view=null;
		if (convertView == null){
			viewholder =new ListItemView();
			view =ViewGroup.inflate(parent.getContext(),R.layout.ir_edit_second_menu_item, null);
			viewholder.imageview =(ImageView) view.findViewById(R.id.ir_edit_second_menu_image);
			view.setTag(viewholder);
		}else{
			viewholder=(ListItemView) convertView.getTag();
			view=convertView;
		}
		LoadLocalImageUtil.getInstance().displayImage(listitem.get(position),viewholder.imageview);
		if(selectPosition==position){
			// Every cell but the last uses the _1 backgrounds; with three icons, cells 0 and 1 get
			// them and cell 2 gets the plain ones.
			if(position<listitem.size()-1){
				view.setBackgroundResource(R.drawable.bottom_background2_1down);
			}else{
				view.setBackgroundResource(R.drawable.bottom_background2_dowm);
			}
		}else{
			if(position<listitem.size()-1){
				view.setBackgroundResource(R.drawable.bottom_background2_1);
			}else{
				view.setBackgroundResource(R.drawable.bottom_background2);
			}
		}
		// The other branch clears the filter because a recycled cell keeps whatever tint it had
		// before.
		if (enableFilterColor)
		{
			int colorFilter = parent.getResources().getColor(R.color.defaul_ico_color);
			viewholder.imageview.setColorFilter(colorFilter);
		}
		else
			viewholder.imageview.clearColorFilter();
		return view;
	}
	 class ListItemView{
		private ImageView imageview;
	 }
}
