/*
 * Keeps one process-wide list of profiles and the current profile index, built from ProfileUtils
 * settings on the first getModel call. Profile objects are inner instances, so renameTo can
 * persist a new name and notify the model's single change listener. Lookups go through profile(),
 * which matches on the profile index rather than the array position.
 */
package com.motorola.mmsp.threed.motohome;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProfilesModel {
    private static final String TAG = "ProfilesModel";
    /**
     * Expected number of profiles; default names fill in indexes below it that the settings lack.
     */
    static final int PROFILES_NUMBER = 3;
    /**
     * Created lazily under the class lock; context arguments to later calls are ignored.
     */
    private static ProfilesModel sModel;
    final Context mContext;
    private final Profile[] mProfiles;
    private int mCurrentProfile;
    OnChangeListener mOnChangeListener;

    OnChangeListener getOnChangeListener() {
        return mOnChangeListener;
    }

    void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    public interface OnChangeListener {
        void onChange(int index);
    }

    public static final synchronized ProfilesModel getModel(Context context) {
        if (sModel == null) {
            sModel = new ProfilesModel(context);
        }
        return sModel;
    }

    public class Profile {
        private final int mIndex;
        private String mName;

        Profile(int index, String name) {
            mIndex = index;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public int getIndex() {
            return mIndex;
        }

        @Override
        public String toString() {
            return "Profile[" + getName() + "]";
        }

        public void renameTo(Context context, String name) {
            mName = name;
            ProfileUtils.updateProfileField(context, mIndex,
                    "displayName", name);
            // There is a single listener slot, so setting a new listener replaces the previous
            // one.
            if (mOnChangeListener != null) {
                mOnChangeListener.onChange(mIndex);
            }
        }
    }

    public int getProfileCount() {
        return mProfiles.length;
    }

    public Profile[] getProfiles() {
        return mProfiles;
    }

    public int getCurrentProfileIndex() {
        return mCurrentProfile;
    }

    /**
     * Null when the current index has no entry in the array.
     */
    public Profile getCurrentProfile() {
        return profile(mCurrentProfile);
    }

    /**
     * Only updates the in-memory value.
     */
    public void setCurrentProfileIndex(int index) {
        mCurrentProfile = index;
    }

    /**
     * The profile with the given index, which is not its array position when a name repeats; null
     * when it was skipped.
     */
    public Profile profile(int index) {
        for (Profile profile : mProfiles) {
            if (profile.getIndex() == index) {
                return profile;
            }
        }
        return null;
    }

    private ProfilesModel(Context context) {
        // Settings are initialized before the count and names are read.
        ProfileUtils.initAppSettings(context);
        final Profile[] profiles;

        int count = ProfileUtils.getProfileCount(context);
        // A count of 0 gives three fixed test profiles with indexes 0 to 2.
        if (count == 0) {
            // hard coded in case we're in a testing environment.
            Log.w(TAG, "Couldn't find any profiles in app_setting: faking it.");
            profiles = new Profile[] {
                new Profile(0, "Home Test"),
                new Profile(1, "Work Test"),
                new Profile(2, "Other Test")
            };
        } else {
            List<Profile> profileList = new ArrayList<Profile>();
            List<String> profileNameList = new ArrayList<String>();
            // A name that repeats an earlier one is skipped. The array can then be shorter than
            // count, and array positions can differ from Profile indexes. For example, names A, A,
            // B give [index 0 "A", index 2 "B"]; profile(2) finds "B" by its index.
            for (int i = 0; i < count; i ++) {
                // Profiles with a name already seen are skipped
                String name = ProfileUtils.getProfileName(context, i);
                if (!profileNameList.contains(name)) {
                    profileNameList.add(name);
                    profileList.add(new Profile(i, name));
                }
            }

            // Fill the missing profiles with the default names
            if (count != PROFILES_NUMBER) {
                Log.w(TAG, "Setup provider doesn't populated all profiles yet. " +
                        "Faking the missed ones");
                Resources res = context.getResources();
                String[] defaultNames = {
                    res.getString(R.string.default_profile_name_0),
                    res.getString(R.string.default_profile_name_1),
                    res.getString(R.string.default_profile_name_2)
                };

                for (int i = count; i < defaultNames.length; i ++) {
                    if (!profileNameList.contains(defaultNames[i])) {
                        profileNameList.add(defaultNames[i]);
                        profileList.add(new Profile(i, defaultNames[i]));
                    }
                }
            }

            profiles = profileList.toArray(new Profile[profileList.size()]);
        }

        mContext = context;
        mProfiles = profiles;
        // Read from settings without checking that a profile with that index exists.
        mCurrentProfile = ProfileUtils.getCurrentProfile(context);
    }
}
