/*
 * Shows an edit object's name and, for line and rectangle objects, a two-column grid of check
 * boxes that choose which temperature values the object displays. show(obj) stores the object and
 * refills the label list from the IR_Edit_ShowStr array. The adapter reads and writes the object's
 * Ir_Temp_obj flags by row position. Changes go back through ShowIRObjDialogCallback: Delect after
 * the dialog closes on delete, and Updata after each check change.
 */
package com.norribex.ir.file.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.Ir_Temp_obj;
import com.norribex.ir.file.image.ui.MyDialog;
import com.norribex.ir.file.imagepro.R;

import java.util.ArrayList;
import java.util.List;

public class ShowIRObj_Info_Dialog extends MyDialog {

    private GridView ir_Eidt_info_GridView;
    private TextView ir_edit_info_title;
    private Button delbtn;
    private List<String> listButtonStr;
    private IRDrawBaseObj IRobj;
    private DataShowAdaper showadaper;
    private ShowIRObjDialogCallback oncallback;
    /**
     * Row position is what links a label to a flag: positions 0 to 3 map to max, min, average and
     * mark, so the array order must match the switch cases in getView. Rows past the fourth show
     * but change no flag.
     */
    private String[] strarr;

    public ShowIRObj_Info_Dialog(Context context) {
        super(context);
        setContentView(R.layout.show_ir_edit_info);
        loadUI();
    }

    public void setOnShowIRObjDialogCallback(ShowIRObjDialogCallback o) {
        this.oncallback = o;
    }

    private void loadUI() {

        listButtonStr = new ArrayList<>();

        ir_edit_info_title = (TextView) findViewById(R.id.ir_edit_info_title);

        ir_Eidt_info_GridView = (GridView) findViewById(R.id.ir_Eidt_info_GridView);
        showadaper = new DataShowAdaper();

        ir_Eidt_info_GridView.setAdapter(showadaper);


        strarr = getContext().getResources().getStringArray(R.array.IR_Edit_ShowStr);

        delbtn = (Button) findViewById(R.id.ir_edit_obj_show_DEl);
        delbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShowIRObj_Info_Dialog.this.dismiss();

                if (oncallback != null) {
                    oncallback.Delect(IRobj);
                }

            }
        });
    }

    /**
     * Use this overload rather than plain show(), because getView reads IRobj and would fail if it
     * were never set.
     */
    public void show(IRDrawBaseObj obj) {
        IRobj = obj;
        showUI(obj);
        super.show();
    }

    private void showUI(IRDrawBaseObj obj) {
        listButtonStr.clear();
        ir_edit_info_title.setText(obj.getName());
        // Point hides the grid. None leaves the grid's visibility as the previous object set it,
        // but the list is empty, so no rows appear. Line and Rect get one row for each string in
        // strarr.
        switch (obj.getType()) {
            case None:
                break;
            case Point:
                ir_Eidt_info_GridView.setVisibility(View.GONE);
                break;
            case Line:
            case Rect:
                ir_Eidt_info_GridView.setVisibility(View.VISIBLE);
                ir_Eidt_info_GridView.setNumColumns(2);
                for (String str : strarr) {
                    listButtonStr.add(str);
                }

                break;

            default:
                break;
        }
        // Needed so the grid redraws to match the cleared or refilled list.
        showadaper.notifyDataSetChanged();
    }

    class DataShowAdaper extends BaseAdapter {

        @Override
        public int getCount() {
            return listButtonStr.size();
        }

        @Override
        public Object getItem(int position) {
            // The grid only needs the count and the row views, so item lookup is not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listview;

            if (convertView == null) {
                listview = new ListItemView();
                convertView = ViewGroup.inflate(parent.getContext(),
                        R.layout.ir_edit_obj_dialog_layout, null);
                listview.checkbox = (CheckBox) convertView
                        .findViewById(R.id.ir_edit_obj_show_CheckBox);
                // Attached once, when the row view is created. It reads the row from the tag, so a
                // recycled view always acts on the row it currently shows.
                listview.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // setChecked during binding also fires this listener when the state flips.
                        // That writes the same value back and triggers an extra Updata.
                        if (buttonView.getTag() != null) {
                            int pos = (Integer) buttonView.getTag();
                            Ir_Temp_obj tempobj = IRobj.getTempobj();
                            switch (pos) {
                                case 0:
                                    tempobj.setShowMaxTemp(isChecked);
                                    break;
                                case 1:
                                    tempobj.setShowMinTemp(isChecked);
                                    break;
                                case 2:
                                    tempobj.setShowAvg(isChecked);
                                    break;
                                case 3:
                                    tempobj.setShowMark(isChecked);
                                    break;
                            }
                        }

                        if (oncallback != null) {
                            oncallback.Updata(IRobj);
                        }
                    }
                });

                convertView.setTag(listview);

            } else {
                listview = (ListItemView) convertView.getTag();
            }

            // The tag is set before setChecked so that any listener call fired by setChecked sees
            // the right position.
            listview.checkbox.setText(listButtonStr.get(position));

            listview.checkbox.setTag(position);

            // Point and None objects have no temperature rows, so their temp object is never read.
            if (IRobj.getType() != IRObjType.Point && IRobj.getType() != IRObjType.None) {

                Ir_Temp_obj tempobj = IRobj.getTempobj();

                switch (position) {
                    case 0:
                        listview.checkbox.setChecked(tempobj.isShowMaxTemp());
                        break;
                    case 1:
                        listview.checkbox.setChecked(tempobj.isShowMinTemp());
                        break;
                    case 2:
                        listview.checkbox.setChecked(tempobj.isShowAvgTemp());
                        break;
                    case 3:
                        listview.checkbox.setChecked(tempobj.isShowMark());
                        break;
                }
            }

            return convertView;
        }


        /**
         * A view holder cached in the row's tag, so findViewById runs only when the row is first
         * inflated.
         */
        class ListItemView {
            private CheckBox checkbox;
        }
    }

    /**
     * Delect receives the object after the dialog is dismissed; Updata receives it after any
     * display flag changes.
     */
    public interface ShowIRObjDialogCallback {
        public void Delect(IRDrawBaseObj obj);

        public void Updata(IRDrawBaseObj obj);
    }

}
