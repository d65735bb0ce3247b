/*
 * Creates the launcher's shared state when the process starts: an icon cache, then an apps list
 * and a workspace model that both use it. Both lists are registered for package add, remove and
 * change broadcasts and for external-application availability broadcasts. A content observer on
 * the favorites URI marks the workspace dirty and restarts its loader. The apps model is built on
 * a background thread. The widget manager, widget host and locale configuration are created lazily
 * on first request. onTerminate stops the model's handler thread and unregisters the receivers and
 * the observer.
 */
package com.motorola.mmsp.threed.motohome;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.motorola.mmsp.threed.apps.AppsList;
import com.motorola.mmsp.threed.apps.AppsModel;
import com.motorola.mmsp.threed.provider.LauncherSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HomeApplication extends Application {
    private static final String TAG = "HomeApplication";

    public WorkspaceModel mModel;
    private AppsList mAppsList;
    
    public IconCache mIconCache;
    private AppsModel mAppsModel;

    private AppWidgetManager mAppWidgetManager;
    
    private static final String PREFERENCES = "launcher.preferences";
    
    /**
     * The application wide {@link AppWidgetHost}.
     */
    protected HomeAppWidgetHost mHomeAppWidgetHost;
    private boolean mDataSwitch = false;

    public static final int APPWIDGET_HOST_ID = 0x400;

    private LocaleConfiguration mLocaleConfiguration;

    @Override
    public void onCreate() {
        super.onCreate();
        // The icon cache must exist first because the AppsList and WorkspaceModel constructors
        // both take it.
        mIconCache = new IconCache(this);

        mAppsList = new AppsList(this, mIconCache);
        mModel = new WorkspaceModel(this, mIconCache);

        Log.d(TAG, "HomeApplication--onCreate()-----ProfileUtils.isWaitingForModel=="+ProfileUtils.isWaitingForModel());
        // While a model is pending, an explicit broadcast is sent with the wallpaper-changed
        // action; setComponent makes it reach only WorkspaceProvider.FavoritesReceiver.
        if(ProfileUtils.isWaitingForModel()){
        	Log.d(TAG, "HomeApplication--onCreate()-----isWaitingForMode---sendBroadCast(FavoritesReceiver)!!!!!");
        	Intent intent = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        	ComponentName component = new ComponentName(getBaseContext(),
        			WorkspaceProvider.FavoritesReceiver.class);
        	intent.setComponent(component);
        	sendBroadcast(intent);
        }
        

        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);

        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(mAppsList, packageFilter);
        registerReceiver(mModel, packageFilter);
        // This is a separate filter with no data scheme, because external-application broadcasts
        // carry no data URI and would not match a filter that requires one.
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        registerReceiver(mAppsList, sdFilter);
        registerReceiver(mModel, sdFilter);

        ContentResolver resolver = getContentResolver();
        // Passing true also reports changes to any URI below the favorites URI.
        resolver.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true, mFavoritesObserver);
        
        // Builds the apps model off the main thread; any exception is logged as a warning instead
        // of ending the process.
        new Thread(new Runnable() {
            public void run() {
                try {
                    getAppsModel();
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }).start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The model's handler thread is stopped before its receiver is removed.
        mModel.stopHandlerThread();
        unregisterReceiver(mModel);
        unregisterReceiver(mAppsList);
        
        ContentResolver resolver = getContentResolver();
        resolver.unregisterContentObserver(mFavoritesObserver);        
    }

    /**
     * Synchronized so the background thread started in onCreate and any other caller share one
     * instance built from mAppsList.data.
     */
    public synchronized AppsModel getAppsModel() {
        if (mAppsModel == null) {
            mAppsModel = new AppsModel(this, mAppsList.data);
        }
        return mAppsModel;
    }

    public AppsList getAppsList() {
        return mAppsList;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    WorkspaceModel getModel() {
        return mModel;
    }
    
    /**
     * Created on first call and reused after that; not synchronized.
     */
    AppWidgetManager getAppWidgetManager(){
        if(mAppWidgetManager == null){
            mAppWidgetManager = AppWidgetManager.getInstance(this);
        }
        return mAppWidgetManager;
    }
    
    /**
     * The first call creates the host with APPWIDGET_HOST_ID and starts listening; later calls
     * return the same listening host.
     */
    HomeAppWidgetHost getHomeAppWidgetHost(){
    	if(mHomeAppWidgetHost == null){
            mHomeAppWidgetHost = new HomeAppWidgetHost(this,APPWIDGET_HOST_ID);
            mHomeAppWidgetHost.startListening();
        }        	
        
        return mHomeAppWidgetHost;
    }
    
    /**
     * The preferences file is read only on the first call, using that call's context; later calls
     * return the cached object.
     */
    LocaleConfiguration getLocaleConfiguration(Context context) {
        if (mLocaleConfiguration == null) {
            mLocaleConfiguration = new LocaleConfiguration();
            readConfiguration(context, mLocaleConfiguration);
        }
        
        return mLocaleConfiguration;
    }
    
    /**
     * Fields are read in the order writeConfiguration writes them. A missing file or a short read
     * is ignored, so unread fields keep their defaults: for example, if only the locale is
     * present, locale is set while mcc and mnc stay -1.
     */
    static void readConfiguration(Context context, LocaleConfiguration configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput(PREFERENCES));
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * On a write error the file is deleted, so a later read finds no file rather than a partial
     * record.
     */
    static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput(PREFERENCES, MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            // Ignore
            context.getFileStreamPath(PREFERENCES).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * The flag is only stored and returned in this class.
     */
    public void setDataSwitchEnable(boolean enable){
        mDataSwitch = enable;
    }

    public boolean getDataSwitchEnable(){
        return mDataSwitch;
    }
    
    /**
     * An mcc or mnc of -1 means that no value was read.
     */
    static class LocaleConfiguration {
        public String locale;
        public int mcc = -1;
        public int mnc = -1;
    }

    static {
        // Loads the native library when the class is first loaded, which is before onCreate runs.
        System.loadLibrary("amui");
    }
 
    /**
     * Observer invoked on every change to the favorites content.
     */
    private final ContentObserver mFavoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        	// The workspace is marked dirty before the loader starts, so the loader reloads
        	// instead of reusing its current data.
        	mModel.setWorkspaceDirty();
            mModel.startLoader(HomeApplication.this, false);
        }
    };

}
