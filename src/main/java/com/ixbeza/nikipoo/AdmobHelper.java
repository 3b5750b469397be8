/*
 * Loads Google Mobile Ads rewarded and interstitial ads and shows one on request, telling an
 * AdmobListener which position was served and whether the ad was rewarded. initAndLoad must run
 * before showAd, because showAd reads interstitialAd without a null check. showAd uses a loaded
 * rewarded ad first, then a loaded interstitial, and does nothing when neither is ready. Each
 * shown ad is loaded again from its callbacks, so a later showAd call can find it ready.
 */
package com.ixbeza.nikipoo;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobHelper {
    /**
     * Receives onAdmobAdSeen from the show callbacks and is set once in the constructor.
     */
    private AdmobListener listener;
    private InterstitialAd interstitialAd;
    /**
     * Stays null when initAndLoad was called with admobRewardedReady false, so showAd then goes
     * straight to the interstitial.
     */
    private RewardedAd rewardedAd;

    public AdmobHelper(AdmobListener listener){
        this.listener = listener;
    }

    /**
     * The SDK is started and both loads are issued at once; the loads do not wait for the
     * initialization listener.
     */
    public void initAndLoad(Context context, boolean admobRewardedReady){
        initService(context);
        if(admobRewardedReady)
            loadRewarded(context);
        loadInterstitial(context);
    }

    private void initService(Context context){
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    private void loadRewarded(Context context){
        // A new RewardedAd replaces the field on every load, so the reloads in showAd swap out the
        // object that the next isLoaded check reads.
        rewardedAd = new RewardedAd(context, context.getString(R.string.admob_rewarded));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        // Both load callbacks are empty, so a failed load only leaves isLoaded false and showAd
        // falls back to the interstitial.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void loadInterstitial(Context context){
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * position is not used for choosing the ad; it is only handed back to the listener.
     */
    public void showAd(final Activity activity, final int position){
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }
                @Override
                public void onRewardedAdClosed() {
                    // The rewarded ad is reloaded when it closes and also when a reward is earned.
                    loadRewarded(activity);
                }
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    loadRewarded(activity);
                    // The listener is told only when a reward is earned, with rewarded true;
                    // closing early gives no callback.
                    listener.onAdmobAdSeen(position, true);
                }
                @Override
                public void onRewardedAdFailedToShow(AdError adError) { }
            };
            rewardedAd.show(activity, adCallback);
        }else if(interstitialAd.isLoaded()){
            interstitialAd.show();
            // The listener is attached after show() and reloads the same InterstitialAd object
            // when it closes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
            // The interstitial is reported at once, with rewarded false, without waiting for it to
            // close.
            listener.onAdmobAdSeen(position, false);
        }
    }

    public interface AdmobListener {
        void onAdmobAdSeen(int position, boolean rewarded);
    }
}
