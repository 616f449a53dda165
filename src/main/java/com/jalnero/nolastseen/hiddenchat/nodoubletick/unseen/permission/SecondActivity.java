/*
 * Second onboarding screen, for notification access. If this package already appears among the
 * enabled notification listeners, it goes straight to HomeActivity. Otherwise, after a one-second
 * delay, it plays a sound and reveals Next. Next opens the listener settings with request code 1.
 * On return, onActivityResult checks again and moves on only if access is now on. The back button
 * is blocked with a toast, so the user cannot leave until access is given.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.permission;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.HomeActivity;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;

import java.io.IOException;

public class SecondActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The settings action as a raw string; onClick builds the intent from it.
     */
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Settings.Secure key whose value lists the enabled listener components.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private MediaPlayer player;
    private SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        Log.i("TAG", "onCreate Second Activity");
        findViewById(R.id.next).setOnClickListener(this);
        switchCompat = findViewById(R.id.overlay_switch);
        // Checked before the delayed sound is scheduled, so a user who already granted access
        // hears nothing and skips the screen.
        if (isNotificationServiceEnabled()) {
            Intent i = new Intent(SecondActivity.this, HomeActivity.class);
            startActivity(i);
            overridePendingTransitionEnter();
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        player = new MediaPlayer();
                        AssetFileDescriptor descriptor = getAssets().openFd("sound.mp3");
                        player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                                descriptor.getLength());
                        player.prepare();
                        player.start();
                        findViewById(R.id.next).setVisibility(View.VISIBLE);
                        descriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    switchCompat.setChecked(true);
                }
            }, 1000);
        }
    }

    /**
     * Is Notification Service Enabled.
     * Verifies if the notification listener service is enabled.
     * @return True if enabled, false otherwise.
     */
    private boolean isNotificationServiceEnabled(){
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        // A null or empty value means no listener is enabled, and the method falls through to
        // false.
        if (!TextUtils.isEmpty(flat)) {
            // The value is a colon-separated list of flattened components. For example,
            // "a.b/a.b.Svc:c.d/c.d.Svc" splits into two entries.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Malformed entries that cannot be parsed come back as null and are skipped.
                if (cn != null) {
                    // Matching is by package only, so any enabled listener from this app counts.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            if (!isNotificationServiceEnabled()){
                // If the settings screen cannot be opened, the exception is swallowed and the user
                // stays here.
                try {
                    Intent i = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivityForResult(i, 1);
                } catch (Exception e){

                }
            } else {
                Log.i("CHECK", "Second Activity 67");
                Intent i = new Intent(SecondActivity.this, HomeActivity.class);
                startActivity(i);
                overridePendingTransitionEnter();
                finish();
            }
        }
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back button only shows the toast and never closes the
        // activity.
        Toast.makeText(this, "Give Authorization", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If access is still off, nothing happens, and Next can be pressed again.
        if (requestCode == 1) {
            // back from the notification access settings
            if (isNotificationServiceEnabled()) {
                Log.i("CHECK", "Second Activity 67");
                Intent i = new Intent(SecondActivity.this, HomeActivity.class);
                startActivity(i);
                overridePendingTransitionEnter();
                finish();
            }
        }
    }
}
