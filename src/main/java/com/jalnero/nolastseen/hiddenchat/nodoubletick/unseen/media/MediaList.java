/*
 * Takes the message text passed under ChatAdapter.MEDIA_KEY and picks what to show by which marker
 * it contains. With the first marker it lists the images folder in a two-column grid, newest first
 * with ad slots. With the second it puts a VideoListFragment of the video folder's files,
 * unsorted, into the container. Text with neither marker leaves the screen empty.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Common;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.ChatAdapter;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.ImageListAdapter;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.adapters.OnItemClickListener;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.StatusModel;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.VideoListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The WhatsApp media behind a chat message: images for a camera marker, videos for a film-camera
 * marker.
 */
public class MediaList extends AppCompatActivity implements OnItemClickListener,
        VideoListFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        // The extra must be present, since contains on a null text throws.
        String text = getIntent().getStringExtra(ChatAdapter.MEDIA_KEY);
        // The image check runs first, so text that holds both markers shows images.
        if (text.contains("\uD83D\uDCF7")) {
            showImages();
        } else if (text.contains("\uD83C\uDFA5")) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, VideoListFragment.newInstance(listFiles(Common.WHATSAPP_VIDEOS, "video"), false))
                    .commit();
        }
    }

    private ArrayList<StatusModel> listFiles(File folder, String type) {
        ArrayList<StatusModel> list = new ArrayList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is absent or unreadable, which gives an empty
        // list here; subfolders are skipped.
        if (files == null) return list;
        for (File file : files) {
            if (file.isFile()) list.add(new StatusModel(file.getName(), file.getPath(), type));
        }
        return list;
    }

    /**
     * Newest first, with a placeholder at every fifth position, where ImageListAdapter shows an ad.
     */
    private void showImages() {
        ArrayList<StatusModel> images = listFiles(Common.WHATSAPP_IMAGES, "image");
        Collections.sort(images, new Comparator<StatusModel>() {
            @Override
            public int compare(StatusModel lhs, StatusModel rhs) {
                // The arguments are swapped to sort by descending modification time, so a file
                // changed at 200 comes before one changed at 100. A missing file counts as 0 and
                // sorts last.
                return Long.compare(new File(rhs.getPath()).lastModified(), new File(lhs.getPath()).lastModified());
            }
        });
        ArrayList<StatusModel> list = new ArrayList<>();
        // Placeholders land at 0, 5, 10 and so on; six images give eight rows, with images at
        // positions 1 to 4, 6 and 7.
        Common.addWithAdSlots(list, images);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each placeholder spans both columns, so the four images between two placeholders
                // fill two rows of two.
                return position % 5 == 0 ? 2 : 1;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ImageListAdapter(this, list, this));
    }

    @Override
    public void onItemClick(StatusModel mediaInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Common.getUri(this, new File(mediaInfo.getPath())), "image/*");
        // The viewer app can read the content uri only because of this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
