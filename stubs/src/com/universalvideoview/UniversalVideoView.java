// Stand-in for UniversalVideoView: the platform VideoView, which reports start, pause and
// buffering to a VideoViewCallback and drives a UniversalMediaController.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * This stub extends the platform VideoView, whereas the library's view is its own
 * SurfaceView-based player.
 */
public class UniversalVideoView extends VideoView {
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    private UniversalMediaController controller;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer player;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(mp -> {
            player = mp;
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        });
        setOnInfoListener((mp, what, extra) -> {
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) callback.onBufferingStart(mp);
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) callback.onBufferingEnd(mp);
            return false;
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        controller.setPlayer(this);
    }

    // The stand-in never turns the screen with the device.
    public void setAutoRotation(boolean auto) {
    }

    @Override
    public void start() {
        super.start();
        if (callback != null) callback.onStart(player);
        if (controller != null) controller.update(true);
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) callback.onPause(player);
        if (controller != null) controller.update(false);
    }
}
