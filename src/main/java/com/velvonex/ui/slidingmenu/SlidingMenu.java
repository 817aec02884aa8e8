/*
 * Wraps the activity's content in a FrameLayout with the menu beneath it; attachToActivity and
 * setMenu must run before showMenu, showContent or toggle, which move the content by mBehindWidth
 * and flip the menu's visibility. Touches are taken from the children only to close a shown menu
 * by tapping the moved content or to open it by a rightward drag from the left margin, and the
 * choice is made on ACTION_UP.
 */
package com.velvonex.ui.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the screen's content on the left. Showing it moves the content right by the menu
 * width; a tap on the moved content hides it again. In margin touch mode a drag to the right
 * that starts at the left edge shows it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private View mMenu;
	private View mContent;
	private int mBehindWidth;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private boolean mShowing;
	private float mDownX;
	private final int mMargin;
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Only the left menu is made. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mMenu != null) {
			mMenu.getLayoutParams().width = width;
			mMenu.requestLayout();
		}
	}

	/** SLIDING_CONTENT: takes the activity's content view, below its action bar. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content is the first child of android.R.id.content, so the activity's layout must
		// already be set; this layout then takes its place.
		mContent = contentParent.getChildAt(0);
		contentParent.removeView(mContent);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View setMenu(int res) {
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
		return mMenu;
	}

	public View getMenu() {
		return mMenu;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		mShowing = true;
		mMenu.setVisibility(View.VISIBLE);
		mContent.setTranslationX(mBehindWidth);
	}

	public void showContent() {
		mShowing = false;
		mMenu.setVisibility(View.INVISIBLE);
		mContent.setTranslationX(0);
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// A down on the moved content, right of the menu width, is taken while the menu shows.
			return mShowing && mDownX > mBehindWidth;
		case MotionEvent.ACTION_MOVE:
			return fromMargin() && ev.getX() - mDownX > mTouchSlop;
		default:
			return false;
		}
	}

	private boolean fromMargin() {
		return !mShowing && mTouchMode == TOUCHMODE_MARGIN && mDownX < mMargin;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (mShowing && mDownX > mBehindWidth) {
				showContent();
			} else if (fromMargin() && ev.getX() - mDownX > mBehindWidth / 3) {
				showMenu();
			}
		}
		// Always true, so the rest of the gesture, including the up event, arrives here.
		return true;
	}
}
