/*
 * Implements the app drawer screen as a FrameLayout: it keeps a sorted list of launchable apps,
 * shows them filtered by a current group in either a grid or a paged scroll layout, and overlays a
 * group picker, a group editing bar and several dialogs. App data arrives through the AppsList
 * callbacks, which insert into mAppInfoList with either a configured menu-order comparator or
 * title collation, delete removed apps from the content provider and refresh AppsAdapter. User
 * actions go through setPicker, setEditState and setCurrentGroupId, which toggle child views and
 * push changes to AppsModel and to shortcut broadcasts. View state is written as JSON to
 * SharedPreferences in onStop and brought back through processIntent, where a restore waits in
 * mRestoreState until the first full app list is bound. Dialogs share mDialog and mAppsDialog, and
 * one dialog can queue the next through setNextDialog, which onDismiss then shows.
 */
package com.motorola.mmsp.threed.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.mmsp.home.ScrollLayout;
import com.motorola.mmsp.threed.motohome.ApplicationInfo;
import com.motorola.mmsp.threed.motohome.CellLayout;
import com.motorola.mmsp.threed.motohome.DataSwitchUtil;
import com.motorola.mmsp.threed.motohome.HomeActivity;
import com.motorola.mmsp.threed.motohome.HomeApplication;
import com.motorola.mmsp.threed.motohome.PanelIndicator;
import com.motorola.mmsp.threed.motohome.R;
import com.motorola.mmsp.threed.util.Logger;

