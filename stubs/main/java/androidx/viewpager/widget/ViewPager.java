package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for androidx.viewpager.widget.ViewPager (no registry here serves androidx AARs): only
 * the members this app calls. Pages side by side, one screen wide; the current page and its
 * neighbours are kept; a horizontal drag of a quarter page turns the page; page-change events and
 * a page transformer as in androidx.
 */
public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	private static class ItemInfo {
		Object object;
		int position;
	}

	private PagerAdapter mAdapter;
	private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private int mCurItem;
	private OnPageChangeListener mListener;
	private PageTransformer mTransformer;
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
			populate();
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * The reverseDrawingOrder flag is ignored here; androidx uses it to reverse the order in which
	 * pages are drawn.
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		mTransformer = transformer;
		transformPages();
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/** Shows the page; onPageSelected is told when the page changes. */
	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		// The page is shown at once, while androidx's setCurrentItem(int) scrolls smoothly to it
		// once the pager has been laid out.
		scrollTo(mCurItem * getWidth(), 0);
		if (changed && mListener != null) {
			mListener.onPageSelected(mCurItem);
		}
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/** Keeps the pages next to the current one and drops the others. */
	private void populate() {
		int count = mAdapter.getCount();
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			if (ii.position < mCurItem - 1 || ii.position > mCurItem + 1) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			}
		}
		for (int p = Math.max(0, mCurItem - 1); p <= Math.min(count - 1, mCurItem + 1); p++) {
			if (infoForPosition(p) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = p;
				ii.object = mAdapter.instantiateItem(this, p);
				mItems.add(ii);
			}
		}
		ItemInfo cur = infoForPosition(mCurItem);
		if (cur != null) {
			mAdapter.setPrimaryItem(this, mCurItem, cur.object);
		}
		requestLayout();
	}

	private void dataSetChanged() {
		for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext();) {
			ItemInfo ii = it.next();
			int newPos = mAdapter.getItemPosition(ii.object);
			if (newPos == PagerAdapter.POSITION_NONE) {
				mAdapter.destroyItem(this, ii.position, ii.object);
				it.remove();
			} else if (newPos >= 0) {
				ii.position = newPos;
			}
		}
		int last = Math.max(0, mAdapter.getCount() - 1);
		boolean changed = mCurItem > last;
		mCurItem = Math.min(mCurItem, last);
		populate();
		scrollTo(mCurItem * getWidth(), 0);
		if (changed && mListener != null) {
			mListener.onPageSelected(mCurItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (ii != null) {
				child.layout(ii.position * width, 0, ii.position * width + width, b - t);
			}
		}
		if (!mDragging) {
			scrollTo(mCurItem * width, 0);
		}
		transformPages();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = getWidth();
		if (width > 0 && mListener != null) {
			mListener.onPageScrolled(l / width, (l % width) / (float) width, l % width);
		}
		transformPages();
	}

	private void transformPages() {
		int width = getWidth();
		if (mTransformer == null || width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			mTransformer.transformPage(child, (child.getLeft() - getScrollX()) / (float) width);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the horizontal distance is checked here; androidx also declines to intercept
			// when the vertical movement outweighs the horizontal one.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				startDrag(x);
			}
			if (mDragging) {
				int max = (mAdapter.getCount() - 1) * getWidth();
				scrollTo((int) Math.max(0, Math.min(max, getScrollX() + mLastX - x)), 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is handled like a release here and may turn the page; androidx goes back to the
		// current page on cancel.
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				int page = mCurItem;
				// The page is chosen by drag distance alone; androidx also weighs fling velocity.
				if (x - mDownX < -getWidth() / 4f) {
					page++;
				} else if (x - mDownX > getWidth() / 4f) {
					page--;
				}
				setCurrentItem(page);
				scrollTo(mCurItem * getWidth(), 0);
				if (mListener != null) {
					// SCROLL_STATE_SETTLING is never reported, because the page snaps without
					// animation and the state goes straight from dragging to idle.
					mListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag(float x) {
		mDragging = true;
		mLastX = x;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
		}
	}
}
