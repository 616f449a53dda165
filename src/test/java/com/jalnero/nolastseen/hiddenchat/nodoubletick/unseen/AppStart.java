/*
 * Boots the app under Robolectric, finds the activity named by the launch intent and runs it
 * through setup. It then advances the main looper one second and draws the window's decor view
 * into a bitmap, which it saves as a PNG and whose path it prints.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part in starting the app, not a test (the test command leaves it out): launches the
 * manifest's launcher activity, lets it settle and writes a PNG of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a 500 ms duration and no preparation delay, so playback code
        // runs without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and this line would then throw.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted work and any delayed callbacks due within the next second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + ": " + png);
    }
}
