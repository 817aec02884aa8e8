/*
 * Fills a list with rows of an icon, a name and a detail line taken from Ir_info_object entries.
 * getView inflates each row once and keeps its child views in a holder stored as the row's tag, so
 * recycled rows skip the view lookups.
 */
package com.norribex.ir.file.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.object.Ir_info_object;

import java.util.List;

public class ir_info_item_adapter extends BaseAdapter {

    public ir_info_item_adapter(List<Ir_info_object> listitem) {
        this.listitem = listitem;
    }

    private List<Ir_info_object> listitem;

    @Override
    public int getCount() {
        // A null list gives zero rows, and getItem then returns null instead of failing.
        return listitem == null ? 0 : listitem.size();
    }

    @Override
    public Ir_info_object getItem(int position) {
        return listitem == null ? null : listitem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        // A row is inflated only when there is no view to recycle; its ImageView and two TextViews
        // are cached in the holder.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = ViewGroup.inflate(parent.getContext(),
                    R.layout.ir_file_info_item, null);
            listItemView.imageview = (ImageView) convertView.findViewById(R.id.ir_file_info_item_image);
            listItemView.name = (TextView) convertView.findViewById(R.id.ir_file_info_item_name);
            listItemView.detail = (TextView) convertView.findViewById(R.id.ir_file_info_item_detail);

            convertView.setTag(listItemView); // Set the view to tag

        } else {
            listItemView = (ListItemView) convertView.getTag(); // Get data from
            // tag
        }
        // getView runs only for positions below getCount, so the list is non-null here.
        Ir_info_object item = listitem.get(position);

        // getImageID is passed to displayImage as an image id, the same call MyPagerAdapter makes
        // with drawable resources.
        LoadLocalImageUtil.getInstance().displayImage(item.getImageID(), listItemView.imageview);

        listItemView.name.setText(item.getName());
        listItemView.detail.setText(item.getDetail());
        return convertView;
    }

    class ListItemView {
        private ImageView imageview;
        private TextView name;
        private TextView detail;
    }

}
