/*
 * Plays one status video passed in the launching intent and offers share, delete and save actions
 * from a speed-dial menu. onCreate reads the StatusModel, starts playback only if its file exists,
 * and wires up the menu. Delete asks for confirmation before removing the file. Save copies the
 * file after the interstitial ad's close callback, then asks the media scanner to index the copy.
 * onPause records the playback position and onResume seeks back to it, so videoView must stay null
 * whenever no file was found.
 */
package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.status;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import com.iplex.adslibrariy.LoadIntrestialAd;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.Common;
import com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen.R;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;

public class VideoActivity extends AppCompatActivity {
    private static final String TAG = "VideoActivity";
    private StatusModel mediaInfo;
    private static final String SEPARATOR = "/";
    private VideoView videoView;
    private int stopPosition = 0;
    private MediaScannerConnection conn;
    private ProgressDialog progress;
    private boolean statusDownloader;

    LoadIntrestialAd.Builder mLoadIntrestialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
       mLoadIntrestialAd = LoadIntrestialAd.Builder.build(R.string.interstitial_ad, this);
        // The intent must carry a StatusModel under EXTRA_MEDIA_INFO; its path drives playback and
        // every menu action below.
        mediaInfo = getIntent().getParcelableExtra("EXTRA_MEDIA_INFO");
        // Defaults to true when the launcher leaves the flag out.
        statusDownloader = getIntent().getBooleanExtra("KEY_STATUS_DOWNLOADER", true);

        File videoFile = new File(mediaInfo.getPath());
        // When the file is gone, videoView stays null but the menu is still wired, so the
        // lifecycle methods have to check for that null.
        if (!videoFile.exists()) {
            Log.i(TAG, "Video doesn't exists");
        } else {
            videoView = findViewById(R.id.videoView);
            videoView.setVideoPath(videoFile.getPath());
            videoView.requestFocus();
            videoView.start();
        }


        // Each handled action returns true to mark the selection consumed; any other id falls
        // through to false.
        SpeedDialView speedDialView = findViewById(R.id.speedDial);speedDialView.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem actionItem) {
                switch (actionItem.getId()) {
                    case R.id.share:
                        shareVideo();
                        return true;
                    case R.id.delete:
                        AlertDialog.Builder builder = null;
                        // The Material alert theme exists only from API 21, so older devices get
                        // the default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(VideoActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(VideoActivity.this);
                        }
                        builder.setTitle("Delete entry")
                                .setMessage("Are you sure you want to delete this entry?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteFile();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        return true;
                    case R.id.save:
                        // Saving runs inside the ad's close callback, so the copy happens only
                        // when onAdClose fires.
                        mLoadIntrestialAd.showAds(new LoadIntrestialAd() {
                            @Override
                            public void onAdClose() {
                                downloadFile();
                            }
                        });




                        return true;
                }
                return false;
            }
        });
        // Fills the speed dial from menu_context_status; the listener above reacts only to the
        // share, delete and save ids.
        speedDialView.inflate(R.menu.menu_context_status);




    }

    @Override
    public void onPause() {
        super.onPause();
        // No player exists when the video file was missing
        if (videoView == null) {
            return;
        }
        // Stop video when the activity is pause.
        stopPosition = videoView.getCurrentPosition(); //stopPosition is an int
        videoView.pause();
    }

    @Override  public void onResume() {
        super.onResume();
        if (videoView == null) {
            return;
        }

        // A position equal to the duration means the last playback ended, so the video restarts
        // rather than seeking to its end; for example, a 30000 ms clip paused at 30000 resumes at
        // 0.
        if (stopPosition == videoView.getDuration()) { // it reached the end of last playback
            stopPosition = 0;
        }

        // Resume video (At the beginning if stopPosition = 0)
        videoView.seekTo(stopPosition);
        videoView.start();
    }
    private void shareVideo() {
        Common.shareVideoFile(this, mediaInfo.getPath(), "Share Video");
    }

    private void rePostVideo() {
        Common.rePostVideoFile(this, mediaInfo.getPath(), "Share Video");
    }

    /**
     * The viewer closes only when Common.deleteFile reports success; on failure the user stays on
     * the video and sees a toast.
     */
    private void deleteFile() {
        if (Common.deleteFile(mediaInfo.getPath())) {
            finish();
        } else {
            Toast.makeText(this, "Failed to delete file", Toast.LENGTH_SHORT).show();
        }
    }


    private void downloadFile() {
        File file = new File(mediaInfo.getPath());


        // The result of copyImage picks the outcome: 1 shows "Video Saved", closes the activity
        // and rescans the gallery; 2 shows "Already Downloaded"; any other value does nothing
        // visible.
        switch (Common.copyImage(new File(mediaInfo.getPath()))) {


            case 1:
                Toast.makeText(this, "Video Saved", Toast.LENGTH_SHORT).show();
                finish();
                refreshGallery(file);
                break;

            case 2:
                Toast.makeText(this, "Already Downloaded", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void refreshGallery(File file) {
        // The scanned path is Common.folder plus the source file's name, so a status named abc.mp4
        // is scanned as abc.mp4 inside that folder; the MIME type is always video/mp4.
        File newFile = new File(Common.folder, file.getName());
        Log.i(TAG, "Refreshing gallery : " + file.getPath());
        MediaScannerConnection.scanFile(this, new String[]{newFile.getPath()}, new String[]{"video/mp4"}, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
