/*
 * Shows a full-screen splash over MainActivity's main frame and plays a bundled video with a
 * remembered mute setting. While the activity fetches the user, it switches between a loading
 * spinner and a reload/error message. One shared instance holds this state across calls: addSplash
 * builds the view and wires the listeners, and setMessage and setLoading toggle the loading and
 * reload views. The video's completion listener and the shouldFinish flag decide when removeSplash
 * runs and when the stored server user is handed to onUserInfoMain. The retry button uses the
 * state value to choose between anonymous registration and a user-info fetch.
 */
package com.ixbeza.nikipoo.ui.custom;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.fragments.FragmentContent;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;
import com.universalvideoview.UniversalVideoView;

public class Splash {

    /**
     * Created lazily by getInstance, where the null check has no locking. Being static, the
     * instance and all its flags outlive any single MainActivity.
     */
    private static Splash splash;
    /**
     * True while the spinner should show. The video completion listener re-applies the loading
     * view only while this holds, and setMessage clears it.
     */
    private boolean isLoading = true;

    public static final int STATE_REGISTER_ANONYMOUS = 0;
    public static final int STATE_GET_USER_INFO = 1;
    /**
     * Chooses what the reload button retries: 0 calls registerAnonymous and 1 calls
     * getSubscribedUserInfo(1). Any other value makes the button do nothing.
     */
    public int state = STATE_REGISTER_ANONYMOUS;
    /**
     * Set by the first video completion that finds it false. A completion that finds it already
     * true removes the splash.
     */
    private boolean shouldFinish = false;
    /**
     * Captured in onPrepared. Before that it is null, so mute and unMute save the preference and
     * swap the icon, then throw at setVolume inside their try blocks.
     */
    private MediaPlayer mp;
    private User user;
    private boolean isRemoved = false;


    //singleton
    private Splash(){}
    public boolean isRemoved() {
        return isRemoved;
    }
    public void setRemoved(boolean res){isRemoved = res;}
    public static Splash getInstance(){
        if(splash == null)
            splash = new Splash();
        return splash;
    }

    /**
     * Inflates the splash into framMain and starts playback. removeSplash later removes child
     * index 1, so framMain must hold exactly one child before the splash is appended. isRemoved
     * and isLoading are reset here, but state, shouldFinish and the stored user keep their earlier
     * values.
     */
    public void addSplash(final MainActivity activity){
        FrameLayout frameLayout = activity.findViewById(R.id.framMain);
        FrameLayout splashLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_splash, null);
        frameLayout.addView(splashLayout);

        addVersion(activity);

        muteIfDebug(activity);
        final UniversalVideoView mVideoView = activity.findViewById(R.id.vvls);

        //set video view dimens
        Pair<Integer, Integer> screenDimens = Utils.getScreenDimens(activity);
        // Sizes the video to the full screen, with first used as the width and second as the
        // height.
        mVideoView.getLayoutParams().width = screenDimens.first;
        mVideoView.getLayoutParams().height = screenDimens.second;

