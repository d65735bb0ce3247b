package com.motorola.mmsp.threed.util.dnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Fills the drag layer and draws the dragged image where the finger holds it, plus an optional
 * icon overlay. When the 3D layer draws the image, only the overlay is drawn here.
 */
public class DragView extends View {
    private final Bitmap mBitmap;
    private final boolean mDrawBitmap;
    private Paint mPaint;
    /** Left and top of the image in this view's coordinates. */
    private int mImageX, mImageY;
    /** The overlay's rect on screen, or null. */
    private Rect mOverlayRect;
    private Drawable mOverlay;
    private final int[] mTempLoc = new int[2];
    private final Rect mTempRect = new Rect();

    DragView(Context context, Bitmap bitmap, boolean drawBitmap) {
        super(context);
        mBitmap = bitmap;
        mDrawBitmap = drawBitmap;
    }

    /**
     * Paint to draw the image with, e.g. a colour filter over the trash; null draws it plainly.
     */
    public void setPaint(Paint paint) {
        mPaint = paint;
        invalidate();
    }

    /**
     * Draws the drawable in the given screen rect over everything; a null rect or drawable
     * removes the overlay.
     */
    public void setIconOverlay(Rect screenRect, Drawable overlay) {
        if (screenRect == null || overlay == null) {
            mOverlayRect = null;
            mOverlay = null;
        } else {
            mOverlayRect = new Rect(screenRect);
            mOverlay = overlay;
        }
        invalidate();
    }

    void moveImage(int x, int y) {
        mImageX = x;
        mImageY = y;
        invalidate();
    }

    /**
     * The image's rect on screen; empty when there is no image.
     */
    void getImageRect(Rect outRect) {
        if (mBitmap == null) {
            outRect.setEmpty();
            return;
        }
        getLocationOnScreen(mTempLoc);
        outRect.set(mImageX, mImageY, mImageX + mBitmap.getWidth(), mImageY + mBitmap.getHeight());
        outRect.offset(mTempLoc[0], mTempLoc[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawBitmap && mBitmap != null) {
            canvas.drawBitmap(mBitmap, mImageX, mImageY, mPaint);
        }
        if (mOverlay != null) {
            getLocationOnScreen(mTempLoc);
            mTempRect.set(mOverlayRect);
            mTempRect.offset(-mTempLoc[0], -mTempLoc[1]);
            mOverlay.setBounds(mTempRect);
            mOverlay.draw(canvas);
        }
    }
}
