/*
 * Holds a screen preview image along with a large start rectangle and a small destination
 * rectangle, and computes an in-between rectangle for a progress value. Callers set the small
 * rectangle with setdistPosition and then the large one with setstartPosition, which derives the
 * deltas from both. Calling them in the other order bases the deltas on old small values.
 * interpolate writes the public x, y, w and h fields for callers to read, and with fast animation
 * on it also fades the paints and the background drawable.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Preview image of a screen that is interpolated between a large and a small
 * position and size.
 */
public class PreviewPanel extends ImageView {

    private static final String TAG = "PreviewPanel";

    private Drawable mBackground;

    private float mScaleRateH;

    private float mScaleRateW;

    public int mAnimX;

    public int mAnimY;

    /**
     * Current interpolated geometry, written by interpolate, drawLargePanel and drawSmallPanel.
     */
    public float h;

    public float w;

    public float x;

    public float y;

    public float mSmallX;

    public float mSmallY;

    private float mSmallWidth;

    private float mSmallHeight;

    public float mBigX;

    public float mBigY;

    private float mBigWidth;

    private float mBigHeight;

    private float mDeltaX;

    private float mDeltaY;

    private float mDeltaW;

    private float mDeltaH;

    private float mInverseW;

    private float mInverseH;

    Paint mPaint;

    final int FINALALPHA = 255;

    Rect mDest;

    private boolean mFastAnimation;

    private int mPadding = 5;

    private boolean mIsSmall = false;

    private boolean mIsLarge = false;

    private boolean mIsAnim = false;

    private boolean mExposing = false;

    RectF mBackgroundRect;

    private Paint mRectanglePaint;

    private Rect mRect;

    private int mScreenId;
    
    public boolean mIsDefaultScreen;
    
    private boolean mIsCurrentScreen;

    /**
     * Only this constructor sets the screen id and the current-screen flag; the other leaves them
     * at 0 and false, so setBorderParams then uses the normal colour and size.
     */
    public PreviewPanel(Context context, int screenId, boolean isCurrentScreen) {
        super(context);

        mPaint = new Paint();
        mRectanglePaint = new Paint();
        mRect = new Rect();
        mScreenId = screenId;
        mIsCurrentScreen = isCurrentScreen;

        mPaint.setDither(false);
    }

    public PreviewPanel(Context context) {
        super(context);
        mPaint = new Paint();
        mRectanglePaint = new Paint();
        mRect = new Rect();
    }

    public void setDrawable(Bitmap bitmap) {
    	setImageBitmap(bitmap);
        
    }
    
    public void setFastAnimation(boolean value) {
        mFastAnimation = value;
    }

