/*
 * Stores and reads typed values in one private SharedPreferences file. Reads go straight to the
 * preferences object, while each write takes an editor from openEditor, changes it and ends with
 * commitEditor, which saves synchronously.
 */
package com.briletro.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "BriletroSDKPref" file. batchMode is false here, so each write opens, applies and commits
 * its own editor.
 */
public class BasePreferences {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean batchMode = false;

    public BasePreferences(Context context) {
        preferences = context.getSharedPreferences("BriletroSDKPref", Context.MODE_PRIVATE);
    }

    public void setBoolean(String key, boolean value) {
        openEditor();
        editor.putBoolean(key, value);
        commitEditor();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * With no keys, the editor is still opened and an empty commit runs.
     */
    public void removeKeys(String... keys) {
        openEditor();
        for (String key : keys) {
            editor.remove(key);
        }
        commitEditor();
    }

    private void openEditor() {
        // An editor is created only when none is pending, and commitEditor clears it after every
        // write, so each write gets a fresh one.
        if (! batchMode && editor == null) {
            editor = preferences.edit();
        }
    }

    private void commitEditor() {
        if (! batchMode && editor != null) {
            editor.commit();
            editor = null;
        }
    }

}
