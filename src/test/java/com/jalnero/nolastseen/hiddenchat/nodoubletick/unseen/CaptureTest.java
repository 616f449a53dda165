/*
 * Posts chat notifications to the listener service through Chats and checks what the database then
 * holds. stored reads it back as name|text|pack entries, newest conversation first. One test also
 * checks the manifest entry of the listener and that each stored message sends one local "Msg"
 * broadcast. The other test pins down which titles are cleaned, which notifications are skipped
 * and that an exact repeat is dropped.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.service.notification.NotificationListenerService;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.notification.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private final Chats chats = new Chats();

    private static String stored() {
        StringBuilder rows = new StringBuilder();
        for (Model model : Repository.INSTANCE.getConversations()) {
            rows.append(model.getName()).append('|').append(model.getText()).append('|')
                    .append(model.getPack()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void chatNotificationsAreStoredAndAnnounced() {
        final List<Integer> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the REFRESH extra of each broadcast, or 0 if it is absent.
                refreshes.add(intent.getIntExtra("REFRESH", 0));
            }
        }, new IntentFilter("Msg"));

        ServiceInfo listener = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        // The first service answering the listener action must be NotificationService, guarded by
        // the bind permission so that only the system can bind it.
        assertEquals(NotificationService.class.getName(), listener.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);

        chats.whatsApp("Bob:", "hi");
        chats.messenger("Ann", "yo");
        // One broadcast per message, each with REFRESH 1; the trailing colon of the first title is
        // gone from the stored name.
        assertEquals("[1, 1]", refreshes.toString());
        assertEquals("Ann|yo|Messenger;Bob|hi|WhatsApp;", stored());

        // Running init again opens the same database file, so the rows survive.
        Repository.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertEquals("Ann|yo|Messenger;Bob|hi|WhatsApp;", stored());
    }

    @Test
    public void whatsAppTitlesAreCleanedAndRepeatsDropped() {
        chats.whatsApp("Bob:", "hi");
        chats.whatsApp("Bob:", "hi");
        chats.whatsApp("WhatsApp", "2 new messages");
        chats.whatsApp("Deleting messages", "...");
        chats.whatsApp("Family (3 messages): Bob", "dinner?");
        chats.whatsApp("Carla\u200B:", "ok");
        chats.whatsApp(null, "untitled");
        chats.post("com.facebook.orca", null, "untitled", "ticker");
        chats.post("com.whatsapp", "Bob:", "with ticker", "ticker");
        chats.post("com.facebook.orca", "Ann", "no ticker", null);
        // The expected result means all of these are skipped: the repeat, the summary titled with
        // the app's name, the deleting notice, both untitled posts, the com.whatsapp post with a
        // ticker and the com.facebook.orca post without one. The group title keeps only the part
        // before the parenthesis, and a zero-width space before the colon is removed.
        assertEquals("Carla|ok|WhatsApp;Family|dinner?|WhatsApp;Bob|hi|WhatsApp;", stored());
        assertEquals(1, Repository.INSTANCE.getMessages("Bob", "WhatsApp").size());
    }
}