    /**
     * The current screen gets clingColor and selectedBorderSize, and every other screen gets the
     * normal pair; the stroke is always drawn fully opaque at first.
     */
    public void setBorderParams(int normalBorderSize, int selectedBorderSize, int normalColor, int clingColor) {
        mRectanglePaint.setAlpha(255);
        
        if (mIsCurrentScreen) {
            mRectanglePaint.setColor(clingColor);
            mRectanglePaint.setStrokeWidth(selectedBorderSize);
        } else {
            mRectanglePaint.setColor(normalColor);
            mRectanglePaint.setStrokeWidth(normalBorderSize);
        }
        mRectanglePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setBackground(Drawable d) {
        mBackground = d;
        this.setBackgroundDrawable(d);
    }

    public void setScreenID(int screenId) {
        mScreenId = screenId;
    }

    public int getScreenID() {
        return mScreenId;
    }

	public void setAnimPoly(int polyX, int polyY) {
        mAnimX = polyX;
        mAnimY = polyY;
    }

    /**
     * Deltas are big minus small, e.g. big x 0 and small x 100 give mDeltaX -100, so the small
     * rectangle must already be set here.
     */
    public void setstartPosition(float x, float y, float w, float h) {
        mBigX = x;
        mBigY = y;
        mBigWidth = w;
        mBigHeight = h;
        mBackgroundRect = new RectF(0, 0, mBigWidth, mBigHeight);
        mRect = new Rect(0, 0, (int) mBigWidth, (int) mBigHeight);
        mDeltaX = mBigX - mSmallX;
        mDeltaY = mBigY - mSmallY;
        mDeltaW = mBigWidth - mSmallWidth;
        mDeltaH = mBigHeight - mSmallHeight;
        mInverseW = 1.0f / mBigWidth;
        mInverseH = 1.0f / mBigHeight;
    }

    public void setdistPosition(float x, float y, float w, float h) {
        mSmallX = x;
        mSmallY = y;
        mSmallWidth = w;
        mSmallHeight = h;
    }

    /**
     * input runs from 0 to 1, and any value above 1 snaps to the end rectangle. With fast
     * animation on, mBackground is used for alpha, so setBackground must have been called first.
     */
    public void interpolate(boolean exposing, int toPosition, float input, boolean isAnim) {
        mIsAnim = isAnim;
        mIsLarge = false;
        // A panel already resting small and not animating stays small at full alpha, whatever the
        // input is.
        if (mIsSmall && !isAnim) {
            float alpha = FINALALPHA;
            if (mFastAnimation) {
                mPaint.setAlpha((int)alpha);
                mRectanglePaint.setAlpha((int)alpha);
                mBackground.setAlpha((int)alpha);
            }
            drawSmallPanel();
        } else if (exposing) {
            if (input <= 1.00) {

                // Moving from big to small: with mBigX 0, mDeltaX -100 and input 0.5, x becomes
                // 50; at input 1.0 x reaches exactly mSmallX.
                x = mBigX - mDeltaX * input;
                y = mBigY - mDeltaY * input;
                w = mBigWidth - mDeltaW * input;
                h = mBigHeight - mDeltaH * input;

            } else {
                mIsSmall = true;
                drawSmallPanel();
            }
            if (mFastAnimation) {

                float alpha = FINALALPHA;

                if (input <= 1.00) {
                    // Exposing fades in: an input of 0.5 gives alpha 127 after the int cast, and
                    // inputs above 1 keep 255.
                    alpha = alpha * input;
                }

                mPaint.setAlpha((int)alpha);
                mRectanglePaint.setAlpha((int)alpha);
                mBackground.setAlpha((int)alpha);
            }
        } else {
            // Collapsing clears the resting-small state so later calls interpolate again instead
            // of pinning the panel small.
            mIsSmall = false;
            if (input <= 1.00) {
                x = mSmallX + mDeltaX * input;
                y = mSmallY + mDeltaY * input;
                w = mSmallWidth + mDeltaW * input;
                h = mSmallHeight + mDeltaH * input;
            } else {
                drawLargePanel();
            }
            if (mFastAnimation) {
                float alpha = 0;
                // The strict < makes input exactly 1.0 give alpha 0, the same as inputs above 1.
                if (input < 1.00) {
                    alpha = FINALALPHA * (1 - input);
                }
                
                mPaint.setAlpha((int)alpha);
                mRectanglePaint.setAlpha((int)alpha);
                mBackground.setAlpha((int)alpha);
            }
        }
    }

    private void drawLargePanel() {
        x = mBigX;
        y = mBigY;
        w = mBigWidth;
        h = mBigHeight;
        mIsLarge = true;
    }

    private void drawSmallPanel() {
        x = mSmallX;
        y = mSmallY;
        w = mSmallWidth;
        h = mSmallHeight;
    }

    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
    }

    public Rect getDirtyRect() {
        // A panel resting small and not animating reports no dirty area (null); otherwise mDest is
        // returned.
        return mIsSmall && !mIsAnim ? null : mDest;
    }

    public boolean contains(float x, float y) {
        Rect r = new Rect();
        // getHitRect gives the bounds in the parent's coordinates, so x and y must be in those
        // coordinates too.
        getHitRect(r);
        return r.contains((int)x, (int)y);
    }

    public int getScreenId() {
        return mScreenId;
    }

	public boolean isDefaultScreen() {
		return mIsDefaultScreen;
	}

	public void setIsDefaultScreen(boolean isDefaultScreen) {
		mIsDefaultScreen = isDefaultScreen;
	}
}
