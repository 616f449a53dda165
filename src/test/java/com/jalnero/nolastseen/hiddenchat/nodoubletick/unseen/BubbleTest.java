/*
 * Checks the floating bubble through the views held by Robolectric's WindowManager shadow. Chat
 * notifications posted through Chats make the bubble appear with a message count and the sender's
 * initial. A tap starts HomeActivity, and dropping the bubble on the trash removes it; after
 * either, the count starts over. While HomeActivity is resumed, or the bubble setting is off, no
 * bubble is added, yet the message is still stored.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.database.Repository;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Chats chats = new Chats();

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Returns null when no bubble is shown, and fails the test if two are shown.
     */
    private BubbleLayout bubble() {
        BubbleLayout shown = null;
        for (View view : windows()) {
            if (view instanceof BubbleLayout) {
                assertNull("one bubble at a time", shown);
                shown = (BubbleLayout) view;
            }
        }
        return shown;
    }

    private String counter() {
        return ((TextView) bubble().findViewById(R.id.counter)).getText().toString();
    }

    /**
     * Down time and event time are the same instant; idling the main looper then runs whatever the
     * touch posted.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bubbleCountsMessagesAndATapOpensHome() {
        chats.whatsApp("Bob:", "one");
        chats.whatsApp("Bob:", "two");
        chats.whatsApp("Bob:", "three");
        // Three messages from one sender give a count of 3 and the first letter of the name.
        assertEquals("3", counter());
        assertEquals("B", ((TextView) bubble().findViewById(R.id.avatar)).getText().toString());

        BubbleLayout bubble = bubble();
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        // A down followed by an up at the same point counts as a tap.
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(bubble());
    }

    @Test
    public void countStartsOverAfterTapOrTrashAndBubbleHidesWhenOffOrInFront() {
        chats.whatsApp("Bob:", "one");
        touch(bubble(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble(), MotionEvent.ACTION_UP, 10, 10);
        // Built and then paused, so the in-front flag is false and the next message may show a
        // bubble.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().pause();
        chats.whatsApp("Bob:", "two");
        assertEquals("1", counter());

        BubbleLayout bubble = bubble();
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        // The first move starts the drag; the trash is then taken as the last added view that is
        // not a bubble.
        touch(bubble, MotionEvent.ACTION_MOVE, 200, 900);
        View trash = null;
        for (View view : windows()) {
            if (!(view instanceof BubbleLayout)) trash = view;
        }
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
        // One pixel inside the trash's on-screen corner, so the release lands on it.
        touch(bubble, MotionEvent.ACTION_MOVE, at[0] + 1, at[1] + 1);
        touch(bubble, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        assertNull(bubble());
        chats.whatsApp("Bob:", "three");
        assertEquals("1", counter());

        touch(bubble(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble(), MotionEvent.ACTION_UP, 10, 10);
        // Resumed again, so HomeActivity is in front and the next message must add no bubble.
        home.resume();
        chats.whatsApp("Ann:", "while home is in front");
        assertNull(bubble());
        home.pause();
        new SharedPref(app).setBubble(false);
        chats.whatsApp("Ann:", "bubble off");
        // Both of the last two messages are stored even though neither showed a bubble.
        assertEquals(2, Repository.INSTANCE.getMessages("Ann", "WhatsApp").size());
        assertNull(bubble());
    }
}
