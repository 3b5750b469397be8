// Stand-in for UniversalVideoView's UniversalMediaController: a play/pause and a full-screen
// button over the video; full screen is left to the OrientationListener.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UniversalMediaController extends FrameLayout {
    public interface OrientationListener {
        void onOrientationChange();
    }

    private final TextView playPause;
    private OrientationListener orientationListener;
    private UniversalVideoView player;
    private boolean playing;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only these two text buttons are drawn; the library's controller also has a seek bar and
        // time labels, which this stub lacks.
        playPause = button("Play", Gravity.BOTTOM | Gravity.LEFT);
        playPause.setOnClickListener(v -> {
            if (player == null) return;
            if (playing) player.pause();
            else player.start();
        });
        button("Full screen", Gravity.BOTTOM | Gravity.RIGHT).setOnClickListener(v -> {
            if (orientationListener != null) orientationListener.onOrientationChange();
        });
    }

    private TextView button(String text, int gravity) {
        TextView button = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x99000000);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    public void setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    void setPlayer(UniversalVideoView player) {
        this.player = player;
    }

    void update(boolean playing) {
        this.playing = playing;
        playPause.setText(playing ? "Pause" : "Play");
    }
}
