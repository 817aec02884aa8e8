package com.norribex.ir.file.image.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The preview's pager, with a page transition.
 */
public class ViewPagerFixed extends ViewPager {

	public enum TransitionEffect {
		ZoomIn
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** ZoomIn: pages grow to full size as they come to the middle. */
	public void setViewTransition(TransitionEffect effect) {
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// A page half way out is drawn at 80 %.
				float scale = 1 - Math.min(1, Math.abs(position)) * 0.4f;
				page.setScaleX(scale);
				page.setScaleY(scale);
			}
		});
	}
}
