package com.motorola.mmsp.threed.motohome.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.motorola.mmsp.threed.motohome.R;

/**
 * The facet navigation view
 */
public class FacetNavView extends ViewGroup {
	// Only a single row of dots is used
    private static final int        sScreenRows = 1;
    /**
     * Number of dots, set by setupDots. onMeasure, onLayout and show all read exactly this many
     * children, so it must match the child count.
     */
    private int                     mScreenCols;
    private Drawable                mDotSelected;
    private int                     mDotWidth;
    private int                     mDotHeight;
    private int                     mHMargin;
    private int                     mVMargin;
    private int                     mDotPad;
    private int                     mCurrentScreen;
    boolean                         mSuppressFade;
    Animation                       mAnimation;

    public FacetNavView(Context context) {
        this(context, null);
    }

    public FacetNavView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FacetNavView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates navigation view from the desired navigation style
     * 
     * @param context
     * @param cols desired # columns
     */
    public void setupDots(Context context, int cols) {
    	// Store basic geometry settings
        mScreenCols = cols;
        
        // read basic geometry and style from resources
        Resources r = context.getResources();
        mDotSelected = r.getDrawable(R.drawable.nav_dot_sel);
        
        // All unselected dots are drawn by the same image
        Drawable dot = r.getDrawable(R.drawable.nav_dot_center);
        // Every dot slot is sized from the unselected image. The selected image is drawn inside
        // that same slot, so it is not measured separately.
        mDotWidth    = dot.getIntrinsicWidth();
        mDotHeight   = dot.getIntrinsicHeight();
        mHMargin     = r.getDimensionPixelSize(R.dimen.screen_nav_hmargin);
        mVMargin     = r.getDimensionPixelSize(R.dimen.screen_nav_vmargin);
        mDotPad      = r.getDimensionPixelSize(R.dimen.screen_nav_dot_pad);

        // For now: just create all the dots as unselected
        // The selected dot is marked in show()
        for (int row=0; row<sScreenRows; ++row) {
            for (int col=0; col<mScreenCols; ++col) {
                ImageView imgView = new ImageView(context);
                imgView.setBackgroundDrawable(dot);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Children are added in row-major order, index row*cols+col, which onLayout and
                // show read back. Each call appends another cols children, while only the first
                // mScreenCols are laid out and updated.
                addView(imgView, lp);
            }
        }
        
        // Go ahead now and get the animation ready
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_facet_nav);
        // setAnimation only attaches the fade; it does not start it. fade() starts it later.
        setAnimation(mAnimation);
    }

    /**
     * Sets the currently active screen
     * @param currentScreen
     */
    public void setCurrentScreen(int currentScreen) {
        mCurrentScreen = currentScreen;
    }

    @Override
    /**
     * Set total size to be wide enough to fit m screens horizontally
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int maxRows = sScreenRows;
        final int maxCols = mScreenCols;
        
        // The navigation panel should be exactly as tall and wide as the sum of its screen dots and margins
        int width =  maxCols*mDotWidth  + (maxCols-1)*mDotPad + mHMargin*2;
        // With one row the pad term drops out. For example, 5 dots 10px wide, 4px pad and 8px
        // margin give width 5*10 + 4*4 + 2*8 = 82.
        int height = maxRows*mDotHeight + (maxRows-1)*mDotPad + mVMargin*2;
        
        // EXACTLY ignores the parent's specs, so the view is always sized to the dot strip, even
        // if the parent offers less.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int maxRows = sScreenRows;
        final int maxCols = mScreenCols;

        final int xBeg = mHMargin;
        final int yBeg = mVMargin;
        
        final int wDot = mDotWidth;
        final int hDot = mDotHeight;
        
        final int wTot = wDot+mDotPad;
        final int hTot = hDot+mDotPad;
        
        int yCur = yBeg;
        for (int row=0; row<maxRows; ++row) {
            int xCur = xBeg;
            for (int col=0; col<maxCols; ++col) {
                View child = getChildAt(row*maxCols + col);
                // Coordinates are relative to this view and start inside the margins. Each dot
                // advances by its width plus mDotPad.
                child.layout(xCur, yCur, xCur+wDot, yCur+hDot);
                xCur += wTot;
            }
            yCur += hTot;
        }
    }
    
    /**
     * Shows this view
     */
    public void show() {   	
        int currentScreen = mCurrentScreen;

		boolean drawNewSel;
		
		// Define which rows and columns will be drawn.
		// For now, there are no marginal nav dots drawn.
        final int firstRow = 0;
        final int lastRow  = firstRow;
        final int firstCol = 0;
        final int lastCol  = mScreenCols-1;
        

        for (int row=0; row<sScreenRows; ++row) {
            for (int col=0; col<mScreenCols; ++col) {
            	int viewIndex = col + mScreenCols*row;
                drawNewSel = 
                	(row >= firstRow && row <= lastRow) &&
                	(col >=firstCol && col <= lastCol);
                
                ImageView imgView =  (ImageView)getChildAt(viewIndex);
                imgView.setVisibility( drawNewSel ? View.VISIBLE : View.GONE );
                // Only the dot whose index equals mCurrentScreen gets the selected image over its
                // background. An index outside 0..mScreenCols-1 leaves no dot marked.
                imgView.setImageDrawable( viewIndex == currentScreen ? mDotSelected : null );
            }
        }
        
        // we intentionally don't clear the animation until the next time 
        // the view should be shown. the is so that we can keep overriding
        // fade()'s instead of stopping and restarting.
        setVisibility(VISIBLE);
        // This cancels any fade in progress, so calling show() during a fade makes the view fully
        // visible at once. It requires the parent to be a View.
        clearAnimation();
        
        ((View) (getParent())).invalidate();
    }
    
    /**
     * Fades the view of the screen
     */
    public void fade() {
		// While fading is suppressed, the view stays visible until the next show or unsuppress.
		if (!mSuppressFade) {
	    	startAnimation(mAnimation);
	    	((View) (getParent())).invalidate();
		}
    }

    /**
     * Suppress fading of this view
     */
    public void setSuppressFade(boolean suppressFade) {
    	mSuppressFade = suppressFade;
    }

    /**
     * INVISIBLE keeps the view's measured space, so hiding it after a fade does not shift
     * surrounding layout.
     */
    @Override
    protected void onAnimationEnd() {
    	// we intentionally don't clear the animation until the next time 
    	// the view should be shown. the is so that we can keep overriding
    	// fade()'s instead of stopping and restarting.
    	setVisibility(INVISIBLE);
    	((View) (getParent())).invalidate();
    }

}
