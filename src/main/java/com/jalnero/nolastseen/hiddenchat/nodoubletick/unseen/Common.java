package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.StatusModel;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status.VideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Folders and file actions shared by the media screens.
 */
public class Common {

    /**
     * Where saved media are copied to.
     */
    public static final File folder = new File(Environment.getExternalStorageDirectory(), "Unseen");
    public static final File WHATSAPP_IMAGES = new File(Environment.getExternalStorageDirectory(),
            "WhatsApp/Media/WhatsApp Images");
    public static final File WHATSAPP_VIDEOS = new File(Environment.getExternalStorageDirectory(),
            "WhatsApp/Media/WhatsApp Video");

    /**
     * Adds the items to rows, with a blank StatusModel at every fifth position, where the grid
     * adapters show an ad.
     */
    public static void addWithAdSlots(List<StatusModel> rows, List<StatusModel> items) {
        for (StatusModel item : items) {
            if (rows.size() % 5 == 0) rows.add(new StatusModel("", "", ""));
            rows.add(item);
        }
    }

    public static void startVideoPlayerActivity(Context context, StatusModel mediaInfo, boolean statusDownloader) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("EXTRA_MEDIA_INFO", mediaInfo);
        intent.putExtra("KEY_STATUS_DOWNLOADER", statusDownloader);
        context.startActivity(intent);
    }

    /**
     * A content uri for a file on external storage, readable by the app that receives it.
     */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private static Intent videoIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static void shareVideoFile(Context context, String path, String title) {
        context.startActivity(Intent.createChooser(videoIntent(context, path), title));
    }

    public static void rePostVideoFile(Context context, String path, String title) {
        Intent intent = videoIntent(context, path);
        intent.setPackage("com.whatsapp");
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Returns whether the file is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        file.delete();
        return !file.exists();
    }

    /**
     * Copies the file into folder: 1 when copied, 2 when a file of that name is already there,
     * 0 when the copy failed.
     */
    public static int copyImage(File file) {
        File copy = new File(folder, file.getName());
        if (copy.exists()) {
            return 2;
        }
        folder.mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            copy.delete();
            return 0;
        }
    }
}
