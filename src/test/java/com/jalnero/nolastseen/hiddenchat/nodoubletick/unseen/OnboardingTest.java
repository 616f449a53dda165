/*
 * Checks the two permission steps that come before the home screen, and the lock flag kept in
 * SharePref. The first step plays a sound and reveals Next; Next opens the overlay-permission
 * settings, and any result moves on to the second step. The second step asks for
 * notification-listener access and goes to HomeActivity only once the secure setting names this
 * app's NotificationService. ShadowMediaPlayer is given media info in setUp so that the sound can
 * be prepared and played.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.notification.NotificationService;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.permission.FirstActivity;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.permission.SecondActivity;
import com.quaritec.lockscreen.SharePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every data source a duration of 500 ms and a preparation delay of 0, so any sound
        // the activity opens can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Idling one second of main-looper time lets delayed work, such as revealing Next, run before
     * the test clicks.
     */
    private static Activity launchAndWait(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void firstStepPlaysSoundThenOpensOverlaySettingsThenSecondStep() {
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        View next = activity.findViewById(R.id.next);
        assertEquals(View.INVISIBLE, next.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Next shows only when sound.mp3 was opened, prepared and started.
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.overlay_switch)).isChecked());

        // Next opens the overlay settings with startActivityForResult, so the intent is read from
        // the activity's shadow and not from the application's queue.
        next.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // The result is RESULT_CANCELED, yet the step still moves on, so this step does not
        // require the permission to be granted.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(SecondActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStepGoesOnAtOnceWhenNoSettingsScreenExists() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the settings screen cannot open and the step must go straight
        // to SecondActivity.
        shadowOf(app).checkActivities(true);
        Activity activity = launchAndWait(FirstActivity.class);
        activity.findViewById(R.id.next).performClick();
        assertEquals(SecondActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void secondStepWaitsForNotificationAccess() {
        Activity activity = launchAndWait(SecondActivity.class);
        activity.findViewById(R.id.next).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SecondActivity.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        // RESULT_OK alone does not move on, because access is still off.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals("Give Authorization", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After access is granted, even RESULT_CANCELED leads to HomeActivity, so the step reads
        // the secure setting and not the result code.
        grantNotificationAccess();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondStepOpensHomeAtOnceWhenAccessIsOn() {
        grantNotificationAccess();
        // The step opens HomeActivity and finishes while it is being set up, before any click.
        Activity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void grantNotificationAccess() {
        // The setting holds component names separated by colons. The other app's listener comes
        // first, so the check must find this app's NotificationService among several entries.
        Settings.Secure.putString(app.getContentResolver(), SecondActivity.ENABLED_NOTIFICATION_LISTENERS,
                "other.app/.Listener:" + app.getPackageName() + "/" + NotificationService.class.getName());
    }

    @Test
    public void lockFlagIsFalseUntilSavedAndKeptAcrossInstances() {
        // Each assert uses a new SharePref, so the saved true must be stored outside the object:
        // by default the flag is false, and after a save it is true.
        assertFalse(new SharePref(app).getPasswordValue());
        new SharePref(app).savePasswordSetValue(true);
        assertTrue(new SharePref(app).getPasswordValue());
    }
}
