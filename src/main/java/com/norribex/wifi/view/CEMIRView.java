/*
 * Stacks a video player view and a drawing overlay for temperature objects, and keeps both in step
 * with live readings. onRealTime copies each incoming frame and posts a runnable to the UI thread.
 * That runnable copies the frame's values into the overlay's point, line and rectangle objects by
 * their 1-based index. Overlay callbacks come back here through OnOverDrawObjCallback, which
 * updates the data list and sends point and rectangle positions to the meter through SEEKWIFI.
 * Release hides those objects on the meter, frees the sound pool and closes the player, so it
 * belongs at the end of the view's use.
 */
package com.norribex.wifi.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norribex.ir.edit.view.BaseEditView;
import com.norribex.ir.edit.view.IRDrawBaseObj;
import com.norribex.ir.edit.view.IRLineObj;
import com.norribex.ir.edit.view.IRObjType;
import com.norribex.ir.edit.view.IRPointObj;
import com.norribex.ir.edit.view.IRRectObj;
import com.norribex.ir.edit.view.Ir_Temp_obj;
import com.norribex.ir.file.image.ShowIRObj_Info_Dialog;
import com.norribex.ir.file.image.adapter.ir_Edit_Objdata_adapter;
import com.norribex.ir.file.image.tools.IRPrefsClass;
import com.norribex.ir.file.imagepro.R;
import com.norribex.seek.socket.IrRealtimeData;
import com.norribex.seek.socket.IrRealtimeData.IRFace;
import com.norribex.seek.socket.IrRealtimeData.IRLine;
import com.norribex.seek.socket.IrRealtimeData.IRPoint;
import com.norribex.seek.socket.IrRealtimeData.IRRect;
import com.norribex.seek.socket.SEEKWIFI;
import com.velvonex.Tools.log;
import com.velvonex.myffmpeglibrary.FFmpegPlayCallback;
import com.velvonex.myffmpeglibrary.MyPlayView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CEMIRView extends RelativeLayout implements BaseEditView.OnOverDrawObjCallback {
    /**
     * Pattern gives year, month and day, an underscore, then hour, minute and second; Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    private static final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private MyPlayView myPlayView;
    private CEMWifiDrawView drawView;
    private ir_Edit_Objdata_adapter datashowAdapter;
    private ShowIRObj_Info_Dialog showObjDialog;
    private Intent result = new Intent();

    /**
     * Single listener, replaced on each set; onDrawOver calls it for every finished drawing,
     * including objects of index 0 that are neither listed nor sent to the meter.
     */
    private OnDrawOverCallback callback;


    public interface OnDrawOverCallback {
        void onDrawObj(IRDrawBaseObj obj);
    }

    private Paint paint;

    /**
     * Latest copied frame, replaced whole by copyReal and read by the posted runnable and
     * getLastRealData; null until the first frame arrives.
     */
    private IrRealtimeData tempobj;


    public CEMIRView(Context context) {
        super(context);
        initView();
    }

    public CEMIRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CEMIRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    private void initView() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30);
        paint.setColor(Color.BLUE);

        myPlayView = new MyPlayView(getContext());
        myPlayView.setfFmpegPlayCallback(new FFmpegPlayCallback() {

            @Override
            public void onPrepare(int width, int height) {
                // The overlay maps touches to the frame's IR pixels, as the meter reads them.
                drawView.setiRImageSize(width, height);
            }

            @Override
            public void showRect(RectF rect) {
                drawView.setDrawRef(rect);
            }
        });

        drawView = new CEMWifiDrawView(getContext());
        // Starts the overlay on the player's current display rectangle; showRect keeps it updated
        // afterwards.
        drawView.setDrawRef(myPlayView.getVideoShowRect());
        drawView.setOnOverDrawObjCallback(this);

        drawView.setShowGlobal(IRPrefsClass.getInstance().getShowMaxMin());

        addView(myPlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the player, so the overlay draws above the video and takes touches first.
        addView(drawView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadSound();
        showObjDialog = new ShowIRObj_Info_Dialog(getContext());
        showObjDialog.setOnShowIRObjDialogCallback(new ShowIRObj_Info_Dialog.ShowIRObjDialogCallback() {

            @Override
            public void Updata(IRDrawBaseObj obj) {
                if (datashowAdapter != null) {
                    datashowAdapter.notifyDataSetChanged();
                }
                drawView.invalidate();
            }

            @Override
            public void Delect(IRDrawBaseObj obj) {
                drawView.RemoveDrawObj(obj);
                if (datashowAdapter != null) {
                    datashowAdapter.RemoveDrawObj(obj);
                }
                setObj2Meter(obj, false);
            }
        });

    }

    /**
     * A rectangle of type Global with zeroed temperatures and fresh marker points. The non-Rect
     * branch of onRealTime later fills those points from the frame's overall maximum and minimum.
     */
    private void addGlobal() {
        IRRectObj obj = new IRRectObj(IRObjType.Global);
        obj.setMaxTemp(0);
        obj.setMinTemp(0);
        obj.getTempobj().setShowMark(true);
        obj.getTempobj().setShowMaxTemp(true);
        obj.getTempobj().setShowMinTemp(true);
        obj.getTempobj().setMaxTempPoint(new PointF());
        obj.getTempobj().setMinTempPoint(new PointF());
        drawView.AddDrawObj(obj);
    }

    /**
     * Passing true only clears the save-mode flag; the objects reappear on the next posted frame,
     * which calls showDrawObj(true). Passing false hides them at once and keeps them hidden until
     * true is passed.
     */
    public void setshowDrawObj(boolean show) {
        if (show) {
            SaveVideMode = false;//非保存模式全部显示
        } else {
            showDrawObj(false);
            SaveVideMode = true;//保存模式全部清空
        }
    }

    private void showDrawObj(boolean show) {
        // Overlay and data list are switched together so the drawn objects and their listed
        // readings hide and show as one.
        drawView.setShowDrawObj(show);
        drawView.invalidate();
        if (datashowAdapter != null) {
            datashowAdapter.setShowData(show);
        }
    }

    private boolean SaveVideMode;//是否录像模式，true，不显示测温对象，false，显示

    public CEMWifiDrawView getDrawView() {
        return drawView;
    }

    public void PlayURL(String url) {
        myPlayView.PlayURL(url);
    }

    public void setDataShowView(ir_Edit_Objdata_adapter datadapter) {
        datashowAdapter = datadapter;
    }

    public void seOnDrawOverCallback(OnDrawOverCallback call) {
        callback = call;
    }

    private SoundPool mSoundPool;
    private int mSoundId;

    /**
     * Any earlier pool is released before a new one is made. The new pool plays at most two
     * streams at once on the system stream, and load returns the sound id before the sound has
     * finished loading.
     */
    private void loadSound() {
        if (mSoundPool != null) {
            try {
                mSoundPool.release();
            } catch (Exception e) {
            }
            mSoundPool = null;
        }
        mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(getContext(), R.raw.camera_click, 1);
    }


    private byte[] Bitmap2Bytes(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }


    public void setDrawMode(IRObjType mode) {
        drawView.setDrawMode(mode);
    }

    public final String getDateTimeString() {
        GregorianCalendar now = new GregorianCalendar();
        return mDateTimeFormat.format(now.getTime());
    }


    /**
     * Each point and rectangle is sent to the meter with show false, with the connection checked
     * per object. If the connection is lost part-way, the rest are skipped.
     */
    public void Release() {

        List<IRPointObj> pointlist = drawView.getAllPointObj();
        if (pointlist != null && pointlist.size() > 0) {
            for (IRPointObj obj : pointlist) {
                if (SEEKWIFI.getInstance().isConnect()) {
                    SEEKWIFI.getInstance().setPoint(obj.getIndex(), (int) obj.getPointX(), (int) obj.getPointY(), false);
                }
            }
        }

        List<IRRectObj> rectlist = drawView.getAllRectObj();
        if (rectlist != null && rectlist.size() > 0) {
            for (IRRectObj obj : rectlist) {
                if (SEEKWIFI.getInstance().isConnect()) {
                    SEEKWIFI.getInstance().setRect(obj.getIndex(), (int) obj.getLeft(), (int) obj.getTop(), (int) obj.getRight(), (int) obj.getBottom(), false);
                }
            }
        }


        if (mSoundPool != null) {
            try {
                mSoundPool.release();
                mSoundPool = null;
            } catch (Exception e) {
            }
            mSoundPool = null;
        }
        // The player is closed last, after the meter commands and the sound release.
        myPlayView.Close();
    }

    public IrRealtimeData getLastRealData() {
        // Returns the copy made by copyReal, not the object passed to onRealTime; null before any
        // frame.
        return tempobj;
    }

    public void onRealTime(IrRealtimeData data) {
        copyReal(data);//避免改写原始数据
        // Posting puts the overlay updates on the UI thread. The runnable takes tempobj when it
        // runs, so it sees the latest copied frame, not necessarily the one from this call, and
        // reads that one frame throughout.
        drawView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Taking the field once into a local keeps the whole run on one frame even if
                // copyReal replaces the field meanwhile.
                IrRealtimeData tempobj = CEMIRView.this.tempobj;
                invalidate();


                // A Global rectangle is added whenever the overlay reports no rectangles, so the
                // overall maximum and minimum have an object to show.
                if (drawView.getAllRectObj().size() == 0) {
                    addGlobal();
                }
                if (!SaveVideMode) {
                    // Mode 2 is rewritten to 3 only in the copied frame, so the caller's data
                    // keeps its value; the rewritten value is what setPointTemp receives below.
                    if (tempobj.ImageMode == 2) {
                        tempobj.ImageMode = 3;
                    }
                    // Both branches show the objects, so outside save mode every frame makes them
                    // visible.
                    if (tempobj.ImageMode == 1) {
                        showDrawObj(true);
                    } else {
                        showDrawObj(true);
                    }
                }

                if (tempobj != null) {
                    drawView.setPointTemp(tempobj.CenterTemp.Temp, tempobj.Max, tempobj.Min, 0, tempobj.ImageMode, tempobj.ColorIndex);
                    for (IRPointObj obj : drawView.getAllPointObj()) {
                        // Indices are 1-based: an object of index 3 needs at least 3 entries and
                        // reads get(2). Objects beyond the frame's list keep their last value.
                        if (tempobj.IrPoint.size() > obj.getIndex() - 1) {
                            float temp = tempobj.IrPoint.get(obj.getIndex() - 1).Temp;
                            obj.setAvgTemp(temp);
                        }
                    }

                    for (IRLineObj obj : drawView.getAllLineObj()) {
                        if (tempobj.IrLine.size() > obj.getIndex() - 1) {
                            IRLine line = tempobj.IrLine.get(obj.getIndex() - 1);
                            float avgtemp = line.AvgTemp;
                            float max = line.MaxTemp;
                            float min = line.MinTemp;
                            obj.setAvgTemp(avgtemp);
                            obj.setMaxTemp(max);
                            obj.setMinTemp(min);

                            // A line's temperature object is created on first use with fresh
                            // marker points; afterwards the same points are moved in place to the
                            // positions of this frame.
                            Ir_Temp_obj tobj = null;
                            if (obj.getTempobj() == null) {
                                tobj = new Ir_Temp_obj();
                                tobj.setMaxTempPoint(new PointF());
                                tobj.setMinTempPoint(new PointF());
                                obj.setTempobj(tobj);
                            } else {
                                tobj = obj.getTempobj();
                            }
                            PointF maxpoint = tobj.getMaxTempPoint();
                            PointF minpoint = tobj.getMinTempPoint();

                            maxpoint.set(line.MaxTempX, line.MaxTempY);
                            minpoint.set(line.MinTempX, line.MinTempY);

                            tobj.setMaxTempPoint(maxpoint);
                            tobj.setMinTempPoint(minpoint);
                            tobj.setMaxTemp(max);
                            tobj.setMinTemp(min);
                        }
                    }
                    for (IRRectObj obj : drawView.getAllRectObj()) {
                        // Only rectangles of type Rect read the frame's rectangle list by index;
                        // any other type, such as Global, takes the frame's overall maximum,
                        // minimum and centre values.
                        if (obj.getType() == IRObjType.Rect) {
                            if (tempobj.IrRect.size() > obj.getIndex() - 1) {
                                IRRect rect = tempobj.IrRect.get(obj.getIndex() - 1);
                                float avgtemp = rect.AvgTemp;
                                float max = rect.MaxTemp;
                                float min = rect.MinTemp;
                                obj.setAvgTemp(avgtemp);
                                obj.setMaxTemp(max);
                                obj.setMinTemp(min);

                                Ir_Temp_obj tobj = null;
                                if (obj.getTempobj() == null) {
                                    tobj = new Ir_Temp_obj();
                                    tobj.setMaxTempPoint(new PointF());
                                    tobj.setMinTempPoint(new PointF());
                                    obj.setTempobj(tobj);
                                } else {
                                    tobj = obj.getTempobj();
                                }

                                tobj.getMaxTempPoint().x = rect.MaxTempX;
                                tobj.getMaxTempPoint().y = rect.MaxTempY;
                                tobj.getMinTempPoint().x = rect.MinTempX;
                                tobj.getMinTempPoint().y = rect.MinTempY;
                                tobj.setMaxTemp(max);
                                tobj.setMinTemp(min);
                            }
                        } else {
                            obj.setMaxTemp(tempobj.MaxTemp.Temp);
                            obj.setMinTemp(tempobj.MinTemp.Temp);
                            obj.setAvgTemp(tempobj.CenterTemp.Temp);
                            obj.getTempobj().setMaxTempPoint(tempobj.MaxTemp.X, tempobj.MaxTemp.Y);
                            obj.getTempobj().setMinTempPoint(tempobj.MinTemp.X, tempobj.MinTemp.Y);
                        }
                    }
                    // Refreshed once after all objects are updated, so the list shows one
                    // consistent frame.
                    if (datashowAdapter != null) {
                        datashowAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, 0);
    }

    private void copyReal(IrRealtimeData obj) {
        // Each frame is copied into an object of its own, handed over whole once filled, so a
        // frame that arrives while the UI thread reads the last one leaves that one as it was.
        IrRealtimeData tempobj = new IrRealtimeData();
        tempobj.Max = obj.Max;
        tempobj.Min = obj.Min;

        tempobj.ColorIndex = obj.ColorIndex;
        tempobj.ImageMode = obj.ImageMode;

        // Single readings are copied field by field into the holders the new frame already owns;
        // the lists are cleared and filled with clones.
        copyIRPoint(tempobj.CenterTemp, obj.CenterTemp);
        copyIRPoint(tempobj.MaxTemp, obj.MaxTemp);
        copyIRPoint(tempobj.MinTemp, obj.MinTemp);
        copyIRPoint(tempobj.IrPoint, obj.IrPoint);
        copyIRLine(tempobj.IrLine, obj.IrLine);
        copyIRRect(tempobj.IrRect, obj.IrRect);
        copyIRFace(tempobj.IrFace, obj.IrFace);
        this.tempobj = tempobj;
    }

    /**
     * An element whose clone throws is skipped, so the copy can be shorter than the source. Later
     * elements then move down one index, and so do the objects that read them by index.
     */
    private void copyIRPoint(ArrayList<IRPoint> to, ArrayList<IRPoint> from) {
        to.clear();
        for (IRPoint obj : from) {
            try {
                to.add(obj.clone());
            } catch (Exception e) {
            }
        }
    }

    private void copyIRPoint(IRPoint to, IRPoint from) {
        to.ID = from.ID;
        to.X = from.X;
        to.Y = from.Y;
        to.Temp = from.Temp;
    }

    private void copyIRLine(ArrayList<IRLine> to, ArrayList<IRLine> from) {
        to.clear();
        for (IRLine obj : from) {
            try {
                to.add(obj.clone());
            } catch (Exception e) {
            }
        }
    }

    private void copyIRRect(ArrayList<IRRect> to, ArrayList<IRRect> from) {
        to.clear();
        for (IRRect obj : from) {
            try {
                to.add(obj.clone());
            } catch (Exception e) {
            }
        }
    }

    private void copyIRFace(ArrayList<IRFace> to, ArrayList<IRFace> from) {
        to.clear();
        for (IRFace obj : from) {
            try {
                to.add(obj.clone());
            } catch (Exception e) {
            }
        }
    }


    public void SetPlayViewTop(int top) {

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDrawOver(IRDrawBaseObj obj) {
        // The overlay's current offset is stored on the object when drawing ends, before it is
        // listed or sent to the meter.
        obj.setOfficeX(drawView.getOfficeX());
        obj.setOfficeY(drawView.getOfficeY());
        // Objects of index 0 are neither listed nor sent to the meter, and the selected-object
        // temperature is not switched on for them.
        if (obj.getIndex() != 0) {
            drawView.setShowSelectObjTemp(true);
            if (datashowAdapter != null) {
                datashowAdapter.AddDrawObj(obj);
            }

            setObj2Meter(obj, true);
        }
        if (callback != null) {
            callback.onDrawObj(obj);
        }
    }

    @Override
    public void onClickObj(IRDrawBaseObj obj) {
        // Null clicks are ignored; otherwise the info dialog opens, and its callbacks refresh the
        // list or delete the object.
        if (obj != null) {
            showObjDialog.show(obj);
            drawView.setShowSelectObjTemp(true);
        }
    }

    @Override
    public void onMoveObj(IRDrawBaseObj obj) {
        // The selected object's temperature is hidden during a drag; onMoveOverObj shows it again.
        drawView.setShowSelectObjTemp(false);
    }

    @Override
    public void onMoveOverObj(IRDrawBaseObj obj) {
        drawView.setShowSelectObjTemp(true);
        Log.e("===>", "移动完成");
        // The final position is resent with show true, so the meter measures where the object now
        // sits.
        setObj2Meter(obj, true);
    }

    public void updataParm() {
        // Each call rereads all preferences, so changed settings take effect only when this runs.
        if (drawView != null) {
            drawView.setDrawIRobjSelectColor(IRPrefsClass.getInstance().getSelectColor());
            drawView.setDrawIRobjColor(IRPrefsClass.getInstance().getUnSelectColor());
            drawView.setMaxTempColor(IRPrefsClass.getInstance().getMaxTempColor());
            drawView.setMinTempColor(IRPrefsClass.getInstance().getMinTempColor());
            drawView.setDrawIRRecCOlor(IRPrefsClass.getInstance().getRectColor());
            drawView.setDoubleLock(IRPrefsClass.getInstance().getDoubleLock());
            drawView.setShowGPS(IRPrefsClass.getInstance().getShowGPS());
            drawView.setShowTemp(IRPrefsClass.getInstance().getShowTemp());
            drawView.setShowGlobal(IRPrefsClass.getInstance().getShowMaxMin());
        }
    }

    /**
     * Point coordinates go to the meter as int and rectangle coordinates as short. Lines and any
     * other type send nothing. A failed cast or send is logged and not rethrown.
     */
    private void setObj2Meter(IRDrawBaseObj obj, boolean show) {
        switch (obj.getType()) {
            case Point:
                try {
                    IRPointObj point = (IRPointObj) obj;
                    SEEKWIFI.getInstance().setPoint(obj.getIndex(), (int) point.getPointX(), (int) point.getPointY(), show);
                } catch (Exception e) {
                    log.e("向仪表发送添加点数据错误：" + e.getMessage());
                }
                break;
            case Line:
                break;
            case Rect:
                try {
                    IRRectObj rect = (IRRectObj) obj;
                    // The short casts keep only 16 bits, so values above 32767 wrap.
                    short left = (short) rect.getLeft();
                    short top = (short) rect.getTop();
                    short right = (short) rect.getRight();
                    short bottom = (short) rect.getBottom();
                    // 保证左上角坐标小于右下角坐标
                    if (left > right) {
                        left = (short) rect.getRight();
                        right = (short) rect.getLeft();
                    }
                    if (top > bottom) {
                        top = (short) rect.getBottom();
                        bottom = (short) rect.getTop();
                    }
                    log.e("设置区域坐标：" + left + "," + top + "," + right + "," + bottom);
                    SEEKWIFI.getInstance().setRect(obj.getIndex(), left, top, right, bottom, show);
                } catch (Exception e) {
                    log.e("向仪表发送添加区域数据错误：" + e.getMessage());
                }
                break;
        }
    }


}
