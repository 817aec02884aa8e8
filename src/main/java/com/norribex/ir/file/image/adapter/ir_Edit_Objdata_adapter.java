/*
 * Lists the drawn measurement objects of the IR editor as text rows of temperature readings.
 * AddDrawObj and RemoveDrawObj change the backing list and refresh the view themselves. getView
 * builds each row from the object's type and show flags, formatting values in the unit stored in
 * IRPrefsClass. setShowData hides or reveals every row without clearing the list.
 */
package com.norribex.ir.file.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.Ir_Temp_obj;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.tools.IR_Tools;

import java.util.ArrayList;
import java.util.List;

public class ir_Edit_Objdata_adapter extends BaseAdapter {

    /**
     * Global objects are inserted at index 0 and all others appended; two Globals therefore end up
     * with the later one first.
     */
    private List<IRDrawBaseObj> dataList = new ArrayList<IRDrawBaseObj>();
    private boolean showData = true;

    public void AddDrawObj(IRDrawBaseObj obj) {

        if (obj.getType() == IRObjType.Global) {
            dataList.add(0, obj);
        } else {
            dataList.add(obj);
        }
        this.notifyDataSetChanged();
    }

    public void RemoveDrawObj(IRDrawBaseObj obj) {
        // List.remove uses equals; an object not in the list leaves it unchanged, but the view is
        // still refreshed.
        dataList.remove(obj);
        this.notifyDataSetChanged();
    }

    /**
     * No notifyDataSetChanged is called here, so the change shows only after the next refresh.
     */
    public void setShowData(boolean showData) {
        this.showData = showData;
    }

    @Override
    public int getCount() {
        // Hiding reports zero rows while dataList keeps its objects, so showing again restores
        // them.
        return showData ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView show_data_text;
        // The inflated layout's TextView is returned as the row, so a recycled convertView is that
        // same TextView and can be cast directly.
        if (convertView == null) {
            View temp = ViewGroup.inflate(parent.getContext(), R.layout.ir_edit_datashow, null);
            show_data_text = (TextView) temp.findViewById(R.id.ir_Edit_DataShow_textView);
        } else {
            show_data_text = (TextView) convertView;
        }
        String s = "";
        IRDrawBaseObj drawObj = dataList.get(position);
        Ir_Temp_obj dt = drawObj.getTempobj();
        // A Point ignores the show flags and always gives its name plus the average on a second
        // line.
        if (drawObj.getType() == IRObjType.Point) {
            s = drawObj.getName() + "\n";
            s += IR_Tools.tempToString(dt.getAvgTemp(), IRPrefsClass.getInstance().getTempUnit(), dt.getRange());
        } else {
            // A Global object has no name, so its text starts with an empty line, and it uses the
            // labels Hi, Lo and C instead of Max, Min and Avg. For example, an area with the max
            // and average flags set reads "Name\nMax:…\nAvg:…".
            if (drawObj.getType() != IRObjType.Global) {
                s += drawObj.getName();
            }
            s += "\n";
            if (drawObj.getTempobj().isShowMaxTemp()) {
                if(drawObj.getType() == IRObjType.Global){
                    s += "Hi:";
                }else {
                    s += "Max:";
                }
                // Each value goes through IR_Tools.tempToString with the preferred unit and the
                // object's own range.
                s += IR_Tools.tempToString(dt.getMaxTemp(), IRPrefsClass.getInstance().getTempUnit(), dt.getRange()) + "\n";
            }
            if (drawObj.getTempobj().isShowMinTemp()) {
                if(drawObj.getType() == IRObjType.Global){
                    s += "Lo:";
                }else {
                    s += "Min:";
                }
                s += IR_Tools.tempToString(dt.getMinTemp(), IRPrefsClass.getInstance().getTempUnit(), dt.getRange()) + "\n";
            }
            if (drawObj.getTempobj().isShowAvgTemp()) {
                if (drawObj.getType() == IRObjType.Global) {
                    s += "C:";
                } else {
                    s += "Avg:";
                }
                s += IR_Tools.tempToString(dt.getAvgTemp(), IRPrefsClass.getInstance().getTempUnit(), dt.getRange());
            }
        }
        show_data_text.setText(s);
        return show_data_text;
    }

    class ListItemView { // 自定义控件集合
        private TextView title;
    }

}
