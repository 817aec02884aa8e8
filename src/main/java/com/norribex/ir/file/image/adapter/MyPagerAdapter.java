/*
 * Shows a list of IrFileInfo entries as swipeable, zoomable PhotoView pages. Each page displays a
 * fixed drawable for paths ending in ".pdf" or ".mp4", and otherwise the image loaded from the
 * file path. The adapter remembers which page the pager last made primary. Because getItemPosition
 * reports every page as gone, notifyDataSetChanged rebuilds all pages.
 */
package com.norribex.ir.file.image.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.norribex.ir.file.image.tools.IrFileInfo;
import com.norribex.ir.file.image.tools.LoadLocalImageUtil;
import com.norribex.ir.file.imagepro.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyPagerAdapter extends PagerAdapter {
    private List<IrFileInfo> filelist;
    private PhotoViewAttacher.OnPhotoTapListener pageonClick;

    public MyPagerAdapter(List<IrFileInfo> files) {
        this.filelist = files;

    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return filelist != null ? filelist.size() : 0;
    }

    /**
     * Only PhotoViews created after this call receive the listener, so set it before the pager
     * instantiates pages.
     */
    public void setOnPageonClick(PhotoViewAttacher.OnPhotoTapListener pageonClick) {
        this.pageonClick = pageonClick;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        PhotoView photoView;

        // With no tag on the container, a new full-size PhotoView is built with the position as
        // its id; otherwise the PhotoView stored in the container's tag is used.
        if (container.getTag() == null) {
            photoView = new PhotoView(container.getContext());
            photoView.setId(position);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (pageonClick != null) {
                photoView.setOnPhotoTapListener(pageonClick);
            }
        } else
            photoView = (PhotoView) container.getTag();

        String filepath = filelist.get(position).getFilePath();
        // The page's tag carries its IrFileInfo, so callers can reach the file behind the current
        // page through getPrimaryItem().getTag().
        photoView.setTag(filelist.get(position));
        // String.endsWith is case-sensitive, so "scan.PDF" falls through to displayFromSDCard.
        if (filepath.endsWith(".pdf"))
            LoadLocalImageUtil.getInstance().displayImage(R.drawable.pdficon,photoView);
        else if (filepath.endsWith(".mp4"))
            LoadLocalImageUtil.getInstance().displayImage(R.drawable.video,photoView);
        else
            LoadLocalImageUtil.getInstance().displayFromSDCard(filelist.get(position).getFilePath(),photoView);
        return photoView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Stays null until the pager first calls setPrimaryItem.
     */
    private PhotoView mCurrentView;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (PhotoView) object;
        super.setPrimaryItem(container, position, object);
    }

    public PhotoView getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }
}
