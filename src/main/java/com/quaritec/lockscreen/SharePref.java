/*
 * Persists one flag, whether a password has been set, in a private shared-preferences file so it
 * survives restarts.
 */
package com.quaritec.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePref {

    private static final String PRIVATE = "PRIVATE";
    private static final String IS_PASSWORD = "IS_PASSWORD";
    private SharedPreferences sharedPreference;
    private Context context;

    public SharePref(Context context) {
        this.context = context;
        this.sharedPreference = context.getSharedPreferences(PRIVATE, Context.MODE_PRIVATE);
    }

    public void savePasswordSetValue(boolean isSet) {
        // apply() commits in the background, so this returns before the value reaches disk.
        this.sharedPreference.edit().putBoolean(IS_PASSWORD, isSet).apply();
    }

    public boolean getPasswordValue() {
        // Reads false until the flag is first saved.
        return sharedPreference.getBoolean(IS_PASSWORD, false);
    }
}
