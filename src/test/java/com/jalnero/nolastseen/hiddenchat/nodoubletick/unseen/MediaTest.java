/*
 * Checks the media browser and video player screens against real files in a temporary
 * external-storage tree. Before each test the WhatsApp image, video and save folders from Common
 * are emptied, then put creates files whose modified times set the list order. open starts
 * MediaList with a label in the MEDIA_KEY extra, and grid lays its RecyclerView out so that rows
 * exist to click. Clicks are checked through the intents the shadow application records, the
 * toasts shown, the files on disk and the paths handed to the media scanner.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.ChatAdapter;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.media.MediaList;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.StatusModel;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyFolders() {
        // Common's folders were fixed when the class loaded; Robolectric gives each test a new one.
        ShadowEnvironment.setExternalStorageDirectory(Common.folder.getParentFile().toPath());
        // mkdirs comes first because File.listFiles returns null for a folder that does not exist,
        // and the inner loop would then throw.
        for (File folder : new File[]{Common.WHATSAPP_IMAGES, Common.WHATSAPP_VIDEOS, Common.folder}) {
            folder.mkdirs();
            for (File file : folder.listFiles()) file.delete();
        }
    }

    /**
     * Writes the name's bytes, so each file is non-empty and its length equals the name's length.
     * The modified time is a fixed base minus age minutes: age 3 gives 1_000_000_000_000 - 180_000
     * = 999_999_820_000, so a larger age means an older file. The age * 60_000L product is a long,
     * so it does not overflow an int.
     */
    private static File put(File folder, String name, int age) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(1_000_000_000_000L - age * 60_000L);
        return file;
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the list is already
     * filled when this returns.
     */
    private ActivityController<MediaList> open(String text) {
        Intent intent = new Intent(app, MediaList.class).putExtra(ChatAdapter.MEDIA_KEY, text);
        return Robolectric.buildActivity(MediaList.class, intent).setup();
    }

    /**
     * Without a measure and a layout the RecyclerView creates no child views, and getChildAt would
     * return null. The fixed 1080 by 1920 size gives room for every row these small tests add.
     */
    private static RecyclerView grid(View root, int id) {
        RecyclerView grid = root.findViewById(id);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void imagesShowInTwoColumnsAndOpenInTheViewer() throws IOException {
        // The ages are added out of order (3, 1, 2), so the asserts below check sorting by
        // modified time and not by name or by creation order.
        put(Common.WHATSAPP_IMAGES, "a.jpg", 3);
        put(Common.WHATSAPP_IMAGES, "c.jpg", 1);
        put(Common.WHATSAPP_IMAGES, "b.jpg", 2);
        RecyclerView grid = grid(open("\uD83D\uDCF7 Photo").get().getWindow().getDecorView(), R.id.recyclerView);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // There are four items for three files. Child 1 opens c.jpg (age 1) and child 3 opens
        // a.jpg (age 3), so the images run newest first after a leading item that the test never
        // clicks.
        assertEquals(4, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the next call
        // sees only what later clicks start.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("c.jpg", view.getData().getLastPathSegment());
        grid.getChildAt(3).performClick();
        assertEquals("a.jpg", shadowOf(app).getNextStartedActivity().getData().getLastPathSegment());
    }

    @Test
    public void videosShowNewestFirstAndPlay() throws IOException {
        // With the video folder empty, the not-found layout is shown.
        assertEquals(View.VISIBLE, open("\uD83C\uDFA5 Video").get().findViewById(R.id.not_found_layout).getVisibility());

        // The ages are 1 to 6, so v1.mp4 is the newest.
        for (int i = 1; i <= 6; i++) put(Common.WHATSAPP_VIDEOS, "v" + i + ".mp4", i);
        ActivityController<MediaList> media = open("\uD83C\uDFA5 Video");
        RecyclerView grid = grid(media.get().findViewById(R.id.container), R.id.recyclerViewVideosList);
        // There are eight items for six videos; positions 0 and 5 both report view type 1.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemViewType(0));
        assertEquals(1, grid.getAdapter().getItemViewType(5));

        // Child 1 is v1.mp4, which the later assert expects to be gone after the delete.
        grid.getChildAt(1).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The default passed is true, so this passes only when the extra is present and set to
        // false.
        assertFalse(play.getBooleanExtra("KEY_STATUS_DOWNLOADER", true));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        button(video, "Delete").performClick();
        confirm();
        assertFalse(new File(Common.WHATSAPP_VIDEOS, "v1.mp4").exists());
        assertTrue(video.isFinishing());

        // Pausing and resuming the list must reload it from disk: 7 items, one fewer than before
        // the delete.
        media.pause().resume();
        assertEquals(7, grid(media.get().findViewById(R.id.container), R.id.recyclerViewVideosList).getAdapter().getItemCount());
    }

    /**
     * findViewsWithText matches when the text contains the label, ignoring case. It searches only
     * under the speed-dial view, and get(0) throws when no button matches.
     */
    private static Button button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.speedDial).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /**
     * The looper is idled so that work posted by the dialog click runs before the test checks
     * files and toasts.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the player directly on any path, including a folder, with no list screen in front of
     * it.
     */
    private VideoActivity play(File file) {
        Intent intent = new Intent(app, VideoActivity.class)
                .putExtra("EXTRA_MEDIA_INFO", new StatusModel(file.getName(), file.getPath(), "video"));
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void videoIsSharedSavedOnceOrNotDeleted() throws IOException {
        File file = put(Common.WHATSAPP_VIDEOS, "v.mp4", 1);
        VideoActivity video = play(file);
        button(video, "Share").performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes through a chooser, and the real intent sits in its EXTRA_INTENT.
        assertEquals("v.mp4", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        button(video, "Save").performClick();
        assertEquals("Video Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(video.isFinishing());
        File copy = new File(Common.folder, "v.mp4");
        // Both files have the same length, the bytes of "v.mp4", so the copy holds the whole file.
        assertEquals(file.length(), copy.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
        // A second save of the same file finds the copy already in the save folder; it shows a
        // toast and leaves the player open.
        VideoActivity again = play(file);
        button(again, "Save").performClick();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // File.delete fails on a folder that is not empty, so the file placed inside this one
        // forces the delete to fail.
        File busy = new File(Common.WHATSAPP_VIDEOS, "busy");
        busy.mkdir();
        put(busy, "inside", 1);
        VideoActivity undeletable = play(busy);
        button(undeletable, "Delete").performClick();
        confirm();
        assertEquals("Failed to delete file", ShadowToast.getTextOfLatestToast());
        assertFalse(undeletable.isFinishing());
    }

    /**
     * Copying a missing file returns 0 and writes no copy. Deleting a missing path still returns
     * true.
     */
    @Test
    public void copyAndDeleteReportFailures() {
        File missing = new File(Common.WHATSAPP_VIDEOS, "missing.mp4");
        assertEquals(0, Common.copyImage(missing));
        assertFalse(new File(Common.folder, "missing.mp4").exists());
        assertTrue(Common.deleteFile(missing.getPath()));
    }
}
