/*
 * Wraps one private SharedPreferences file with a string getter and setter per key. Setters go
 * through apply, so a getter sees the new value at once while the disk write happens later; a
 * missing key falls back to the default given in each getter.
 */
package com.minebex.makinfotech.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one private SharedPreferences file.
 */
public class AppPrefs {

    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    private void set(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getisRatingDialog() {
        return prefs.getString("isRatingDialog", "");
    }

    public void setisRatingDialog(String value) {
        set("isRatingDialog", value);
    }

    public String getSelectedPipID() {
        // Defaults to "0", the first frame, so CollageActivity can parse an index even before any
        // frame was chosen.
        return prefs.getString("SelectedPipID", "0");
    }

    public void setSelectedPipID(String value) {
        set("SelectedPipID", value);
    }

    public String getLastAMID() {
        return prefs.getString("LastAMID", "");
    }

    public void setLastAMID(String value) {
        set("LastAMID", value);
    }

    public void setIsFirstTimeLoading(String value) {
        set("IsFirstTimeLoading", value);
    }
}
