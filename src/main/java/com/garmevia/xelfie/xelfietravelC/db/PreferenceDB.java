package com.garmevia.xelfie.xelfietravelC.db;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the values of the settings screen from the default SharedPreferences. The context may be
 * an activity that is not attached yet, so the preferences are looked up at each call.
 */
public class PreferenceDB {

    private Context mContext;

    public PreferenceDB(Context context) {
        mContext = context;
    }

    /**
     * Returns false when the key is unset.
     */
    public boolean getBooleanFromPref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, false);
    }

    /**
     * A ListPreference stores its value as a string, so it is read back as a number. Returns 0 when
     * the key is unset.
     */
    public int getIntFromPref(String key) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, "0"));
    }
}
