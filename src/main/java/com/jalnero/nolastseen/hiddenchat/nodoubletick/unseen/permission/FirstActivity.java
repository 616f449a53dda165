/*
 * First onboarding screen for the "draw over other apps" permission. After a one-second delay it
 * plays an asset sound, reveals the Next button and turns the switch on. Next opens the system
 * overlay settings for this package. When the user comes back with the matching request code, the
 * activity moves on to SecondActivity and finishes. The result code is not checked, so the flow
 * continues whether or not the permission was granted.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.permission;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {

    private Button next, granted;
    /**
     * Request code that links onActivityResult to the overlay settings request.
     */
    private int REQUEST_CODE = 771;
    private boolean isGranted = false;
    private MediaPlayer player;
    private SwitchCompat switchCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_first);
        findViewById(R.id.next).setOnClickListener(this);
        switchCompat = findViewById(R.id.overlay_switch);
        // The player is created only inside this delayed runnable, so it is still null if the
        // activity is destroyed within the first second.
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
                    // If the asset fails to open or prepare, this line is skipped, although the
                    // switch below is still checked.
                    findViewById(R.id.next).setVisibility(View.VISIBLE);
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                switchCompat.setChecked(true);
            }
        }, 1000);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            checkDrawOverlayPermission();
        }
    }

    /**
     * A private no-argument overload, separate from the framework's startActivity(Intent);
     * checkDrawOverlayPermission uses it as a fallback.
     */
    private void startActivity() {
        startActivity(new Intent(this, SecondActivity.class));
        overridePendingTransitionEnter();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Opens the system screen for the "draw over other apps" permission.
     * Goes straight to the next step if that screen can't be opened.
     * */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkDrawOverlayPermission() {
        try {
            // The "package:" URI points the settings screen at this app's own entry.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE);
        } catch (Exception e) {
            startActivity();
        }
    }

    /**
     * Called when the user returns from the permission screen.
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("TAG","OnActivity Result.");
        // Any other request code is ignored, and the user stays on this screen.
        if (requestCode == REQUEST_CODE) {
            Intent i = new Intent(FirstActivity.this, SecondActivity.class);
            startActivity(i);
            finish();
            overridePendingTransitionEnter();
        }
    }
}
