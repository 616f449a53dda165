/*
 * Drives HomeActivity and ChatActivity against a database filled through Chats before each test,
 * laying out the RecyclerView by hand so its rows exist as child views. The tests cover row order
 * and colour, reloading on a new message, the in-front and bubble preferences, and the chat
 * screen's order and media tap. They also cover deleting a whole conversation or marked messages,
 * and a ringing call's number relayed as a "Msg" broadcast.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.ChatAdapter;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.media.MediaList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Chats chats = new Chats();
    private ActivityController<HomeActivity> home;

    @Before
    public void postChats() {
        // Four messages in three conversations, the last from the Messenger package; the activity
        // is built afterwards, so its first load already sees them.
        chats.whatsApp("Bob:", "first");
        chats.whatsApp("Bob:", "second");
        chats.whatsApp("Carla Mendes:", "hello");
        chats.messenger("Ann", "yo");
        home = Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // measure and layout make the RecyclerView bind its rows, and 1080 by 1920 is tall enough
        // for every row these tests create.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String row(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Joins the initial, the title and the text into a single string for comparison.
        return ((TextView) row.findViewById(R.id.first_letter)).getText() + " "
                + ((TextView) row.findViewById(R.id.title)).getText() + ": "
                + ((TextView) row.findViewById(R.id.text)).getText();
    }

    private ChatActivity openChat(int position) {
        // The row click starts ChatActivity; building it from that intent carries the name and
        // pack extras.
        list(home.get()).getChildAt(position).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsOneRowPerConversationNewestFirstAndReloads() {
        RecyclerView list = list(home.get());
        assertEquals(3, list.getChildCount());
        // Newest conversation first: the Messenger one was posted last, and the conversation with
        // two messages shows its later one.
        assertEquals("A Ann: yo", row(list, 0));
        assertEquals("C Carla Mendes: hello", row(list, 1));
        assertEquals("B Bob: second", row(list, 2));
        // Messenger rows get the messenger colour, while WhatsApp rows have no background at all.
        assertEquals(app.getColor(R.color.messenger), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(null, list.getChildAt(1).getBackground());

        chats.whatsApp("Dan:", "new");
        // The new message's broadcast made the activity reload, so it tops the list.
        assertEquals("D Dan: new", row(list(home.get()), 0));
        assertEquals(4, list.getChildCount());

        SharedPref sharedPref = new SharedPref(app);
        // setup resumed the activity, which set the in-front flag.
        assertTrue(sharedPref.getAppLaunch());
        RoboMenu menu = new RoboMenu(app);
        home.get().onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.bubble).isChecked());
        // One selection turns off the bubble, which starts out checked.
        home.get().onOptionsItemSelected(menu.findItem(R.id.bubble));
        assertFalse(sharedPref.getBubble());
        home.pause();
        assertFalse(sharedPref.getAppLaunch());
    }

    @Test
    public void chatShowsMessagesOldestFirstAndOpensMedia() {
        chats.whatsApp("Bob:", "\uD83D\uDCF7 Photo");
        // The new marker message makes this conversation the newest, so row 0 opens it, now with
        // three messages, oldest first.
        RecyclerView list = list(openChat(0));
        assertEquals(3, list.getChildCount());
        assertEquals("first", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());

        // The third message holds the marker, so its row opens MediaList with the text as the
        // extra.
        list.getChildAt(2).performClick();
        Intent media = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaList.class.getName(), media.getComponent().getClassName());
        assertEquals("\uD83D\uDCF7 Photo", media.getStringExtra(ChatAdapter.MEDIA_KEY));

        list.getChildAt(0).performClick();
        assertEquals("Not a media file, select video or image", ShadowToast.getTextOfLatestToast());
        // A plain text row only shows the toast and starts nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesConversationOrMarkedMessages() {
        View row = list(home.get()).getChildAt(1);
        // A long press shows the row's delete button and vibrates.
        row.performLongClick();
        View delete = row.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        delete.performClick();
        // The whole conversation is gone from both the list and the table.
        assertEquals(2, list(home.get()).getChildCount());
        assertEquals(0, Repository.INSTANCE.getMessages("Carla Mendes", "WhatsApp").size());

        // After that delete, row 0 is Messenger and row 1 is the conversation with two messages.
        ChatActivity chat = openChat(1);
        RecyclerView list = list(chat);
        list.getChildAt(0).performLongClick();
        // The long press marks the first message and the tap marks the second, so the menu delete
        // removes both.
        list.getChildAt(1).performClick();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        assertEquals(0, list(chat).getChildCount());
        assertEquals(0, Repository.INSTANCE.getMessages("Bob", "WhatsApp").size());
        assertEquals(1, Repository.INSTANCE.getConversations().size());
    }

    @Test
    public void callStateChangeRelaysTheNumberAndReloadsTheList() {
        final List<String> numbers = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                numbers.add(intent.getStringExtra("title"));
            }
        }, new IntentFilter("Msg"));
        Model model = new Model();
        model.setName("Eve");
        model.setText("saved elsewhere");
        model.setPack("WhatsApp");
        // Saved directly, so no broadcast has reloaded the list yet.
        Repository.INSTANCE.saveTrack(model);

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Sent twice, yet the ringing number below must be relayed only once.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(numbers, "5550100"));
        // The relay also reloaded the list, so the directly saved row is now first.
        assertEquals("E Eve: saved elsewhere", row(list(home.get()), 0));
    }
}
