/*
 * Opens one infrared image file, shows it in an editable infrared view stacked over an optional
 * visible-light view, and lets the user change display mode, palette and temperature span and draw
 * point, line and rectangle measurements before writing the result back. onCreate parses the file
 * into irdata and irobj. The first window focus then runs LoadUserData, which restores saved
 * settings and objects or derives defaults from the file, and adds a global-temperature rectangle.
 * The four tool buttons fill one shared submenu whose taps are routed by lastclickToolID, while
 * the chosen display mode and palette index are cached in button tags and the select fields. Dirty
 * flags plus the view's own object state decide whether Back opens the save dialog, which
 * serializes objects and settings, snapshots the shown result and hands both to irdata.Save.
 */
package com.norribex.ir.file.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.norribex.ir.edit.view.BaseEditView;
import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IREditView;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.edit.view.IR_ColorView;
import com.norribex.ir.edit.view.VisibleImage;
import com.norribex.ir.file.image.adapter.Ir_main_gridview_edit_adapter;
import com.norribex.ir.file.image.adapter.ir_Edit_Objdata_adapter;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.image.tools.IrImageShare;
import com.norribex.ir.file.image.ui.HorizontalListView;
import com.norribex.ir.file.imagepro.R;
import com.norribex.ir.tools.IR_UserData_tools;
import com.ir.file.image.irdata.Base_Irimage_data;
import com.ir.file.image.irdata.IR_User_SaveData;
import com.ir.file.image.irdata.Irimage_data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class IRImageEdit extends BaseActivity {

    /**
     * Editable infrared view that holds the drawn point, line and rectangle objects;
     * InfoDialog_Save reads its object lists when serializing.
     */
    private IREditView irImage;

    /**
     * irdata does temperature lookups, palette rendering and saving, while irobj is what its
     * loadImage returned and supplies pixel sizes, the visible bitmap and the alignment values.
     */
    private Irimage_data irdata;
    private Base_Irimage_data.Ir_data_obj irobj;
    private ImageButton edit_image_tool1, edit_image_tool2, edit_image_tool3, edit_image_tool4;
    private HorizontalListView ir_edit_second_menu, ir_edit_DataView;
    private List<Integer> gridviewitem;
    private Ir_main_gridview_edit_adapter adapter;
    private ir_Edit_Objdata_adapter datashowAdapter;
    /**
     * The init values are what the file or its saved user data specified at load; the select
     * values track the current choice. Comparing the two sets isUpdataColor and isUpadtaImageType.
     * Mode indexes run 0 infrared, 1 visible, 2 overlay, 3 fusion, as handled in PossimageType.
     */
    private int initImageTypeindex = 0, initcolorindex, selectImageTypeindex = 0, selecttcolorindex = 0;
    // 上次点击的工具按钮ID，0表示子菜单已收起
    private int lastclickToolID = 0;
    private ShowIRObj_Info_Dialog showObjDialog;
    private SweetAlertDialog saveDialog;
    private String mFilePath;
    private Location mloction;
    private IR_ColorView colorview;
    /**
     * Unsaved-change flags checked by onKeyDown together with irImage.isUpdataObj(); a successful
     * save clears the first three. When saveGPSinfo is true, Save also receives mloction.
     */
    private boolean isUpdataColor = false, isUpadtaImageType = false, isUpdataLevelSpan = false, saveGPSinfo = false;
    private VisibleImage visibleimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // itemviewClick toggles the side menu and passes the tapped position to PossLeft_menu.
        left_menu_listener = new itemviewClick();
        super.onCreate(savedInstanceState);
        LoadCenterView(R.layout.ir_image_edit);
        menu.setTouchModeAbove(2);
        loadUI();
        setDrawCount();
        // The intent must carry FILE_PATH, since a null extra would make the substring call throw.
        // Only the part after the last slash is shown, so "/x/IR/img01.jpg" displays "img01.jpg";
        // a path with no slash is shown whole because lastIndexOf returns -1 and the substring
        // starts at 0.
        mFilePath = getIntent().getStringExtra(IRPrefsClass.FILE_PATH);
        ir_main_file_path.setText(mFilePath.substring(mFilePath.lastIndexOf("/") + 1));
        irImage.setOnOverDrawObjCallback(new editViewCallbacek());

        // Only the file is parsed here; the bitmap, palette and drawn objects are set later by
        // LoadUserData when the window first gains focus.
        loadimage(mFilePath);
        // getDimension already returns the value converted to pixels for the current density.
        float textsize = getResources().getDimension(R.dimen.ir_edit_dataview_textSize);
        irImage.setTextSize(textsize);

    }

    private void setDrawCount() {
        irImage.setMaxLineLength(0);
        irImage.setMaxRectLength(0);
        irImage.setMaxPointLength(0);
    }

    private void loadUI() {
        irImage = (IREditView) findViewById(R.id.ir_main_image_edit);
        // Taps on the infrared image go to IrImageClick, which only logs the temperature under the
        // tap.
        irImage.setOnPhotoTapListener(new IrImageClick());
        visibleimage = (VisibleImage) findViewById(R.id.ir_main_image_visible);

        edit_image_tool1 = (ImageButton) findViewById(R.id.edit_image_tool1);
        edit_image_tool1.setOnClickListener(new ImageToolClick());
        edit_image_tool2 = (ImageButton) findViewById(R.id.edit_image_tool2);
        edit_image_tool2.setOnClickListener(new ImageToolClick());
        edit_image_tool3 = (ImageButton) findViewById(R.id.edit_image_tool3);
        edit_image_tool3.setOnClickListener(new ImageToolClick());
        edit_image_tool4 = (ImageButton) findViewById(R.id.edit_image_tool4);
        edit_image_tool4.setOnClickListener(new ImageToolClick());

        // 设置图标颜色
        int iconcolor = getResources().getColor(R.color.defaul_ico_color);
        // The tint is applied to tool1, tool2 and tool4 only; tool3 keeps its own colors.
        edit_image_tool1.setColorFilter(iconcolor);
        edit_image_tool2.setColorFilter(iconcolor);
        edit_image_tool4.setColorFilter(iconcolor);

        ir_edit_second_menu = (HorizontalListView) findViewById(R.id.ir_edit_second_menu);
        ir_edit_second_menu.setOnItemClickListener(new second_menuClick());
        // gridviewitem is the single list behind the submenu; ImageToolClick clears and refills it
        // with drawable IDs for whichever tool was tapped, then notifies the adapter that was
        // built over it.
        gridviewitem = new ArrayList<Integer>();
        adapter = new Ir_main_gridview_edit_adapter(gridviewitem);
        ir_edit_second_menu.setAdapter(adapter);

        // 数据列表显示
        ir_edit_DataView = (HorizontalListView) findViewById(R.id.ir_edit_DataView);
        datashowAdapter = new ir_Edit_Objdata_adapter();
        ir_edit_DataView.setAdapter(datashowAdapter);

        // 详情弹窗
        showObjDialog = new ShowIRObj_Info_Dialog(this);

        // Edits from the detail dialog refresh both the data list and the image. A delete must
        // remove the object from the view and from the list adapter, or the two would disagree.
        showObjDialog.setOnShowIRObjDialogCallback(new ShowIRObj_Info_Dialog.ShowIRObjDialogCallback() {

            @Override
            public void Updata(IRDrawBaseObj obj) {
                datashowAdapter.notifyDataSetChanged();
                irImage.invalidate();
            }

            @Override
            public void Delect(IRDrawBaseObj obj) {
                irImage.RemoveDrawObj(obj);
                datashowAdapter.RemoveDrawObj(obj);
            }
        });

        colorview = (IR_ColorView) findViewById(R.id.IRColorview);
        // The color bar reports temperature range changes through onTemp; position callbacks are
        // ignored.
        colorview.setOnColorPossitionCallback(new IR_ColorView.OnColorPositionCallback() {

            @Override
            public void onTemp(float maxtemp, float mintemp) {
                // PossLevelSpan rerenders the infrared bitmap for the new maximum and minimum, and
                // the span is marked as changed without comparing against the old values. The
                // scale is read before setImageBitmap and restored after it so the zoom level
                // carries across the bitmap swap.
                isUpdataLevelSpan = true;
                Bitmap irimage = irdata.PossLevelSpan(maxtemp, mintemp);
                float scales = irImage.getScale();
                irImage.setImageBitmap(irimage);
                irImage.setScale(scales);

            }

            @Override
            public void onPosition(float possition) {

            }
        });
    }

    /**
     * 设置图像类型
     *
     * @param Typepossition
     */
    private void PossimageType(int Typepossition) {
        // Out-of-range indexes are clamped, so 7 selects fusion (3) and -2 selects infrared (0).
        if (Typepossition > 3)
            Typepossition = 3;
        if (Typepossition < 0)
            Typepossition = 0;
        switch (Typepossition) {
            // Infrared only: zoom, opacity and any translation left by overlay mode are reset, and
            // touch that overlay or fusion turned off is enabled again.
            case 0://IR图像 使用红外图
                irImage.setMinScale(1f);
                irImage.setScale(1f);
                irImage.setAlpha(255);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    irImage.setTranslationX(0);
                    irImage.setTranslationY(0);
                }
                irImage.setEnabled(true);
                // tool1 (analysis) and tool3 (palette) are shown in every mode except 1; mode 1
                // makes them INVISIBLE rather than GONE, which keeps their space in the layout.
                if (edit_image_tool1.getVisibility() != View.VISIBLE) {
                    edit_image_tool1.setVisibility(View.VISIBLE);
                    edit_image_tool3.setVisibility(View.VISIBLE);
                }
                if (irImage.getVisibility() == View.GONE) {
                    irImage.setVisibility(View.VISIBLE);
                }
                visibleimage.setVisibility(View.GONE);
                visibleimage.setEanbleShowRect(false);
                break;
            // Visible-light only: the visible bitmap is fetched from irobj just once, on first
            // use, and the infrared view is hidden. IrImageClick and the analysis submenu ignore
            // taps in this mode.
            case 1://可见光图像模式 使用可见光图
                irImage.setMinScale(1f);
                irImage.setScale(1f);

                visibleimage.setMinScale(1f);
                visibleimage.setScale(1f);
                visibleimage.setEnabled(true);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    visibleimage.setTranslationX(0);
                    visibleimage.setTranslationY(0);
                }
                if (edit_image_tool1.getVisibility() != View.INVISIBLE) {
                    edit_image_tool1.setVisibility(View.INVISIBLE);
                    edit_image_tool3.setVisibility(View.INVISIBLE);
                }
                if (visibleimage.getBitmap() == null) {
                    visibleimage.setImageBitmap(irobj.getVisibleImage());
                }
                if (visibleimage.getVisibility() == View.GONE) {
                    visibleimage.setVisibility(View.VISIBLE);
                }
                irImage.setVisibility(View.GONE);
                visibleimage.setEanbleShowRect(false);
                break;
            // Overlay: both views are shown and possMerge aligns the infrared layer over the
            // visible one. The alignment is skipped when mode 2 is already selected, so choosing
            // it again does not recompute it.
            case 2://叠加模式 红外图叠加在可见光图上
                if (edit_image_tool1.getVisibility() != View.VISIBLE) {
                    edit_image_tool1.setVisibility(View.VISIBLE);
                    edit_image_tool3.setVisibility(View.VISIBLE);
                }
                if (irImage.getVisibility() == View.GONE) {
                    irImage.setVisibility(View.VISIBLE);
                }
                if (visibleimage.getBitmap() == null) {
                    visibleimage.setImageBitmap(irobj.getVisibleImage());
                }
                if (visibleimage.getVisibility() == View.GONE) {
                    visibleimage.setVisibility(View.VISIBLE);
                }
                visibleimage.setEanbleShowRect(false);
                if (selectImageTypeindex != 2)
                    possMerge();
                break;
            // Fusion: the visible view's rectangle display is switched on, and possFusion reruns
            // on every selection, including a repeat of mode 3.
            case 3://融合模式 使用可见光图
                visibleimage.setEanbleShowRect(true);
                if (edit_image_tool1.getVisibility() != View.VISIBLE) {
                    edit_image_tool1.setVisibility(View.VISIBLE);
                    edit_image_tool3.setVisibility(View.VISIBLE);
                }
                if (irImage.getVisibility() == View.GONE) {
                    irImage.setVisibility(View.VISIBLE);
                }
                if (visibleimage.getBitmap() == null) {
                    visibleimage.setImageBitmap(irobj.getVisibleImage());
                }
                if (visibleimage.getVisibility() == View.GONE) {
                    visibleimage.setVisibility(View.VISIBLE);
                }

                possFusion();
                break;

        }
        // The chosen mode is recorded in selectImageTypeindex and on tool1's tag, which
        // IrImageClick and ImageToolClick read back. It counts as a change only when it differs
        // from the mode the file loaded with.
        selectImageTypeindex = Typepossition;
        edit_image_tool1.setTag(Typepossition);
        if (Typepossition != initImageTypeindex) {
            isUpadtaImageType = true;
        } else {
            isUpadtaImageType = false;
        }
    }

    /**
     * 图像叠加模式
     */
    private void possMerge() {
        // Without alignment data the two views stay as PossimageType left them.
        if (irobj.isMerge()) {
            // 可见光图像显示完全按屏幕匹配
            visibleimage.setScale(1);

            // Both scales go back to 1 first so the display rects below are measured at the
            // unzoomed fit.
            irImage.setScale(1);
            // mix的数值读取
            double mix_ir_zoom = irobj.getMix_IR_Zoom();
            double mix_vis_zoom = irobj.getMix_Visible_Zoom();
            short mix_ir_hor = irobj.getMix_IR_Hor_Offset();
            short mix_ir_ver = irobj.getMix_IR_Ver_Offset();
            short mix_vis_hor = irobj.getMix_Visible_Hor_Offset();
            short mix_vis_ver = irobj.getMix_Visible_Ver_Offset();
            // 图像控件显示的红外像素数据计算
            float ir_width = irobj.getIR_Width() * (float) mix_ir_zoom;
            float vis_width = irobj.getVisibleImage().getWidth() * (float) mix_vis_zoom;
            float max_vis_rate = visibleimage.getDisplayRect().width() / vis_width;
            float max_ir_rate = irImage.getDisplayRect().width() / ir_width;
            float max_rate = (max_vis_rate / max_ir_rate);
            irImage.setMinScale(max_rate);
            irImage.setScale(max_rate, true);
            // The shift is the difference between the stored infrared and visible offsets, doubled
            // and divided by max_rate. Offsets of 20 and 10 give 10, and with max_rate 0.5 the
            // infrared view moves 2*10/0.5 = 40 pixels.
            int ir_hor = (mix_ir_hor - mix_vis_hor);
            int ir_ver = mix_ir_ver - mix_vis_ver;

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                visibleimage.setTranslationX(0);
                visibleimage.setTranslationY(0);
                irImage.setTranslationX((2f * ir_hor / max_rate));
                irImage.setTranslationY((2f * ir_ver / max_rate));
            }
            // The infrared layer is drawn at alpha 125 of 255 so the visible image shows through,
            // and both views are disabled while aligned.
            irImage.setAlpha(125);
            irImage.setEnabled(false);
            visibleimage.setEnabled(false);
        }
    }

    private void possFusion() {
        // Starts the same way as possMerge, but here the infrared view stays at scale 1 and the
        // visible view is moved with a display matrix instead.
        if (irobj.isMerge()) {
            // 可见光图像显示完全按屏幕匹配
            visibleimage.setScale(1);
            irImage.setScale(1);
            // mix的数值读取
            double mix_ir_zoom = irobj.getMix_IR_Zoom();
            double mix_vis_zoom = irobj.getMix_Visible_Zoom();
            int mix_ir_hor = irobj.getMix_IR_Hor_Offset();
            int mix_ir_ver = irobj.getMix_IR_Ver_Offset();
            short mix_vis_hor = irobj.getMix_Visible_Hor_Offset();
            short mix_vis_ver = irobj.getMix_Visible_Ver_Offset();
            RectF irrectf = irImage.getDisplayRect();
            // 非Seek设备补正位置偏差
            if (!irdata.isSeekDevice()) {
                mix_ir_hor -= (mix_vis_hor + 35);
                mix_ir_ver -= (mix_vis_ver + 40);
            }

            // 图像控件显示的红外像素数据计算
            float ir_width = irobj.getIR_Width() * (float) mix_ir_zoom;
            float vis_width = irobj.getVisibleImage().getWidth() * (float) mix_vis_zoom;
            RectF visrectf = visibleimage.getDisplayRect();
            // 可见光显示矩形的缩放比例
            float max_vis_rate = Math.min(visrectf.width() / vis_width, visrectf.height() / vis_width);
            // 红外显示矩形的缩放比例
            float max_ir_rate = Math.min(irrectf.width() / ir_width, irrectf.height() / ir_width);
            float max_rate = (max_ir_rate / max_vis_rate);

            // The infrared display rect is handed to the visible view, whose rectangle display
            // case 3 switched on.
            visibleimage.setShowRect(irImage.getDisplayRect());
            irImage.setAlpha(125);
            irImage.setEnabled(false);

            // The matrix first shifts by the infrared offsets converted to screen pixels at half
            // the infrared rate, then scales about the visible view's centre. An offset of 10 with
            // max_ir_rate 6.75 shifts by -33.75 pixels before the scale by max_rate.
            Matrix matrix = new Matrix();
            matrix.postTranslate(-mix_ir_hor * max_ir_rate / 2f, -mix_ir_ver * max_ir_rate / 2f);
            matrix.postScale(max_rate, max_rate, visibleimage.getWidth() / 2, visibleimage.getHeight() / 2);

            visibleimage.setDisplayMatrix(matrix);
            visibleimage.setEnabled(false);

        }
    }

    /**
     * 加载图像文件
     */
    private void loadimage(String filepath) {
        try {
            // A missing file shows a message and finishes; any exception thrown while parsing or
            // reading sizes shows the not-an-IR-image message and finishes instead.
            File file = new File(filepath);
            if (file.exists()) {
                irdata = new Irimage_data();
                irobj = irdata.loadImage(filepath);
                int irwidth = irobj.getIR_Width();
                int irheight = irobj.getIR_Height();
                // The infrared pixel size is passed to the view before any bitmap is set on it.
                irImage.setiRImageSize(irwidth, irheight);
            } else {
                Toast.makeText(getApplicationContext(), R.string.sd_nofile, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.not_irImage, Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * 加载用户数据
     */
    private void LoadUserData() {

        // Runs on every focus gain but returns once a bitmap is shown, so after a bitmap has been
        // set it does nothing further; until then, each focus gain retries it.
        if (irImage.getBitmap() != null) {
            return;
        }
        try {
            // A null or empty user block means the file's own settings apply.
            byte[] local = irobj.getUserByres();
            IR_User_SaveData usedata = null;
            if (local != null && local.length > 0) {
                // User data that does not decode counts as none: the file's own settings apply.
                try {
                    usedata = IR_UserData_tools.BytesToUserObj(local);
                } catch (RuntimeException e) {
                }
            }
            // Saved settings: level and span go to irdata before the bitmap is rendered below with
            // AdToBmp.
            if (usedata != null) {
                List<IRDrawBaseObj> objs = usedata.getUerObj();
                // 重置当前温度范围
                irdata.setUserLevel(usedata.getUserLevel());
                irdata.setUserSpan(usedata.getUserSpan());

                // The saved range is used only when both ends are nonzero; a saved maximum of 45
                // with a minimum of 0 falls back to the file's own range.
                if (usedata.getMaxTemp() != 0 && usedata.getMinTemp() != 0) {
                    colorview.setTemp(usedata.getMaxTemp(), usedata.getMinTemp(),
                            irdata.getIRBaseData().getIrHeader().Temp_Range.get());
                } else {
                    colorview.setTemp(irdata.getMaxTemp(), irdata.getMinTemp(),
                            irdata.getIRBaseData().getIrHeader().Temp_Range.get());
                }
                initcolorindex = usedata.getUserColor();
                initImageTypeindex = usedata.getUserImageType();
                selecttcolorindex = initcolorindex;
                Bitmap irbmp = irdata.AdToBmp(selecttcolorindex);
                irImage.setImageBitmap(irbmp);

                // PossimageType runs after the bitmap is set and records selectImageTypeindex
                // itself; saved drawn objects are added afterwards.
                PossimageType(initImageTypeindex);
                for (IRDrawBaseObj obj : objs) {
                    irImage.AddDrawObj(obj);
                }

            } else {
                initcolorindex = irobj.getColorIndex();
                initImageTypeindex = irobj.getFlieType();
                Log.e("======>", "类型：" + initImageTypeindex);
                // The file's type number is lowered by one and mapped to a display mode. Types 0,
                // 1 and 2 give infrared (0), types 3 and 5 give fusion (3), types 4 and 6 give
                // overlay (2), and any higher type falls back to infrared. No type maps to
                // visible-only mode 1.
                int siv = initImageTypeindex - 1;
                if (siv < 0)
                    siv = 0;
                else if (siv == 2 || siv == 4)
                    siv = 3;
                else if (siv == 3 || siv == 5)
                    siv = 2;
                else
                    siv = 0;
                initImageTypeindex = siv;
                Bitmap irbmp = irdata.AdToBmp(initcolorindex);
                irImage.setImageBitmap(irbmp);
                PossimageType(initImageTypeindex);
                selecttcolorindex = initcolorindex;
                selectImageTypeindex = initImageTypeindex;
                colorview.setTemp(irdata.getMaxTemp(), irdata.getMinTemp(),
                        irdata.getIRBaseData().getIrHeader().Temp_Range.get());
            }

        } catch (Exception e1) {
            // Any other failure is only logged; the color bar setup and global rectangle below
            // still run.
            Log.e("====>IRImageEdit", "加载用户数据错误：" + e1.getMessage());
        }

        // Tags are refreshed from the select values so submenu highlights and tap checks start
        // from the loaded state.
        colorview.setColor(irdata.getSelectColorTpye());
        edit_image_tool1.setTag(selectImageTypeindex);//缓存当前选中类型
        edit_image_tool2.setTag(selecttcolorindex);//缓存色卡选中类型
        // A Global rectangle is added after any restored objects, holding the whole-image maximum
        // and minimum with their positions. Its average field is the temperature at the centre
        // pixel, e.g. (80, 60) for a 160 x 120 image. InfoDialog_Save strips it before serializing
        // when it is the first rectangle.
        IRRectObj globalobj = new IRRectObj(IRObjType.Global);
        globalobj.setMaxTemp(irdata.getGlobalMaxTemp());
        globalobj.setMinTemp(irdata.getGlobalMinTemp());
        globalobj.setAvgTemp(
                irdata.getPointTemp(irdata.getIRBaseData().getIR_Width() / 2, irdata.getIRBaseData().getIR_Height() / 2));
        globalobj.getTempobj().setMaxTempPoint(irdata.getGlobalMaxPoint());
        globalobj.getTempobj().setMinTempPoint(irdata.getGlobalMinPoint());
        irImage.AddDrawObj(globalobj);

    }

    /*
     * 窗口获取焦点时触发
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Loading waits for focus rather than running in onCreate. By first focus the layout has
        // been measured, so the display rects used by possMerge and possFusion have real sizes.
        if (hasFocus)
            LoadUserData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 检测按下的键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 有修改时提示保存
            if (irImage.isUpdataObj() || isUpdataColor || isUpadtaImageType || isUpdataLevelSpan) {
                InfoDialog_Save();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存当前图像
     */
    private void InfoDialog_Save() {
        // Cancel closes the activity without saving. Confirm saves and, on success, turns the
        // dialog into a success notice whose button closes everything.
        saveDialog = new SweetAlertDialog(IRImageEdit.this, SweetAlertDialog.WARNING_TYPE);
        saveDialog.setTitleText(getString(R.string.ir_image_save_info) + "?");
        saveDialog.setContentText(ir_main_file_path.getText().toString());
        saveDialog.showCancelButton(true);
        saveDialog.setCancelText(getString(cn.pedant.SweetAlert.R.string.dialog_cancel));
        saveDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                IRImageEdit.this.finish();
            }
        });
        saveDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(final SweetAlertDialog sDialog) {
                Bitmap irToolImage = null;
                // 如果没有修改数据则返回空
                IR_User_SaveData usedata = null;
                // Settings are stored only when one of them is nonzero. With palette 0, mode 0 and
                // zero level and span, usedata stays null and only the drawn objects are
                // serialized.
                if (selecttcolorindex != 0 || selectImageTypeindex != 0 || irdata.getUserLevel() != 0 || irdata.getUserSpan() != 0) {
                    usedata = new IR_User_SaveData();
                    usedata.setUserColor((short) selecttcolorindex);
                    usedata.setUserImageType((short) selectImageTypeindex);
                    usedata.setUserLevel(irdata.getUserLevel());
                    usedata.setUserSpan(irdata.getUserSpan());
                    usedata.setMaxTemp(colorview.getMaxTemp());
                    usedata.setMinTemp(colorview.getMinTemp());
                }
                IRRectObj rectmp = null;
                // A Global rect at index 0 is taken out so it is not saved, then put back at index
                // 0 after serializing; any other first rect stays where it is.
                if (irImage.getAllRectObj().size() > 0) {
                    rectmp = irImage.getAllRectObj().get(0);
                    if (rectmp.getType() == IRObjType.Global)
                        irImage.getAllRectObj().remove(0);
                    else
                        rectmp = null;
                }

                byte[] user = IR_UserData_tools.UserObjToBytes(irImage.getAllPointObj(), irImage.getAllLineObj(),
                        irImage.getAllRectObj(), usedata);
                if (rectmp != null)
                    irImage.getAllRectObj().add(0, rectmp);

                // The preview image saved with the data depends on the mode. Visible mode uses the
                // visible bitmap, or the infrared bitmap if there is none; overlay and fusion crop
                // a screen capture; infrared mode uses the infrared view's draw image.
                switch (selectImageTypeindex) {
                    case 1:
                        irToolImage = irobj.getVisibleImage();
                        if (irToolImage == null)
                            irToolImage = irobj.getiRimage();
                        break;
                    case 2:
                        irToolImage = mergeShot(visibleimage);
                        break;
                    case 3:
                        irToolImage = mergeShot(irImage);
                        break;
                    default:
                        irToolImage = irImage.GetIRDrawImage();
                        break;
                }
                String filepath =irdata.getIRFilePath();
                // On API levels above JELLY_BEAN_MR2, a path outside external storage is replaced
                // by the default folder plus the file name: "/mnt/ext/IR/x.jpg" becomes
                // getDefaulPath() + "x.jpg". The default path therefore needs its own trailing
                // separator.
                if (!filepath.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    String fileflodr = IRPrefsClass.getInstance().getDefaulPath() ;
                    filepath =fileflodr+ filepath.substring(filepath.lastIndexOf("/") + 1);
                }

                int result = 0;
                // mloction is passed only when saveGPSinfo is set; a nonzero result means the save
                // failed.
                if (!saveGPSinfo)
                    result = irdata.Save(irToolImage, user, selectImageTypeindex, filepath);
                else {
                    result = irdata.Save(irToolImage, user, selectImageTypeindex, mloction, filepath);
                }
                if (result != 0) {
                    // On failure the dialog becomes an error notice with no listeners, the change
                    // flags stay set and the activity remains open.
                    sDialog.setTitleText(getString(R.string.ir_image_save_success_err))
                            .showCancelButton(false)
                            .setCancelClickListener(null)
                            .setConfirmClickListener(null)
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                } else {
                    // 同步保存JPG图像
                    IrImageShare.SaveBitmapJpg(filepath);
                    isUpdataColor = false;
                    isUpadtaImageType = false;
                    isUpdataLevelSpan = false;
                    // 返回编辑保存结果
                    Intent intent = new Intent();
                    intent.putExtra(IRPrefsClass.EDIT_SAVE, mFilePath);
                    setResult(RESULT_OK, intent);
                    sDialog.setTitleText(getString(R.string.ir_image_save_success_info))
                            .setContentText(
                                    "\"" + ir_main_file_path.getText() + "\"" + getString(R.string.ir_image_save_success_title))
                            .showCancelButton(false)
                            .setCancelClickListener(null)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                @Override
                                public void onClick(SweetAlertDialog sDialog1) {
                                    sDialog1.dismiss();
                                    sDialog.dismiss();
                                    if (saveDialog != null)
                                        saveDialog.dismiss();
                                    finish();
                                }
                            }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                }
            }
        });
        saveDialog.show();

    }

    /**
     * 获取合成后的图像
     *
     * @param ver
     * @return
     */
    private Bitmap mergeShot(PhotoView ver) {
        // 获取屏幕
        View dView = getWindow().getDecorView();
        // Crops the window's drawing cache to the infrared view's display rect. The given view
        // only supplies the vertical screen offset, and the left edge is used unshifted: with
        // real.top 100 and the view at screen y 200, the crop starts at y 300.
        dView.buildDrawingCache();
        Bitmap bmp = null;

        int[] viewshow = new int[2];
        ver.getLocationOnScreen(viewshow);
        RectF real = irImage.getDisplayRect();
        // 补正显示位置
        int top = (int) (real.top + viewshow[1]);
        dView.setDrawingCacheEnabled(true);
        // Bitmap.createBitmap throws IllegalArgumentException if the crop runs past the cache
        // bitmap's bounds.
        bmp = Bitmap.createBitmap(dView.getDrawingCache(), (int) real.left, top, (int) real.width(), (int) real.height());
        dView.destroyDrawingCache();
        return bmp;
    }

    @Override
    protected void onResume() {
        // Display preferences are reapplied on every resume, so values changed while the activity
        // was paused show on return.
        if (irImage != null) {// 更新对像颜色方案
            irImage.setDrawIRobjSelectColor(IRPrefsClass.getInstance().getSelectColor());
            irImage.setDrawIRobjColor(IRPrefsClass.getInstance().getUnSelectColor());
            irImage.setMaxTempColor(IRPrefsClass.getInstance().getMaxTempColor());
            irImage.setMinTempColor(IRPrefsClass.getInstance().getMinTempColor());
            irImage.setDrawIRRecCOlor(IRPrefsClass.getInstance().getRectColor());
            irImage.setDoubleLock(IRPrefsClass.getInstance().getDoubleLock());
            irImage.setShowGPS(IRPrefsClass.getInstance().getShowGPS());
            irImage.setShowTemp(IRPrefsClass.getInstance().getShowTemp());
            irImage.setShowGlobal(IRPrefsClass.getInstance().getShowMaxMin());
        }
        if (datashowAdapter != null)
            datashowAdapter.notifyDataSetChanged();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Dismissed so no dialog window outlives the activity.
        if (saveDialog != null)
            saveDialog.dismiss();
        if (irdata != null)
            irdata.CloseImage();// 关闭文件
        super.onDestroy();
    }

    /**
     * 编辑图标点击事件
     */
    class ImageToolClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int position = -1;
            // Every tap clears the shared list. A second tap on the same tool leaves the list
            // empty and sets lastclickToolID to 0, which hides the submenu below.
            gridviewitem.clear();
            switch (v.getId()) {
                case R.id.edit_image_tool1:
                    // 分析工具
                    if (lastclickToolID != v.getId()) {
                        // Entries 0, 1 and 2 are the point, line and rectangle tools that
                        // second_menuClick handles.
                        gridviewitem.add(R.drawable.analyse1);
                        gridviewitem.add(R.drawable.analyse2);
                        gridviewitem.add(R.drawable.analyse3);
                        lastclickToolID = v.getId();
                    } else
                        lastclickToolID = 0;
                    adapter.setEnableFilterColor(true);
                    break;
                case R.id.edit_image_tool2:
                    adapter.setEnableFilterColor(true);
                    // Opening the display or palette menu ends any drawing mode.
                    irImage.setDrawMode(IRObjType.None);
                    // 显示类型
                    if (lastclickToolID != v.getId()) {
                        // Entries follow mode indexes. There is one entry without a visible image,
                        // two with one, and four when the file also has alignment data and the
                        // showFunction resource is true. The tapped position is passed unchanged
                        // to PossimageType.
                        gridviewitem.add(R.drawable.image_show_mode1);
                        if (irobj.getVisibleImage() != null) {
                            gridviewitem.add(R.drawable.image_show_mode2);
                            if (irobj.isMerge() && (getResources().getBoolean(R.bool.showFunction))) {
                                gridviewitem.add(R.drawable.image_show_mode3);
                                gridviewitem.add(R.drawable.image_show_mode4);
                            }
                        }
                        lastclickToolID = v.getId();
                    } else
                        lastclickToolID = 0;
                    break;
                case R.id.edit_image_tool3:
                    adapter.setEnableFilterColor(false);
                    irImage.setDrawMode(IRObjType.None);
                    // 调色板
                    if (lastclickToolID != v.getId()) {
                        // Both branches list eight palettes. Which set appears depends on irdata's
                        // device check, and the tapped position becomes the palette index passed
                        // to AdToBmp.
                        if (irdata.isSeekDevice()) {
                            gridviewitem.add(R.drawable.amber);
                            gridviewitem.add(R.drawable.black);
                            gridviewitem.add(R.drawable.grayscale);
                            gridviewitem.add(R.drawable.iron);
                            gridviewitem.add(R.drawable.spectrum);
                            gridviewitem.add(R.drawable.tyrian);
                            gridviewitem.add(R.drawable.hotmetalblue);
                            gridviewitem.add(R.drawable.hotiron);
                        } else {
                            gridviewitem.add(R.drawable.color1);
                            gridviewitem.add(R.drawable.color2);
                            gridviewitem.add(R.drawable.color3);
                            gridviewitem.add(R.drawable.color4);
                            gridviewitem.add(R.drawable.color5);
                            gridviewitem.add(R.drawable.color6);
                            gridviewitem.add(R.drawable.color7);
                            gridviewitem.add(R.drawable.color8);
                        }
                        lastclickToolID = v.getId();
                    } else
                        lastclickToolID = 0;
                    break;
                case R.id.edit_image_tool4:
                    // tool4 adds no submenu entries; it runs the system input command with the
                    // Back key code.
                    irImage.setDrawMode(IRObjType.None);
                    lastclickToolID = v.getId();
                    Runtime runtime = Runtime.getRuntime();
                    try {
                        runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                default:

                    break;
            }
            // The highlighted entry comes from the tag that caches the clicked tool's value (the
            // analysis tool's on tool3, the display mode's on tool1); -1 means none is
            // highlighted.
            View cached = v == edit_image_tool1 ? edit_image_tool3 : v == edit_image_tool2 ? edit_image_tool1 : v;
            // For the palette tool this branch always matches on opening, because its case sets
            // draw mode None, so no palette entry is highlighted; a null tag also leaves -1.
            if (cached.getTag() != null && (irImage.getDrawMode() == IRObjType.None && lastclickToolID == R.id.edit_image_tool3)) {
                position = -1;
            } else if (cached.getTag() != null) {
                position = (int) cached.getTag();
            }
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();

            if (lastclickToolID == 0) {
                ir_edit_second_menu.setVisibility(View.GONE);
            } else
                ir_edit_second_menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 子菜单点击事件
     */
    class second_menuClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are routed by the tool whose submenu is open; with lastclickToolID 0 or tool4,
            // only the highlight changes.
            switch (lastclickToolID) {
                case R.id.edit_image_tool1:
                    // 工具
                    if (selectImageTypeindex != 1) {
                        edit_image_tool3.setTag(position);
                        switch (position) {
                            case 0:
                                irImage.setDrawMode(IRObjType.Point);
                                break;
                            case 1:
                                irImage.setDrawMode(IRObjType.Line);
                                break;
                            case 2:
                                irImage.setDrawMode(IRObjType.Rect);
                                break;
                        }
                    }

                    break;
                case R.id.edit_image_tool2:
                    // 切换图片模式
                    PossimageType(position);
                    break;
                case R.id.edit_image_tool3:
                    // 设置颜色位置
                    edit_image_tool2.setTag(position);
                    selecttcolorindex = position;
                    if (position != initcolorindex) {
                        isUpdataColor = true;
                    } else
                        isUpdataColor = false;
                    if (irdata != null) {
                        float scales = irImage.getScale();
                        irImage.setImageBitmap(irdata.AdToBmp(selecttcolorindex));
                        colorview.setColor(irdata.getSelectColorTpye());
                        irImage.setScale(scales);
                    }
                    break;
                default:
                    break;
            }
            // The tapped entry is highlighted, whichever tool's menu it came from.
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 主菜单点击事件
     */
    class itemviewClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            menu.toggle();// 切换菜单
            PossLeft_menu(position);
        }

    }

    /**
     * 红外图像点击事件
     */
    class IrImageClick implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            // Taps are ignored in visible-only mode (tag 1). PhotoView reports x and y as
            // fractions of the image, so x 0.5 on a 160-pixel-wide image gives column 80; the
            // temperature there is only logged.
            if (edit_image_tool1.getTag() != null && (int) edit_image_tool1.getTag() == 1)
                return;
            int irx = (int) (x * irobj.getIR_Width());
            int iry = (int) (y * irobj.getIR_Height());
            Log.e("===>", "当前温度：" + String.format("%.1f°C", irdata.getPointTemp(irx, iry)));

        }

    }

    /**
     * 显示图像View点击事件
     */
    class photoViewClick implements PhotoViewAttacher.OnViewTapListener {

        @Override
        public void onViewTap(View view, final float x, final float y) {
        }

    }

    /**
     * 画出图像后回调
     */
    class editViewCallbacek implements BaseEditView.OnOverDrawObjCallback {

        @Override
        public void onDrawOver(IRDrawBaseObj obj) {
            // A finished drawing clears the submenu highlight. Non-Global objects get their
            // temperatures computed before joining the data list, while the Global rectangle
            // already had its values set in LoadUserData.
            adapter.setSelectPosition(-1);
            adapter.notifyDataSetChanged();
            // 画完后执行计算
            if (obj != null) {
                if (obj.getType() != IRObjType.Global)
                    irdata.getRectTemp(obj);
                datashowAdapter.AddDrawObj(obj);
            }
        }

        @Override
        public void onClickObj(IRDrawBaseObj obj) {
            // Tapping an object opens its detail dialog, whose callbacks set up in loadUI refresh
            // the object or delete it.
            if (obj != null)
                showObjDialog.show(obj);
        }

        @Override
        public void onMoveObj(IRDrawBaseObj obj) {
            // 移动图像后执行计算
            if (obj != null) {
                // Temperatures are recomputed for the object's new position and the data list is
                // refreshed.
                irdata.getRectTemp(obj);
                datashowAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMoveOverObj(IRDrawBaseObj obj) {

        }

    }

}
