/*
 * Shows up to nine panel previews and lets the user add a panel, drag one onto a remove bar, or
 * drag one onto another panel to reorder. init creates mPanels and setPreviewPanel fills it,
 * keeping each panel's list index equal to its screen id. onLayout places the panels in centered
 * rows from a fixed distribution table, and getCoordinatesByPanelNum repeats that math to drive
 * the add, remove and reorder translate animations. Drag handling runs in a fixed order:
 * onLongClick starts the drag, onDragOver shows the trash overlay or insertion indicator,
 * acceptDrop records the target in shared fields, and onDrop acts on them. Expose and hide are
 * timed by onDraw invalidating itself, and results go to the owner through Callback.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.mmsp.threed.motohome.util.FacetNavView;
import com.motorola.mmsp.threed.motohome.util.FeatureSet;
import com.motorola.mmsp.threed.util.dnd.DragController;
import com.motorola.mmsp.threed.util.dnd.DragSource;
import com.motorola.mmsp.threed.util.dnd.DragView;
import com.motorola.mmsp.threed.util.dnd.DropTarget;

import java.util.ArrayList;

/**
 * Acts as both drag source and drop target, so a panel dragged out of this view is dropped back
 * onto it.
 */
public class ProfileView extends ViewGroup implements DragSource,DropTarget,
		View.OnClickListener, View.OnLongClickListener {

	private int frameRate = 0;
	private DragController mDragController;

	private TextView mLabel;
	private ImageView mIndicator;
	private HomeActivity mHomeActivity;
	private Callback mCallback;
	private TypedArray mAttributesArray;

	private LinearLayout mAllLabels;

	private FacetNavView mFacetNavView;

	private AddView mAddView;
	private ImageButton mAddButton;

	private RemoveView mRemoveView;
	private Drawable mOrgBackground;

	/**
	 * Length in ms of the expose/hide timing and of every panel translate animation: 250 ms, or
	 * 400 ms when the constructor finds fast animation off.
	 */
	private int mAnimDuration = 250;
	/**
	 * startAnim picks hiding when isExposed is true and exposing otherwise, and onDraw clears
	 * isHiding or isExposing once time runs out; isAnim stays true until that moment and makes
	 * onKeyDown swallow keys.
	 */
	boolean isExposed = false;
	boolean isExposing = false;
	boolean isHiding = false;
	boolean isAnim = false;

	/**
	 * Screen id of the last preview panel clicked, or -1 before any click.
	 */
	int mScreenId = -1;

	long mAnimStartTime;

	private boolean firstExposeFrame = false;
	private String mProfileName = "";

	private ArrayList<PreviewPanel> mPanels;
	private int mPanelNum;

	private int framesCount;
	private long mEndTime;
	int mCurrScrn;

	/**
	 * Indexed by panel count minus one, gives the index of the panel shown as default; for example
	 * five panels map to 2, the single middle panel of the 2,1,2 layout.
	 */
	private final int[] defaultScreen = { 0, 0, 1, 1, 2, 2, 3, 3, 4 };

	/**
	 * Source and destination indices stored by acceptDrop and read by onDrop and by the last
	 * reorder animation to end.
	 */
	private int mFromId;
	private int mToId;

	/**
	 * mReorderCount counts reorder animations that have ended and goes back to zero once all have;
	 * mRemoving is set by acceptDrop over the remove view and cleared in onDrop.
	 */
	private int mReorderCount = 0;
	private boolean mRemoving = false;

	/**
	 * Size from the last changed onLayout; getCoordinatesByPanelNum reads these, so slot
	 * coordinates are only meaningful after a layout pass.
	 */
	private int height;

	private int width;

	/**
	 * Count of add animations still running; the add button stays disabled until it drops back to
	 * zero.
	 */
	private int mAddAnimCount = 0;
	private boolean mAddAnim = false;
	private int topViewHeight;
	private static final String TAG = "ProfileView";
	/**
	 * The panel being dragged after a long click, cleared when the drop completes; resetAllUI
	 * restores its background.
	 */
	private View mDraggingView = null;
	private int[] mTempCoordinates = new int[2];

	private int mColor;
	private boolean mDrawFPS;
	private Paint fpsPaint = new Paint();
	private boolean mFastAnimation;
	private boolean mProfileSwitcherEnabled;
    Runnable mOnShowRunnable;
    private String mLabelPrompt;
	/**
	 * Only this constructor loads the PanelPreview attributes that onLayout, the preview size
	 * getters and getCoordinatesByPanelNum read; setWillNotDraw(false) makes onDraw run, and
	 * onDraw drives the expose/hide timing.
	 */
	public ProfileView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mAttributesArray = context.obtainStyledAttributes(attrs,
				R.styleable.PanelPreview);
		setWillNotDraw(false);
	}

	/**
	 * Reads feature switches for FPS logging, fast animation (on by default) and the profile
	 * switcher, which decides whether onFinishInflate looks up the facet navigation view.
	 */
	public ProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mColor = context.getResources().getColor(
				R.color.panel_preview_background);
		mDrawFPS = FeatureSet.isFeatureEnabled(context,
				"ftr_fps_in_panel_previews", false);
		mFastAnimation = FeatureSet.isFeatureEnabled(context,
				"ftr_fast_anim_in_panel_previews", true);
		mProfileSwitcherEnabled = FeatureSet.isFeatureEnabled(context,
		        "ftr_profiles_in_panel_previews", false);
		mLabelPrompt = context.getResources().getString(R.string.panel_switcher_profile_prompt);
		if (!mFastAnimation) {
			mAnimDuration = 400;
		}
	}

	/**
	 * Must run after inflation, because it wires listeners on children found in onFinishInflate,
	 * and before the first layout, which reads mHomeActivity. mHomeActivity is assigned before
	 * setOpaque because setOpaque calls into it; the window is made opaque unless a live wallpaper
	 * is used.
	 */
	public void init(HomeActivity activity, int panelsNum, int currScreen, int profileID, boolean isLiveWp) {
		mPanelNum = panelsNum;
		mPanels = new ArrayList<PreviewPanel>(mPanelNum);
		mCurrScrn = currScreen;
		setProfileName(activity, profileID);
		mHomeActivity = activity;

		setOpaque(!isLiveWp);

		mAddView.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		updateButtonState(panelsNum);

		topViewHeight = (int) (mHomeActivity.getResources().getDimension(
				R.dimen.delete_statusbar_height));
	}

	public ArrayList<PreviewPanel> getPanel() {
		return mPanels;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAllLabels = (LinearLayout)findViewById(R.id.preview_labels);
		mLabel = (TextView) findViewById(R.id.panel_previews_label);
		mAddView = (AddView) findViewById(R.id.panel_previews_add_view);
		mAddButton = (ImageButton) findViewById(R.id.panel_add_icon);
		mRemoveView = (RemoveView) findViewById(R.id.panel_previews_remove_view);
		mIndicator = (ImageView) findViewById(R.id.panel_indicator);
		if (mProfileSwitcherEnabled) {
            mFacetNavView = (FacetNavView) findViewById(R.id.facet_nav_view);
        }
	}

	public int getAnimationDuration() {
		return mAnimDuration;
	}

	/**
	 * Stores the panel at the list index equal to its screen id, so each id must not exceed the
	 * current list size (ArrayList.add throws otherwise), which in practice means adding in
	 * ascending order; a negative id is ignored. The panel also joins the view hierarchy and gets
	 * this view's click and long-click handling.
	 */
	public void setPreviewPanel(PreviewPanel pp) {
		int id = pp.getScreenId();
		if (id >= 0) {
			mPanels.add(id, pp);
			addView(mPanels.get(id));
			mPanels.get(id).setOnClickListener(this);
			mPanels.get(id).setOnLongClickListener(this);
			pp.setFastAnimation(mFastAnimation);
		}
	}

	public void setAnimEndCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Labels get at most 70 px of height, and the add and remove views at most the delete bar
	 * height. Each panel is measured twice; only the second pass, bounded by the preview width and
	 * height attributes, sets its final measured size. The label text is rebuilt here from the
	 * prompt and profile name.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mAllLabels.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(70,
                MeasureSpec.AT_MOST));
        mLabel.setText(mLabelPrompt + " " + mProfileName);
		Log.d(TAG, "onMeasure---topViewHeight==" + topViewHeight);
		mAddView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				topViewHeight, MeasureSpec.AT_MOST));
		mRemoveView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				topViewHeight, MeasureSpec.AT_MOST));

		for (int i = 0; i < mPanels.size(); i++) {
			mPanels.get(i).measure(
					MeasureSpec.makeMeasureSpec(
							MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
					MeasureSpec.UNSPECIFIED);
			mPanels.get(i).measure(
					MeasureSpec.makeMeasureSpec(getPreviewWidth(),
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getPreviewHeight(),
							MeasureSpec.AT_MOST));
		}
		if (mFacetNavView != null) {
		    mFacetNavView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
	                MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Runs only when bounds change and at least one panel exists; distro is indexed by
		// mPanelNum - 1, so the count must be between 1 and 9.
		if (changed && mPanelNum != 0) {
			width = right - left;
			height = bottom - top;
			int trashHeight = (int) (mHomeActivity.getResources()
					.getDimension(R.dimen.delete_statusbar_height));
			Log.d(TAG, "onLayout--" + "width==" + width
					+ "height == " + height + "trashHeight==" + trashHeight);
			mAddView.layout(0, 0, width, trashHeight);
			mRemoveView.layout(0, 0, width, trashHeight);

			final int hSpacing = (int) mAttributesArray.getDimension(R.styleable.PanelPreview_horizontalSpacing, 0.0f);
			final int vSpacing = (int) mAttributesArray.getDimension(R.styleable.PanelPreview_verticalSpacing, 0.0f);
			final int buttonPaddingLeft = (int) mAttributesArray
					.getDimension(R.styleable.PanelPreview_buttonPaddingLeft, 20.0f);
			final int buttonPaddingBottom = (int) mAttributesArray
					.getDimension(R.styleable.PanelPreview_buttonPaddingBottom, 4);
			final int buttonWidth = (int) mAttributesArray
					.getDimension(R.styleable.PanelPreview_buttonWidth, 55.0f);
			final int buttonHeight = (int) mAttributesArray
					.getDimension(R.styleable.PanelPreview_buttonHeight, 55.0f);
			int childWidth = getPreviewWidth();
			int childHeight = getPreviewHeight();
			final int normalBorderThickness = (int) mAttributesArray
					.getDimension(R.styleable.PanelPreview_normalThumbnailBorderThickness, 0.0f);
			final int selectedBorderThickness = (int) mAttributesArray
					.getDimension(R.styleable.PanelPreview_selectedThumbnailBorderThickness, 0.0f);
			final int normalBorderColor = mAttributesArray
					.getColor(R.styleable.PanelPreview_normalThumbnailBorderColor, Color.BLACK);
			final int selectedBorderColor = mAttributesArray
					.getColor(R.styleable.PanelPreview_selectedThumbnailBorderColor, Color.BLACK);

			// Row distributions per panel count: entry n-1 lists how many panels sit in each row,
			// so seven panels give rows of 2, 3 and 2.
			int distro[][] = new int[9][];
			int numRows;
			int maxItemsPerRow = 0;
			distro[0] = new int[] { 1 };
			distro[1] = new int[] { 2 };
			distro[2] = new int[] { 1, 2 };
			distro[3] = new int[] { 2, 2 };
			distro[4] = new int[] { 2, 1, 2 };
			distro[5] = new int[] { 2, 2, 2 };
			distro[6] = new int[] { 2, 3, 2};
			distro[7] = new int[] { 3, 2, 3 };
			distro[8] = new int[] { 3, 3, 3 };

			numRows = distro[mPanelNum - 1].length;

			for (int i = 0; i < distro[mPanelNum - 1].length; ++i) {
				if (distro[mPanelNum - 1][i] > maxItemsPerRow) {
					maxItemsPerRow = distro[mPanelNum - 1][i];
				}
			}

			int xpos = 0;
			int ypos = 0;
			int childPos = 0; // count of items laid out so far
			int labelHeight = mLabel.getMeasuredHeight();
			Log.d(TAG, "onLayout-----labelHeight" +labelHeight);
			// Centers the block of rows plus label vertically, then pushes it down by half the
			// trash bar height. Example: height 800, three rows of 150 with vSpacing 10, label 40
			// and trash 60 give (800 - 510 + 60) / 2 = 175.
			int paddingTop = (height-(numRows*childHeight+(numRows-1)*vSpacing
					+labelHeight )+trashHeight) / 2;

			Log.d(TAG, "onLayout-----numPanels" +mPanelNum);

			int numPanels = mPanelNum;
			// The facet navigation view fills the band above the grid, from the top down to
			// paddingTop.
			if (mFacetNavView != null) {
	            mFacetNavView.layout(0, 0, width, paddingTop );
	        }
			int topMargin = paddingTop ;
			int leftMargin;
			for (int row = 0; row < distro[numPanels - 1].length; ++row) {
				// Centers each row on its own: with width 480, two previews of 200 and hSpacing
				// 20, (480 - 400 - 20) / 2 = 30.
				leftMargin = (width - (distro[numPanels - 1][row] * childWidth)
						- ((distro[numPanels - 1][row] - 1) * hSpacing))
						/ (2);
				for (int col = 0; col < distro[numPanels - 1][row]
						&& childPos <= numPanels - 1; ++col) {
					int x;
					int y;
					// In fast mode each column moves the left edge by one preview width plus one
					// hSpacing.
					if (mFastAnimation) {
						x = leftMargin + xpos + col * hSpacing;
						y = topMargin + ypos + (row * vSpacing);
						mPanels.get(childPos).layout(
								leftMargin + xpos + col * hSpacing,
								topMargin + ypos + (row * vSpacing),
								leftMargin + xpos + childWidth + col
										* hSpacing,
								topMargin + ypos + childHeight
										+ (row * vSpacing));
						Log.d(TAG, "onLayout-----rows" +row);
						Log.d(TAG, "onLayout-----mPanels.get(childPos) ==" + childPos + "  x ==" + x + "  y ==" + y);
					} else {
						// Otherwise every panel is laid out at full view size in a horizontal
						// strip, offset by whole widths plus 20 px from the current screen; with
						// width 480 and mCurrScrn 2, panel 0 lands at x = -1000. The same
						// rectangle is recorded as the panel's start position.
						x = (width + 20) * (childPos - mCurrScrn);
						y = 0;
						mPanels.get(childPos).setstartPosition(x, y, x + width, y + height);
						mPanels.get(childPos).layout(x, y, x + width,
								y + height);
					}
					childPos++;
					xpos += childWidth;
				}

				xpos = 0;
				ypos += childHeight;
			}

			int labelTop = ypos +paddingTop + ((height -  (ypos +paddingTop) ) )/ 2;
			if(labelTop + labelHeight > height){
				labelTop -= labelTop + labelHeight - height ;
			}
			// The labels always end up in a strip one label high at the very bottom.
			labelTop = height - labelHeight;
			mAllLabels.layout(0, height - labelHeight, width, height);

			Log.d(TAG, "ProfileView---onLayout---" + "right ==" +mLabel.getRight() + "\n  left == " +
					mLabel.getLeft() + " top ==" + mLabel.getTop()
					+ " bottom ==" + mLabel.getBottom());

			Log.d(TAG, "ProfileView---onLayout---" + "lineHeight ==" +mLabel.getLineHeight() + "\n  firstLing == " +
					mLabel.getLineBounds(0, null) + "sencondLine==" +mLabel.getLineBounds(1, null));
			Log.d(TAG, "ProfileView ---onLayout --" + "mLabel.isSelected ==" + mLabel.isSelected()
					+ "  mLabel.getEllipsize ==" + mLabel.getEllipsize());

			Log.d(TAG, "onLayout---" + "addView : left==" + mAddView.getLeft()
					+ " : rigt==" + mAddView.getRight() + "  : "
					+ mAddView.getTop() + " : " + mAddView.getBottom());
			Log.d(TAG, "onLayout---" + " : left==" + mRemoveView.getLeft()
					+ " : rigt==" + mRemoveView.getRight() + "  : "
					+ mRemoveView.getTop() + " : " + mRemoveView.getBottom());
		}
	}

	/**
	 * Recomputes only the full-size start positions used when fast animation is off, around the
	 * current screen; it reads the live width and height, not the cached ones.
	 */
	public void relayoutPanels() {
		if (mPanelNum != 0 && !mFastAnimation) {
			int screenWidth = getWidth();
			int screenHeight = getHeight();
			for (int i = 0; i < mPanelNum; i++) {
				PreviewPanel pp = mPanels.get(i);
				int px = (screenWidth + 20) * (i - mCurrScrn);
				pp.setstartPosition(px, 0, px + screenWidth, screenHeight);
			}
		}
	}

	public void toggleExpose() {
		if (isExposed) {
			hide();
		} else {
			expose();
		}
	}

	public void expose() {
		// Clearing isExposed makes startAnim take the exposing branch, which sets isExposed back
		// to true.
		isExposed = false;
		startAnim();
	}

	public void hide() {
		hide(mCurrScrn);
	}

	/**
	 * Ignored while a hide is already running. When the view is not shown, the hide-end callback
	 * fires at once and the timed hide still starts. Label, add, remove and navigation views and
	 * the background are cleared before timing begins; a different screen id moves mCurrScrn and
	 * recomputes the full-size start positions.
	 */
	public void hide(int screenId) {
		if (!isHiding) {
			// When hiding on top on an already hidden activity
			if (mCallback != null && !isShown()) {
				mCallback.onPreviewHideAnimationEnd();
			}
			mLabel.setVisibility(View.INVISIBLE);
			mAddView.setVisibility(View.INVISIBLE);
			mRemoveView.setVisibility(View.INVISIBLE);
			if (mFacetNavView != null) {
			    mFacetNavView.setVisibility(View.INVISIBLE);
			}
			this.setBackgroundDrawable(null);
			isExposed = true;
			if (mCurrScrn != screenId) {
				mCurrScrn = screenId;
				relayoutPanels();
			}
			startAnim();
		}
	}

	/**
	 * Picks the direction from isExposed, records the start time and invalidates so onDraw begins
	 * the timing loop.
	 */
	public void startAnim() {
		if (isExposed) {
			isExposing = false;
			isHiding = true;
		} else {
			isExposing = true;
			isHiding = false;
			firstExposeFrame = true;
			isExposed = true;
		}
		isAnim = true;
		mAnimStartTime = System.currentTimeMillis();
		invalidate();
	}

	/**
	 * Draws nothing itself. It compares elapsed time with mAnimDuration and keeps invalidating
	 * until that passes 100 %, then fires the end callback for the current direction once. Example:
	 * a 250 ms duration with 300 ms elapsed gives 1.2 and ends.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw--enter");
		long now = System.currentTimeMillis();
		float percent = (now - mAnimStartTime) / (float) mAnimDuration;
		// A fraction of exactly 1.0 still counts as running, so one more frame is drawn before the
		// end.
		isAnim = !(percent > 1.0f);
		if (isAnim) {
			invalidate();
			// With FPS logging on, each running frame is counted and the count is logged once the
			// timing ends.
			if (mDrawFPS) {
				framesCount++;
				mEndTime = System.currentTimeMillis();
			}
		} else {
			if (isHiding) {
				isHiding = false;
				if (mCallback != null) {
					mCallback.onPreviewHideAnimationEnd();
				}
			} else if (isExposing) {
				isExposing = false;
				if (mCallback != null) {
					mCallback.onPreviewExposeAnimationEnd();
				}
			}
			if (mDrawFPS) {
				Log.d(TAG, "frames count=" + framesCount + " in "
						+ (mAnimDuration));
			}
		}
		Log.d(TAG, "onDraw--exit");
	}

	public void setOnShowRunnable(Runnable runnable) {
		mOnShowRunnable = runnable;
	}

	/**
	 * Keys are swallowed while animating; otherwise any key starts a hide and is still passed on
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isAnim) {
			return true;
		}
		hide();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Until the activity's mFinishUpdatePre flag is set, every touch is intercepted and consumed
	 * so children get none; afterwards the activity's drag controller decides, not the one set
	 * through setDragController.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d(TAG, "profieView ------- onInterceptTouchEvent ---" + "entering");
		if (!mHomeActivity.mFinishUpdatePre) {
			return true;
		} else {
			return mHomeActivity.mDragController
					.onInterceptTouchEvent(ev);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d(TAG, "profieView ------- onTouchEvent ---" + "entering");
		if (!mHomeActivity.mFinishUpdatePre) {
			return true;
		} else {
			return mHomeActivity.mDragController
					.onTouchEvent(ev);
		}

	}

	public int getScreenId() {
		return mScreenId;
	}

	private void setProfileName(final Context context, int profileID) {
		mProfileName = ProfileUtils.getProfileName(context, profileID);
	}

	/**
	 * Sizes come from the PanelPreview attributes and are 0 when unset.
	 */
	public int getPreviewWidth() {
		return (int) mAttributesArray.getDimension(R.styleable.PanelPreview_previewWidth, 0.0f);
	}

	public int getPreviewHeight() {
		return (int) mAttributesArray.getDimension(R.styleable.PanelPreview_previewHeight, 0.0f);
	}

	public void setOpaque(boolean opaque) {
		mHomeActivity.setWindowOpaque(opaque);
	}

	/**
	 * Events reported to the owner: expose and hide ends from onDraw or hide, a panel click with
	 * that panel's parent, the index of an added panel, a removal with the removed index and the
	 * count before removal, and a reorder with source and destination.
	 */
	public interface Callback {
		public void onPreviewExposeAnimationEnd();

		public void onPreviewHideAnimationEnd();

		public void onClickCallBack(View view);

		public void onAddPanelAtIndex(int preNum);

		public void onRemovePanelAtIndex(int removePanelNum, int prePanelNum);

		public void onReorderPanel(int fromPanel, int toPanel);
	}

	public void setDragController(DragController dragger) {
		mDragController = dragger;
	}

	/**
	 * Called at the end of a drag started in onLongClick: the opaque backdrop returns, the remove
	 * view is swapped back for the add view and the dragged panel is forgotten.
	 */
	public void onDropCompleted(View target, boolean success) {
		Log.d(TAG, "onDropCompleted--ENTER");

		setBackgroundAlpha(false);
		mRemoveView.setVisibility(View.GONE);
		mAddView.setVisibility(View.VISIBLE);
		mDraggingView = null;
	}

	/**
	 * Puts the UI back in its non-dragging state, giving the dragged panel, if any, the plain box
	 * background.
	 */
	public void resetAllUI() {
		Log.d(TAG, "resetBackground--ENTER");
		if (mDraggingView != null) {
			Drawable background = mHomeActivity.getResources().getDrawable(
					R.drawable.panel_box);
			mDraggingView.setBackgroundDrawable(background);
		}
		dismissIndicator();
		mRemoveView.setVisibility(View.GONE);
		mAddView.setVisibility(View.VISIBLE);

	}

	/**
	 * Only changes the count; no layout or button state is updated.
	 */
	public void setPanelNumber(int newPanelNumber) {
		mPanelNum = newPanelNumber;
	}

	public void onClick(View v) {
		// The isEnabled check makes a click during a running add animation do nothing.
		// startAddAnimation gets the count after adding and runs before insertPanel raises
		// mPanelNum, so the callback gets the new panel's index: with four panels the animation
		// targets five, the panel is inserted at 4, and the callback gets 4.
		if (v.getId() == R.id.panel_add_icon  && mAddButton.isEnabled()) {
			Log.d(TAG, "onClick--AddView");
			startAddAnimation(mPanelNum + 1);
			insertPanel(mPanelNum);
			if (mCallback != null) {
                mCallback.onAddPanelAtIndex(mPanelNum - 1);
            }
		} else {
			// A panel click records its screen id and hands the panel's parent view to the
			// callback.
			if (v instanceof PreviewPanel) {
				mScreenId = ((PreviewPanel) v).getScreenId();
				if (mCallback != null) {
					mCallback.onClickCallBack((View) v.getParent());
				}
				Log.d(TAG, "onClick--PreviewPanel---mScreenId" + mScreenId);
			}
		}
	}

	/**
	 * Dragging needs at least two panels. The original background is kept so acceptDrop can
	 * restore it on a failed drop, and the panel is passed as both dragged view and drag info,
	 * which is why the drop target methods test dragInfo for PreviewPanel.
	 */
	public boolean onLongClick(View v) {
		Log.d(TAG, "onLongClick--enter------------------------");
		boolean handled = false;
		if (mPanelNum > 1 && v instanceof PreviewPanel) {
			mOrgBackground = v.getBackground();
			Drawable background = mHomeActivity.getResources().getDrawable(
					R.drawable.panel_box_drag);
			v.setBackgroundDrawable(background);
			// set the trash can to show
			mAddView.setVisibility(View.INVISIBLE);
			mRemoveView.setVisibility(View.VISIBLE);

			mDragController.startDrag(v, this, v, 0);
			mDraggingView = v;
			invalidate();

			Log.d(TAG, "onLongClick--startDrag");
			handled = true;
		}
		return handled;

	}

	public int getIndexByPos(int x, int y) {
		return 1;
	}

	public void updateAllBackground() {
		for (PreviewPanel v : mPanels) {
			updateBackground(v);
		}
	}

	/**
	 * Highlights a view only when its current top-left corner exactly equals the default panel's
	 * slot for the current count, so the result is right only once the view sits on its final
	 * slot; every other view gets the plain box.
	 */
	public void updateBackground(View v) {

		ArrayList<int[]> positions = getCoordinatesByPanelNum(mPanelNum);

		int x0 = positions.get((defaultScreen[mPanelNum - 1]))[0];
		int y0 = positions.get((defaultScreen[mPanelNum - 1]))[1];
		Drawable background;
		if (v.getLeft() == x0 && v.getTop() == y0) {
			background = mHomeActivity.getResources().getDrawable(
					R.drawable.panel_box_highlight);
		} else {

			background = mHomeActivity.getResources().getDrawable(
					R.drawable.panel_box);
		}
		v.setBackgroundDrawable(background);
	}

	/**
	 * Translates v by (toX, toY) relative to its layout, with fill-after; when both deltas are
	 * zero no animation starts and the listener never runs.
	 */
	public void constructAnimation(final View v, float fromX, float toX,
			float fromY, float toY) {
		Log.d(TAG, "constructAnimation------enter");

		TranslateAnimation moveBack;
		moveBack = new TranslateAnimation(fromX, toX, fromY, toY);
		moveBack.setFillAfter(true);
		moveBack.setDuration(mAnimDuration);

		moveBack.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationEnd(Animation anim) {
				// Clearing first drops the fill-after transform so it is not added on top of the
				// new layout position set below.
				v.clearAnimation();

				int left;
				int right;
				int top;
				int bottom;
				Log.d(TAG, "onAnimationEnd:enter");

				Log.d(TAG, "onAnimationEnd---mAddAnim==" + mAddAnim
						+ "  mAddAnimCount==" + mAddAnimCount);
				Log.d(TAG, "onAnimationEnd---mAddView.isEnabled=="
						+ mAddButton.isEnabled());
				// Only add animations count down mAddAnimCount; when the last one ends the add and
				// remove controls are re-evaluated for the current count.
				if (mAddAnim) {
					mAddAnimCount--;
					Log.d(TAG, "onAnimationEnd--mAddAnimCount=="
							+ mAddAnimCount);
					if (mAddAnimCount == 0) {
						mAddAnim = false;

						updateButtonState(mPanelNum);
						Log.d(TAG, "onAnimationEnd---mAddView.isEnabled=="
								+ mAddButton.isEnabled());
					}
				}
				// The view is then laid out at its old position plus the deltas, making the move
				// permanent, and its background is re-evaluated at the new spot.
				if (fromX != toX || fromY != toY) {
					left = v.getLeft() + (int) toX;
					top = v.getTop() + (int) toY;
					int width = v.getWidth();
					int height = v.getHeight();
					right = left + width;
					bottom = top + height;
					v.layout(left, top, right, bottom);

					updateBackground(v);
					Log.d(TAG, "onAnimationEnd:" + "left ==  " + v.getLeft()
							+ " top ==  " + v.getTop() + "right ==" + left
							 + width + "bottom ==" + top + height);
				}

			}
		});
		if (fromX != toX || fromY != toY) {
			v.startAnimation(moveBack);
		}
		Log.d(TAG, "constructAnimation------EXIT");
	}

	/**
	 * Reorder variant: it starts even for zero deltas, so every animation reaches onAnimationEnd
	 * and is counted.
	 */
	public void constructAnimation(final View v, float fromX, float toX,
			float fromY, float toY, final boolean lastReorder) {
		TranslateAnimation moveBack;
		moveBack = new TranslateAnimation(fromX, toX, fromY, toY);
		moveBack.setFillAfter(true);
		moveBack.setDuration(mAnimDuration);

		moveBack.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {
				Log.d(TAG, "onAnimationEnd:" + "left ==  " + v.getLeft()
						+ " top ==  " + v.getTop());
			}

			public void onAnimationRepeat(Animation anim) {
			}

			public void onAnimationEnd(Animation anim) {

				v.clearAnimation();

				int left;
				int right;
				int top;
				int bottom;
				Log.d(TAG, "onAnimationEnd:enter");
				left = v.getLeft() + (int) toX;
				top = v.getTop() + (int) toY;
				int width = v.getWidth();
				int height = v.getHeight();
				right = left + width;
				bottom = top + height;
				v.layout(left, top, right, bottom);
				Log.d(TAG, "onAnimationEnd:" + "left ==  " + v.getLeft()
						+ " top ==  " + v.getTop() + "right ==" + left
						+ "bottom ==" + top);
				updateBackground(v);

				// startReorderAnimation starts |from - to| + 1 animations (the shifted neighbours
				// plus the dragged panel), so moving from 1 to 4 waits for four. Only after the
				// last one ends does reorderPanel reorder mPanels and renumber ids.
				if (lastReorder) {
					Log.d(TAG, "onAnimationEnd:before" + "---mReorderCount=="
							+ mReorderCount);
					mReorderCount++;
					Log.d(TAG, "onAnimationEnd:after" + "---mReorderCount=="
							+ mReorderCount);
				}

				int count = Math.abs(mFromId - mToId) + 1;
				if (mReorderCount == count) {
					Log.d(TAG, "onAnimationEnd:after" + "---count==" + count);
					mReorderCount = 0;

					reorderPanel(mFromId, mToId);
				}

			}
		});
		v.startAnimation(moveBack);
	}

	/**
	 * The list order stays unchanged while panels slide; the dragged panel is first laid out at
	 * the drop point (x, y) and then animated to slot toId.
	 */
	public void startReorderAnimation(DragView dragView, int x, int y,
			int fromId, int toId) {
		if (fromId != toId) {
			updateAllBackground();
			ArrayList<int[]> positions = getCoordinatesByPanelNum(mPanelNum);
			Log.d(TAG, "startReorderAnimation" + "---mPanels.get(fromId)"
					+ fromId + "  left ==" + mPanels.get(fromId).getLeft()
					+ "  top ==" + mPanels.get(fromId).getTop());
			Log.d(TAG, "startReorderAnimation" + "--offsetX == " + x
					+ "  offsetY ==" + y);
			Log.d(TAG, "startReorderAnimation--" + "toX == "
					+ positions.get(toId)[0] + "  fromX =="
					+ positions.get(fromId)[0]);
			Log.d(TAG, "startReorderAnimation--" + "toY == "
					+ positions.get(toId)[1] + "  fromY =="
					+ positions.get(fromId)[1]);
			// Moving backward: panels toId..fromId-1 each slide one slot forward; from 4 to 1,
			// panels 3, 2 and 1 go to slots 4, 3 and 2.
			if (fromId > toId) {
				for (int i = fromId - 1; i > toId - 1; i--) {
					int toX = positions.get(i + 1)[0] - positions
							.get(i)[0];
					int toY = positions.get(i + 1)[1] - positions
							.get(i)[1];
					constructAnimation(mPanels.get(i), 0, toX, 0, toY, true);
				}

				int toX = positions.get(toId)[0] - x;
				int toY = positions.get(toId)[1] - y;
				int panelwidth = mPanels.get(fromId).getWidth();
				int panelheight = mPanels.get(fromId).getHeight();
				mPanels.get(fromId).layout(x, y, x + panelwidth, y + panelheight);
				constructAnimation(mPanels.get(fromId), 0, toX, 0, toY, true);

			} else {

				// Moving forward: panels fromId+1..toId each slide one slot back; from 1 to 3,
				// panels 2 and 3 go to slots 1 and 2.
				for (int i = fromId + 1; i < toId + 1; i++) {
					int toX = positions.get(i - 1)[0] - positions.get(i)[0];
					int toY = positions.get(i - 1)[1] - positions.get(i)[1];
					constructAnimation(mPanels.get(i), 0, toX, 0, toY, true);

				}
				int toX = positions.get(toId)[0] - x;
				int toY = positions.get(toId)[1] - y;
				int panelwidth = mPanels.get(fromId).getWidth();
				int panelheight = mPanels.get(fromId).getHeight();
				mPanels.get(fromId).layout(x, y, x + panelwidth, y + panelheight);
				constructAnimation(mPanels.get(fromId), 0, toX, 0, toY, true);
			}
		}
	}

	/**
	 * changedPanelNum is the count after adding. Each existing panel slides from its slot in the
	 * old layout to its slot in the new one; panels whose slot is unchanged are not animated. The
	 * add button stays disabled while the animations run, and is re-evaluated at once when none
	 * runs.
	 */
	public void startAddAnimation(int changedPanelNum) {
		updateAllBackground();
		Log.d(TAG, "startAddAnimation---" + "before disable---"
				+ "mAddView.isEnabled==" + mAddView.isEnabled());
		// Stays disabled for the whole add; it is re-enabled from the last animation's end, or
		// just below when nothing moves.
		mAddButton.setEnabled(false);
		Log.d(TAG, "startAddAnimation---" + "after disable----"
				+ "mAddView.isEnabled==" + mAddView.isEnabled());
		ArrayList<int[]> positionsBefore = getCoordinatesByPanelNum(changedPanelNum - 1);
		ArrayList<int[]> positionsAfter = getCoordinatesByPanelNum(changedPanelNum);

		int toX;
		int toY;
		// Only existing panels are compared; the new panel is placed directly by insertPanel and
		// not animated.
		for (int i = 0; i < changedPanelNum - 1; i++) {

			toX = positionsAfter.get(i)[0] - positionsBefore.get(i)[0];
			toY = positionsAfter.get(i)[1] - positionsBefore.get(i)[1];
			if (toX != 0 || toY != 0) {
				mAddAnim = true;
				mAddAnimCount++;
				constructAnimation(mPanels.get(i), 0, toX, 0, toY);
			}
		}
		if (!mAddAnim) {
			updateButtonState(changedPanelNum);
		}
	}

	/**
	 * Animates panels below toId and, walking down from the last old index, those above it between
	 * their slot coordinates in the old and new layouts; the panel at toId gets none, and dragView
	 * moves from the drop point toward that panel's x and y.
	 */
	public void startAddAnimation(DragView dragView, int x, int y, int toId,
			int changedPanelNum) {
		ArrayList<int[]> positionsBefore = getCoordinatesByPanelNum(changedPanelNum - 1);
		ArrayList<int[]> positionsAfter = getCoordinatesByPanelNum(changedPanelNum);

		for (int i = 0; i < toId; i++) {
			constructAnimation(mPanels.get(i), positionsBefore.get(i)[0], positionsAfter.get(i)[0],
					positionsBefore.get(i)[1], positionsAfter.get(i)[1]);
		}
		for (int i = changedPanelNum - 2; i > toId; i--) {
			constructAnimation(mPanels.get(i), positionsBefore.get(i)[0], positionsAfter.get(i)[0],
					positionsBefore.get(i)[1], positionsAfter.get(i)[1]);
		}
		constructAnimation(dragView, x, mPanels.get(toId).x, y, mPanels.get(toId).y);
	}

	/**
	 * changedPanelNum is the count after removal, so mPanels still holds the removed panel.
	 * Panels before removeIndex keep their index; panels after it move into the slot one lower. A
	 * count of zero does nothing.
	 */
	public void startRemoveAnimation(int removeIndex, int changedPanelNum) {
		if (changedPanelNum != 0) {
			updateAllBackground();
			Log.d(TAG, "startRemoveAnimation:" + "removeIndex" + removeIndex
					+ "changedPanelNum ==" + changedPanelNum);
			// The old layout has one more slot than the new one.
			ArrayList<int[]> positionsBefore = getCoordinatesByPanelNum(changedPanelNum + 1);

			ArrayList<int[]> positionsAfter = getCoordinatesByPanelNum(changedPanelNum);

			int toX;
			int toY;

			// Panels before the removed index keep their index and only shift between the two
			// layouts.
			for (int i = removeIndex - 1; i > -1; i--) {
				toX = positionsAfter.get(i)[0] - positionsBefore.get(i)[0];
				toY = positionsAfter.get(i)[1] - positionsBefore.get(i)[1];
				constructAnimation(mPanels.get(i), 0, toX, 0, toY);
				Log.d(TAG, "startRemoveAnimation:" + "X0=="
						+ positionsBefore.get(i)[0] + "toX == "
						+ positionsAfter.get(i)[0] + "Y0"
						+ positionsBefore.get(i)[1] + "toY == "
						+ positionsAfter.get(i)[1]);
			}

			// Panels after it take the slot one lower: removing index 2 of five, panels 3 and 4
			// slide from old slots 3 and 4 to new slots 2 and 3.
			for (int i = removeIndex + 1; i < changedPanelNum + 1; i++) {
				toX = positionsAfter.get(i - 1)[0] - positionsBefore.get(i)[0];
				toY = positionsAfter.get(i - 1)[1] - positionsBefore.get(i)[1];
				constructAnimation(mPanels.get(i), 0, toX, 0, toY);
				Log.d(TAG,
						"startRemoveAnimation:" + "X0=="
								+ positionsBefore.get(i)[0] + "toX == "
								+ positionsAfter.get(i - 1)[0] + "Y0"
								+ positionsBefore.get(i)[1] + "toY == "
								+ positionsAfter.get(i - 1)[1]);
			}
		}
	}

	/**
	 * With one panel only the remove view is disabled, with nine only the add button, and the
	 * other control is left as it was; any other count enables both.
	 */
	public void updateButtonState(int currentPanelNum) {
		if (currentPanelNum == 1) {
			mRemoveView.setEnabled(false);
		}else if(currentPanelNum == 9){
			mAddButton.setEnabled(false);
		}  else {
			if (!mRemoveView.isEnabled()) {
				mRemoveView.setEnabled(true);
			}
			if (!mAddButton.isEnabled()) {
				mAddButton.setEnabled(true);
			}
		}
	}

	/**
	 * Renumbers so every panel's screen id equals its list index; setPreviewPanel, acceptDrop,
	 * onDrop and showIndicator all use the id as an index into mPanels.
	 */
	private void updatePanelsID() {
		for (int i = 0; i < mPanels.size(); i++) {
			Log.d(TAG, "mPanels.get(i) == "
					+ i + "   id ==" + mPanels.get(i).getScreenID());
			mPanels.get(i).setScreenID(i);
			Log.d(TAG, "after set : mPanels.get(i) == "
					+ i + "   id ==" + mPanels.get(i).getScreenID());
		}
	}

	/**
	 * id must equal the current list size because setPreviewPanel inserts at that index; onClick
	 * passes mPanelNum. The new panel is laid out at the last slot of the layout for one more
	 * panel, and mPanelNum is raised only afterwards.
	 */
	public void insertPanel(int id) {
		Log.d(TAG, "insertPanel :id ==" + id);

		PreviewPanel pp = new PreviewPanel(mHomeActivity, id, false);
		Drawable background = mHomeActivity.getResources().getDrawable(
				R.drawable.panel_box);
		pp.setBackground(background);
		setPreviewPanel(pp);
		// place the new panel at the last slot of the layout with one more panel
		ArrayList<int[]> positionsAfter = getCoordinatesByPanelNum(id + 1);
		int childWidth = getPreviewWidth();
		int childHeight = getPreviewHeight();
		int x = positionsAfter.get(positionsAfter.size() - 1)[0];
		int y = positionsAfter.get(positionsAfter.size() - 1)[1];
		pp.layout(x, y, x + childWidth, y + childHeight);
		mPanelNum++;
		invalidate();

	}

	/**
	 * The animation must run before removePanel because it still indexes the removed panel. The
	 * callback gets the count before removal, since mPanelNum drops only afterwards.
	 */
	public void removePanelAtIndex(int id) {
		Log.d(TAG, "onClick--removePanelAtIndex---mPanelNum==" + mPanelNum);

		startRemoveAnimation(id, mPanelNum - 1);
		removePanel(id);
		if (mCallback != null) {
			mCallback.onRemovePanelAtIndex(id, mPanelNum);
		}
		mPanelNum--;

		// With three panels the default is index 1, per defaultScreen, and it is highlighted
		// directly here.
		if (mPanelNum == 3) {
			Drawable background = mHomeActivity.getResources().getDrawable(R.drawable.panel_box_highlight);
            mPanels.get(1).setBackgroundDrawable(background);
			invalidate();
		}

		updateButtonState(mPanelNum);

	}

	/**
	 * Removes the panel from both the view hierarchy and the list, then renumbers the remaining
	 * ids.
	 */
	public void removePanel(int id) {
		removeView(mPanels.get(id));
		mPanels.remove(id);
		updatePanelsID();
	}

	public void reorderPanel(int fromId, int toId) {
		Log.d(TAG, "reorderPanel:fromId ==" + fromId + "  toId==" + toId);
		if (fromId != toId) {

			// Moving forward inserts a second reference after toId and removes the original,
			// leaving it at toId: from 1 to 3, ABCDE becomes ABCDBE, then ACDBE. Moving backward
			// inserts at toId, pushing the original to fromId + 1 before it is removed: from 3 to
			// 1, ABCDE becomes ADBCDE, then ADBCE.
			if (fromId < toId) {
				mPanels.add(toId + 1, mPanels.get(fromId));
				mPanels.remove(fromId);
			} else {
				mPanels.add(toId, mPanels.get(fromId));
				mPanels.remove(fromId + 1);
			}
			updatePanelsID();
		}

	}

	/**
	 * Requires mPanelNum between 1 and 9.
	 */
	public boolean isDefaultScreen(int panelID) {
		return panelID == defaultScreen[mPanelNum - 1];
	}

	/**
	 * Repeats onLayout's slot math for any count from 1 to 9 without moving a view, using the
	 * width and height cached by the last layout. The result holds each slot's top-left corner in
	 * slot order.
	 */
	public ArrayList<int[]> getCoordinatesByPanelNum(int panelNum) {

		int trashHeight = (int) (mHomeActivity.getResources().getDimension(
				R.dimen.delete_statusbar_height));

		int hSpacing = (int) mAttributesArray.getDimension(R.styleable.PanelPreview_horizontalSpacing, 0.0f);
		int vSpacing = (int) mAttributesArray.getDimension(R.styleable.PanelPreview_verticalSpacing, 0.0f);
		int childWidth = getPreviewWidth();
		int childHeight = getPreviewHeight();

		int distro[][] = new int[9][];
		int numRows;
		int maxItemsPerRow = 0;
		distro[0] = new int[] { 1 };
		distro[1] = new int[] { 2 };
		distro[2] = new int[] { 1, 2 };
		distro[3] = new int[] { 2, 2 };
		distro[4] = new int[] { 2, 1, 2 };
		distro[5] = new int[] { 2, 2, 2 };
		distro[6] = new int[] { 2, 3, 2};
		distro[7] = new int[] { 3, 2, 3 };
		distro[8] = new int[] { 3, 3, 3 };

		int numPanels = panelNum;
		numRows = distro[numPanels - 1].length;
		for (int i = 0; i < distro[numPanels - 1].length; ++i) {
			if (distro[numPanels - 1][i] > maxItemsPerRow) {
				maxItemsPerRow = distro[numPanels - 1][i];
			}
		}
		int xpos = 0;
		int ypos = 0;
		int childPos = 0; // count of items laid out so far
		int labelHeight = mLabel.getMeasuredHeight();
		int paddingTop = (height - (numRows * childHeight + (numRows - 1) * vSpacing + labelHeight)
				+ trashHeight ) / 2;

		int topMargin = paddingTop ;
		int leftMargin;
		ArrayList<int[]> positions = new ArrayList<int[]>(panelNum);
		for (int row = 0; row < distro[numPanels - 1].length; ++row) {
			leftMargin = (width - (distro[numPanels - 1][row] * childWidth) - ((distro[numPanels - 1][row] - 1) * hSpacing)) / (2);
			for (int col = 0; col < distro[numPanels - 1][row]
					&& childPos <= numPanels - 1; ++col) {
				int left;
				int top;

				if (mFastAnimation) {
					left = leftMargin + xpos + col * hSpacing;
					top = topMargin + ypos + (row * vSpacing);
				} else {
					left = (width + 20) * (childPos - mCurrScrn);
					top = 0;
				}
				int slotPos[] = { left, top };
				int pos = 0;
				// Turns row and column into a slot index by adding the sizes of earlier rows: in
				// the 2,1,2 layout, row 2 column 1 is slot 4. Slots are visited in order, so this
				// index equals the list size and the add appends.
				switch (row) {
				case 0:
					pos = col;
					break;
				case 1:
					pos = distro[numPanels - 1][row - 1] + col;
					break;
				case 2:
					pos = distro[numPanels - 1][row - 2] + distro[numPanels - 1][row - 1] + col;
					break;
				}
				Log.d(TAG,
						"getCoordinatesByPanelNum---" + "id == " + pos + "left ==" + left + "top ==" + top);
				positions.add(pos, slotPos);
				childPos++;
				xpos += childWidth;
			}

			xpos = 0;
			ypos += childHeight;
		}

		return positions;
	}

	/*************************************** DROP ***********************************************************/
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d(TAG, "---onDrop---enter");

		// The remove flag and the from/to indices come from acceptDrop. A drop on the remove view
		// deletes the dragged panel; otherwise the drop point minus the touch offset is the
		// dragged view's top-left, from which it slides into place. The reorder callback fires
		// now, while mPanels is reordered only after the animations end.
		if (dragInfo instanceof PreviewPanel) {
			if (mRemoving) {
				int id = ((PreviewPanel) dragInfo).getScreenID();
				removePanelAtIndex(id);
				mRemoving = false;
			} else {
				dismissIndicator();
				Log.d(TAG, "---onDrop---" + "mScreenId"
						+ mScreenId);
				startReorderAnimation(dragView, x - xOffset, y - yOffset, mFromId, mToId);
				if (mCallback != null) {
					mCallback.onReorderPanel(mFromId, mToId);
				}
			}
		}

	}

	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d(TAG, "onDragEnter---enter");
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d(TAG, "onDragOver---enter");
		
		// Over the enabled remove view the drag view gets a trash overlay sized to this view's hit
		// rectangle in screen coordinates and the opaque backdrop is hidden. Elsewhere overlay and
		// backdrop are restored, and the indicator marks the first other panel under the point or
		// disappears when there is none.
		if (dragInfo instanceof PreviewPanel) {
			boolean overNoPanel = true;

			Rect r = new Rect();
			mRemoveView.getGlobalVisibleRect(r);
			if (mRemoveView.isEnabled() && r.contains(x, y)) {
				Rect tempRect = new Rect();
				Drawable trashOverlay = mHomeActivity.getResources()
						.getDrawable(R.drawable.ic_trash_lg);
				if (dragView != null) {
					super.getHitRect(tempRect);
					toRawRect(tempRect, tempRect);
					dragView.setIconOverlay(tempRect, trashOverlay);
				}

				setBackgroundAlpha(true);
			} else {

				Log.d(TAG, "onDragOver --- out--"
						+ "trash");

				if (dragView != null) {
					dragView.setIconOverlay(null, null);
				}

				setBackgroundAlpha(false);
				for (PreviewPanel v : mPanels) {
					int toID = v.getScreenID();
					int fromID = ((PreviewPanel) dragInfo).getScreenID();
					if (toID != fromID) {
						if (v.contains(x, y)) {
							Log.d(TAG, "onDragOver---" + "toId==" + toID);
							Log.d(TAG, "onDragOver--SHOW INDICATOR----toID ==" + toID);
							showIndicator(fromID, toID);
							overNoPanel = false;
							break;
						}

					}

				}
				if (overNoPanel) {
					dismissIndicator();
					Log.d(TAG, "onDragOver---exit");
				}

			}
		}
	}

	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		Log.d(TAG, "onDragExit---enter");

		if (dragInfo instanceof PreviewPanel) {
			dismissIndicator();
			Log.d(TAG, "onDragExit---exit");
		}
	}

	/**
	 * Accepts only dragged panels. Over the enabled remove view it flags a removal; over another
	 * panel it stores source and destination ids for onDrop. Any other position restores the
	 * background saved in onLongClick and refuses the drop.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, 
			DragView dragView, Object dragInfo) {
		if (!(dragInfo instanceof PreviewPanel)) {
			return false;
		}

		Rect r = new Rect();
		mRemoveView.getGlobalVisibleRect(r);
		Log.d(TAG, "acceptDrop---" + "r = "
				+ r + " : left==" + r.left
				+ " : rigt==" + r.right + "  : " + r.top + " : "
				+ r.bottom);
		if (mRemoveView.isEnabled() && r.contains(x, y)) {
			mRemoving = true;
			return true;
		} else {
			for (PreviewPanel v : mPanels) {
				int toID = v.getScreenID();
				int fromID = ((PreviewPanel) dragInfo).getScreenID();
				if (toID != fromID) {
					if (v.contains(x, y)) {
						mToId = toID;
						mFromId = fromID;

						Log.d(TAG, "acceptDrop---" + "toId=="
								+ toID);

						return true;
					}
				}
			}
		}
		((PreviewPanel)dragInfo).setBackgroundDrawable(mOrgBackground);

		return false;
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, 
			DragView dragView, Object dragInfo, Rect recycle) {
		return null;
	}
	/**
	 * Show the drag indicator
	 */
	private void showIndicator(int fromID, int toID) {
		// Puts the indicator left of the target when moving backward and right of it when moving
		// forward, vertically centered: a 40 px tall indicator beside a 100 px tall panel gets y =
		// top + 30. It is laid out directly, without a layout pass.
		final int x1 = mPanels.get(toID).getLeft();
		final int y1 = mPanels.get(toID).getTop();
		final int w1 = mPanels.get(toID).getWidth();
		final int h1 = mPanels.get(toID).getHeight();
		int x;
		int y;
		Drawable dragIndicator = mHomeActivity.getResources().getDrawable(R.drawable.panel_indicator);
		if (fromID > toID) {
			x = x1 - dragIndicator.getIntrinsicWidth();
			y = y1 - (dragIndicator.getIntrinsicHeight() - (h1)) / 2;
		} else {
			x = x1 + w1;
			y = y1 - (dragIndicator.getIntrinsicHeight() - (h1)) / 2;
		}
		mIndicator.setImageDrawable(dragIndicator);

		mIndicator.setVisibility(View.VISIBLE);

		mIndicator.layout(x, y, x + dragIndicator.getIntrinsicWidth(), y
				+ dragIndicator.getIntrinsicHeight());
		invalidate();
	}
	private void dismissIndicator() {
		mIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * true hides the opaque background child while a panel is over the remove view; false shows it
	 * again.
	 */
	void setBackgroundAlpha(boolean highlight) {
		Log.d(TAG, "setBackgroundAlpha---" + "highlight=="
				+ highlight + "id ==" + findViewById(R.id.panel_opaque_background));
		if (highlight) {
			findViewById(R.id.panel_opaque_background).setVisibility(View.GONE);
		} else {
			findViewById(R.id.panel_opaque_background).setVisibility(
					View.VISIBLE);
		}
		mRemoveView.invalidate();
		Log.d(TAG, "setBackgroundAlpha---EXIT");

	}

	/**
	 * Converts a rectangle to screen coordinates by offsetting it with this view's on-screen
	 * location; when both arguments are the same object the copy is skipped and it is offset in
	 * place.
	 */
	private void toRawRect(Rect localRect, Rect absRect) {

		this.getLocationOnScreen(mTempCoordinates);
		if (localRect != absRect) {
			absRect.set(localRect);
		}
		absRect.offset(mTempCoordinates[0], mTempCoordinates[1]);
	}

	/**
	 * Each panel's drawable is cast to BitmapDrawable and its bitmap recycled; afterwards mPanels
	 * is null, so no method that walks the panels may run later.
	 */
	public void releaseAllPanels() {
		Log.d(TAG, "Profileview--releaseAllPanels--enter");
		for (PreviewPanel v : mPanels) {
			if (v.getDrawable() != null) {
				Log.d(TAG, "Profileview--releaseAllPanels--getDrawable==" + v.getDrawable());
				BitmapDrawable bd = (BitmapDrawable) v.getDrawable();
				Bitmap bm = bd.getBitmap();
				Log.d(TAG, "Profileview--releaseAllPanels--bm==" + bm);
				bm.recycle();
			}

		}
		mPanels.clear();
		mPanels = null;
		Log.d(TAG, "Profileview--releaseAllPanels--exit");
	}
}
