/*
 * Plays one Content item in a UniversalVideoView, from a local file on external storage when
 * read/write permission is held and the file exists, and otherwise from the content URL. The start
 * position comes from the "time" intent extra and is applied once the player is prepared. On back,
 * or an orientation request from the controller, the current position goes back to the caller as a
 * "time" result. The seek position is kept through pause and instance-state restore, and
 * saveContent records the item in a Room database stored beside the videos.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.Room;

import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.presenter.ToView;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.ui.custom.LockScreen;
import com.ixbeza.nikipoo.utils.CPermission;
import com.ixbeza.nikipoo.utils.SAnimation;
import com.ixbeza.nikipoo.utils.Utils;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;

public class VideoActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback,
        ToView, View.OnClickListener, UniversalMediaController.OrientationListener {


    private Content content;

    private ContentDb db;

    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    private int cachedHeight;
    private int mSeekPosition;
    /**
     * Bundle key for mSeekPosition, which onPause sets only while the video is playing.
     */
    private String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    public static final int REQUEST_READ_WRITE = 1;

    private String fileName, videoPath, filePath;

    private final int STATE_HIDDEN = 0, STATE_START = 1, STATE_PROGRESS = 2, STATE_SUCCESS = 3, STATE_CANCEL = 4, STATE_ERROR = 5;
    /**
     * Last value given to manageDownloadView; setupLocal sets it to STATE_HIDDEN.
     */
    private int downloadState = STATE_START;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        setWidgetReferences();
        setWidgetListener();
        setupActivity();
    }


    private void setWidgetReferences() {
        mVideoView = findViewById(R.id.uvv_video);
        mMediaController = findViewById(R.id.uvv_controller);
    }


    private void setWidgetListener() {
        mVideoView.setVideoViewCallback(this);
        mVideoView.setOnClickListener(this);
    }

    private void setupActivity() {
        mVideoView.setMediaController(mMediaController);
        mMediaController.setOrientationListener(this);

        // Without a Content extra nothing can play, so the activity closes and skips all player
        // setup.
        content = (Content) getIntent().getSerializableExtra("content");
        if (content == null) {
            finish();
            return;
        }

        // Local copies live in Android/data/Nikipoo on external storage, named video_ plus the
        // content id; for example content id 42 gives video_42.
        filePath = Environment.getExternalStorageDirectory() + "/Android/data/Nikipoo";
        fileName = "video_" + content.getContentId();

        // The permission check runs first, so the file system is only touched when read/write
        // access is held.
        if (CPermission.justCheckReadWritePermission(this) && checkLocal()) {
            setupLocal();
        } else {
            setupServer();
        }

        mVideoView.setVideoPath(videoPath);
        mVideoView.requestFocus();
        mVideoView.setAutoRotation(false);
        mVideoView.start();
        // The "time" extra defaults to 0 when absent, which starts playback from the beginning.
        setTime(getIntent().getIntExtra("time", 0));

        customizeCovers();


        Log.i("dddddddddddd", "setupActivity: "+videoPath);

        new LockScreen(this).listen();
    }

    private boolean checkLocal() {
        File file = new File(filePath + File.separator + fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private void setupLocal() {
        videoPath = filePath + File.separator + fileName;
        manageDownloadView(STATE_HIDDEN);
    }

    private void setupServer() {
        videoPath = content.getUrl();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            videoPath = videoPath.replaceFirst("https", "http");
        }
    }


    private void pauseOrResume() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        } else {
            mVideoView.start();
        }
    }


    /**
     * The seek runs inside the prepared callback so it applies once the media is ready; time is in
     * milliseconds.
     */
    private void setTime(final int time) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.seekTo(time);
            }
        });
    }

    /**
     * After preparation it lays video_cover over the container with a blinking image, removes it
     * after 10000 ms (10 s) and reapplies the cover sizes; errors during removal are printed.
     */
    private void addFullScreenCover() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                final FrameLayout frame = findViewById(R.id.fravContainer);
                final View cover = getLayoutInflater().inflate(R.layout.video_cover, null);
                SAnimation.blink(cover.findViewById(R.id.ivvc));
                frame.addView(cover);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            frame.removeView(cover);

                            customizeCovers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 10000);


            }
        });
    }


    private void customizeCovers() {
        TextView tvLeftCover = findViewById(R.id.tvavLeftCover);
        TextView tvBottomCover = findViewById(R.id.tvavBottomCover);

        //----MEASUREMENT
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) tvBottomCover.getLayoutParams();
        // The bottom cover takes a tenth and the top cover 16% of the second value from
        // Utils.getScreenDimens; for 1920 that is 192 and 307.
        bottomParams.height = Utils.getScreenDimens(this).second / 10;

        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) tvLeftCover.getLayoutParams();
        topParams.height = Utils.getScreenDimens(this).second * 16 / 100;

        //----SET TITLE
        if (content != null) {
            tvLeftCover.setText(content.getTitle());
        }

    }





    /**
     * Only the first argument is stored, so at least one must be passed.
     */
    private void manageDownloadView(int... state) {
        downloadState = state[0];
    }

    private void checkAvailableStorage() {
        long bytes = Utils.getExternalAvailableSize();
        Log.i("ppppppppppp", "checkAvailableStorage: " + bytes);
        // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes; below it only a toast is shown
        // and nothing is blocked.
        if (bytes < 100 * 1024 * 1024) {
            Toast.makeText(this, "حافظه ی ذخیره سازی کافی در دسترس نمی باشد", Toast.LENGTH_LONG).show();
        }
    }


    private void switchLocal() {
        // A paused video has no captured position, so after the switch it restarts at 0.
        int position = 0;
        if (mVideoView.isPlaying()) {
            position = mVideoView.getCurrentPosition();
        }

        videoPath = filePath + File.separator + fileName;
        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
        mVideoView.seekTo(position);
        Log.i("ggggggggggg", "switchLocal: " + position);
    }

    private void hideDownloadViewWithDelay(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                manageDownloadView(STATE_HIDDEN);
            }
        }, delay);
    }

    /**
     * Marks the content as downloaded and purchased, inserts it into a Room database in the videos
     * folder and closes it after this one insert; allowMainThreadQueries lets the insert run on
     * the calling UI thread.
     */
    private void saveContent() {
        content.setDownloaded(true);
        content.setPurchased(true);

        db = Room.databaseBuilder(VideoActivity.this, ContentDb.class, filePath + File.separator + "offline_videos_database")
                .allowMainThreadQueries()
                .build();
        db.contentDao().insert(content);
        db.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored position goes through setTime so the seek waits for the prepared callback.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        setTime(mSeekPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateView(int reason, int status, Object... objects) {
    }


    @Override
    public void onStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    public void onPause(MediaPlayer mp) {

    }


    private void getContentFullInfo() {
    }


    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onOrientationChange() {
        // An orientation request from the controller is treated as back, so the caller still gets
        // the current position.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the current playback position in milliseconds as "time" with RESULT_OK before
        // the normal back handling closes the activity.
        intent.putExtra("time", mVideoView.getCurrentPosition());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
