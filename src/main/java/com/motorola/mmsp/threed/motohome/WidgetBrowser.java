package com.motorola.mmsp.threed.motohome;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mmsp.threed.motohome.AppWidgetBrowserManager.WidgetBrowserInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Full-screen vertical gallery of widget previews. It starts at a requested index and hands the
 * chosen widget back through setResult. The static index and offset fields carry the last browsing
 * position over to the next instance.
 */
public class WidgetBrowser extends Activity {
    private static final String TAG = "WidgetBrowser";
    private static final String EXTRA_SELECT_WIDGET_LIST_INDEX = "EXTRA_SELECT_WIDGET_LIST_INDEX";
    private static final String EXTRA_PREVIEW_WIDGET_LIST_INDEX = "EXTRA_PREVIEW_WIDGET_LIST_INDEX";
    static final String EXTRA_CUSTOM_WIDGET = "custom_widget";


    // position indicator text
    private TextView mIndicator;
    // index of widgets list
    private static int sSelectIndex = 0;
    private int mCurrentIndex = 0;
    // binds the picked app widget provider to mAppWidgetId
    private AppWidgetManager mAppWidgetManager;
    private HomeActivity mHomeActivity;
    private HomeAppWidgetHost mHomeAppWidgetHost;
    // the app widget id the picked widget is bound to
    private int mAppWidgetId;
    // the view of preview widget's image
    private ImageView mImageSwitcher;
    // the view of preview widget's name
    private TextView mWidgetName;
    // the button of add widget
    private Button mAddButton;
    // the button of cancel
    private Button mCancelButton;
    private int mSlideDistance = 10;
    // store widget's information
    private HashMap<String, WidgetBrowserInfo> mWidgetInfo;
    // size of widget list
    private int mListSize = 0;
    private LayoutInflater mInflater = null;
    // the array of widget name
    private String mTitleNameArray[];
    // moving offset
    private static int sSlideOffset = 0;

    final ArrayList<Integer> mPreviewPic = new ArrayList<Integer>();

    // Custom Vertical Gallery
    private FlingGallery mGallery;

    private boolean mImagePressed = false;
    
	private boolean mIsAddWidgetPreview = true;

    /*
     * mCloseDialogsReceiver:
     * 
     * Registered for close-system-dialogs broadcasts
     */
    private final BroadcastReceiver mCloseDialogsReceiver = new CloseDialogsIntentReceiver();

    /**
     * Receives close-system-dialogs broadcasts; currently ignores them.
     */
    private class CloseDialogsIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Precondition: the launching intent carries extras, because getInt is called on them
     * directly. The start index is the requested index plus, when the manager's offset flag is
     * set, the offset gathered in earlier onDestroy calls.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the list's index of widget
        boolean offsetFlag = AppWidgetBrowserManager.getOffsetFlag();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        sSelectIndex = extras.getInt(EXTRA_SELECT_WIDGET_LIST_INDEX);
        if (!offsetFlag) {
            sSlideOffset = 0;
        } else {
            sSelectIndex += sSlideOffset;
        }
        AppWidgetBrowserManager.setOffsetFlag(true);
        mHomeActivity = (HomeActivity) HomeActivity.getContext();
        // Refresh the widget browser information
        AppWidgetBrowserManager.updateWidgetBrowserInfo(getPackageManager());
        mWidgetInfo = AppWidgetBrowserManager.getPreviewInfo();

        // Get size of list
        mListSize = mWidgetInfo.size();
        // Wraps the shifted index into the list. For example, index 2 plus offset 3 with 4 widgets
        // gives 5 % 4 = 1. This assumes the preview map holds at least one entry.
        sSelectIndex %= mListSize;
        // create a array to save widget name
        mTitleNameArray = new String[mListSize];
        // Fills titles in rotated order: slot j gets the entry whose mIndex equals (sSelectIndex +
        // j) % mListSize, so gallery position 0 is the selected widget. j only advances on a
        // match, so mIndex values are expected to cover 0 to size-1 once each.
        int j = 0;
        for (int i = 0; i < mWidgetInfo.size(); i++) {
            Iterator<Map.Entry<String, WidgetBrowserInfo>> itr = mWidgetInfo.entrySet().iterator();
            while (itr.hasNext()) {
                WidgetBrowserInfo info = itr.next().getValue();
                //get current widget index order and name
                if (info.mIndex == (sSelectIndex + j) % mListSize) {
                    mTitleNameArray[j++] = info.mLabelName;
                    break;
                }
            }
        }

        mInflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout pickerLayout = new LinearLayout(getApplicationContext());
        RelativeLayout layout = new RelativeLayout(this);
        pickerLayout.setOrientation(LinearLayout.VERTICAL);
        mGallery = new FlingGallery(this);
        mGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_list_item_1, mTitleNameArray) {
            // Uses the same rotation as the title array to find the entry for this position.
            // Preview drawables are loaded once and cached on the entry until clearImg drops them
            // in onDestroy.
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.widget_browser_slide,
                            parent, false);
                }
                TextView name = (TextView) convertView.findViewById(R.id.widget_browser_widget_name_id);
                name.setText(mTitleNameArray[position]);
                ImageView imageSwitcher = (ImageView) convertView.findViewById(R.id.widget_browser_slide_switcher_id);
                Iterator<Map.Entry<String, WidgetBrowserInfo>> itr = mWidgetInfo.entrySet().iterator();
                while (itr.hasNext()) {
                    try {
                        Map.Entry<String, WidgetBrowserInfo> entry = itr.next();
                        String packageName = entry.getKey();
                        WidgetBrowserInfo info = entry.getValue();
                        if (info.mIndex == (sSelectIndex + position) % mListSize) {
                            if (!info.mIsSleekWidget) {
                                // For ordinary widgets, the map key is used as the package name,
                                // and the preview id is stored as a string and parsed to a
                                // resource id in that package.
                                Context packageContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                                Resources res = packageContext.getResources();
                                Integer previewId = Integer.valueOf(info.mPreviewImageId);
                                if (info.mDrawableImg == null) {
                                    info.mDrawableImg = res.getDrawable(previewId);
                                }
                            } else {
                                if (info.mDrawableImg == null) {
                                    // Sleek widgets take their preview from the SleekUIHost by
                                    // mSleekUIIndex instead of package resources.
                                    info.mDrawableImg = mHomeActivity.getSleekUIHost().getPreviewImg(info.mSleekUIIndex);
                                }
                            }
                            imageSwitcher.setBackgroundDrawable(info.mDrawableImg);
                            // Only records that a press began on the preview image. Returning
                            // false lets the gallery still receive the event, and onTouchEvent
                            // decides on release whether it was a tap.
                            imageSwitcher.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                            mImagePressed = true;
                                            break;
                                    }
                                    return false;
                                }
                            });
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return convertView;
            }
        });

        mGallery.addGalleryChangeListener(new OnGalleryChangeListener() {
            @Override
            public void onGalleryChange(int currentItem) {
                mIndicator.setText((sSelectIndex + currentItem) % mListSize + 1 +
                        "/" + mListSize);
                AppWidgetBrowserManager.setOffsetIndex(currentItem);
            }
        });
        View topView = View.inflate(this, R.layout.widget_browser_top, null);
        View indicatorView = View.inflate(this, R.layout.widget_browser_indicator, null);
        View bottomView = View.inflate(this, R.layout.widget_browser_bottom, null);
        // RelativeLayout draws children in the order added, so the indicator and bottom bar sit
        // above the gallery.
        layout.addView(topView);

        layout.addView(mGallery);
        layout.addView(indicatorView);
        layout.addView(bottomView);
        setContentView(layout);


        // get the widget id from intent extra data
        Bundle bundle = getIntent().getExtras();
        // Defaults to -1 when the extra is absent. An id kept by the manager, set when a rejected
        // add reallocated one, takes precedence over the intent's id.
        mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        int reallocatedId = AppWidgetBrowserManager.getAppWidgetId();
        if (reallocatedId != -1) {
            mAppWidgetId = reallocatedId;
        }

        // get the app widget manager and host
        HomeApplication app = (HomeApplication) getApplication();
        mHomeAppWidgetHost = app.getHomeAppWidgetHost();
        mAppWidgetManager = app.getAppWidgetManager();

        // building the view of widget browser
        mImageSwitcher = (ImageView) findViewById(R.id.widget_browser_slide_switcher_id);
        mIndicator = (TextView) indicatorView.findViewById(R.id.widget_browser_size_indicator_id);
        mAddButton = (Button) bottomView.findViewById(R.id.widget_browser_add_button_id);
        mCancelButton = (Button) bottomView.findViewById(R.id.widget_browser_cancel_button_id);
        // The gallery starts at position 0, which is sSelectIndex, so the first label is
        // sSelectIndex + 1.
        mIndicator.setText("" + (sSelectIndex + 1) + "/" + mListSize);
        mAddButton.setOnClickListener(addButtonOnClickListener);
        mCancelButton.setOnClickListener(cancelButtonOnClickListener);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mCloseDialogsReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(mCloseDialogsReceiver);
        clearImg();
        mHomeActivity = null;
        // Folds the last gallery position into the static offset so the next browser opens on the
        // widget last shown. Resetting the manager's value keeps it from being added twice.
        sSlideOffset += AppWidgetBrowserManager.getOffsetIndex();
        AppWidgetBrowserManager.setOffsetIndex(0);
    }

    float startX = 0;
    float endX = 0;
    float startY = 0;
    float endY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //Get the Motion ACTION_DOWN coordinate
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                endX = event.getX();
                endY = event.getY();
                // A release counts as a tap on the preview only if it moved less than 2 px
                // either way (a vertical fling moves the gallery) and the press began on the
                // image. The press flag is cleared on every release.
                if (Math.abs(startX - endX) < 2 && Math.abs(startY - endY) < 2 && mImagePressed) {
                    addPreviewWidget();
                }
                mImagePressed = false;
                break;
        }
        // Every event is still forwarded so the gallery can scroll or fling.
        return mGallery.onGalleryTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until the picker reports it has finished, all keys are swallowed. After that, BACK
        // returns a cancel result.
        if (!AppWidgetBrowserManager.getActivityPickerFinish()) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            backWidgetPickActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean judgeWidgetSpan() {
        AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
        return mHomeActivity.judgeWidgetSpan(mAppWidgetId, appWidget);

    }

    /**
     * Shared by the Add button and a tap on the preview. mIsAddWidgetPreview turns false only
     * after a successful add, so a widget is returned at most once, and a rejected add can be
     * retried.
     */
    private void addPreviewWidget() {
    	if (mIsAddWidgetPreview) {
	        Intent resultIntent = new Intent();
	        Iterator<Map.Entry<String, WidgetBrowserInfo>> itr = mWidgetInfo.entrySet().iterator();
	        while (itr.hasNext()) {
	            WidgetBrowserInfo info = itr.next().getValue();
	            // Maps the visible gallery position back to the entry's mIndex with the same
	            // rotation used when building the list.
	            int index = (sSelectIndex + mGallery.getCurrentPosition()) % mListSize;
	            if (info.mIndex == index) {
	                String packageName = info.mComponentName.getPackageName();
	                String className = info.mComponentName.getClassName();
	                resultIntent.setClassName(packageName, className);
	                if (info.extras != null) {
	                    resultIntent.putExtras(info.extras);
	                }
	            }
	        }
	        // Entries that carry extras are returned without binding an id. A named sleek widget
	        // is first checked against the free space.
	        if (resultIntent.getExtras() != null) {
	            SleekUIHost sleekUIHost = mHomeActivity.getSleekUIHost();
	            String widgetName = resultIntent.getStringExtra(EXTRA_CUSTOM_WIDGET);
	            if (widgetName != null && sleekUIHost != null &&
	                    sleekUIHost.findSleekUIWidget(widgetName)) {
	                if (!mHomeActivity.judgeSleekUIWidgetSpan(widgetName)) {
	                    // On a rejected add, the id is discarded and a fresh one is allocated and
	                    // stored in the manager, so later attempts and the next browser instance
	                    // use the new id.
	                    mHomeAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
	                    Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
	                    mAppWidgetId = mHomeAppWidgetHost.allocateAppWidgetId();
	                    AppWidgetBrowserManager.setAppWidgetId(mAppWidgetId);
	                    return;
	                }
	            }
	            mIsAddWidgetPreview = false;
	            setResult(Activity.RESULT_OK, resultIntent);
	            finish();
	        } else {
	            // Standard widgets are bound to the current id before the span check, because the
	            // check reads the provider info for that id.
	            mAppWidgetManager.bindAppWidgetId(mAppWidgetId, resultIntent.getComponent());
	            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	            // judge the widget span
	            if (judgeWidgetSpan()) {
	            	mIsAddWidgetPreview = false;
	                setResult(Activity.RESULT_OK, resultIntent);
	                finish();
	            } else {
	                // The widget do not match fit on one screen page or there has no free space
	                // of single page, we should delete it and allocate another one to avoid id repeat problem.
	                mHomeAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
	                Toast.makeText(this, R.string.out_of_space, Toast.LENGTH_SHORT).show();
	                mAppWidgetId = mHomeAppWidgetHost.allocateAppWidgetId();
	                AppWidgetBrowserManager.setAppWidgetId(mAppWidgetId);
	            }
	        }
    	}
    }


    private View.OnClickListener addButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addPreviewWidget();
        }

    };

    private View.OnClickListener cancelButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppWidgetBrowserManager.getActivityPickerFinish()) {
                backWidgetPickActivity();
            }
        }

    };

    private void backWidgetPickActivity() {
        Intent intent = new Intent();
        // Returns RESULT_CANCELED carrying these fixed extras for the caller.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -3);
        intent.putExtra(EXTRA_PREVIEW_WIDGET_LIST_INDEX, 2);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Drops cached preview drawables so they are reloaded on the next getView.
     */
    private void clearImg() {
        Iterator<Map.Entry<String, WidgetBrowserInfo>> itr = mWidgetInfo.entrySet().iterator();
        while (itr.hasNext()) {
            WidgetBrowserInfo info = itr.next().getValue();
            if (info.mDrawableImg != null) {
                info.mDrawableImg = null;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        // clears the transparent region of the home root view's parent, if supported
        try {
            // Reflection is used because clearTransparentRegion is not a public API on the parent
            // class (it is gone on newer platforms); a failure only skips the clearing.
            ViewParent parent = mHomeActivity.getWorkspace().getRootView().getParent();
            Method method = parent.getClass().getMethod("clearTransparentRegion");
            method.invoke(parent);
            Log.d(TAG, "clearTransparentRegion() supported!");
        } catch (Exception e) {
            Log.d(TAG, "onAttachedToWindow met an exception:" + e);
        }

        // super.onAttachedToWindow and the opaque RGB_565 window setup.
        super.onAttachedToWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Copy current window data to the new one.
        lp.copyFrom(getWindow().getAttributes());

        // Use the RGB_565 pixel format for the window.
        lp.format = PixelFormat.RGB_565;

        // Replace the (default) decor background with an opaque black one.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // Replace the attributes with our new one.
        getWindow().setAttributes(lp);
    }

}