import java.io.StringReader;
import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.android.internal.util.XmlUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppsView extends FrameLayout
    implements View.OnClickListener, View.OnLongClickListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener, DialogInterface.OnDismissListener,
    AppsList.Callback,Animation.AnimationListener,TextView.OnEditorActionListener {
    public static final String ACTION_APPS = "com.motorola.mmsp.threed.apps.ACTION_APPS";
    /**
     * Element names for the two XML strings read through getResultFromCDA: the menu-order document
     * must have TAG_MENUORDER as its root and lists class names inside TAG_APP elements, while the
     * home-setting document must have TAG_HOMESETTING as its root and holds the text of a
     * TAG_VERSION_PRC element that selects the market.
     */
    private static final String TAG_MENUORDER = "main-menu-order";
    private static final String TAG_APP = "app";
    private static final String TAG_HOMESETTING = "homesetting";
    private static final String TAG_VERSION_PRC = "versionPRC";

    /**
     * Resource names used to query the CDA configuration
     */
    private static final String CDA_TAG_HOMESETTING = "@MOTOFLEX@getHomeSetting";
    /**
     * Both names are handed to getResultFromCDA, which yields an empty string unless the validity
     * resource it checks first reads "true", so every caller must cope with an empty result.
     */
    private static final String CDA_TAG_MAINMENUSORT = "@MOTOFLEX@getMainMenuSort";

    /**
     * Market activities
     */
    private static final String ANDROIDMARKET_PACKAGE = "com.android.vending";
    /**
     * Each pair is a package and an activity class given to startMarket; findMarketVersion
     * launches the second pair when mIsGOMarket ends up true and the first pair otherwise.
     */
    private static final String ANDROIDMARKET_CLASS = "com.android.vending.AssetBrowserActivity";
    private static final String MOTOROLAMARKET_PACKAGE = "com.moto.mobile.appstore";
    private static final String MOTOROLAMARKET_CLASS = "com.moto.mobile.appstore.activity.MainActivity";

    /**
     * Intent extra that signals to the ApplicationsView that it should restore
     * the previous state. If false, the state should be completely restored,
     * including scroll position and open item. If true, only the current group
     * should be restored.
     */
    public static final String EXTRA_RESTORE_GROUP = "EXTRA_RESTORE_GROUP";

    /**
     * Intent extra that signals to the ApplicationsView that it should restore
     * the previous state.
     */
    public static final String EXTRA_RESTORE_ALL = "EXTRA_RESTORE_ALL";

    /**
     * Activity log tag
     */
    static final String TAG = "Launcher";
    public static final int MAX_TASKS = 16;

    /**
     * Picker state
     */
    static final int PICKER_HIDDEN = 0;
    /**
     * mPicker holds one of these three values; any value other than PICKER_HIDDEN means the picker
     * overlay is on screen and, through the main grid's touch listener, swallows touches on the
     * app grid.
     */
    static final int PICKER_FILTER = 1;
    /**
     * PICKER_DROP shows the same picker grid, but the group adapter is told to ignore special
     * groups and a pick adds mCurrentApp to the chosen group instead of changing the filter.
     */
    static final int PICKER_DROP   = 2;

    /**
     * Edit state
     */
    static final int EDIT_STATE_NONE = 0;
    static final int EDIT_STATE_EDIT = 1;
    /**
     * EDIT_STATE_NEW and EDIT_STATE_ADD_TO_NEW both start from a fresh empty GroupItem (see
     * isNew); only EDIT_STATE_ADD_TO_NEW also adds mCurrentApp to the group when it is saved in
     * doSaveGroup.
     */
    static final int EDIT_STATE_NEW = 2;
    static final int EDIT_STATE_ADD_TO_NEW = 3;

    /**
     * SharedPreferences filename and key for state
     */
    private static final String PREFS_FILE_STATE = "AppsView";
    /**
     * KEY_STATE holds the whole JSON state string from saveInstanceState; after a failed restore
     * an empty string is stored, and parsing that throws, so the next reader takes its fallback
     * branch.
     */
    private static final String KEY_STATE = "KEY_STATE";

    /**
     * SharedPreferences key for saving a user-selected group (manual click)
     */
    private static final String KEY_USER_SELECTED_GROUP_ID = "KEY_USER_SELECTED_GROUP_ID";

    /**
     * JSON tag for state
     */
    private static final String SAVE_STATE_CURRENT_GROUP = "current_group";
    /**
     * Keys inside the saved JSON object; restoreInstanceState reads them with opt methods, so a
     * missing key falls back to -1, PICKER_HIDDEN, EDIT_STATE_NONE, null or DIALOG_NONE.
     */
    private static final String SAVE_STATE_PICKER = "picker";
    private static final String SAVE_STATE_EDIT_STATE = "edit_state";
    private static final String SAVE_STATE_EDIT_TEXT = "edit_text";
    private static final String SAVE_STATE_EDIT_ICON = "edit_icon";
    private static final String SAVE_STATE_CURRENT_APP = "current_app";
    private static final String SAVE_STATE_APPS_DIALOG = "apps_dialog";
    static final String SAVE_STATE_SET_ICON_CURRENT = "set_icon_current";
    /**
     * Written and read only by DuplicateNameDialog, which stores the conflicting group name here
     * when its state is saved.
     */
    private static final String SAVE_STATE_DND_NEW_NAME = "dnd_new_name";

    /**
     * Indexed by a group's icon set; broadcastGroupChanged takes the shortcut icon from here. The
     * three icon arrays each hold 24 entries in the same order, so an icon set must lie in 0..23
     * to index any of them.
     */
    static final int sGridIconIds[] = {
        R.drawable.ic_launcher_app_group_all,
        R.drawable.ic_launcher_app_group_recent,
        R.drawable.ic_launcher_app_group_downloaded,
        R.drawable.ic_launcher_app_group_generic,
        R.drawable.ic_launcher_app_group_calendar,
        R.drawable.ic_launcher_app_group_camcorder,
        R.drawable.ic_launcher_app_group_camera,
        R.drawable.ic_launcher_app_group_chat,
        R.drawable.ic_launcher_app_group_drink,
        R.drawable.ic_launcher_app_group_favorites,
        R.drawable.ic_launcher_app_group_finance,
        R.drawable.ic_launcher_app_group_fitness,
        R.drawable.ic_launcher_app_group_food,
        R.drawable.ic_launcher_app_group_games,
        R.drawable.ic_launcher_app_group_globe,
        R.drawable.ic_launcher_app_group_love,
        R.drawable.ic_launcher_app_group_movies,
        R.drawable.ic_launcher_app_group_music,
        R.drawable.ic_launcher_app_group_navigation,
        R.drawable.ic_launcher_app_group_smiley,
        R.drawable.ic_launcher_app_group_social,
        R.drawable.ic_launcher_app_group_travel,
        R.drawable.ic_launcher_app_group_utilities,
        R.drawable.ic_launcher_app_group_weather
    };

    /**
     * Filter-style icons for the same icon sets, shown on the edit bar's icon button by
     * setEditState and setGroupIconSet.
     */
    static final int sFilterIconIds[] = {
        R.drawable.ic_filter_app_group_all,
        R.drawable.ic_filter_app_group_recent,
        R.drawable.ic_filter_app_group_downloaded,
        R.drawable.ic_filter_app_group_generic,
        R.drawable.ic_filter_app_group_calendar,
        R.drawable.ic_filter_app_group_camcorder,
        R.drawable.ic_filter_app_group_camera,
        R.drawable.ic_filter_app_group_chat,
        R.drawable.ic_filter_app_group_drink,
        R.drawable.ic_filter_app_group_favorites,
        R.drawable.ic_filter_app_group_finance,
        R.drawable.ic_filter_app_group_fitness,
        R.drawable.ic_filter_app_group_food,
        R.drawable.ic_filter_app_group_games,
        R.drawable.ic_filter_app_group_globe,
        R.drawable.ic_filter_app_group_love,
        R.drawable.ic_filter_app_group_movies,
        R.drawable.ic_filter_app_group_music,
        R.drawable.ic_filter_app_group_navigation,
        R.drawable.ic_filter_app_group_smiley,
        R.drawable.ic_filter_app_group_social,
        R.drawable.ic_filter_app_group_travel,
        R.drawable.ic_filter_app_group_utilities,
        R.drawable.ic_filter_app_group_weather
    };

    /**
     * Matches sFilterIconIds for the first three entries and uses the "_off" drawables for the
     * remaining 21.
     */
    static final int sEditIconIds[] = {
        R.drawable.ic_filter_app_group_all,
        R.drawable.ic_filter_app_group_recent,
        R.drawable.ic_filter_app_group_downloaded,
        R.drawable.ic_filter_app_group_generic_off,
        R.drawable.ic_filter_app_group_calendar_off,
        R.drawable.ic_filter_app_group_camcorder_off,
        R.drawable.ic_filter_app_group_camera_off,
        R.drawable.ic_filter_app_group_chat_off,
        R.drawable.ic_filter_app_group_drink_off,
        R.drawable.ic_filter_app_group_favorites_off,
        R.drawable.ic_filter_app_group_finance_off,
        R.drawable.ic_filter_app_group_fitness_off,
        R.drawable.ic_filter_app_group_food_off,
        R.drawable.ic_filter_app_group_games_off,
        R.drawable.ic_filter_app_group_globe_off,
        R.drawable.ic_filter_app_group_love_off,
        R.drawable.ic_filter_app_group_movies_off,
        R.drawable.ic_filter_app_group_music_off,
        R.drawable.ic_filter_app_group_navigation_off,
        R.drawable.ic_filter_app_group_smiley_off,
        R.drawable.ic_filter_app_group_social_off,
        R.drawable.ic_filter_app_group_travel_off,
        R.drawable.ic_filter_app_group_utilities_off,
        R.drawable.ic_filter_app_group_weather_off
    };
    /**
     * onFinishInflate registers this view as click listener for each of these ids; a missing id
     * throws NotFoundException, which ends the wiring loop early.
     */
    private static final int[] sClickIds = {
        R.id.apps_normal_group, R.id.apps_normal_market, R.id.apps_normal_select, R.id.apps_edit_icon,
        R.id.apps_edit_save, R.id.apps_edit_cancel, R.id.apps_edit_home, R.id.apps_edit_remove,
        R.id.apps_picker_add_group
    };
    /**
     * Only the group title gets a long-click listener; a long press on it opens group editing or
     * the group menu in onLongClick.
     */
    private static final int[] sLongClickIds = {
        R.id.apps_normal_group
    };
    /**
     * The loop in onFinishInflate acts only on apps_picker_grid; apps_main_grid comes from a
     * ViewStub and gets its listeners in loadMainmenuView.
     */
    private static final int[] sGridIds = {
        R.id.apps_main_grid,
        R.id.apps_picker_grid
    };
    /**
     * The add-group button gets a key listener so D-pad moves are handled by onKey while the
     * picker is open.
     */
    private static final int[] sKeyIds = {
        R.id.apps_picker_add_group
    };
    /**
     * Comparator to sort the list of launchable activities
     */
    public static final Comparator<ApplicationInfo> APP_NAME_COMPARATOR =
        new Comparator<ApplicationInfo>() {
            // Uses a Collator for the default locale on each call, so titles sort by locale rules
            // rather than by raw char values.
            public final int compare(ApplicationInfo a, ApplicationInfo b) {
                return Collator.getInstance().compare(a.title.toString(), b.title.toString());
            }
    };
    /**
     * Replaced with a new instance each time hasMenuSort finds a menu order; doBindAppsAdded then
     * sorts with it.
     */
    static ApplicationInfoComparator CT_APPS_COMPARATOR = null;

    /** Menu Items **/
    private static final int MENU_SORT_GROUP = Menu.FIRST;
    /**
     * MENU_SORT_GROUP goes into menu group 1 in onCreateOptionsMenu so onPrepareOptionsMenu can
     * hide or disable it apart from the other items.
     */
    private static final int MENU_SEARCH = Menu.FIRST + 1;
    private static final int MENU_SETTINGS = Menu.FIRST + 2;
    private static final int MENU_MANAGE = Menu.FIRST + 3;

    final LayoutInflater mInflater;
    /**
     * Set true in onResume and false in onStop; onAnimationEnd dismisses any dialog when it is
     * false.
     */
    private boolean mShowing;
    AppsActivity mActivity;
    /**
     * Current picker mode, one of the PICKER_ values; setPicker only acts when the requested mode
     * differs from this.
     */
    int mPicker;
    int mEditState;
    AppsModel mAppsModel;
    /**
     * Set only in setCurrentGroupId, and only to a positive id the group adapter recognises.
     */
    long mCurrentGroupId;

    /**
     * The group being edited; non-null only between setEditState entering an edit state and
     * setEditState(EDIT_STATE_NONE). saveGroup treats a null value as a repeated IME action and
     * does nothing.
     */
    GroupItem mEditGroupItem;
    /**
     * Apps kept in sorted order by doBindAppsAdded; setRestoreState checks its size to decide
     * whether a restore can run now or must wait.
     */
    ArrayList<ApplicationInfo> mAppInfoList;
    AppsAdapter mAppsAdapter;
    private GroupAdapter mGroupAdapter;
    private GroupMenuDialog mGroupMenuDialog;
    private ConfirmRemoveDialog mConfirmRemoveDialog;
    private SortOptionsDialog mSortOptionsDialog;
    /**
     * Restore waiting for the first full app list; bindAllApplications runs it and clears it.
     * While it is non-null, setCurrentGroupId does not store the user-selected group.
     */
    JSONObject mRestoreState;
    /**
     * The AppsDialog last shown; each dialog's show sets it and onDismiss clears it.
     * saveInstanceState stores its id and lets it save its own state.
     */
    AppsDialog mAppsDialog;
    private Animation mShowPickerAnimation;
    private Animation mHidePickerAnimation;
    /**
     * Class names in menu order, rebuilt from scratch on each hasMenuSort call.
     */
    private ArrayList<String> mMenuOrder;
    /**
     * Changed by findMarketVersion only when the configured text is "true" or "false" in any case;
     * any other text keeps the previous value.
     */
    private boolean mIsGOMarket;
    private boolean mIntentProcessed;
    /**
     * mCurScreen keeps the scroll layout page across onPause and onResume; mDefaultScreen is the
     * page loadAllAppsOnScreen opens on.
     */
    private int mCurScreen = 0;
    private int mDefaultScreen = 0;
    private Context mpContext;
    /**
     * The app targeted by the app menu, by the PICKER_DROP picker and by the uninstall,
     * add-to-workspace and remove-from-group actions; set by long presses.
     */
    ApplicationInfo mCurrentApp;
    /**
     * The app held while the data-switch broadcast is pending; DataSwitchReceiver launches it when
     * the launch broadcast comes back.
     */
    private ApplicationInfo mCurrentAppInfo;
    /**
     * Registered lazily in onItemClick and cleared by the receiver itself after it launches the
     * app, so at most one instance is registered at a time.
     */
    private DataSwitchReceiver mDataSwitchReceiver = null;


    /**
     * The context must be an AppsActivity; the cast throws ClassCastException otherwise. init runs
     * before any child view exists, so it only sets up data and animations.
     */
    public AppsView(Context context) {
        super(context);
        mpContext = context;
        mActivity = (AppsActivity) context;
        mInflater = LayoutInflater.from(context);

        init();
    }

    public AppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mpContext = context;
        mActivity = (AppsActivity) context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * defStyle is not used; the call goes to the two-argument constructor.
     */
    public AppsView(Context context, AttributeSet attrs, int defStyle){
        this(context, attrs);
    }


    /**
     * Registers this view as an AppsList callback before asking the list to load, then pushes the
     * list's current data into the model's app map. Both picker animations report back to this
     * view so onAnimationEnd can hide the picker root once the hide animation finishes.
     */
    private void init() {
        setSoundEffectsEnabled(false);

        HomeApplication app = (HomeApplication)mActivity.getApplicationContext();
        mAppsModel = app.getAppsModel();
        mAppInfoList = new ArrayList<ApplicationInfo>();
        mAppsAdapter = new AppsAdapter(this);
        mGroupAdapter = new GroupAdapter(mActivity, R.layout.apps_picker_icon, GroupAdapter.ICON_TOP);
        AppsList appsList = app.getAppsList();
        appsList.addCallback(this);
        appsList.loadApps(false, this);
        mAppsModel.updateAppsMap(appsList.data);

        mShowPickerAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.apps_picker_show);
        mHidePickerAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.apps_picker_hide);
        mShowPickerAnimation.setAnimationListener(this);
        mHidePickerAnimation.setAnimationListener(this);
    }
    public void onAnimationStart(Animation animation) {
    }
    /**
     * The picker root stays visible while the hide animation plays and is set GONE only when it
     * ends; nothing is needed for the show animation because setPicker makes the root visible
     * before starting it.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == mShowPickerAnimation) {
        } else if (animation == mHidePickerAnimation) {
            setVisibleIf(R.id.apps_picker_root, false);
        }
    }
    public void onAnimationRepeat(Animation animation) {
    }
    /**
     * Wires listeners on the inflated children, builds the main app view from its stub and selects
     * the group saved last time. A missing view throws NotFoundException, which skips the rest of
     * the wiring, including loadMainmenuView and the edit field setup, but the group restore below
     * still runs.
     */
    @Override
    protected void onFinishInflate() {
        try {
            for (int id : sClickIds) {
                View v = findViewById(id);
                if (v == null) {
                    throw new Resources.NotFoundException();
                }
                v.setOnClickListener(this);
            }

            for (int id : sLongClickIds) {
                View v = findViewById(id);
                if (v == null) {
                    throw new Resources.NotFoundException();
                }
                v.setOnLongClickListener(this);
            }

            // Only the picker grid is handled here; it lists groups through mGroupAdapter and
            // reports clicks and long clicks to this view.
            for (int id : sGridIds) {
                if (id == R.id.apps_picker_grid)
                {
                    GridView grid = (GridView)findViewById(id);
                    if (grid == null) {
                        throw new Resources.NotFoundException();
                    }
                    grid.setOnItemClickListener(this);
                    grid.setOnItemLongClickListener(this);
                    grid.setAdapter(mGroupAdapter);
                }

            }

            for (int id : sKeyIds) {
                View v = findViewById(id);
                if (v == null) {
                    throw new Resources.NotFoundException();
                }
                v.setOnKeyListener(this);
            }

            // The main grid only exists after the stub is inflated, so the touch listener is
            // attached after this call; in horizontal mode no apps_main_grid may be found and the
            // listener is skipped.
            loadMainmenuView();
            View grid = findViewById(R.id.apps_main_grid);
            Log.d(TAG, "grid ="+grid);
            if (grid != null) {
                // While the picker is shown, every touch on the app grid is consumed so it cannot
                // start an app, and lifting the finger hides the picker.
                grid.setOnTouchListener(new OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent evt) {
                        boolean result = false;
                        if (mPicker != PICKER_HIDDEN) {
                            if (evt.getAction() == MotionEvent.ACTION_UP) {
                                // If the picker is visible, clicking anywhere hides it
                                setPicker(PICKER_HIDDEN);
                            }

                            // Don't pass event on if there was a picker
                            result = true;
                        }

                        return result;
                    }
                });
            }

            TextView editText = (TextView)findViewById(R.id.apps_edit_group);
            if (editText == null) {
                throw new Resources.NotFoundException();
            }
            editText.setOnEditorActionListener(this);
            // The keyboard's done key is labelled "save" and reports IME_ACTION_DONE, which
            // onEditorAction turns into saveGroup(true).
            editText.setImeActionLabel(mActivity.getString(R.string.save), EditorInfo.IME_ACTION_DONE);
        } catch (Resources.NotFoundException e) {
            Logger.e(TAG, "Can't find necessary layout elements for AppsView");
        }

        // Figure out what group we were in last
        SharedPreferences sharedPrefs = mActivity.getSharedPreferences(PREFS_FILE_STATE, Context.MODE_PRIVATE);
        String stateString = sharedPrefs.getString(KEY_STATE, null);
        if (stateString != null) {
            try {
                JSONObject state = new JSONObject(stateString);
                // A saved state without a group key gives -1, which setCurrentGroupId rejects and
                // logs; only a parse failure or no saved string at all falls back to the first
                // group below.
                final long groupId = state.optLong(SAVE_STATE_CURRENT_GROUP, -1);
                setCurrentGroupId(groupId);
            } catch (Exception e) {
                Logger.w(TAG, e, "Unable to restore AppsView state. Forcing All Apps.");
                setCurrentGroupIndex(0);
            }
        } else {
            setCurrentGroupIndex(0);
        }

        // Runs after the group restore so the padding applies to the grid created by
        // loadMainmenuView.
        setPaddingForTransparentTitleBar(mEditState);

        setBackgroundColor(Color.BLACK);
        setDrawingCacheBackgroundColor(Color.BLACK);
    }

    /**
     * Looks the group up by mCurrentGroupId in the adapter on each call, so it reflects adds,
     * removals and renames made there.
     */
    public GroupItem getCurrentGroupItem() {
        return mGroupAdapter.getGroupItemFromId(mCurrentGroupId);
    }

    static boolean isNew(int editState) {
        return (editState == EDIT_STATE_NEW) || (editState == EDIT_STATE_ADD_TO_NEW);
    }

    /**
     * Decides what state to restore for an incoming intent. A VIEW intent without
     * EXTRA_RESTORE_ALL jumps to the group whose id is the last URI path segment, for example a
     * path ending in "/7" selects group 7; a segment that is not a number makes Long.parseLong
     * throw, and that is not caught here. Other intents restore the full saved state, only the
     * user-selected group, or, with neither extra, the recent group.
     */
    void processIntent(Intent intent) {
        String action = intent.getAction();
        boolean restoreAll = intent.getBooleanExtra(EXTRA_RESTORE_ALL, false);
        if (!action.equals(Intent.ACTION_VIEW) || restoreAll) {
            boolean restoreGroup = intent.getBooleanExtra(EXTRA_RESTORE_GROUP, false);
            // Without either restore extra, the view jumps to the recent group, if there is one.
            if (restoreAll || restoreGroup) {
                SharedPreferences sharedPrefs = mActivity.getSharedPreferences(PREFS_FILE_STATE, Context.MODE_PRIVATE);
                String stateString = sharedPrefs.getString(KEY_STATE, null);
                if (stateString != null) {
                    try {
                        JSONObject state = new JSONObject(stateString);
                        if (restoreAll) {
                            setRestoreState(state);
                        } else {
                            // The extra is removed so the same intent does not restore the group
                            // again; the group used is the one the user last picked, not the one
                            // in the saved state.
                            intent.removeExtra(EXTRA_RESTORE_GROUP);
                            long groupId = getUserSelectedGroupId();
                            setRestoreGroupId(groupId);
                        }
                    } catch (Exception e) {
                        Logger.w(TAG, e, "Unable to restore AppsView state");
                        // The unreadable state is overwritten with an empty string, so later reads
                        // fail to parse and take their fallback.
                        saveStateString("");
                    }
                }
            } else {
                GroupItem groupItem = mGroupAdapter.getGroupItemFromType(GroupItem.TYPE_RECENT);
                if (groupItem != null) {
                    setRestoreGroupId(groupItem.getId());
                }
            }
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                String idString = uri.getLastPathSegment();
                long groupId = Long.parseLong(idString);
                // Ids of zero or below are ignored and the intent data is kept.
                if (groupId > 0) {
                    // Jump to the correct group. Clear any data so that it's not processed twice.
                    intent.setData(null);
                    setRestoreGroupId(groupId);
                }
            }
        }
        // Marks the intent so that handling it again restores the full saved state instead of
        // jumping to a group again.
        intent.putExtra(EXTRA_RESTORE_ALL, true);
        mIntentProcessed = true;
    }

    /**
     * Picks the main app layout from the optional string resource main_menu_orientation, found by
     * name at run time; getIdentifier returns 0 when it does not exist, which leaves orientation
     * empty and selects the grid. Horizontal mode inflates a scroll layout that
     * loadAllAppsOnScreen fills; otherwise the grid is inflated and bound to mAppsAdapter.
     */
    void   loadMainmenuView(){

        mStub = (ViewStub) findViewById(R.id.stub_appsview_switcher);
        String orientation ="";
        int id=mActivity.getResources().getIdentifier("main_menu_orientation","string", mActivity.getPackageName());
        Log.d(TAG,"id="+id);
        if(id!=0){
            orientation=mActivity.getResources().getString(id);
            Log.d(TAG,"orientation="+orientation);
        }
        if("horizontal".equals(orientation)){
            mStub.setLayoutResource(R.layout.apps_scroll_view);
            ViewGroup scrollView = (ViewGroup)mStub.inflate();
            if(scrollView == null)
                throw new Resources.NotFoundException();
        }else{
            mStub.setLayoutResource(R.layout.apps_grid_view);
            GridView gridView=(GridView)mStub.inflate();
            if (gridView== null) {
                    throw new Resources.NotFoundException();
            }
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setAdapter(mAppsAdapter);


        }

    }

    private ScrollLayout mScrollView;
    private PanelIndicator mSvPanelIndicator;
    private ViewStub mStub;

    /**
     * Fills the paged scroll layout with one CellLayout per 12 apps, placed on a 4-column, 3-row
     * grid: app j on a page goes to x = j % 4 and y = j / 4, so j = 5 lands at column 1, row 1.
     * With 30 apps the pages get 12, 12 and 6 apps. With no apps no page is made, but the panel
     * indicator is still set up. Returns true or throws when the scroll layout is missing.
     */
    boolean loadAllAppsOnScreen() {

        ScrollLayout scrollView = (ScrollLayout) findViewById(R.id.scroll_view);
        mScrollView = scrollView;
        if(scrollView == null)
            throw new Resources.NotFoundException();

        scrollView.requestFocus();

        if(scrollView.getChildCount() > 0){
            // Earlier pages are removed first, so a second call rebuilds the pages rather than
            // appending to them.
            scrollView.removeAllViews();
        }

        //create screen; i is advanced by the inner loop
        for(int i = 0; i < mAppsAdapter.getCount();){
            CellLayout cellView = (CellLayout)mInflater.inflate(R.layout.apps_scroll_view_screen, null);
            scrollView.addView(cellView);

            // load 12 apps to each screen
            for(int j = 0; j < 12; ++j){
                TextView child = (TextView)mAppsAdapter.getViewForMainmenu(i, null, cellView);
                // Each cell is made focusable and wired to this view; onClick and onLongClick
                // recognise it by its ApplicationInfo tag.
                child.setBackgroundResource(R.drawable.apps_selector);
                child.setFocusable(true);
                child.setOnClickListener(this);
                child.setOnLongClickListener(this);

                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();
                    int x, y;
                    y = j / 4;
                    x = j % 4;
                    // Cells without CellLayout params get new ones; reused params are overwritten
                    // with this page's cell position and a 1x1 span.
                    if (lp == null) {
                        lp = cellView.generateLayoutParams(x, y, 1, 1);
                    } else {
                        lp.cellX = x;
                        lp.cellY = y;
                        lp.cellHSpan = 1;
                        lp.cellVSpan = 1;
                    }
                    cellView.addView(child, -1, lp);
                i++;
                if (i >= mAppsAdapter.getCount()) break;
            }
        }

        mSvPanelIndicator = (PanelIndicator) findViewById(R.id.sv_pnl_indicator);
        mSvPanelIndicator.init(scrollView);
        mSvPanelIndicator.setVisibility(View.VISIBLE);
        // The pager and its indicator are both moved to the default page so they show the same
        // page.
        scrollView.setToScreen(mDefaultScreen);
        mSvPanelIndicator.setCurrentScreen(mDefaultScreen);

        return true;
    }

    /**
     * Serialises the picker mode, edit state, current group, current app and open dialog into one
     * JSON string in SharedPreferences. Edit text and icon set are only saved while editing,
     * because the icon view's Integer tag is set only when an edit state is entered. A
     * JSONException leaves the previous saved string in place.
     */
    void saveInstanceState() {
        try {
            JSONObject state = new JSONObject();
            state.put(SAVE_STATE_CURRENT_GROUP, mCurrentGroupId);
            state.put(SAVE_STATE_PICKER, mPicker);
            state.put(SAVE_STATE_EDIT_STATE, mEditState);
            if (mEditState != EDIT_STATE_NONE) {
                state.put(SAVE_STATE_EDIT_TEXT, ((TextView)findViewById(R.id.apps_edit_group)).getText());
                ImageView editIconView = (ImageView)findViewById(R.id.apps_edit_icon);
                int iconSet = ((Integer)editIconView.getTag()).intValue();
                state.put(SAVE_STATE_EDIT_ICON, iconSet);
            }
            // Putting null removes the key in org.json, so with no current app the key is absent
            // and restoreInstanceState's optString returns its null default.
            state.put(SAVE_STATE_CURRENT_APP, (mCurrentApp == null) ? null : mCurrentApp.intent.getComponent().flattenToString());
            if (mAppsDialog == null) {
                state.put(SAVE_STATE_APPS_DIALOG, DIALOG_NONE);
            } else {
                state.put(SAVE_STATE_APPS_DIALOG, mAppsDialog.getId());
                // The dialog writes its own keys into the same object, so its keys must not clash
                // with the SAVE_STATE_ keys here.
                mAppsDialog.saveState(state);
            }
            saveStateString(state.toString());
        } catch (JSONException e) {
            Logger.w(TAG, e, "Unable to save AppsView state");
        }
    }

    /**
     * Uses commit, so the string is written before this method returns.
     */
    private void saveStateString(String stateString) {
        SharedPreferences sharedPrefs = mActivity.getSharedPreferences(PREFS_FILE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(KEY_STATE, stateString);
        editor.commit();
    }

    /**
     * Stored under its own key, so overwriting KEY_STATE does not lose the group the user last
     * picked; processIntent reads it back for EXTRA_RESTORE_GROUP.
     */
    private void setUserSelectedGroupId(long groupId) {
        SharedPreferences sharedPrefs = mActivity.getSharedPreferences(PREFS_FILE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(KEY_USER_SELECTED_GROUP_ID, groupId);
        editor.commit();
    }

    private long getUserSelectedGroupId() {
        SharedPreferences sharedPrefs = mActivity.getSharedPreferences(PREFS_FILE_STATE, Context.MODE_PRIVATE);
        // Returns -1 when nothing has been stored, which setCurrentGroupId rejects.
        return sharedPrefs.getLong(KEY_USER_SELECTED_GROUP_ID, -1);
    }

    /**
     * Builds a state holding only the group, so a restore with it also sets the picker hidden and
     * ends editing through the opt defaults.
     */
    public void setRestoreGroupId(long groupId) {
        try {
            JSONObject state = new JSONObject();
            state.put(SAVE_STATE_CURRENT_GROUP, groupId);
            setRestoreState(state);
        } catch (JSONException e) {
            Logger.e(TAG, e, "");
        }
    }

    /**
     * Restores at once when apps are already bound, otherwise keeps the state for
     * bindAllApplications. The check and the store are done under the same lock
     * bindAllApplications uses to read and clear mRestoreState, so a state stored here cannot be
     * missed by a bind that runs at the same moment.
     */
    void setRestoreState(JSONObject restoreState) throws JSONException {
        boolean restoreNow;
        synchronized(this) {
            if (mAppInfoList.size() > 0) {
                restoreNow = true;
            } else {
                mRestoreState = restoreState;
                restoreNow = false;
            }
        }
        if (restoreNow) {
            restoreInstanceState(restoreState);
        }
    }

    /**
     * Applies a saved state. A group id of zero or below leaves the group as it is and restores
     * the rest; a positive id that the adapter does not know makes setCurrentGroupId fail, and
     * then nothing else is restored.
     */
    void restoreInstanceState(JSONObject state) throws JSONException {
        if (state != null) {
            final long groupId = state.optLong(SAVE_STATE_CURRENT_GROUP, -1);
            if (groupId <= 0 || setCurrentGroupId(groupId)) {
                setPicker(state.optInt(SAVE_STATE_PICKER, PICKER_HIDDEN));
                setEditState(state.optInt(SAVE_STATE_EDIT_STATE, EDIT_STATE_NONE));
                // The saved text is applied after setEditState, because entering an edit state
                // overwrites the field with the group's current name.
                if (mEditState != EDIT_STATE_NONE) {
                    TextView groupView = (TextView)findViewById(R.id.apps_edit_group);
                    groupView.setText(state.optString(SAVE_STATE_EDIT_TEXT, ""));
                    groupView.requestFocus();
                    int iconSet = state.optInt(SAVE_STATE_EDIT_ICON, -1);
                    if (iconSet != -1) {
                        setGroupIconSet(iconSet);
                    }
                }
                String componentString = state.optString(SAVE_STATE_CURRENT_APP, null);
                if (componentString != null) {
                    // The app is looked up by component in the adapter's current list; if it is no
                    // longer there mCurrentApp is left unchanged.
                    final int position = mAppsAdapter.findAppInCurrentList(ComponentName.unflattenFromString(componentString));
                    if (position >= 0) {
                        mCurrentApp = mAppsAdapter.getCurrentList().get(position);
                    }
                }
                // DIALOG_NONE means no dialog was open when the state was saved.
                int appsDialogId = state.optInt(SAVE_STATE_APPS_DIALOG, DIALOG_NONE);
                if (appsDialogId != DIALOG_NONE) {
                    // getDialog returns null for an unknown id, so an id saved by a dialog type
                    // that no longer maps here is skipped.
                    AppsDialog dialog = getDialog(appsDialogId);
                    if (dialog != null) {
                        dialog.restoreState(state);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Returns the view, or null when the id is not found, in which case nothing is changed.
     */
    private View setVisibleIf(int id, boolean visible) {
        final View v = findViewById(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return v;
    }

    /**
     * Shows or hides the group picker. Showing makes the root visible, plays the show animation,
     * sets up focus links in horizontal mode, shows the add-group button only while there are
     * fewer than 100 groups (99 shows it, 100 hides it) and tells the adapter which group is
     * current and whether to ignore special groups. Hiding plays the hide animation, returns focus
     * to the group title, and onAnimationEnd sets the root GONE.
     */
    void setPicker(int picker) {
        if (picker != mPicker) {
            mPicker = picker;
            final boolean showPicker = picker != PICKER_HIDDEN;
            final View pickerRoot = findViewById(R.id.apps_picker_root);

            // bTinQ is true only when main_menu_orientation reads "horizontal"; the focus links
            // below are set only then.
            boolean bTinQ=false;
            String orientation ="";
            int id=mActivity.getResources().getIdentifier("main_menu_orientation","string", mActivity.getPackageName());
            if(id!=0){
                orientation=mActivity.getResources().getString(id);
            }
            if("horizontal".equals(orientation)){
                bTinQ=true;
            }           

            if (showPicker) {
                setVisibleIf(R.id.apps_picker_root, true);
                pickerRoot.startAnimation(mShowPickerAnimation);

                if(bTinQ && picker == PICKER_DROP){
                    View title = findViewById(R.id.apps_normal_group);
                    if (title != null){
                         title.setNextFocusDownId(R.id.apps_picker_add_group);
                    }
                }
                
                boolean allowNew = mAppsModel.getNumGroups() < 100;
                setVisibleIf(R.id.apps_picker_add_group, allowNew);
                setVisibleIf(R.id.apps_picker_add_group_divider, allowNew);

                mGroupAdapter.setCurrentId(mCurrentGroupId);
                mGroupAdapter.setIgnoreSpecial(picker == PICKER_DROP);

                 if(bTinQ){
                        TextView addGroupView = (TextView) findViewById(R.id.apps_picker_add_group);
                    if (addGroupView != null){
                        if(mGroupAdapter.getCount() == 0){
                            // With no groups listed, moving down from the add-group button keeps
                            // focus on it instead of moving into an empty grid.
                            addGroupView.setNextFocusDownId(R.id.apps_picker_add_group);
                        }else{
                            addGroupView.setNextFocusDownId(R.id.apps_picker_grid);
                        }
                        addGroupView.setText(R.string.new_group);
                    }

                }   
                pickerRoot.requestFocus();
            } else {
                pickerRoot.startAnimation(mHidePickerAnimation);
                findViewById(R.id.apps_normal_group).requestFocus();

                if(bTinQ){
                    View title = findViewById(R.id.apps_normal_group);
                    if (title != null){
                         // -1 is View.NO_ID, which clears the focus-down link set when the picker
                         // was shown in PICKER_DROP mode.
                         title.setNextFocusDownId(-1);
                    }
                }
            }
        }
    }
    /**
     * Maps an adapter index to a group and selects it; returns false when the index gives no group
     * or the group's id is zero or less.
     */
    private boolean setCurrentGroupIndex(int position) {
        boolean result;
        final GroupItem groupItem = mGroupAdapter.getGroupItemFromIndex(position);
        if (groupItem == null) {
            result = false;
        } else {
            final long groupId = groupItem.getId();
            if (groupId <= 0) {
                result = false;
            } else {
                result = setCurrentGroupId(groupId);
            }
        }
        return result;
    }
    /**
     * Makes the group current: updates both adapters, the title text and filter icon, the activity
     * title and the visibility of the select button, which shows only for groups that allow
     * managing apps. Returns false and changes nothing for ids of zero or below or ids the adapter
     * does not know.
     */
    private boolean setCurrentGroupId(long groupId) {
        GroupItem groupItem;
        if (groupId <= 0) {
            groupItem = null;
        } else {
            groupItem = mGroupAdapter.getGroupItemFromId(groupId);
        }

        boolean result;
        if (groupItem == null) {
            Logger.w(TAG, "Illegal groupId ", groupId);
            result = false;
        } else {
            mCurrentGroupId = groupId;
            mAppsAdapter.notifyGroupChanged();
            mGroupAdapter.notifyDataSetChanged();

            CharSequence groupName = groupItem.getName(mActivity);
            TextView groupView = (TextView)findViewById(R.id.apps_normal_group);

            groupView.setCompoundDrawablesWithIntrinsicBounds(groupItem.getFilterIcon(mContext), null,null, null);
            groupView.setText(groupName);
            mActivity.setTitle(groupName);
            final View selectIcon = findViewById(R.id.apps_normal_select);
            final View selectDivider = findViewById(R.id.apps_normal_select_divider);
            final int state = groupItem.canManageApps() ? View.VISIBLE : View.GONE;
            selectIcon.setVisibility(state);
            selectDivider.setVisibility(state);

            // During the deferred restore in bindAllApplications mRestoreState is still set, so
            // that restore does not overwrite the user's stored choice; user picks and immediate
            // restores do store it.
            if (mRestoreState == null) {
                setUserSelectedGroupId(groupId);
            }
            result = true;
        }
        return result;
    }
    /**
     * Launches the market's main activity in a new task, resetting that task if it already exists;
     * startActivitySafely is given TAG as its second argument.
     */
    private void startMarket(String marketPackage,String marketClassName){
        Log.i("Other","AppsView...startMarket..marketPackage.."+marketPackage+
                "...marketClassName.."+marketClassName);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(
                Intent.CATEGORY_LAUNCHER).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).setClassName(marketPackage,marketClassName);
        mActivity.startActivitySafely(intent, TAG);
    }
    /**
     * Switches between normal mode and the edit bar. Entering a new-group state creates an empty
     * GroupItem and hides the empty-grid view; editing an existing group keeps mEditGroupItem if
     * already set, otherwise uses the current group. The name goes into the edit field with the
     * soft keyboard, and the icon set is stored as an Integer tag on the icon view, which
     * saveInstanceState, doSaveGroup and showGroupIconPicker read back. mEditState is assigned
     * last, after the views are switched.
     */
    void setEditState(int editState) {
        if (editState != mEditState) {
            final boolean editing = editState != EDIT_STATE_NONE;
            final boolean newGroup = isNew(editState);
            InputMethodManager imm = InputMethodManager.peekInstance();

            if (editing) {
                if (newGroup) {
                    mEditGroupItem = new GroupItem("");
                    setVisibleIf(R.id.apps_empty_grid, false);
                } else if (mEditGroupItem == null) {
                    mEditGroupItem = getCurrentGroupItem();
                }

                final TextView groupView = (TextView)findViewById(R.id.apps_edit_group);
                
                groupView.setText(mEditGroupItem.getName(mActivity));
                groupView.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(groupView, 0);
                }

                final int iconSet = mEditGroupItem.getIconSet();
                final ImageView editIconView = (ImageView)findViewById(R.id.apps_edit_icon);
                // The icon set indexes sFilterIconIds, so it must be within 0..23.
                editIconView.setImageResource(sFilterIconIds[iconSet]);
                editIconView.setTag(new Integer(iconSet));
            } else {
                mEditGroupItem = null;
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }

            // New groups hide the app grid and the remove button and show the no-grid view
            // instead, since the group has no apps yet; the overlay covers the grid in every edit
            // state.
            setVisibleIf(R.id.apps_edit_remove_parent, !newGroup);
            setVisibleIf(R.id.apps_main_grid, !newGroup);
            setVisibleIf(R.id.apps_no_grid, newGroup);
            setVisibleIf(R.id.apps_normal_parent, !editing);
            setVisibleIf(R.id.apps_edit_parent, editing);
            setVisibleIf(R.id.apps_grid_overlay, editing);

            if(editing){
                String orientation ="";
                int id=mActivity.getResources().getIdentifier("main_menu_orientation","string", mActivity.getPackageName());
                if(id!=0){
                    orientation=mActivity.getResources().getString(id);
                }
                if("horizontal".equals(orientation)){
                     TextView editHome = (TextView)findViewById(R.id.apps_edit_home);  
                    if(editHome != null){
                         editHome.setText(R.string.add_to_home);
                    }   
                }
            }    

            mEditState = editState;
            setPaddingForTransparentTitleBar(mEditState);
        }
    }

    /**
     * The top padding is 0 whatever the edit state, so the call only resets padding and turns off
     * clipping to padding on the main grid. The empty-grid view is not null-checked and must
     * exist.
     */
    private void setPaddingForTransparentTitleBar(int editState) {
        // Add padding to avoid title bar translucency
        int paddingTop = 0;

        final ViewGroup allAppView = (ViewGroup)findViewById(R.id.apps_main_grid);
        if (allAppView != null) {
            allAppView.setPadding(0, paddingTop, 0, 0);
            allAppView.setClipToPadding(false);
        }

        final View emptyGrid = findViewById(R.id.apps_empty_grid);
        emptyGrid.setPadding(0, paddingTop, 0, 0);
    }


    void startNewGroup() {
        // mPicker is read before setPicker changes it, so a pick started from the PICKER_DROP
        // picker becomes EDIT_STATE_ADD_TO_NEW.
        final boolean addApp = mPicker == PICKER_DROP;
        setPicker(PICKER_HIDDEN);
        setEditState(addApp ? EDIT_STATE_ADD_TO_NEW : EDIT_STATE_NEW);
    }

    /**
     * Non-editable groups get a toast with their name formatted into the non_editable_group
     * message instead of the edit bar.
     */
    void startEditGroup() {
        final GroupItem groupItem = getCurrentGroupItem();
        if (groupItem.isEditable()) {
            setEditState(EDIT_STATE_EDIT);
        } else {
            final String formatString = mContext.getResources().getString(R.string.non_editable_group);
            final String message = MessageFormat.format(formatString, groupItem.getName(mActivity));
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the done action from the group name field is handled; it saves with the duplicate check
     * and returns true so the keyboard does not process it further.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        final int id = v.getId();
        if (id == R.id.apps_edit_group) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    saveGroup(true);
                    result = true;
                    break;
            }
        }

        return result;
    }

    /**
     * Checks the name before saving. A name that is empty after trimming shows a toast and returns
     * false; a null mEditGroupItem means the edit already ended and returns false. With
     * checkDupName, a trimmed name that differs from the old one and matches another group shows
     * DuplicateNameDialog and returns false; that dialog's OK button then saves through
     * doSaveGroup without checking again.
     */
    private boolean saveGroup(boolean checkDupName) {
        boolean result;
        final TextView groupView = (TextView)findViewById(R.id.apps_edit_group);
        CharSequence newNameSeq = groupView.getText();
        if (TextUtils.getTrimmedLength(newNameSeq) == 0) {
            Toast.makeText(mContext, R.string.empty_group_name, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (mEditGroupItem == null) {
            Log.d(TAG, "The enter key in IM double click");
            result = false;
        } else {
            if (checkDupName) {
                // Check for a duplicate name
                final CharSequence oldName = mEditGroupItem.getName(mActivity);
                if (oldName != null) {
                    final String newName = newNameSeq.toString().trim();
                    if (!newName.equals(oldName.toString())) {
                        final CharSequence otherName = mAppsModel.groupHasName(newName, mEditGroupItem);
                        if (otherName != null) {
                            final AppsView.DuplicateNameDialog dialog = getDuplicateNameDialog();
                            dialog.setNewName(otherName);
                            dialog.show();
                            return false;
                        }
                    }
                }
            }

            doSaveGroup();
            result = true;
        }
        return result;
    }

    /**
     * Saves the edit: a new group is first added to the group adapter, renameGroup stores the
     * trimmed name and returns the group's id, the icon set from the icon view's tag is stored,
     * and shortcuts are told about the change. For EDIT_STATE_ADD_TO_NEW the model's app map is
     * checked against the app list before mCurrentApp is added to the returned id.
     * setEditState(EDIT_STATE_NONE) runs near the end because it clears mEditGroupItem, which
     * every step before it uses.
     */
    void doSaveGroup() {
        if (isNew(mEditState)) {
            mGroupAdapter.add(mEditGroupItem);
        }
        final TextView groupView = (TextView)findViewById(R.id.apps_edit_group);
        CharSequence newName = groupView.getText().toString().trim();
        long groupId = mAppsModel.renameGroup(mEditGroupItem, newName);
        final ImageView editIconView = (ImageView)findViewById(R.id.apps_edit_icon);
        final int iconSet = ((Integer)editIconView.getTag()).intValue();
        doSetGroupIconSet(mEditGroupItem, iconSet);
        broadcastGroupChanged(mEditGroupItem);

        if (mEditState == EDIT_STATE_ADD_TO_NEW) {
            //New group, add currentApp to it
            HomeApplication app = (HomeApplication) mActivity.getApplicationContext();
            AppsList appList = app.getAppsList();
            mAppsModel.checkAppMap(appList.data);
            mAppsModel.addToGroup(mCurrentApp, groupId);
        }

        mGroupAdapter.sort();

        
        // The returned id is used rather than reading the item's id, and the adapter is sorted
        // before the lookup by id in setCurrentGroupId.
        setCurrentGroupId(groupId);
        setEditState(EDIT_STATE_NONE);
        mAppsAdapter.notifyDataSetChanged();
    }
    /**
     * Broadcasts MODIFY_SHORTCUT to this package with the group's view intent, its name and an
     * icon resource taken from sGridIconIds at its icon set, so shortcuts for that intent can
     * update their label and icon.
     */
    private void broadcastGroupChanged(GroupItem groupItem) {
        Intent.ShortcutIconResource newIconResource =  Intent.ShortcutIconResource.fromContext(mActivity, sGridIconIds[groupItem.getIconSet()]);
        
        Intent intent = new Intent("com.android.launcher.action.MODIFY_SHORTCUT");
        // Sent to this package: implicit broadcasts no longer reach manifest receivers.
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, groupItem.createViewIntent());
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, groupItem.getName(mActivity));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, newIconResource);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Leaves edit mode without saving and refreshes the app list, since a new-group edit had
     * hidden the grid.
     */
    private void cancelEditGroup() {
        setEditState(EDIT_STATE_NONE);
        mAppsAdapter.notifyDataSetChanged();
    }

    /**
     * While editing, the dialog starts from the icon chosen so far, read from the icon view's tag;
     * otherwise from the current group's stored icon set.
     */
    void showGroupIconPicker() {
        int iconSet;
        if (mEditState != EDIT_STATE_NONE) {
            final ImageView editIconView = (ImageView)findViewById(R.id.apps_edit_icon);
            iconSet = ((Integer)editIconView.getTag()).intValue();
        } else {
            iconSet = getCurrentGroupItem().getIconSet();
        }

        final SetIconDialog dialog = getSetIconDialog();
        dialog.setCurrentIconSet(iconSet);
        dialog.show();
    }

    void removeGroup() {
        // The item is taken before setCurrentGroupIndex(0) switches the current group, after which
        // getCurrentGroupItem would return the first group instead.
        final GroupItem groupItem = getCurrentGroupItem();
        mGroupAdapter.remove(groupItem);
        setCurrentGroupIndex(0);
        mAppsModel.removeGroup(groupItem.getId());

        final String formatString = mContext.getResources().getString(R.string.remove_group_toast);
        final String message = MessageFormat.format(formatString, groupItem.toString());
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

        // Asks shortcut holders in this package to remove shortcuts whose intent matches the
        // group's view intent.
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // Sent to this package: implicit broadcasts no longer reach manifest receivers.
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, groupItem.createViewIntent());
        mActivity.sendBroadcast(intent);

        setEditState(EDIT_STATE_NONE);
    }

     /**
     * Add the current app to the selected group. We make sure to switch to this group when we 
     * come back, so the add happens instantly.
     */
    void addAppToGroup(int position) {
        // position is an unfiltered adapter index, as produced by getUnfilteredPosition in the
        // picker handlers.
        final GroupItem groupItem = mGroupAdapter.getGroupItemFromIndex(position);
        mAppsModel.addToGroup(mCurrentApp, groupItem.getId());

        final String formatString = mContext.getResources().getString(R.string.app_added_to_group);
        final String message = MessageFormat.format(formatString, mCurrentApp.title.toString(), groupItem.getName(mActivity));
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

        setPicker(PICKER_HIDDEN);
    }

    void removeAppFromGroup() {
    	// Removes mCurrentApp from the current group in the model and refreshes the adapter so the
    	// app leaves the list, then confirms with a toast naming the app.
    	final GroupItem groupItem = getCurrentGroupItem();
        final long groupId = groupItem.getId();
        mAppsModel.removeFromGroup(mCurrentApp, groupId); 
        mAppsAdapter.notifyGroupChanged();

        final String formatString = mContext.getResources().getString(R.string.app_removed_from_group);
        final String message = MessageFormat.format(formatString, mCurrentApp.title.toString());
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


    void uninstallApp() {
        // Starts the system uninstall flow for the package of mCurrentApp, given as a "package:"
        // URI to ACTION_DELETE.
        final Uri packageURI = Uri.parse("package:" + mCurrentApp.componentName.getPackageName());
        final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        mActivity.startActivity(uninstallIntent);
    }

    void addAppToWorkspace() {
        // Starts the home screen with extras asking it to begin dragging a shortcut for
        // mCurrentApp.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("EXTRA_SHORTCUT_START_DRAG", true)
                .putExtra("EXTRA_APPLICATION_INFO", mCurrentApp);
        mActivity.startActivity(intent);
    }

    void addGroupToWorkspace() {
        final GroupItem groupItem = getCurrentGroupItem();
        // While editing, changes are saved first without the duplicate check unless the trimmed
        // name equals the old one; if saving fails nothing is added to the home screen.
        if (mEditState != EDIT_STATE_NONE) {
            final TextView editView = (TextView)findViewById(R.id.apps_edit_group);
            CharSequence newNameSeq = editView.getText();
            final CharSequence oldName = groupItem.getName(mActivity);
            boolean bSameName = false;
            if (oldName != null) {
                final String newName = newNameSeq.toString().trim();
                if (newName.equals(oldName.toString())) {
                    bSameName = true;
                    Log.d(TAG, "needn't to save:" + newName + "," +oldName.toString());
                }
            }

            if (!bSameName && !saveGroup(false)) {
                // If the save failed for some reason, just bail out
                return;
            }
        }

        // The group's own intent is turned into a home-screen intent that asks home to begin
        // dragging a shortcut for the group.
        Intent intent = groupItem.createIntent(mActivity) .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                                 .putExtra("EXTRA_SHORTCUT_START_DRAG", true);
        mActivity.startActivity(intent);
    }

    /** Dialog **/
    static final int DIALOG_NONE = 0;
    /**
     * Dialog ids used by getDialog, by each AppsDialog's getId and in saved state; DIALOG_NONE
     * marks that no dialog is open or queued.
     */
    static final int DIALOG_APP_MENU = 1;
    static final int DIALOG_GROUP_MENU = 2;
    static final int DIALOG_SELECT_APPS = 3;
    static final int DIALOG_CONFIRM_REMOVE = 4;
    static final int DIALOG_DUPLICATE_NAME = 5;
    static final int DIALOG_SORT_OPTIONS = 6;
    static final int DIALOG_SHARE_APP = 7;
    static final int DIALOG_SET_ICON = 8;
    /**
     * The Android dialog currently shown through showDialog; cleared in onDismiss.
     */
    private Dialog mDialog;
    /**
     * Id of a dialog to open after the current one closes; onDismiss consumes it and resets it to
     * DIALOG_NONE.
     */
    private int mNextDialogId;

    /**
     * Maps a dialog id to its lazily created dialog object; unknown ids, DIALOG_NONE included,
     * give null.
     */
    AppsDialog getDialog(int which) {
        AppsDialog dialog;
        switch (which) {
            case DIALOG_APP_MENU:
                dialog = getAppMenuDialog();
                break;
            case DIALOG_GROUP_MENU:
                dialog = getGroupMenuDialog();
                break;
            case DIALOG_SELECT_APPS:
                dialog = getSelectAppsDialog();
                break;
            case DIALOG_CONFIRM_REMOVE:
                dialog = getConfirmRemoveDialog();
                break;
            case DIALOG_DUPLICATE_NAME:
                dialog = getDuplicateNameDialog();
                break;
            case DIALOG_SORT_OPTIONS:
                dialog = getSortOptionsDialog();
                break;
            case DIALOG_SHARE_APP:
                dialog = getShareAppDialog();
                break;
            case DIALOG_SET_ICON:
                dialog = getSetIconDialog();
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    private AppMenuDialog mAppMenuDialog;
    /**
     * Each getter creates its dialog once and returns the same object afterwards, so values set on
     * it, such as a name or an icon set, stay until set again.
     */
    private AppMenuDialog getAppMenuDialog() {
        if (mAppMenuDialog == null) {
            mAppMenuDialog = new AppMenuDialog(this);
        }
        return mAppMenuDialog;
    }

    private GroupMenuDialog getGroupMenuDialog() {
        if (mGroupMenuDialog == null) {
            mGroupMenuDialog = new GroupMenuDialog(this);
        }
        return mGroupMenuDialog;
    }

    private SelectAppsDialog mSelectAppsDialog;
    private SelectAppsDialog getSelectAppsDialog() {
        if (mSelectAppsDialog == null) {
            mSelectAppsDialog = new SelectAppsDialog(this);
        }
        return mSelectAppsDialog;
    }

    private ConfirmRemoveDialog getConfirmRemoveDialog() {
        if (mConfirmRemoveDialog == null) {
            mConfirmRemoveDialog = new ConfirmRemoveDialog();
        }
        return mConfirmRemoveDialog;
    }

    private DuplicateNameDialog mDuplicateNameDialog;
    private DuplicateNameDialog getDuplicateNameDialog() {
        if (mDuplicateNameDialog == null) {
            mDuplicateNameDialog = new DuplicateNameDialog();
        }
        return mDuplicateNameDialog;
    }

    private SortOptionsDialog getSortOptionsDialog() {
        if (mSortOptionsDialog == null) {
            mSortOptionsDialog = new SortOptionsDialog();
        }
        return mSortOptionsDialog;
    }

    private ShareAppDialog mShareAppDialog;
    private ShareAppDialog getShareAppDialog() {
        if (mShareAppDialog == null) {
            mShareAppDialog = new ShareAppDialog(this);
        }
        return mShareAppDialog;
    }

    private SetIconDialog mSetIconDialog;
    private SetIconDialog getSetIconDialog() {
        if (mSetIconDialog == null) {
            mSetIconDialog = new SetIconDialog(this);
        }
        return mSetIconDialog;
    }

    /**
     * Dismisses the current dialog and shows the one built by the given builder, if any
     */
    void showDialog(AlertDialog.Builder builder) {
        // Any open dialog is dismissed first, so at most one dialog built here is tracked in
        // mDialog. A null builder only dismisses, which is how onStop and onAnimationEnd close
        // dialogs.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (builder != null) {
            mDialog = builder.show();
            mDialog.setOnDismissListener(this);
        }
    }

    /**
     * Queues a dialog to open when the current one is dismissed.
     */
    void setNextDialog(int nextDialogId) {
        mNextDialogId = nextDialogId;
    }

    public void onDismiss(DialogInterface dialog) {
        // Clear the current dialog, in case it's being dismissed for some reason other than a menu click
        if (mDialog == dialog || mDialog == null) {
            mDialog = null;
            mAppsDialog = null;
        }

        // Start a sub-dialog if requested
        if (mNextDialogId != DIALOG_NONE) {
            // The queued dialog is created through getDialog and shown, then the queue is reset so
            // it opens only once.
            final AppsDialog appsDialog = getDialog(mNextDialogId);
            appsDialog.show();
            mNextDialogId = DIALOG_NONE;
        }
    }

    /**
     * Hides the dialog's button row and gives its bottom background the bright popup drawable; the
     * dialog's layout must contain both ids.
     */
    static void hideDialogButtons(Dialog dialog) {
        dialog.findViewById(R.id.apps_dialog_button_parent).setVisibility(View.GONE);
        dialog.findViewById(R.id.apps_dialog_button_background).setBackgroundResource(R.drawable.popup_bottom_bright);
    }

    public void dismissDialog() {
        // Also dismisses the select-apps dialog directly when it is the active AppsDialog.
        Log.d(TAG, "dismissDialog---mDialog =="+mDialog);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if(mAppsDialog != null && mSelectAppsDialog != null && (mAppsDialog instanceof SelectAppsDialog)){
            mSelectAppsDialog.dismiss();
        }
    }

    public void onCreateOptionsMenu(Menu menu) {
        // The sort item is placed in menu group 1 so onPrepareOptionsMenu can hide or disable it
        // on its own. The manage and settings items carry intents, so selecting them starts those
        // intents when onOptionsItemSelected returns false for them.
        menu.add(1, MENU_SORT_GROUP, 0, R.string.menu_sort_group)
                .setIcon(android.R.drawable.ic_menu_sort_alphabetically);
        menu.add(0, MENU_SEARCH, 0, R.string.menu_search)
                .setIcon(android.R.drawable.ic_menu_search)
                .setAlphabeticShortcut('s');

        final Intent manage = new Intent(Intent.ACTION_MAIN).addCategory("com.android.settings.SHORTCUT")
                .setComponent(ComponentName.unflattenFromString("com.android.settings/.ManageApplications"));
        menu.add(0, MENU_MANAGE, 0, R.string.menu_manage)
                .setIcon(android.R.drawable.ic_menu_manage)
                .setAlphabeticShortcut('M')
                .setIntent(manage);

        final Intent settings = new Intent("android.settings.SETTINGS")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings)
                .setIcon(android.R.drawable.ic_menu_preferences)
                .setAlphabeticShortcut('T')
                .setIntent(settings);
    }

    public boolean onPrepareOptionsMenu(Menu menu, boolean visible) {
        // Returning false while editing keeps the menu from being shown; otherwise the sort item
        // follows visible and is enabled only when the current group is sortable.
        boolean result;
        if (mEditState != EDIT_STATE_NONE) {
            result = false;
        } else {
            menu.setGroupVisible(1, visible);
            if (visible) {
                final GroupItem groupItem = getCurrentGroupItem();
                menu.setGroupEnabled(1, groupItem.isSortable());
            }
            result = true;
        }
        return result;
    }

    /**
     * Handles sort and search itself; other items return false so the menu system starts their
     * attached intents.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case MENU_SORT_GROUP:
                getSortOptionsDialog().show();
                result = true;
                break;
            case MENU_SEARCH:
                onSearchRequested(null);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /*
     * Apps Dialog
     */
    interface AppsDialog {
        /**
         * Dialogs that can be reopened after a restart: getId must match one of the DIALOG_
         * constants so getDialog can find the dialog again, and saveState and restoreState share
         * one JSON object with the view's own keys.
         */
        public int getId();
        public void show();
        public void saveState(JSONObject state) throws JSONException;
        public void restoreState(JSONObject state) throws JSONException;
    }

    /**
     * Warns that another group already has the entered name; OK saves anyway through doSaveGroup,
     * and cancel keeps the edit bar open.
     */
    class DuplicateNameDialog implements AppsView.AppsDialog, DialogInterface.OnClickListener {
        private CharSequence mNewName;
        public int getId() {
            return DIALOG_DUPLICATE_NAME;
        }
        /**
         * Holds the conflicting name that show formats into the duplicate_name_message text.
         */
        public void setNewName(CharSequence newName) {
            mNewName = newName;
        }

        public void show() {
            AppsView.this.mAppsDialog = this;
            final Resources res = AppsView.this.mActivity.getResources();
            AppsView.this.showDialog(new AlertDialog.Builder(mActivity)
                                        .setTitle(R.string.duplicate_name_title)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setMessage(MessageFormat.format(res.getString(R.string.duplicate_name_message), mNewName))
                                        .setPositiveButton(android.R.string.ok, this)
                                        .setNegativeButton(android.R.string.cancel, null));
        }

        public void onClick(DialogInterface dialog, int which) {
            AppsView.this.doSaveGroup();
            dialog.dismiss();
        }
        public void saveState(JSONObject state) throws JSONException {
            state.put(SAVE_STATE_DND_NEW_NAME, mNewName);
        }
        public void restoreState(JSONObject state) throws JSONException {
            // A missing key gives an empty name rather than null.
            mNewName = state.optString(SAVE_STATE_DND_NEW_NAME, "");
        }
    }

    /**
     * Asks before removing the current group; the confirm button dismisses the dialog before
     * calling removeGroup.
     */
    class ConfirmRemoveDialog implements AppsView.AppsDialog, DialogInterface.OnClickListener {
        public int getId() {
            return DIALOG_CONFIRM_REMOVE;
        }
        public void show() {
            AppsView.this.mAppsDialog = this;
            final GroupItem groupItem = AppsView.this.getCurrentGroupItem();

            final Resources res = AppsView.this.mActivity.getResources();
            AppsView.this.showDialog(new AlertDialog.Builder(mActivity)
                                         .setTitle(R.string.remove)
                                         .setIcon(android.R.drawable.ic_dialog_alert)
                                         .setMessage(MessageFormat.format(res.getString(R.string.remove_group_confirm),
                                                                              groupItem.getName(mActivity)))
                                         .setPositiveButton(R.string.remove, this)
                                         .setNegativeButton(android.R.string.cancel, null));
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            AppsView.this.removeGroup();
        }
        public void saveState(JSONObject state) throws JSONException {
        }
        public void restoreState(JSONObject state) throws JSONException {
        }
    }

    /**
     * Single-choice list of sort options with the current group's sort preselected; the chosen row
     * index is used directly as the sort value.
     */
    class SortOptionsDialog implements AppsView.AppsDialog, DialogInterface.OnClickListener {
        public int getId() {
            return DIALOG_SORT_OPTIONS;
        }
        public void show() {
            AppsView.this.mAppsDialog = this;

            AppsView.this.showDialog(new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.sort_group)
                    .setSingleChoiceItems(R.array.apps_group_sort_options, AppsView.this.getCurrentGroupItem().getSort(), this)
                    .setNegativeButton(android.R.string.cancel, null));
        }

        public void onClick(DialogInterface dialog, int which) {
            AppsView.this.setGroupSort(which);
            dialog.dismiss();
        }
        public void saveState(JSONObject state) throws JSONException {
        }
        public void restoreState(JSONObject state) throws JSONException {
        }
    }

    /**
     * Called from the SortOptionsDialog
     * @param sort
     */
    public void setGroupSort(int sort) {
        // Stores the sort on the item, refreshes the app list, then persists the sort through the
        // model.
        final GroupItem groupItem = getCurrentGroupItem();
        groupItem.setSort(sort);
        mAppsAdapter.notifyGroupChanged();
        mAppsModel.setGroupSort(groupItem.getId(), sort);
    }

    /**
     * Called from SetIconDialog
     */
    void setGroupIconSet(int iconSet) {
        // While editing, only the icon view and its tag change, and the choice is stored on save;
        // otherwise the current group's icon set is stored, broadcast to shortcuts and shown on
        // the group title at once.
        if (mEditState != EDIT_STATE_NONE) {
            final ImageView editIconView = (ImageView)findViewById(R.id.apps_edit_icon);
            editIconView.setImageResource(sFilterIconIds[iconSet]);
            editIconView.setTag(new Integer(iconSet));
        } else {
            final GroupItem groupItem = getCurrentGroupItem();
            doSetGroupIconSet(groupItem, iconSet);
            broadcastGroupChanged(groupItem);

            final TextView groupView = (TextView)findViewById(R.id.apps_normal_group);
            groupView.setCompoundDrawablesWithIntrinsicBounds(groupItem.getFilterIcon(mContext), null, null, null);
        }
    }

    /**
     * Updates the in-memory group and the model together so they keep the same icon set.
     */
    private void doSetGroupIconSet(GroupItem groupItem, int iconSet) {
        groupItem.setIconSet(iconSet);
        mAppsModel.setGroupIconSet(groupItem.getId(), iconSet);
    }

    /**
     * Dispatches clicks by view id. The group title toggles the filter picker, so a click while
     * PICKER_DROP is shown switches it to PICKER_FILTER rather than hiding it. Market, select and
     * other buttons hide the picker first. Any other view with an ApplicationInfo tag, such as a
     * scroll layout cell, launches that app.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apps_normal_group:
                setPicker(mPicker == PICKER_FILTER? PICKER_HIDDEN : PICKER_FILTER);
                break;
            case R.id.apps_normal_market:
                setPicker(PICKER_HIDDEN);
                findMarketVersion();
                break;
            case R.id.apps_normal_select:
                setPicker(PICKER_HIDDEN);
                getSelectAppsDialog().show();
                break;
            case R.id.apps_edit_icon:
                showGroupIconPicker();
                break;
            case R.id.apps_edit_home:
                addGroupToWorkspace();
                break;
            case R.id.apps_edit_save:
                saveGroup(true);
                break;
            case R.id.apps_edit_cancel:
                cancelEditGroup();
                break;
            case R.id.apps_edit_remove:
                getConfirmRemoveDialog().show();
                break;
            case R.id.apps_picker_add_group:
                startNewGroup();
                break;
            default:
                    Object tag = v.getTag();
                    if(tag instanceof ApplicationInfo){
                        ApplicationInfo app = (ApplicationInfo) tag;
                        mActivity.startActivitySafely(app.intent, app);
                    }
                break;
        }
    }

    /**
     * A view tagged with an ApplicationInfo opens the app menu for that app. A long press on the
     * group title clears its pressed look, hides the picker, then opens the edit bar for editable
     * groups or the group menu for others.
     */
    public boolean onLongClick(View v) {
        boolean result;
        Object tag = v.getTag();
        if (tag instanceof  ApplicationInfo) {
            mCurrentApp = (ApplicationInfo)tag;
            getAppMenuDialog().show();
            result = true;
        } else {
            switch (v.getId()) {
                case R.id.apps_normal_group:
                    v.setPressed(false);
                    setPicker(PICKER_HIDDEN);
                    final GroupItem groupItem = getCurrentGroupItem();
                    if (groupItem.isEditable()) {
                        startEditGroup();
                    } else {
                        getGroupMenuDialog().show();
                    }
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }
    
    /**
     * App grid clicks do nothing while editing; while the picker is shown, they only hide it
     * through onBackPressed. When the data switch is enabled and DataSwitchUtil says a dialog is
     * needed, the app is held in mCurrentAppInfo, a receiver is registered once, a request is
     * broadcast with the package and launch point, and the launch waits for DataSwitchReceiver.
     * Picker clicks convert the position to an unfiltered index and either select the group or add
     * mCurrentApp to it.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.apps_main_grid:        
                Log.e(TAG,"------apps_main_grid--------");
                if (mPicker != PICKER_HIDDEN) {
                    // If the picker is visible, clicking on an app hides it
                    onBackPressed();
                    break;
                }
                if (mEditState == EDIT_STATE_NONE) {
                    final ApplicationInfo app = (ApplicationInfo)parent.getItemAtPosition(position);

                    HomeApplication homeApp = (HomeApplication) mActivity.getApplication();

                       Log.d(TAG , "DataSwitchEnable is " + homeApp.getDataSwitchEnable());
                       if (homeApp.getDataSwitchEnable()) {

                           mCurrentAppInfo = (ApplicationInfo) parent
                                   .getItemAtPosition(position);

                           String packageName = mCurrentAppInfo.intent
                                   .getComponent().getPackageName();

                           if (DataSwitchUtil.isDialogNeedToShow(packageName,
                                   mpContext)) {

                               IntentFilter filter = new IntentFilter(
                                       "com.motorola.dataalert.LAUNCH_APP");
                               // The receiver is registered only if none is pending, so repeated
                               // clicks before the reply do not register it twice.
                               if (mDataSwitchReceiver == null) {
                                   mDataSwitchReceiver = new DataSwitchReceiver();
                                   mpContext.registerReceiver(mDataSwitchReceiver,
                                           filter, Context.RECEIVER_EXPORTED);
                               }
                               Log.d("Tester", " Send an intent to the data switch ");
                               Intent dataSwitchIntent = new Intent(
                                       DataSwitchUtil.ACTION_DATA_CONNECTION_DIALOG);
                               dataSwitchIntent.putExtra("AppLaunchPoint", "AppTray");
                               dataSwitchIntent.putExtra("Package", packageName);
                               mpContext.sendBroadcast(dataSwitchIntent);

                               break;
                           }

                           mActivity.startActivitySafely(mCurrentAppInfo.intent,
                                   mCurrentAppInfo);

                       } else {
                           mActivity.startActivitySafely(app.intent, app);
                       }
                }
                break;
            case R.id.apps_picker_grid:

                final int unfilteredPosition = mGroupAdapter.getUnfilteredPosition(position);
                switch (mPicker) {
                    case PICKER_FILTER:
                        setCurrentGroupIndex(unfilteredPosition);
                        // A selection event is sent only when accessibility is on, so the new
                        // group can be announced.
                        if (AccessibilityManager.getInstance(mActivity.getBaseContext()).isEnabled()) {
                            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SELECTED);
                            sendAccessibilityEventUnchecked(event);
                        }
                        break;
                    case PICKER_DROP:
                        addAppToGroup(unfilteredPosition);
                        break;
                }

                // Hides the picker after either action; after addAppToGroup it is already hidden
                // and this call does nothing.
                setPicker(PICKER_HIDDEN);
                break;
        }
    }

    /**
     * Long presses are handled only in touch mode and return false otherwise. On the picker grid
     * in PICKER_DROP mode the app is added to the group; in other modes the row id is used
     * directly as the group id to select before the group menu opens.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        boolean result;
        if (!v.isInTouchMode()) {
            result = false;
        } else {
            switch (parent.getId()) {
                case R.id.apps_main_grid:
                    mCurrentApp = (ApplicationInfo)parent.getItemAtPosition(position);
                    getAppMenuDialog().show();
                    break;
                case R.id.apps_picker_grid:
                    if (mPicker == PICKER_DROP) {
                        final int unfilteredPosition = mGroupAdapter.getUnfilteredPosition(position);
                        addAppToGroup(unfilteredPosition);
                    } else {
                        setPicker(PICKER_HIDDEN);
                        setCurrentGroupId(id);
                        getGroupMenuDialog().show();
                    }
                    break;
            }

            result = true;
        }
        return result;
    }

    /**
     * On the add-group button, D-pad up hides the picker on key down, and left and right are
     * consumed so focus cannot leave the button sideways; other keys return false.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (v.getId()) {
            case R.id.apps_picker_add_group:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            setPicker(PICKER_HIDDEN);
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * Back closes the picker first, then leaves edit mode without saving, and only in normal mode
     * starts HomeActivity.
     */
    void onBackPressed() {
        if (mPicker != PICKER_HIDDEN) {
            setPicker(PICKER_HIDDEN);
        } else {
            switch (mEditState) {
                case EDIT_STATE_NONE:
                    Intent intent = new Intent();
                    intent.setClass(mActivity, HomeActivity.class);
                    mActivity.startActivity(intent);
                    break;
                default:
                    cancelEditGroup();
                    break;
            }
        }
    }

    public void onSearchRequested(String query) {
        final Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra(SearchManager.QUERY, query);
        }
        intent.setData(new Uri.Builder().scheme("qsb.corpus").authority("apps").build());
        mActivity.startActivity(intent);
    }


    /**
     * Focus given to this view is passed on to the main grid when it exists.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            View grid = findViewById(R.id.apps_main_grid);
            if (grid != null) {
                grid.requestFocus();
            }
        }
    }

    /**
     * Called by the AppsActivity
     */
    public void onPause() {
        // Only the horizontal layout has a scroll layout, so the page is remembered only there.
        if(mScrollView != null){
            mCurScreen = mScrollView.getCurScreen();
        }
    }

    void onResume(boolean animate) {
        // Refreshes the group's app list, returns the pager and indicator to the page saved in
        // onPause, then marks the view shown. Without animation onAnimationEnd is called directly
        // so the same end-of-animation step runs either way.
        mAppsAdapter.notifyGroupChanged();
        if(mScrollView != null && mSvPanelIndicator != null){
            mScrollView.setToScreen(mCurScreen);
            mSvPanelIndicator.setCurrentScreen(mCurScreen);
        }

        mShowing = true;
        if (animate) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_2d_fade_in));
        } else {
            onAnimationEnd();
        }
    }

    void onStop(boolean animate) {
        // Closes any dialog and marks the view hidden before saving state, and the state is saved
        // last so the calls above do not change it afterwards.
        cancelLongPress();
        showDialog(null);
        mShowing = false;
        if (animate) {
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.all_apps_2d_fade_out));
        } else {
            onAnimationEnd();
        }
        saveInstanceState();
    }

    /**
     * Runs when this view's own animation ends; once the view is hidden, any dialog still open is
     * dismissed.
     */
    @Override protected void onAnimationEnd() {
        if (!mShowing) {
            showDialog(null);
        }
    }

    public boolean isVisible() {
        return mShowing;
    }

    /** called by the AppsList Models **/
    @Override
    public void bindAllApplications(ArrayList<ApplicationInfo> list) {
        // Rebuilds the app list from the full list, then, under the same lock as setRestoreState,
        // runs and clears any restore that was waiting for apps. A restore that fails to parse is
        // logged and still cleared.
        mAppInfoList.clear();
        doBindAppsAdded(list, false);
        synchronized (this) {
            if (mRestoreState != null) {
                try {
                    restoreInstanceState(mRestoreState);
                } catch (JSONException e) {
                    Logger.w(TAG, e, "Unable to restore state");
                }
                mRestoreState = null;
            }
        }
        notifyAppsChanged();
    }

    /**
     * The isNewInstall flag is passed on, so newly installed apps are marked as used in the model.
     */
    @Override
    public void bindAppsAdded(ArrayList<ApplicationInfo> list, boolean isNewInstall) {
        doBindAppsAdded(list, isNewInstall);
        notifyAppsChanged();
    }

    /**
     * Removed apps are also deleted from the model's app map and from the content provider.
     */
    @Override
    public void bindAppsRemoved(ArrayList<ApplicationInfo> list) {
        doBindAppsRemoved(list, true);
        notifyAppsChanged();
    }

    /**
     * An update removes the apps only from memory, then adds them back marked as used, so their
     * database rows and group memberships stay and they are re-sorted by their current title.
     */
    @Override
    public void bindAppsUpdated(ArrayList<ApplicationInfo> list) {
        doBindAppsRemoved(list, false);
        doBindAppsAdded(list, true);
        notifyAppsChanged();
    }

    /**
     * The pull parser only checks that the root element is TAG_MENUORDER; a different root throws
     * and nothing is added. The same string is then parsed again as a DOM document to walk its app
     * elements.
     */
    private void loadMenuSortFromHidden(String xmlstr) {

       String appName;
       try{
           

           XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
           factory.setNamespaceAware(true); 
           XmlPullParser parser = factory.newPullParser(); 
           parser.setInput(new StringReader(xmlstr));

           XmlUtils.beginDocument(parser, TAG_MENUORDER);
           DocumentBuilder db=  DocumentBuilderFactory.newInstance().newDocumentBuilder();
           Document xmldoc=db.parse(new InputSource(new StringReader(xmlstr)));

           NodeList  appsList=xmldoc.getDocumentElement().getElementsByTagName(TAG_APP);

           int appsListLen=appsList.getLength();

           // Every app element, nested ones included, is visited, and the text of its first nested
           // app element is taken as the class name; the nested leaf elements hold none and are
           // skipped. Any exception stops the loop, so the names added before it stay in mMenuOrder.
           for(int i=0;i<appsListLen;i++){
               Element currentNode= (Element) appsList.item(i);
               if (currentNode.getElementsByTagName(TAG_APP).getLength() == 0) {
                   continue;
               }
               appName=currentNode.getElementsByTagName(TAG_APP).item(0).getFirstChild().getNodeValue();
               mMenuOrder.add(appName);
               
           }
        
       }catch(Exception e){
           e.printStackTrace();
       }
   }

    /**
     * Rebuilds mMenuOrder from the CDA menu-order XML when that string is non-empty, otherwise
     * from the menu_order array resource. Returns false only when the resource array is empty,
     * leaving CT_APPS_COMPARATOR as it was. The XML path returns true even if parsing added
     * nothing, and a comparator with no listed names orders every pair by title.
     */
    private boolean hasMenuSort() {

     boolean isSort = true;
     
     mMenuOrder = new ArrayList<String>();

         String xmlstr = getResultFromCDA(CDA_TAG_MAINMENUSORT);
         boolean needCDA = !xmlstr.trim().equals("");
         
         if (needCDA) {
            loadMenuSortFromHidden(xmlstr);
         } else {
        
            String[] menuOrder = getResources().getStringArray(R.array.menu_order);
            if (menuOrder.length > 0) {
                for(String className : menuOrder) {
                    mMenuOrder.add(className);
                }
            } else {
                isSort = false;
            }
        
         }
         
         if (isSort) {
            CT_APPS_COMPARATOR = new ApplicationInfoComparator(mMenuOrder);
         }
         return isSort;
    }
    
    /**
     * Inserts each app at its sorted position with a binary search using the menu-order comparator
     * when one exists, else title order. When the search misses it returns -(insertion point) - 1,
     * so -(index + 1) gives the insertion point: a result of -3 inserts at index 2. A hit inserts
     * at the matching index, next to the equal app. An IndexOutOfBoundsException stops the loop,
     * leaving the apps after it unadded.
     */
    private void doBindAppsAdded(ArrayList<ApplicationInfo> list, boolean apkUpdated) {
        final int N = list.size();
        if (N == 0) {
            return;
        }
        Comparator<ApplicationInfo> comparator;
        
        // hasMenuSort runs on every non-empty batch, so the order configuration is read again each
        // time apps are added.
        if (hasMenuSort()) {
            comparator = CT_APPS_COMPARATOR;            
        } else {
            comparator = APP_NAME_COMPARATOR;
        }
        
        try {
            for (int i=0; i<N; i++) {
                final ApplicationInfo item = list.get(i);
                int index = Collections.binarySearch(mAppInfoList, item, comparator);
                if (index < 0) {
                    index = -(index+1);
                }
                mAppInfoList.add(index, item);
                if (apkUpdated) {
                    mAppsModel.markAsUsed(item.intent);
                }
            }
        } catch (IndexOutOfBoundsException ex) {
        }
        
    }
    /**
     * Removes each app found by component from mAppInfoList and logs the ones not found. With
     * removeAll, the app is also removed from the model's app map and its row id is looked up by
     * flattened component; the first matching row gives the id, and when no row matches the
     * deletes run with -1.
     */
    private void doBindAppsRemoved(ArrayList<ApplicationInfo> list, boolean removeAll) {
        final int N = list.size();
        if(N == 0) {
            return;
        }
        for (int i=0; i<N; i++) {
            final ApplicationInfo item = list.get(i);
            int index = findAppByComponent(item.intent.getComponent());
            if (index >= 0) {
                mAppInfoList.remove(index);
                if(removeAll) {
                    // also remove the app from the database
                    long appId = -1;  
                    ContentResolver cr = mContext.getContentResolver();
                    String whereComponent = "component=?";
                    String appName = item.intent.getComponent().flattenToString();
                    String[] selectionArgs ={appName};
                    mAppsModel.removeAppInMap(item.intent.getComponent());
                    Cursor c =  cr.query(AppsSchema.Apps.CONTENT_URI, AppsSchema.Apps.PROJECTION, whereComponent, selectionArgs, null);
                    try {
                        if (c != null) {
                            if (c.moveToNext()) {
                                appId = c.getLong(0);
                            }
                        }
                    } catch(Exception e) {
                        Log.d(TAG, "Error query app index");
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }    
                    removeItemsInDb(appId);
                }
            } else {
                Logger.w(TAG, "couldn't find a match for item \"" + item + "\"");
            }
        }
        
    }

    /**
     * Deletes the app's group memberships before its own row, so no member row is left pointing at
     * a deleted app.
     */
    private void removeItemsInDb(long appId) {
        ContentResolver cr = mContext.getContentResolver();
        final String whereMembers = "apps_id=?";
        final String whereApp = "_id=?";
        final String[] selectionArgs = new String[] {Long.toString(appId)};

            // delete from apps group
            cr.delete(AppsSchema.Members.CONTENT_URI, whereMembers, selectionArgs);
            // delete from apps
            cr.delete(AppsSchema.Apps.CONTENT_URI, whereApp, selectionArgs);
    }
    
    /**
     * Marks the model dirty, regroups the current list and refreshes the select-apps dialog,
     * creating that dialog object if it does not exist yet.
     */
    private void notifyAppsChanged() {
        mAppsModel.setDirty();
        mAppsAdapter.notifyGroupChanged();
        getSelectAppsDialog().notifyDataSetChanged();
    }

    /**
     * mCurrentApp must be set; the check is by component, not by object identity.
     */
    boolean  listContainsCurrentApp() {
        return findAppByComponent(mCurrentApp.intent.getComponent()) >= 0;
    }
    /**
     * Linear scan comparing component names; returns the first match or -1.
     */
    int findAppByComponent(ComponentName component) {
        final int N = mAppInfoList.size();
        for (int i = 0; i<N; i++) {
            final ApplicationInfo app = mAppInfoList.get(i);
            if (app.intent.getComponent().equals(component)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Orders apps listed in the menu order by their list position and puts them before unlisted
     * apps. The position map is static, so every instance reads and writes the same map, and a
     * later constructor overwrites positions for names it repeats and leaves other entries in
     * place.
     */
    static class ApplicationInfoComparator implements Comparator<ApplicationInfo> {
        static final int CJKStart = 0x4E00;
        static final int CJKEnd = 0x9FB5;
        final private static HashMap<String, Integer> sAppPositionMap = new HashMap<String, Integer>();

        ApplicationInfoComparator(ArrayList<String> menuOrder) {
            for (int i=0; i < menuOrder.size(); i++) {
                sAppPositionMap.put(menuOrder.get(i), Integer.valueOf(i));
            }
        }
        // apps listed in the menu order come first in that order, the rest are sorted by title
        public final int compare(ApplicationInfo a, ApplicationInfo b) {
            // Keys are activity class names only, without the package. Worked example with
            // positions {A: 0, B: 1}: compare(B, A) returns 1, compare(A, unlisted) returns -1,
            // and two unlisted apps are compared by title with the default-locale Collator.
            String titleA = a.title.toString();
            String titleB = b.title.toString();

            Integer positionA = sAppPositionMap.get(a.componentName.getClassName());
            Integer positionB = sAppPositionMap.get(b.componentName.getClassName());
            
            if (positionA == null && positionB != null) {
                return 1;
            } else if (positionA != null && positionB == null) {
                return -1;
            } else if (positionA != null && positionB != null) {
                if (positionA.intValue() > positionB.intValue()) {
                    return 1;
                } else {
                    return (positionA.intValue() < positionB.intValue()) ? -1 : 0;
                }
            }
            else {
                return Collator.getInstance().compare(titleA, titleB);
            }
        }
        
    }
    
    /**
     * Returns null for every call, so callers never get a cached bitmap of this view.
     */
    public Bitmap getDrawingCache(boolean autoScale) {
        return null;
    }

    /**
     * Accessibility text comes from the activity rather than from this view's children.
     */
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        return mActivity.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Chooses which market to open. An empty configured value becomes "false"; "true" or "false"
     * in any case sets mIsGOMarket, any other text keeps its previous value, and the matching
     * package and activity pair is launched.
     */
    public void findMarketVersion(){
        Log.d(TAG,"findMarketVersion-before CDA--mIsGOMarket ==" + mIsGOMarket);
        String defaultValue = "false";
        String xmlString = getResultFromCDA(CDA_TAG_HOMESETTING);
        //load GO market from XML
        String xmlResult = getMarketVersionFromCDA(xmlString);

        Log.d(TAG,"findMarketVersion-xmlResult == " + xmlResult);

        if ("".equals(xmlResult)){
            xmlResult = defaultValue;
        } 
        
        if (xmlResult.equalsIgnoreCase("true")) {
            mIsGOMarket = true;
        } else if (xmlResult.equalsIgnoreCase("false")) {
            mIsGOMarket = false;
        }
        Log.d(TAG,"findMarketVersion---mIsGOMarket ==" +mIsGOMarket);            

        if (mIsGOMarket) {
            startMarket(MOTOROLAMARKET_PACKAGE,MOTOROLAMARKET_CLASS);
        } else {
            startMarket(ANDROIDMARKET_PACKAGE,ANDROIDMARKET_CLASS);
        }
           
       }

   /**
    * Reads a configuration value by resource name: cmd is read only when the validity resource
    * coerces to "true" ignoring case. Any exception, such as a missing resource, is printed and
    * leaves the result empty, and a result that is only whitespace is returned as an empty string.
    */
   public String getResultFromCDA(String cmd) {

        TypedValue isCDA = new TypedValue();
        TypedValue contentCDA = new TypedValue();
        Resources r = this.getResources();            
        String xmlresult = "";

        try {
            r.getValue("@MOTOFLEX@isCDAValid", isCDA, false);
            if (isCDA.coerceToString().toString().equalsIgnoreCase("true")) {
                r.getValue(cmd, contentCDA, false);
                xmlresult = contentCDA.coerceToString().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    
        if (xmlresult.trim().equals("")) {
            xmlresult = "";
        } 
        return xmlresult;
    }
    /**
     * Returns the text of the first TAG_VERSION_PRC element when the document's root is
     * TAG_HOMESETTING. A wrong root, a missing element or an element without text throws inside
     * the try, which leaves the result empty.
     */
    public String getMarketVersionFromCDA(String xmlString){
        String xmlresult = "";

        if (xmlString != null && "" != xmlString) {
               
               
           try{
               
    
               XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
               factory.setNamespaceAware(true); 
               XmlPullParser parser = factory.newPullParser(); 
               parser.setInput(new StringReader(xmlString));
    
               XmlUtils.beginDocument(parser, TAG_HOMESETTING);
               DocumentBuilder db=  DocumentBuilderFactory.newInstance().newDocumentBuilder();
               Document xmldoc=db.parse(new InputSource(new StringReader(xmlString)));
    
               Element currentNode= (Element) xmldoc.getDocumentElement().getElementsByTagName(TAG_VERSION_PRC).item(0);
               xmlresult = currentNode.getFirstChild().getNodeValue();

           }catch(Exception e){
               e.printStackTrace();
           }
           if (xmlresult.trim().equals("")) {
               xmlresult = "";
           }    
        }

        return xmlresult;
    }

    /**
     * Waits for the launch broadcast that answers the data-switch request sent in onItemClick.
     */
    private class DataSwitchReceiver extends BroadcastReceiver {

        /**
         * Acts only on the LAUNCH_APP action with launch point "AppTray"; it then launches the
         * held app, unregisters itself and clears the field so the next guarded click registers a
         * new receiver.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "DataSwitchReceiver: onReceive, action=" + action);
            String appLaunchPoint = null;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                appLaunchPoint = extras.getString("AppLaunchPoint");
            }

            if ("com.motorola.dataalert.LAUNCH_APP".equals(action)
                    && "AppTray".equals(appLaunchPoint)) {

                mActivity.startActivitySafely(mCurrentAppInfo.intent,
                        mCurrentAppInfo);
                mpContext.unregisterReceiver(this);
                mDataSwitchReceiver = null;
            }
        }

    }
}
