package com.motorola.mmsp.threed.motohome;

import android.app.Activity;
import android.app.IWallpaperManager;
import android.app.IWallpaperManagerCallback;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.motorola.mmsp.threed.provider.DeviceSetup;
import com.motorola.mmsp.threed.util.Logger;
import com.motorola.mmsp.threed.util.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUtils {

    /**
     * Index of the current profile, with -1 meaning not loaded yet; getCurrentProfile fills it
     * lazily from shared preferences and setCurrentProfile writes both the preference and this
     * field.
     */
    private static int sCurrentProfileId = -1;

    private static final String TAG = "ProfileUtils";

    /**
     * Prefixes combined with a profile index to name the app-settings rows, so index 1 gives the
     * profile row "...PROFILE.1" and the workspace row "...WORKSPACE.1".
     */
    static final String APP_SETTINGS_PROFILE_PREFIX = "com.motorola.mmsp.threed.motohome.PROFILE.";
    static final String APP_SETTINGS_WORKSPACE_PREFIX = "com.motorola.mmsp.threed.motohome.WORKSPACE.";
    static final String SCHEME_COMPONENT_NAME = "android.component";
    static final String SCHEME_HOME_DRAWABLE = "home.drawable";
    static final String JSON_KEY_PROFILE_NAME = "displayName";
    static final String JSON_KEY_PROFILE_WALLPAPER = "wallpaper";
    public static final String JSON_KEY_PROFILE_WORKSPACE = "workspace";
    static final String JSON_KEY_DEFAULT_PROFILE = "isDefault";
    static final String JSON_KEY_REPLACE_PROFILE = "isReplacedOnUpgrade";
    /**
     * Per-profile file names: profile 2 gives wp_2.png, panel 3 of profile 2 gives
     * workspace_2_3.png, and its wallpaper thumbnail is wallpaper_workspace_2.png.
     */
    static final String WALLPAPER_FILENAME_PATTERN = "wp_%d.png";
    private static final String THUMBNAIL_FILENAME_FORMAT = "workspace_%d_%d.png";
    private static final String WALLPAPER_THUMBNAIL_FILENAME_FORMAT = "wallpaper_workspace_%d.png";
    static final String PROFILES_DIR = ".profiles";
    /**
     * Bitmap caches keyed by keyForThumbnailCache or by profile index; a WeakHashMap may drop an
     * entry once its key is no longer strongly reachable, and a miss simply reloads the bitmap
     * from disk.
     */
    private static WeakHashMap<Integer, Bitmap> sThumbnailCache = new WeakHashMap<Integer, Bitmap>();
    private static WeakHashMap<Integer, Bitmap> sWallpaperThumbnailCache = new WeakHashMap<Integer, Bitmap>();
    /**
     * Display names by profile index, filled by getProfileName, updateProfileField and the init
     * methods.
     */
    private static HashMap<Integer, String> sProfileNameCache = new HashMap<Integer, String>();
    private static final String SELECT_APP_SETTING_BY_NAME = "name = ?";
    /**
     * LIKE pattern matching every row whose name begins with the profile prefix; workspace rows
     * use a different prefix and are not counted.
     */
    private static final String SELECT_ANY_PROFILE = "name like '" + APP_SETTINGS_PROFILE_PREFIX + "%'";
    public static final String FAV_CURRENT_PROFILE = "fav_profile";
    /**
     * Set by profileChanging and cleared by profileChangedDone; nothing in this class reads it
     * except isProfileChanging.
     */
    private static boolean sProfileChanging = false;
    /**
     * JSON array with no items, which isEmptyWorkspace treats as empty.
     */
    private static final String EMPTY_WORKSPACE = "[]";

    /**
     * Set by handleSystemWallpaperChanged and cleared at the end of the saver Runnable; volatile
     * because the Runnable runs wherever the model posts it, and the write must be visible to
     * other threads.
     */
    static volatile boolean sWallpaperDirty;
    /**
     * True when saveWallpaper found no WorkspaceModel and returned without scheduling anything;
     * isWaitingForModel exposes it so a caller can ask for the save again.
     */
    private static boolean waitingForModel = false;
    /**
     * The last posted saver, kept so that a new saveWallpaper call can cancel it and only the
     * latest request runs.
     */
    static Runnable sWallpaperSaver;

    /**
     * Number of profiles initProfiles creates when the initial JSON can't be parsed.
     */
    private static final int DEFAULT_PROFILE_COUNT = 3;

    /**
     * initAppSettings treats the existence of this profile's row as proof that profiles were
     * already set up.
     */
    static final int DEFAULT_PROFILE_INDEX = 0;

    /**
     * Callback handed to IWallpaperManager.getWallpaper; it only logs the notifications.
     */
    static IWallpaperManagerCallback.Stub sWallpaperCallback = new IWallpaperManagerCallback.Stub() {
        @Override
        public void onWallpaperChanged() throws RemoteException {
            Log.i(TAG, "onWallpaperChanged()");
        }

        @Override
        public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int which,
                int userId) throws RemoteException {
            Log.i(TAG, "onWallpaperColorsChanged()");
        }
    };

    static String appSettingsProfileKey(int profileIndex) {
        return APP_SETTINGS_PROFILE_PREFIX + profileIndex;
    }

    static String appSettingsWorkspaceKey(int profileIndex) {
        return APP_SETTINGS_WORKSPACE_PREFIX + profileIndex;
    }

    /**
     * The preference is read once; later calls return the static value until setCurrentProfile
     * changes it.
     */
    public static int getCurrentProfile(Context context) {
        if (sCurrentProfileId == -1)
            sCurrentProfileId = WorkspaceProvider.getSharedPreferences(context).getInt(FAV_CURRENT_PROFILE, 0);
        return sCurrentProfileId;
    }

    public static String getCurrentProfileName(Context context) {
        return getProfileName(context, getCurrentProfile(context));
    }

    /**
     * Counts the profile rows in the provider; a null cursor gives 0.
     */
    static int getProfileCount(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(DeviceSetup.AppSettings.CONTENT_URI, null,
                SELECT_ANY_PROFILE, null, null);
        int count = 0;
        if (c != null) {
            try {
                count = c.getCount();
            } finally {
                c.close();
            }
        }
        return count;
    }

    /**
     * Returns null when the row is missing, its JSON is malformed or the key is absent, because
     * org.json's getString throws JSONException for a missing key.
     */
    static String getProfileField(Context context, int profileIndex, String key) {
        String text = getProfileJson(context, profileIndex);
        if (text != null) {
            try {
                JSONObject profile = new JSONObject(text);
                return profile.getString(key);
            } catch (JSONException ex) {
                Logger.w(TAG, "Couldn't parse JSON text", ex);
            }
        }
        return null;
    }

    /**
     * Returns the raw JSON in the "value" column of the first row named after the profile, or null
     * when there is no such row or the query returns no cursor.
     */
    static String getProfileJson(Context context, int profileIndex) {
        ContentResolver cr = context.getContentResolver();
        String profileSettingName = APP_SETTINGS_PROFILE_PREFIX + profileIndex;
        Cursor c = cr.query(DeviceSetup.AppSettings.CONTENT_URI, null,
                SELECT_APP_SETTING_BY_NAME, new String[] {profileSettingName}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int idxValue = c.getColumnIndexOrThrow("value");
                    return c.getString(idxValue);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * A null result is put into the cache too, but get gives null for it either way, so the
     * provider is queried again on the next call.
     */
    static String getProfileName(Context context, int profileIndex) {
        String profileName = sProfileNameCache.get(profileIndex);
        if (profileName == null) {
            profileName = getProfileField(context, profileIndex, JSON_KEY_PROFILE_NAME);
            sProfileNameCache.put(profileIndex, profileName);
        }
        return profileName;
    }

    /**
     * The short-circuit || tries external storage only when the internal write fails.
     */
    static boolean writeWallpaperFile(Context context, String filename,
            WallpaperWriter writer) {
        return
                writeWallpaperFile(context, filename, writer, true) ||
                writeWallpaperFile(context, filename, writer, false);
    }

    /**
     * True only when a file was found and the reader finished without an IOException; the stream
     * is closed on every path.
     */
    static boolean readWallpaperFile(Context context, String filename,
            WallpaperReader reader) {
        File file = getWallpaperFileForReading(context, filename);
        if (file != null) {
            FileInputStream input = null;
            try {
                input = new FileInputStream(file);
                reader.read(input);
                return true;
            } catch (IOException ex) {
                Logger.w(TAG, ex, "Problem reading from wallpaper file ", filename);
            } finally {
                IOUtils.closeQuietly(input);
            }
        }
        return false;
    }

    /**
     * Writes one copy to the chosen storage; false when the directory is unavailable or the writer
     * throws, and the partial file is deleted in the latter case.
     */
    private static boolean writeWallpaperFile(final Context context, final String filename,
            WallpaperWriter writer, boolean internal) {
        File file = null;
        FileOutputStream output = null;
        boolean writeSuccess = false;
        try {
            // Returns a File without creating it; FileOutputStream creates the file or truncates
            // an existing one.
            file = getWallpaperFileForWriting(context, filename, internal);
            if (file == null) {
                return false;
            }
            output = new FileOutputStream(file);
            writer.write(output);
            writeSuccess = true;
        } catch (NoWallpaperException ex) {
            Logger.i(TAG, "No system wallpaper, so deleting cache file.");
            // The stream is closed and cleared before the delete so the finally block's close has
            // nothing left to do.
            IOUtils.closeQuietly(output);
            output = null;
            file.delete();
        } catch (IOException ex) {
            Logger.w(TAG, ex, "Problem writing to wallpaper file ", filename);
            // The toast needs an Activity for runOnUiThread, so it is skipped for other contexts.
            if(context instanceof Activity)
            {
                showMemFullToast((Activity)context);
            }
            IOUtils.closeQuietly(output);
            output = null;
            file.delete();
        } finally {
            IOUtils.closeQuietly(output);
        }
        return writeSuccess;
    }

    // Open a toast in MainThread with the given context
    private static void showMemFullToast(final Activity activity) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.toast_profile_mem_full,
                        Toast.LENGTH_LONG).show();
            }
        };

        activity.runOnUiThread(r);
    }

    /**
     * Reading checks internal storage first and external second, the write order.
     */
    static File getWallpaperFileForReading(Context context, String filename) {
        File result = getWallpaperFileForReading(context, filename, true);
        if (result == null) {
            result = getWallpaperFileForReading(context, filename, false);
        }
        return result;
    }

    /**
     * Returns the file only when it already exists, so the public overload can fall through to
     * external storage.
     */
    private static File getWallpaperFileForReading(Context context, String filename,
            boolean internal) {
        File result = null;
        File dir = getWallpaperDir(context, internal);
        if (dir != null) {
            File file = new File(dir, filename);
            if (file.exists()) {
                result = file;
            }
        }
        return result;
    }

    private static File getWallpaperFileForWriting(Context context, String filename,
            boolean internal) {
        File result = null;
        File dir = getWallpaperDir(context, internal);
        if (dir != null) {
            result = new File(dir, filename);
        }
        return result;
    }

    /**
     * Internal storage is files/.profiles, created on demand and returned as null if it still
     * doesn't exist; external storage comes from getExternalFilesDir, which returns null when that
     * storage is unavailable.
     */
    static File getWallpaperDir(Context context, boolean internal) {
        File result = null;
        if (internal) {
            result = new File(context.getFilesDir(), PROFILES_DIR);
            if (!result.exists()) {
                result.mkdirs();
            }
            if (!result.exists()) {
                result = null;
            }
        } else {
            result = context.getExternalFilesDir(PROFILES_DIR);
        }
        return result;
    }

    static boolean saveWallpaperComponent(Context context) {
        return saveWallpaperComponent(context, getCurrentProfile(context));
    }

    /**
     * Returns true only when a live wallpaper component is set; for a static image wallpaper info
     * is null, and the caller then copies the image to a file instead.
     */
    static boolean saveWallpaperComponent(Context context, int profileIndex) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        IWallpaperManager iwpm = wpm.getIWallpaperManager();
        if (iwpm != null) {
            try {
                WallpaperInfo info = iwpm.getWallpaperInfo(context.getUserId());
                if (info != null) {
                    ComponentName cn = info.getComponent();
                    if (cn != null) {
                        String uri = SCHEME_COMPONENT_NAME + "://" + cn.flattenToShortString();
                        setProfileWallpaperId(context, profileIndex, uri);
                        return true;
                    }
                }
            } catch (RemoteException ex) {
                Log.w(TAG, "Couldn't read wallpaper info", ex);
            }
        } else {
            Log.w(TAG, "Couldn't get IWallpaperManager");
        }
        return false;
    }

    /**
     * Clears only the external copies; files in internal storage stay.
     */
    static void deleteCachedFiles(Context context) {
        File dir = getWallpaperDir(context, false);
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * commit writes the preference synchronously before the static field is updated.
     */
    static void setCurrentProfile(Context context, int profileNumber) {
        SharedPreferences settings = WorkspaceProvider.getSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(FAV_CURRENT_PROFILE, profileNumber);
        editor.commit();
        sCurrentProfileId = profileNumber;
    }

    static boolean isProfileChanging() {
        return sProfileChanging;
    }

    static void profileChanging() {
        sProfileChanging = true;
    }

    static void profileChangedDone() {
        sProfileChanging = false;
    }

    /**
     * A null id is stored as an empty string by updateProfileField, and that makes setWallpaper
     * restore from the cached file.
     */
    static void setProfileWallpaperId(Context context, int profileIndex, String id) {
        updateProfileField(context, profileIndex,
                JSON_KEY_PROFILE_WALLPAPER, id);
    }

    /**
     * Applies a profile's wallpaper from its stored id: an empty id streams wp_<index>.png, the
     * component scheme sets a live wallpaper, and the drawable scheme sets a resource found by
     * field name. When nothing could be applied, an initial load leaves the current wallpaper
     * alone, while other loads fall back to the default bitmap and, failing that, clear the
     * wallpaper.
     */
    static void setWallpaper(Context context, int profileIndex, boolean isInitialLoad) {
        String wallpaperUri = getProfileField(context, profileIndex,
                JSON_KEY_PROFILE_WALLPAPER);

        WallpaperManager wpm = WallpaperManager.getInstance(context);
        boolean wallpaperWasSet = false;
        try {
            if (TextUtils.isEmpty(wallpaperUri)) {
                // Load from cached wallpaper bitmap
                final String wpFilename = String.format(WALLPAPER_FILENAME_PATTERN,
                        profileIndex);
                // Reassigned only so that the log message in the catch shows which file was tried.
                wallpaperUri = "file://" + wpFilename;
                wallpaperWasSet = readWallpaperFile(context, wpFilename, new WallpaperReader() {
                    @Override
                    public void read(InputStream is) throws IOException {
                        wpm.setStream(is);
                    }
                });
                if (!wallpaperWasSet) {
                    Logger.d(TAG, "Couldn't find wallpaper file to restore from.");
                }
            } else {
                // Try load from wallpaper components
                Uri uri = Uri.parse(wallpaperUri);
                String scheme = uri.getScheme();
                if (SCHEME_COMPONENT_NAME.equals(scheme)) {
                    String pkg = uri.getAuthority();
                    String cls = uri.getPath();
                    ComponentName cn = ComponentName.unflattenFromString(pkg + cls);
                    IWallpaperManager iwpm = wpm.getIWallpaperManager();
                    try {
                        iwpm.setWallpaperComponent(cn);
                        wallpaperWasSet = true;
                    } catch (IllegalArgumentException ex) {
                        Logger.w(TAG, "Problems setting the live wallpaper", ex);
                    } catch (RemoteException ex) {
                        Logger.w(TAG, "Problems setting the live wallpaper", ex);
                    }
                } else if (SCHEME_HOME_DRAWABLE.equals(scheme)) {
                    // fieldIntValueFromName returns 0 when the name doesn't match a field, which
                    // the resId > 0 check rejects.
                    int resId = fieldIntValueFromName(R.drawable.class, uri.getAuthority());
                    if (resId > 0) {
                        wpm.setResource(resId);
                        wallpaperWasSet = true;
                    }
                }
            }

            // The finally block still runs after this return, and its own condition excludes
            // initial loads, so no fallback is applied.
            if (!wallpaperWasSet && isInitialLoad) {
                return;
            }
        } catch (IOException ex) {
            Logger.w(TAG, "Couldn't set wallpaper from Uri: '"
                    + wallpaperUri + "'");
        } finally {
            // Also reached after an IOException, where wallpaperWasSet is still false, so a failed
            // non-initial load still gets the default.
            if (!wallpaperWasSet && !isInitialLoad) {
                // Fall back to the default wallpaper, clearing if it can't be applied
                Bitmap bmp = WallpaperChooser.getDefaultWallpaperBitmapFromCDA(context);
                if (bmp != null) {
                    try{
                        wpm.setBitmap(bmp);
                        // The bitmap is recycled after setBitmap on both the success and failure
                        // paths, since it is not used again.
                        bmp.recycle();
                        // Returning here skips wpm.clear once the default bitmap has been applied.
                        return;
                    } catch (Exception e) {
                        bmp.recycle();
                        Log.e(TAG, "setWallpaper met an error:" + e);
                    }
                }
                try {
                    wpm.clear();
                } catch (IOException ex) {
                    Logger.w(TAG, "Couldn't set wallpaper to default.", ex);
                }
            }
        }
    }

    static String thumbnailFilenameForProfileIndex(int profileIndex, int panelIndex) {
        return String.format(THUMBNAIL_FILENAME_FORMAT, profileIndex, panelIndex);
    }

    static String wallpaperThumbnailFilenameForProfileIndex(int profileIndex) {
        return String.format(WALLPAPER_THUMBNAIL_FILENAME_FORMAT, profileIndex);
    }

    private static Integer keyForThumbnailCache(int profileIndex, int panelIndex) {
        // Packs the two indexes into one int: profile 2, panel 3 gives (2 << 4) + 3 = 35, and keys
        // stay distinct only while panelIndex is within 0 to 15.
        return (profileIndex << 4) + panelIndex;
    }

    /**
     * Holding the cache lock, it looks the bitmap up, or else decodes the saved file (internal
     * then external) and falls back to the placeholder drawable. setThumbnailCacheEntry locks the
     * same monitor again, which Java allows because monitors are reentrant, and it also notifies
     * the model listener.
     */
    static Bitmap thumbnailForProfileIndex(Context context, int profileIndex, int panelIndex) {
        final Integer key = keyForThumbnailCache(profileIndex, panelIndex);
        synchronized (sThumbnailCache) {
            Bitmap result = sThumbnailCache.get(key);
            if (result == null) {
                String filename = thumbnailFilenameForProfileIndex(profileIndex, panelIndex);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // A local class with a field lets the decoded bitmap be read back after
                // readWallpaperFile returns.
                class WPReader implements WallpaperReader {
                    Bitmap mResult;
                    @Override public void read(InputStream is) throws IOException {
                        mResult = BitmapFactory.decodeStream(is, null, options);
                    };
                };

                WPReader reader = new WPReader();
                // If decoding fails, decodeStream yields null even though the read reports
                // success, and then the placeholder is used.
                if (readWallpaperFile(context, filename, reader)) {
                    result = reader.mResult;
                }

                if (result == null) {
                    result = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.profile_switcher_default_thumbail,
                            options);
                }

                setThumbnailCacheEntry(context, profileIndex, panelIndex, result);
            }
            return result;
        }
    }

    /**
     * Same lookup as thumbnailForProfileIndex, but keyed by the profile index alone and stored
     * directly, without notifying any listener.
     */
    static Bitmap wallpaperThumbnailForProfileIndex(Context context, int profileIndex) {
        final Integer key = profileIndex;
        synchronized (sWallpaperThumbnailCache) {
            Bitmap result = sWallpaperThumbnailCache.get(key);

            if (result == null) {
                String filename = wallpaperThumbnailFilenameForProfileIndex(profileIndex);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                class WPReader implements WallpaperReader {
                    Bitmap mResult;
                    @Override public void read(InputStream is) throws IOException {
                        mResult = BitmapFactory.decodeStream(is, null, options);
                    };
                };

                WPReader reader = new WPReader();
                if (readWallpaperFile(context, filename, reader)) {
                    result = reader.mResult;
                }

                if (result == null) {
                    result = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.profile_switcher_default_thumbail,
                            options);
                }

                sWallpaperThumbnailCache.put(key, result);
            }

            return result;
        }
    }

    /**
     * The listener is told about the change before the replaced bitmap is recycled, so any holder
     * of the old bitmap must not draw it afterwards.
     */
    static void setThumbnailCacheEntry(Context context, int profileIndex, int panelIndex, Bitmap bitmap) {
        synchronized (sThumbnailCache) {
            final Integer key = keyForThumbnailCache(profileIndex, panelIndex);
            Bitmap previous = sThumbnailCache.put(key, bitmap);
            //if there is an onChange listener of Profile Model, notify it
            ProfilesModel.OnChangeListener listener = ProfilesModel.getModel(context).getOnChangeListener();
            if (listener != null) {
                listener.onChange(profileIndex);
            }
            if (previous != null) {
                previous.recycle();
            }
        }
    }

    /**
     * The entry is removed and recycled only when no ProfilesModel listener is registered; while a
     * listener exists, the cached bitmap stays.
     */
    static void dropThumbnailCacheEntry(Context context, int profileIndex, int panelIndex) {
        synchronized (sThumbnailCache) {
            ProfilesModel.OnChangeListener listener = ProfilesModel.getModel(context).getOnChangeListener();
            //if there is an onChange listener of Profile Model, return directly
            if (listener == null) {
                final Integer key = keyForThumbnailCache(profileIndex, panelIndex);
                final Bitmap bm = sThumbnailCache.get(key);
                sThumbnailCache.remove(key);
                if (bm != null) {
                    bm.recycle();
                }
            }
        }
    }

    /**
     * Replaces the entry without recycling the previous bitmap and without notifying any listener.
     */
    static void setWallpaperThumbnailCacheEntry(int profileIndex, Bitmap bm) {
        synchronized (sWallpaperThumbnailCache) {
            sWallpaperThumbnailCache.put(profileIndex, bm);
        }
    }

    /**
     * Reads the profile row, parses its JSON, treats null old and new values as "", and writes the
     * row back through its _ID URI only when the value differs. If the stored JSON lacks the key,
     * getString throws and the update is skipped with a warning.
     */
    static void updateProfileField(Context context, int profileIndex, String key, String value) {
        // if we're changing the name of the profile, preemptively update the cache
        if (key == JSON_KEY_PROFILE_NAME) {
            sProfileNameCache.put(profileIndex, value);
        }

        ContentResolver cr = context.getContentResolver();
        String profileSettingName = APP_SETTINGS_PROFILE_PREFIX + profileIndex;
        Cursor c = cr.query(DeviceSetup.AppSettings.CONTENT_URI, null,
                SELECT_APP_SETTING_BY_NAME, new String[] {profileSettingName}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int idxId = c.getColumnIndexOrThrow(BaseColumns._ID);
                    int idxValue = c.getColumnIndexOrThrow("value");
                    String json = c.getString(idxValue);
                    JSONObject profile = new JSONObject(json);
                    String oldValue = profile.getString(key);
                    if (oldValue == null) oldValue = "";
                    if (value == null) value = "";
                    if (!value.equals(oldValue)) {
                        profile.put(key, value);
                        ContentValues values = new ContentValues(1);
                        values.put("value", profile.toString());
                        Uri uri = ContentUris.withAppendedId(
                                DeviceSetup.AppSettings.CONTENT_URI, c.getLong(idxId));
                        cr.update(uri, values, null, null);
                    }
                }
            } catch (JSONException ex) {
                Logger.w(TAG, "Couldn't parse JSON text", ex);
            } finally {
                c.close();
            }
        }
    }

    /**
     * The 10 second delay groups several changes together: each call cancels the pending saver and
     * posts a new one.
     */
    static void handleSystemWallpaperChanged(Context context) {
        sWallpaperDirty = true;
        saveWallpaper(context, 10000);
    }

    static void saveWallpaperIfDirty(Context context) {
        if (sWallpaperDirty) {
            // Passes -1 as the delay, which goes to the model's postDelayed unchanged.
            saveWallpaper(context, -1);
        }
    }

    /**
     * Replaces any pending saver with a new Runnable posted on the WorkspaceModel. If no model
     * exists yet, it only sets waitingForModel and returns, and sWallpaperDirty keeps its value.
     */
    static void saveWallpaper(final Context context, long delay) {
        final WorkspaceModel model = WorkspaceModel.getModel();
        if (model == null) {
            waitingForModel = true;
            return;
        }
        waitingForModel = false;
        Log.d(TAG, "saveWallpaper-after--waitingForModel=="+waitingForModel);
        if (sWallpaperSaver != null) {
            model.cancelPost(sWallpaperSaver);
        }

        sWallpaperSaver = new Runnable() {
            @Override
            public void run() {
                // Locking the model serializes the save with other code that synchronizes on the
                // same model.
                synchronized(model) {
                    int currentProfile = ProfileUtils.getCurrentProfile(context);
                    // A live wallpaper is recorded as a component URI; only when there isn't one
                    // is the system image copied into wp_<index>.png.
                    if (!ProfileUtils.saveWallpaperComponent(context, currentProfile)) {
                        final String wpFilename = String.format(WALLPAPER_FILENAME_PATTERN,
                                currentProfile);
                        ProfileUtils.writeWallpaperFile(context, wpFilename, new WallpaperWriter() {
                            @Override
                            public void write(OutputStream os) throws IOException {
                                // A null stream throws NoWallpaperException, which makes
                                // writeWallpaperFile delete the old cached file without a toast.
                                InputStream is = getSystemWallpaperInputStream(context);
                                if (is == null) {
                                    // no system wallpaper to copy
                                    throw new NoWallpaperException();
                                }
                                // A copy failure is logged here and rethrown, so
                                // writeWallpaperFile deletes the partial file and reports failure,
                                // and the id below is kept.
                                try {
                                    IOUtils.copy(is, os);
                                } catch (IOException ex) {
                                    Logger.w(TAG, ex, "Problem writing to wallpaper file ");
                                    if (context instanceof Activity) {
                                        showMemFullToast((Activity)context);
                                    }
                                    throw ex;
                                }finally {
                                    IOUtils.closeQuietly(is);
                                }
                                // Clearing the id to "" after a successful copy makes setWallpaper
                                // restore from the copied file instead of an older component or
                                // drawable id.
                                ProfileUtils.setProfileWallpaperId(context, currentProfile, null);
                            }
                        });
                    }
                    // Cleared whether or not the write succeeded, so a failed save is not retried
                    // by saveWallpaperIfDirty.
                    sWallpaperDirty = false;
                }
            }
        };
        model.postDelayed(sWallpaperSaver, delay);
    }

    /**
     * Marker type that lets writeWallpaperFile tell a missing system wallpaper apart from a real
     * I/O failure.
     */
    static class NoWallpaperException extends IOException {
    }

    interface WallpaperReader {
        void read(InputStream is) throws IOException;
    }

    interface WallpaperWriter {
        void write(OutputStream os) throws IOException;
    }

    public static boolean isWaitingForModel() {
        return waitingForModel;
    }

    /**
     * Returns a stream that closes the descriptor when it is closed, or null when there is no
     * system wallpaper or the call throws.
     */
    public static InputStream getSystemWallpaperInputStream(Context context) {
        final WallpaperManager wpm = WallpaperManager.getInstance(context);
        IWallpaperManager iwpm = wpm.getIWallpaperManager();
        try {
            ParcelFileDescriptor fd = iwpm.getWallpaper(context.getOpPackageName(), sWallpaperCallback,
                    WallpaperManager.FLAG_SYSTEM, new Bundle(), context.getUserId());
            if (fd != null)
                return new ParcelFileDescriptor.AutoCloseInputStream(fd);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * Decodes the system wallpaper with inSampleSize, so 4 gives a quarter of the width and
     * height; inScaled false keeps the decoded pixel size. With no system wallpaper it tries the
     * default bitmap from WallpaperChooser, then the platform "default_wallpaper" drawable looked
     * up by name, and otherwise a fixed resource id. A RemoteException returns null.
     */
    public static Bitmap getWallpaperBitmap(Context context, int sampleSize) {
        final WallpaperManager wpm = WallpaperManager.getInstance(context);
        IWallpaperManager iwpm = wpm.getIWallpaperManager();
        try {
            ParcelFileDescriptor fd = iwpm.getWallpaper(context.getOpPackageName(), sWallpaperCallback,
                    WallpaperManager.FLAG_SYSTEM, new Bundle(), context.getUserId());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inScaled = false;
            Bitmap bm = null;
            if (fd != null) {
                bm = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);

                try {
                    fd.close();
                } catch (IOException ex) {
                    Log.w(TAG, "Couldn't close wallpaper file.");
                }
            }
            else
            {
                //Didn't find with wallpaper manager, try to load from CDA
                bm = WallpaperChooser.getDefaultWallpaperBitmapFromCDA(context);
                //didn't find from CDA, try to load the bitmap from system resources
                if(bm == null) {
                    // getIdentifier returns 0 when the name is not found, and that selects the
                    // fixed id below.
                    int defaultResId = Resources.getSystem().getIdentifier("default_wallpaper", "drawable", "android");
                    InputStream is;
                    if (defaultResId != 0)
                        is = context.getResources().openRawResource(defaultResId);
                    else
                        is = context.getResources().openRawResource(17301845);
                    if (is != null)
                    {
                        bm = BitmapFactory.decodeStream(is, null, options);
                        IOUtils.closeQuietly(is);
                    }
                }
            }

            // The density is set so that drawing code scales the bitmap for the device screen
            // instead of the default density.
            if (bm != null)
                bm.setDensity(DisplayMetrics.DENSITY_DEVICE);
            return bm;
        } catch (RemoteException e) {
            Log.w(TAG, e);
        }
        return null;
    }

    /**
     * Reads a static int field by name through reflection; any failure is logged and gives 0, so
     * callers treat a value of 0 or less as not found.
     */
    static int fieldIntValueFromName(Class<?> cls, String name) {
        int value = 0;
        try {
            value = cls.getDeclaredField(name).getInt(null);
        } catch (Exception e) {
            Logger.w(TAG, "Couldn't retrieve field " + cls.getName() + "." + name);
        }
        return value;
    }

    /**
     * Scans the declared fields and returns the name of the first one whose int value matches, or
     * "" when none matches; a field that can't be read as an int ends the scan with "".
     */
    static String fieldNameFromValue(Class<?> cls, int value) {
        // get the fields
        Field[] fields = cls.getDeclaredFields();

        try {
            // loop through the fields
            for (Field field : fields) {
                if (field.getInt(null) == value) {
                    return field.getName();
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, e);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, e);
        }

        return "";
    }

    /**
     * Returns the stored workspace JSON array text for the profile.
     */
    static String getFavoritesForLoad(Context context, int profileIndex) {
        ContentResolver cr = context.getContentResolver();
        return DeviceSetup.AppSettings.getAppSettings(cr, appSettingsWorkspaceKey(profileIndex));
    }

    /**
     * Picks the initial favorites source: when load_from_flex is set, the desktop_items
     * preference; otherwise, when the account check passes and load_from_string is off, the
     * decision tree applied to the FAVORITES0 row; otherwise the desktopItens string resource. A
     * non-empty result rebuilds the profiles, and an empty one goes through initAppSettings.
     */
    static void initializeFavorites(Context context) {
        ContentResolver cr = context.getContentResolver();
        boolean flexFavorite = false;
        boolean apiFavorite = false;
        String desktopItems = null;
        SharedPreferences settings = WorkspaceProvider.getSharedPreferences(context);

        if (null != settings) {
            flexFavorite = settings.getBoolean("load_from_flex", flexFavorite);
            apiFavorite = settings.getBoolean("load_from_string", apiFavorite);
        }

        // flexFavorite can only be true when settings was non-null, so settings.getString below is
        // reached only then.
        if (flexFavorite) {
            // flex is a first priority
            desktopItems = settings.getString("desktop_items",
                                              context.getResources().getString(R.string.desktopItens));
        } else {
            if (DeviceSetup.Accounts.hasBlurAccount(context) && !apiFavorite) {
                // get the favorite content from a decision tree
                DecisionTreeEvaluator eval = new DecisionTreeEvaluator(context);
                String fav0 = DeviceSetup.AppSettings.getAppSettings(cr,
                        "com.motorola.mmsp.threed.motohome.FAVORITES0");
                desktopItems = eval.getFavorite(fav0);
            } else {
                // use desktop from api dev favorites
                desktopItems = context.getResources().getString(R.string.desktopItens);
            }
        }

        if (!TextUtils.isEmpty(desktopItems)) {
            // if we have custom rules or a decision tree
            // we should regenerate the profiles
            initProfiles(context, cr, desktopItems, null);
        } else {
            initAppSettings(context);
        }
    }

    /**
     * Expects a JSON array of profile objects and writes both the profile row and the workspace
     * row for each index. If the array can't be parsed, three profiles are made, each
     * getJSONObject call throws, and every profile gets its default name, an empty wallpaper id
     * and an empty workspace. A non-empty favorites string replaces the workspace of profiles
     * marked isReplacedOnUpgrade, which is index 0 unless the JSON says otherwise.
     */
    static void initProfiles(Context context, ContentResolver cr, String initialProfiles,
            String favorites) {
        JSONArray profilesInit;
        int count;
        try {
            profilesInit = new JSONArray(initialProfiles);
            count = profilesInit.length();
        } catch (JSONException ex) {
            profilesInit = new JSONArray();
            count = DEFAULT_PROFILE_COUNT;
        }
        for (int i = 0; i < count; i++) {
            String profileName;
            String profileWallpaperId;
            String profileWorkspaceStr;
            boolean replaceProfileWorkspace = false;
            try {
                JSONObject profileInit = profilesInit.getJSONObject(i);

                boolean profileDefault = false;
                if (profileInit.has(ProfileUtils.JSON_KEY_DEFAULT_PROFILE)) {
                    profileDefault =
                            profileInit.getInt(ProfileUtils.JSON_KEY_DEFAULT_PROFILE) == 1;
                }
                if (profileInit.has(ProfileUtils.JSON_KEY_PROFILE_NAME)) {
                    profileName = profileInit.getString(ProfileUtils.JSON_KEY_PROFILE_NAME);
                } else {
                    profileName = defaultNameForProfile(context, i);
                }
                if (profileInit.has(JSON_KEY_REPLACE_PROFILE)) {
                    replaceProfileWorkspace =
                        profileInit.getInt(ProfileUtils.JSON_KEY_REPLACE_PROFILE) == 1;
                } else {
                    // by default, we only replace first profile
                    replaceProfileWorkspace = i == 0 ;
                }
                // A replaced workspace also gets an empty wallpaper id, so the profile restores
                // from its cached image file.
                if(replaceProfileWorkspace && !TextUtils.isEmpty(favorites)){
                    profileWallpaperId = "";
                    profileWorkspaceStr = favorites;
                } else {
                    //get from init profiles
                    profileWallpaperId = "";
                    if (profileInit.has(ProfileUtils.JSON_KEY_PROFILE_WALLPAPER)) {
                        profileWallpaperId = profileInit.getString(ProfileUtils.JSON_KEY_PROFILE_WALLPAPER);
                        }
                    profileWorkspaceStr = EMPTY_WORKSPACE;
                    if (profileInit.has(ProfileUtils.JSON_KEY_PROFILE_WORKSPACE)) {
                        profileWorkspaceStr = profileInit.getString(ProfileUtils.JSON_KEY_PROFILE_WORKSPACE);
                    }
                }
                
                // Every profile marked isDefault calls setCurrentProfile, so when several are
                // marked the last one becomes current.
                if (profileDefault) {
                    setCurrentProfile(context, i);
                    // apply flex to the default profile's workspace
                    profileWorkspaceStr = checkAndApplyFlexForProfile(context, profileWorkspaceStr);
                }
            } catch (JSONException ex) {
                Logger.w(TAG, ex, "problem initing profile ", i,
                        ". Using default values");
                profileName = defaultNameForProfile(context, i);
                profileWallpaperId = "";
                profileWorkspaceStr = EMPTY_WORKSPACE;
            }
            // The profile row holds only the wallpaper id and name; the workspace is stored in its
            // own row below.
            JSONObject profileToWrite = new JSONObject();
            try {
                profileToWrite.put(ProfileUtils.JSON_KEY_PROFILE_WALLPAPER,
                        profileWallpaperId);
                profileToWrite.put(ProfileUtils.JSON_KEY_PROFILE_NAME,
                        profileName);
                sProfileNameCache.put(i, profileName);
            } catch (JSONException ex) {
                Logger.w(TAG, ex);
            }
            DeviceSetup.AppSettings.setAppSettings(cr,
                    ProfileUtils.appSettingsProfileKey(i),
                    profileToWrite.toString());
            DeviceSetup.AppSettings.setAppSettings(cr,
                    ProfileUtils.appSettingsWorkspaceKey(i),
                    profileWorkspaceStr);
        }
    }

    /**
     * Leaves the workspace unchanged when the account check passes and it already has items.
     * Otherwise it prefers the desktop_items preference, and only for an empty workspace with no
     * preference uses the desktopItens resource; a non-empty workspace with no preference is kept.
     */
    private static String checkAndApplyFlexForProfile(Context context,
            String profileWorkspaceStr) {
        String result = profileWorkspaceStr;
        boolean hasBlur = DeviceSetup.Accounts.hasBlurAccount(context);
        boolean currentWorkspaceEmpty = isEmptyWorkspace(profileWorkspaceStr);
        if(!hasBlur || currentWorkspaceEmpty) {
            //first get the current shared prefs to see if we can use its content
            String flexFavs = WorkspaceProvider.getSharedPreferences(context)
                    .getString("desktop_items", null);
            if (!TextUtils.isEmpty(flexFavs)) {
                result = flexFavs;
            } else if (currentWorkspaceEmpty) {
                result = context.getResources().getString(R.string.desktopItens);
            }
        }
        return result;
    }

    /**
     * True for null, "", malformed JSON and "[]"; false only for a parsable array with at least
     * one item, such as "[{}]".
     */
    private static boolean isEmptyWorkspace(String profileWorkspaceStr) {
        boolean result = true;
        if(TextUtils.isEmpty(profileWorkspaceStr)) {
            return result;
        }
        try {
            JSONArray items = new JSONArray(profileWorkspaceStr);
            result = items.length() == 0;
        } catch (JSONException ex) {
            result = true;
        }
        return result;
    }

    /**
     * Only indexes 0 to 2 have their own default names; any other index reuses the name for 0.
     */
    private static String defaultNameForProfile(Context context, int profileIndex) {
        int id;
        switch (profileIndex) {
            case 0:
                id = R.string.default_profile_name_0;
                break;
            case 1:
                id = R.string.default_profile_name_1;
                break;
            case 2:
                id = R.string.default_profile_name_2;
                break;
            default:
                id = R.string.default_profile_name_0;
        }
        return context.getString(id);
    }

    /**
     * When profile 0 already exists, it returns the current profile's workspace. Otherwise it
     * migrates the FAVORITES row: a profile array goes through initProfiles, while a plain
     * workspace becomes profile 0's workspace, with two empty profiles beside it and default names
     * for all three.
     */
    static String initAppSettings(Context context) {
        ContentResolver cr = context.getContentResolver();
        String workspace;
        if (DeviceSetup.AppSettings.getAppSettings(cr,
                appSettingsProfileKey(DEFAULT_PROFILE_INDEX)) != null) {
            int current = getCurrentProfile(context);
            workspace = DeviceSetup.AppSettings.getAppSettings(cr, appSettingsWorkspaceKey(current));
        } else {
            Resources res = context.getResources();
            workspace = DeviceSetup.AppSettings.getAppSettings(cr,
                    "com.motorola.mmsp.threed.motohome.FAVORITES");

            if (TextUtils.isEmpty(workspace)) {
                workspace = EMPTY_WORKSPACE;
            }

            // Flex favorites are applied before the format check, so they take part in the
            // conversion decision too.
            workspace = checkAndApplyFlexForProfile(context, workspace);
            boolean needToConvert = false;
            try {
                JSONArray profilesArray = new JSONArray(workspace);
                // "[]" throws at getJSONObject(0) and "[{\"title\":\"x\"}]" throws at getString,
                // so both count as a plain workspace; "[{\"displayName\":\"Home\"}]" passes and
                // counts as a profile list.
                JSONObject profile = profilesArray.getJSONObject(0);
                profile.getString(JSON_KEY_PROFILE_NAME);
                needToConvert = true;
            } catch (JSONException ex) {
                Logger.w(TAG, "Couldn't parse Json data.", ex);
            }
            if (!needToConvert) {
                DeviceSetup.AppSettings.setAppSettings(cr, appSettingsWorkspaceKey(0), workspace);
                // keep the hierarchy of the favorites
                DeviceSetup.AppSettings.setAppSettings(cr, appSettingsWorkspaceKey(1), EMPTY_WORKSPACE);
                DeviceSetup.AppSettings.setAppSettings(cr, appSettingsWorkspaceKey(2), EMPTY_WORKSPACE);
                // The same JSONObject is reused for all three rows: put replaces the name each
                // time while the empty wallpaper id stays.
                JSONObject profile = new JSONObject();
                try {
                    profile.put(ProfileUtils.JSON_KEY_PROFILE_WALLPAPER, "");
                    String name0 = res.getString(R.string.default_profile_name_0);
                    profile.put(ProfileUtils.JSON_KEY_PROFILE_NAME, name0);
                    DeviceSetup.AppSettings.setAppSettings(cr,
                            ProfileUtils.appSettingsProfileKey(0),
                            profile.toString());
                    sProfileNameCache.put(0, name0);

                    String name1 = res.getString(R.string.default_profile_name_1);
                    profile.put(ProfileUtils.JSON_KEY_PROFILE_NAME, name1);
                    DeviceSetup.AppSettings.setAppSettings(cr,
                            ProfileUtils.appSettingsProfileKey(1),
                            profile.toString());
                    sProfileNameCache.put(1, name1);

                    String name2 = res.getString(R.string.default_profile_name_2);
                    profile.put(ProfileUtils.JSON_KEY_PROFILE_NAME, name2);
                    DeviceSetup.AppSettings.setAppSettings(cr,
                            ProfileUtils.appSettingsProfileKey(2),
                            profile.toString());
                    sProfileNameCache.put(2, name2);
                } catch (JSONException ex) {
                    Logger.w(TAG, "Couldn't write to initial Json data", ex);
                }
            } else {
                initProfiles(context, cr, workspace, null);
            }
        }
        return workspace;
    }
}
