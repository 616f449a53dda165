/*
 * Creates one NotificationService through Robolectric's service setup. It feeds that service
 * notifications built from a package, title, text and ticker, wrapped as posted by that package
 * for the current user.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.notification.NotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the notification listener as the system creates it, and chat notifications posted
 * to it.
 */
class Chats {

    final NotificationService service = Robolectric.setupService(NotificationService.class);

    void whatsApp(String title, String text) {
        post("com.whatsapp", title, text, null);
    }

    void messenger(String title, String text) {
        // This form always carries a ticker made of the title, a colon and the text, while
        // whatsApp passes none.
        post("com.facebook.orca", title, text, title + ": " + text);
    }

    void post(String pack, String title, String text, String ticker) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .build();
        service.onNotificationPosted(new StatusBarNotification(pack, pack, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        // Idling the main looper runs what the post queued, such as broadcasts, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