        // An android.resource URI built from the package name and the raw resource id plays the
        // video straight from the APK.
        mVideoView.setVideoURI(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.splash));
        // The prepared listener is registered before start() so the MediaPlayer is captured when
        // preparation finishes.
        getAndSetMediaPlayer(activity, mVideoView);
        mVideoView.start();
        setReloadListener(activity);
        setVideoViewListener(activity);
        // When offline at start, the offline-content link is shown right away; otherwise it
        // appears only once setMessage runs.
        if (!Utils.isOnline(activity))
            setOfflineContentListener(activity);

        setRemoved(false);
        isLoading = true;
    }

    public void addVersion(MainActivity activity){
        try {
            TextView tvVersionName = activity.findViewById(R.id.tvlsAppVersion);
            // The app's version name, displayed through Persian.persianalize.
            tvVersionName.setText(Persian.persianalize(BuildConfig.VERSION_NAME));
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * The mute icon gets no click handler until preparation finishes; then the saved preference is
     * applied to the fresh player.
     */
    public void getAndSetMediaPlayer(final MainActivity activity, UniversalVideoView mVideoView) {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mp = mediaPlayer;
                setMuteListener(activity);
                if (SharedPref.isSplashMute(activity)) mute(activity);
                else unMute(activity);
            }
        });
    }

    /**
     * Toggles against the stored preference, not the player's volume, so SharedPref decides the
     * next action.
     */
    private void setMuteListener(final MainActivity activity){
        ImageView ivMute = activity.findViewById(R.id.ivlsMute);
        ivMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (SharedPref.isSplashMute(activity)) unMute(activity);
                    else mute(activity);
                }catch (Exception e){ e.printStackTrace(); }
            }
        });
    }

    /**
     * Persists the choice first, then swaps the icon and zeroes both channels. unMute uses the
     * same order but sets 0.8 on each channel.
     */
    private void mute(Activity activity){
        try {
            SharedPref.setSplashMute(activity, true);
            ImageView view = activity.findViewById(R.id.ivlsMute);
            view.setImageResource(R.drawable.mute);
            mp.setVolume(0, 0);
        }catch (Exception e){ e.printStackTrace(); }
    }

    private void unMute(Activity activity){
        try {
            SharedPref.setSplashMute(activity, false);
            ImageView view = activity.findViewById(R.id.ivlsMute);
            view.setImageResource(R.drawable.unmute);
            mp.setVolume(0.8f, 0.8f);
        }catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Shows the offline link; a tap removes the splash and opens the content fragment with
     * which_item set to the offline item. Both addSplash and setMessage call this, and each call
     * just replaces the click listener.
     */
    private void setOfflineContentListener(final MainActivity activity){
        TextView tvContent = activity.findViewById(R.id.tvlsOfflineContent);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSplash(activity);
                Bundle bundle = new Bundle();
                bundle.putInt("which_item", FragmentContent.ITEM_OFFLINE);
                activity.loadFragment(MainActivity.FRAGMENT_CONTENT, bundle);
            }
        });
    }

    /**
     * Removes child index 1 without checking what it is. A second call removes whatever then sits
     * at index 1, or throws if nothing does, so callers can check isRemoved first.
     */
    public void removeSplash(MainActivity activity) {
        if (activity == null) return;

        FrameLayout fl = activity.findViewById(R.id.framMain);
        fl.removeViewAt(1);
        setRemoved(true);
    }

    public boolean shouldFinish() {
        return shouldFinish;
    }

    public void setShouldFinish(boolean shouldFinish) {
        this.shouldFinish = shouldFinish;
    }

    public void setServerUser(User user){
        this.user = user;
    }

    /**
     * A retry click shows the spinner before calling MainActivity, so a later setMessage call can
     * swap back to the reload view.
     */
    public void setReloadListener(final MainActivity activity) {
        TextView tvReload = activity.findViewById(R.id.tvlsReload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(state == STATE_REGISTER_ANONYMOUS){
                    setLoading(activity);
                    activity.registerAnonymous();
                }else if(state == STATE_GET_USER_INFO){
                    setLoading(activity);
                    activity.getSubscribedUserInfo(1);
                }
            }
        });
    }

    public void setState(int state){
        this.state = state;
    }

    /**
     * Switches to the error view: it clears isLoading and shows msg when it is non-null, while a
     * null keeps the previous text. It then swaps the spinner for the reload button and exposes
     * the offline link. A missing view is caught and logged.
     */
    public void setMessage(MainActivity activity, String msg){
        if(activity == null) return;
        try {
            isLoading = false;

            TextView tvMessage = activity.findViewById(R.id.tvlsMsg);
            if (msg != null) tvMessage.setText(msg);

            TextView tvReload = activity.findViewById(R.id.tvlsReload);
            LinearLayout linLoading = activity.findViewById(R.id.lllsLoading);

            tvReload.setVisibility(View.VISIBLE);
            linLoading.setVisibility(View.INVISIBLE);

            setOfflineContentListener(activity);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reverses setMessage's two toggles but leaves the offline link as it is. There is no try
     * block, so both views must exist in the current layout.
     */
    public void setLoading(MainActivity activity){
        if(activity == null) return;
        isLoading = true;
        TextView tvReload = activity.findViewById(R.id.tvlsReload);
        LinearLayout linLoading = activity.findViewById(R.id.lllsLoading);
        tvReload.setVisibility(View.INVISIBLE);

        linLoading.setVisibility(View.VISIBLE);

    }

    /**
     * Each completion re-shows the spinner while isLoading holds. The first completion only sets
     * shouldFinish, and one that finds it already true also removes the splash.
     */
    private void setVideoViewListener(final MainActivity activity) {
        UniversalVideoView mVideoView = activity.findViewById(R.id.vvls);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(isLoading) setLoading(activity);
                // Also true when shouldFinish was set through setShouldFinish. The user stored by
                // setServerUser, or null if none was set, goes to onUserInfoMain.
                if(shouldFinish()){
                    removeSplash(activity);
                    if(activity != null)
                        activity.onUserInfoMain(user);
                }
                else setShouldFinish(true);
            }
        });
    }

    private void muteIfDebug(Activity activity){
    }
}
