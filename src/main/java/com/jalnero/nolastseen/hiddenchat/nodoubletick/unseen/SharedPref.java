/*
 * Keeps two booleans in the private preferences file "UNSEEN": whether the bubble is on, and
 * whether HomeActivity is in front, which HomeActivity writes on resume and pause.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    private static final String PRIVATE = "UNSEEN";
    private static final String BUBBLE = "BUBBLE";
    private static final String APP_LAUNCH = "APP_LAUNCH";
    private SharedPreferences sharedPreference;

    public SharedPref(Context context) {
        this.sharedPreference = context.getSharedPreferences(PRIVATE, Context.MODE_PRIVATE);
    }

    public void setBubble(boolean isOn) {
        // apply writes to disk in the background, but the new value can be read at once within
        // this process.
        this.sharedPreference.edit().putBoolean(BUBBLE, isOn).apply();
    }

    public boolean getBubble() {
        // The bubble is on until it is switched off.
        return sharedPreference.getBoolean(BUBBLE, true);
    }

    public void setAppLaunch(boolean inFront) {
        this.sharedPreference.edit().putBoolean(APP_LAUNCH, inFront).apply();
    }

    public boolean getAppLaunch() {
        // True only while HomeActivity is in front.
        return sharedPreference.getBoolean(APP_LAUNCH, false);
    }
}
