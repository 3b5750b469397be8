/*
 * Plays a content item's media from its URL in a UniversalVideoView, with the item's picture above
 * it. setupActivity reads the content passed in the intent, starts playback and reports the play
 * to the server. The playback position is recorded in onPause and is kept across state saving and
 * restoring.
 */
package com.ixbeza.nikipoo.ui.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixbeza.nikipoo.ContentPlay;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.Content;
import com.squareup.picasso.Picasso;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class MusicActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    /**
     * Last known playback position. It is updated only in onPause while the media is playing and
     * in onRestoreInstanceState.
     */
    private int mSeekPosition;
    private String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    // server data
    private Content content;

    private ImageView ivPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_2);
        setWidgetReferences();
        setWidgetListener();
        setupActivity();
    }

    private void setWidgetReferences() {
        mVideoView = findViewById(R.id.uvv_video);
        mMediaController = findViewById(R.id.uvv_controller);
        ivPic = findViewById(R.id.ivamPic);
    }

    private void setWidgetListener() {
    }

    private void setupActivity() {
        // Without a "content" extra there is nothing to play, so the activity closes right away.
        content = (Content) getIntent().getSerializableExtra("content");
        if (content == null) {
            finish();
            return;
        }

        // The picture is loaded only when the image URL is present and not empty, so the layout's
        // default image remains otherwise.
        if (content.getImageUrl() != null && !content.getImageUrl().isEmpty()) {
            Picasso.get()
                    .load(content.getImageUrl())
                    .into(ivPic);
        }

        // The controller and callback are attached before the path is set and playback starts, so
        // the controls are in place from the first frame.
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(this);
        mVideoView.setVideoPath(content.getUrl());
        mVideoView.requestFocus();
        mVideoView.start();

        // The play is reported once for each run of setupActivity, sending the access token, a
        // type value of 4 and the content id.
        ContentPlay.played(SharedPref.getAccessToken(this), 4, content.getContentId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved position and seeks the player to it, so a recreated activity
        // continues where it paused.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        mVideoView.seekTo(mSeekPosition);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded only while playing, so a second pause keeps the earlier value.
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
    public void onStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {

    }
}
