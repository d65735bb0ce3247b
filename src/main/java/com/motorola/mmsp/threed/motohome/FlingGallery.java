package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A vertical gallery that shows one adapter item at a time and wraps around at both ends. It
 * gets its touches from the owner through onGalleryTouchEvent: dragging moves the items up or
 * down, a fling or a drag past half the height goes to the next (upwards) or previous (downwards)
 * item, and a shorter drag snaps back.
 */
public class FlingGallery extends FrameLayout {

	private Adapter mAdapter;
	private int mCurrentPosition = 0;
	// the views of the previous, current and next item, laid out one height apart
	private final View[] mViews = new View[3];
	// how far the items are moved down from their rest place by a drag
	private int mOffsetY = 0;
	private boolean mFlung = false;
	private final GestureDetector mGestureDetector;
	private final ArrayList<OnGalleryChangeListener> mListeners = new ArrayList<OnGalleryChangeListener>();

	public FlingGallery(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new GalleryGestureListener());
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentPosition = 0;
		mOffsetY = 0;
		removeAllViews();
		for (int i = 0; i < mViews.length; i++) {
			mViews[i] = null;
			bindView(i);
		}
	}

	public void addGalleryChangeListener(OnGalleryChangeListener listener) {
		mListeners.add(listener);
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	private int wrap(int position) {
		int count = mAdapter.getCount();
		return ((position % count) + count) % count;
	}

	/**
	 * Lets the adapter fill slot i (0 previous, 1 current, 2 next), reusing the view it held.
	 */
	private void bindView(int slot) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		View old = mViews[slot];
		View view = mAdapter.getView(wrap(mCurrentPosition + slot - 1), old, this);
		if (view != old) {
			if (old != null) {
				removeView(old);
			}
			addView(view);
		}
		mViews[slot] = view;
	}

	/**
	 * Shows the item step places on (1 next, -1 previous) and tells the listeners.
	 */
	private void moveBy(int step) {
		mCurrentPosition = wrap(mCurrentPosition + step);
		if (step > 0) {
			View recycled = mViews[0];
			mViews[0] = mViews[1];
			mViews[1] = mViews[2];
			mViews[2] = recycled;
			bindView(2);
		} else {
			View recycled = mViews[2];
			mViews[2] = mViews[1];
			mViews[1] = mViews[0];
			mViews[0] = recycled;
			bindView(0);
		}
		mOffsetY = 0;
		requestLayout();
		for (OnGalleryChangeListener listener : mListeners) {
			listener.onGalleryChange(mCurrentPosition);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < mViews.length; i++) {
			View view = mViews[i];
			if (view != null) {
				int viewTop = (i - 1) * height + mOffsetY;
				view.layout(0, viewTop, width, viewTop + height);
			}
		}
	}

	/**
	 * Takes every touch of the owner. On release without a fling, a drag of more than half the
	 * height moves on one item; otherwise the item snaps back.
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFlung = false;
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung) {
			int half = getHeight() / 2;
			if (mOffsetY < -half) {
				moveBy(1);
			} else if (mOffsetY > half) {
				moveBy(-1);
			} else if (mOffsetY != 0) {
				mOffsetY = 0;
				requestLayout();
			}
		}
		return true;
	}

	private class GalleryGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			int height = getHeight();
			mOffsetY = Math.max(-height, Math.min(height, mOffsetY - (int) distanceY));
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(velocityY) <= Math.abs(velocityX)) {
				return false;
			}
			mFlung = true;
			moveBy(velocityY < 0 ? 1 : -1);
			return true;
		}
	}
}
