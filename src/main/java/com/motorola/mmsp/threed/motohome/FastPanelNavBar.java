/*
 * Draws a row of screen dots under a profile label and turns touches on that row into workspace
 * scrolling. onFinishInflate builds one dot per screen from screen_count. onMeasure sizes the bar
 * to the label plus one dot height, and onLayout spreads the dots evenly once setWorkspace has
 * been called. Touches pass the finger's x fraction to WorkspaceView.scrollToRatio and vibrate as
 * the finger passes a dot centre. On release they post a delayed goBackToNormal through the shared
 * Handler, while setCurrentScreen and show swap each dot between its selected and default
 * drawable.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class FastPanelNavBar extends ViewGroup implements View.OnTouchListener {
    static final String TAG = FastPanelNavBar.class.getSimpleName();

    /**
     * Shared by every instance; setProfileName changes it, and the label shows the new text on the
     * next measure or show.
     */
    private static String sProfileName = "";
    private final Handler mHandler;
    int mDotHeight;
    int mDotWidth;
    /**
     * Keys are dot offsets from the middle dot, -3 to 3, and get returns null for any other key;
     * both dot lookups rely on screen_count producing offsets only in that range.
     */
    private HashMap<Integer, ScreenIndicatorInfo> mScreenIndicatorsMap;
    private TextView mLabel;
    private int mCurrentScreen;
    private int mNumScreens;
    /**
     * Pending goBackToNormal callback posted on mHandler, or null when none is posted;
     * startExitTimer and stopExitTimer keep at most one posted.
     */
    private Runnable mExitRunnable;
    /**
     * Index computed by the last move event, or -1 when no move has happened since the last
     * release; onTouch uses -1 to skip vibrating on the first move and to pick the longer exit
     * delay.
     */
    private int mLastButtonIndexPos;
    private int mNumScreensToEitherSide;
    /**
     * Horizontal pixel distance between dot centres; it is set by onLayout and read by
     * getButtonIndexPosition, so it is zero before the first layout.
     */
    private int mSpreadPerCell;
    WorkspaceView mWorkspace;

    class ScreenIndicatorInfo {
        int mResourceIdDefault;
        int mResourceIdSelected;

        ScreenIndicatorInfo(int defaultState, int selectedState) {
            this.mResourceIdDefault = defaultState;
            this.mResourceIdSelected = selectedState;
        }
    }

    public FastPanelNavBar(Context context) {
        super(context);
        this.mHandler = new Handler();
        this.mExitRunnable = null;
        this.mLastButtonIndexPos = -1;
    }

    public FastPanelNavBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastPanelNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mHandler = new Handler();
        this.mExitRunnable = null;
        this.mLastButtonIndexPos = -1;
        this.mScreenIndicatorsMap = new HashMap<Integer, ScreenIndicatorInfo>();
        this.mScreenIndicatorsMap.put(Integer.valueOf(-3), new ScreenIndicatorInfo(R.drawable.nav_3l_default, R.drawable.nav_3l_pressed));
        this.mScreenIndicatorsMap.put(Integer.valueOf(-2), new ScreenIndicatorInfo(R.drawable.nav_2l_default, R.drawable.nav_2l_pressed));
        this.mScreenIndicatorsMap.put(Integer.valueOf(-1), new ScreenIndicatorInfo(R.drawable.nav_1l_default, R.drawable.nav_1l_pressed));
        this.mScreenIndicatorsMap.put(Integer.valueOf(0), new ScreenIndicatorInfo(R.drawable.nav_0_default, R.drawable.nav_0_pressed));
        this.mScreenIndicatorsMap.put(Integer.valueOf(1), new ScreenIndicatorInfo(R.drawable.nav_1r_default, R.drawable.nav_1r_pressed));
        this.mScreenIndicatorsMap.put(Integer.valueOf(2), new ScreenIndicatorInfo(R.drawable.nav_2r_default, R.drawable.nav_2r_pressed));
        this.mScreenIndicatorsMap.put(Integer.valueOf(3), new ScreenIndicatorInfo(R.drawable.nav_3r_default, R.drawable.nav_3r_pressed));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnTouchListener(this);
        Context context = getContext();
        Drawable drawable = context.getResources().getDrawable(R.drawable.nav_0_pressed);
        this.mDotWidth = drawable.getIntrinsicWidth();
        this.mDotHeight = drawable.getIntrinsicHeight();
        this.mNumScreens = context.getResources().getInteger(R.integer.screen_count);
        // One dot per screen, at offsets -N..; e.g. 5 screens give N = 2 and offsets -2..2, 4
        // screens N = 1 and offsets -1..2.
        this.mNumScreensToEitherSide = (this.mNumScreens - 1) / 2;
        for (int i = -this.mNumScreensToEitherSide; i < this.mNumScreens - this.mNumScreensToEitherSide; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(mScreenIndicatorsMap.get(i) .mResourceIdDefault);
            dot.setScaleType(ImageView.ScaleType.CENTER);
            addView(dot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // bringToFront moves a view to the last child index, so the dots keep their creation
            // order and the label, moved last, ends up after them; onLayout and
            // updateCurrentScreenIndicator address the dots by child indices 0 to N-1.
            dot.bringToFront();
        }
        mLabel = (TextView) findViewById(R.id.panel_slider_label);
        mLabel.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mLabel.setText(sProfileName);
        // getSize | EXACTLY forms an exact width spec, and a height spec of 0 is UNSPECIFIED, so
        // the label spans the full width and takes as many lines as its text needs.
        mLabel.measure(View.MeasureSpec.getSize(widthMeasureSpec) | MeasureSpec.EXACTLY, 0);
        // The bar's height is forced to the label plus one dot, whatever height the parent
        // offered.
        int height = MeasureSpec.makeMeasureSpec(mDotHeight + mLabel.getMeasuredHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout is skipped until setWorkspace has run, so before that the children keep their
        // earlier positions.
        if (mWorkspace != null) {
            int width = r - l;
            mLabel.measure(View.MeasureSpec.getSize(width) | MeasureSpec.EXACTLY, 0);
            int labelHeight = mLabel.getMeasuredHeight();
            mLabel.layout(0, 0, width, labelHeight);

            int height = b - t - labelHeight;
            // Example: width 480 with 5 screens gives a spread of 96 and dot centres at 48, 144,
            // 240, 336 and 432; each dot is centred vertically in the space below the label.
            mSpreadPerCell = width / this.mNumScreens;
            int startX = this.mSpreadPerCell / 2;
            for (int i = 0; i < this.mNumScreens; i++) {
                View view = getChildAt(i);
                view.layout(startX - (this.mDotWidth / 2), labelHeight + ((height / 2) - (this.mDotHeight / 2)), startX + (this.mDotWidth / 2), labelHeight + ((height / 2) + (this.mDotHeight / 2)));
                startX += this.mSpreadPerCell;
            }
        }
    }

    public void updateCurrentScreenIndicator() {
        int currentScreen = this.mCurrentScreen;
        int numScreens = this.mNumScreens;
        for (int index = 0; index < numScreens; index++) {
            ImageView dot = (ImageView) getChildAt(index);
            // Child index maps to offset index - N; with 5 screens, index 0 gives offset -2 and
            // index 4 gives 2.
            ScreenIndicatorInfo info = mScreenIndicatorsMap.get(index - this.mNumScreensToEitherSide);
            int resourceId;
            if (index == currentScreen) {
                resourceId = info.mResourceIdSelected;
            } else {
                resourceId = info.mResourceIdDefault;
            }
            dot.setImageResource(resourceId);
        }
        ((View) getParent()).invalidate();
    }

    public void setWorkspace(WorkspaceView workspace) {
        this.mWorkspace = workspace;
        // The current screen is read once here; later changes arrive through setCurrentScreen.
        mCurrentScreen = mWorkspace.getCurrentScreen();
    }

    private float getRatio(View view, MotionEvent event) {
        float x = event.getX();
        // 0 at the left edge and 1 at the right; a drag that continues past the bar gives values
        // outside that range.
        return x / ((float) view.getWidth());
    }

    private int getButtonIndexPosition(float x) {
        // Example with spread 96: x 150 gives 1.5625, which rounds to 2; the result changes as x
        // crosses 48 + 96k, the dot centres, and onTouch vibrates there.
        return Math.round(x / ((float) this.mSpreadPerCell));
    }

    private void doVibrate() {
        Context context = getContext();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Used when the resource lookup fails: no delay, then 6 ms of vibration.
        long[] pattern = {0, 6};
        int[] seq = null;
        try {
            // framework vibration pattern resource
            seq = context.getResources().getIntArray(17235985);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Vibrate pattern missing.", e);
        }
        if (seq != null) {
            // The ints are copied into a long array because Vibrator.vibrate takes long[].
            pattern = new long[seq.length];
            for (int i = 0; i < seq.length; i++) {
                pattern[i] = seq[i];
            }
        }
        // A repeat index of -1 plays the pattern once.
        int repeat = -1;
        vibrator.vibrate(pattern, repeat);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float xPos = event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            // A press scrolls with animation to the touched point and cancels any pending exit so
            // the bar stays up; a hidden bar is shown with zero duration.
            mWorkspace.scrollToRatio(getRatio(v, event), true, 0);
            doVibrate();
            stopExitTimer();
            if (!mWorkspace.mIsFastPanelNavBarShowing) {
                show(0);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            mWorkspace.scrollToRatio(getRatio(v, event), false, -1);
            int index = getButtonIndexPosition(xPos);
            // Vibrates only when the index changes and an earlier move has set it, so the first
            // move after a press never vibrates.
            if ((index != this.mLastButtonIndexPos) && ((this.mLastButtonIndexPos != -1))) {
                doVibrate();
            }
            this.mLastButtonIndexPos = index;
            stopExitTimer();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mWorkspace.scrollToRatio(getRatio(v, event), true, 0);
            // A press released without moving waits 1200 ms before leaving the mode; after a drag
            // the index is reset and 350 ms is used.
            if (this.mLastButtonIndexPos == -1) {
                startExitTimer(1200);
            } else {
                this.mLastButtonIndexPos = -1;
                startExitTimer(350);
            }
        }
        // Consuming every event keeps the following move and up events coming to this listener.
        return true;
    }

    public void stopExitTimer() {
        if(this.mExitRunnable != null) {
            this.mHandler.removeCallbacks(this.mExitRunnable);
            this.mExitRunnable = null;
        }

    }

    public void startExitTimer(int millis) {
        // Cancelling first means only the most recent delay takes effect.
        this.stopExitTimer();
        this.mExitRunnable = new Runnable() {
            public void run() {
                mWorkspace.goBackToNormal();
            }
        };

        // Leave fast panel navigation mode once the delay has passed.
        mHandler.postDelayed(mExitRunnable, millis);
    }

    public void show() {
        // -1 is passed on as the animation duration.
        this.show(-1);
    }

    public void show(int durationMillis) {
        mLabel.setText(sProfileName);
        updateCurrentScreenIndicator();
        // The animations start only when the bar is hidden; when it is already visible, only the
        // label and dots are refreshed.
        if (this.getVisibility() != View.VISIBLE) {
            mWorkspace.animateLauncherBarVisibility(false, 1.0F, durationMillis);
            mWorkspace.animateFastPanelNavBarVisibility(true, durationMillis);
        }
    }

    public void setCurrentScreen(int currentIndex) {
        this.mCurrentScreen = currentIndex;
        updateCurrentScreenIndicator();
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public static void setProfileName(String profileName) {
        FastPanelNavBar.sProfileName = profileName;
    }
}
