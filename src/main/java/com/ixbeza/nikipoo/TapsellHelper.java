/*
 * Wraps the Tapsell SDK for one ad zone. initAndLoad initializes the SDK and requests an ad a
 * second later. The request callback stores the returned adId, and showAd plays that ad and
 * requests the next one when it closes. The host receives one event, onTapsellAdClosed, which
 * fires from the reward callback.
 */
package com.ixbeza.nikipoo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellShowOptions;

public class TapsellHelper {

    private TapsellListener tapsellListener;

    /**
     * Holds the last id delivered by onAdAvailable. It stays null until a request succeeds, and
     * request errors leave it unchanged.
     */
    private String adId;

    public TapsellHelper(TapsellListener tapsellListener) {
        this.tapsellListener = tapsellListener;
    }

    public void initAndLoad(AppCompatActivity activity) {
        initService(activity);
        // Handler() uses the calling thread's Looper, so initAndLoad must run on a Looper thread.
        // The request runs 1000 ms after initialize has been called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd(activity);
            }
        }, 1000);

    }

    private void initService(AppCompatActivity activity) {
        Tapsell.initialize(activity.getApplication(), activity.getString(R.string.tapsell_init));
    }

    private void requestAd(Context context) {
        TapsellAdRequestOptions options = new TapsellAdRequestOptions();
        options.setCacheType(TapsellAdRequestOptions.CACHE_TYPE_CACHED);
        Tapsell.requestAd(context, context.getString(R.string.tapsell_zone_id), options, new TapsellAdRequestListener() {
            @Override
            public void onAdAvailable(String pAdId) {
                adId = pAdId;
            }

            @Override
            public void onError(String error) {
            }
        });

    }

    public void showAd(Activity activity) {
        // Shows whatever adId the last request stored, which is null if no ad has arrived yet.
        Tapsell.showAd(activity, activity.getString(R.string.tapsell_zone_id), adId, new TapsellShowOptions(), new TapsellAdShowListener() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {
                // Requests a fresh ad so the next showAd has a new adId.
                requestAd(activity);
                Log.i("oooooooooo", "onClosed: ");
            }

            @Override
            public void onError(String s) {
                Log.i("oooooooooo", "onError: " + s);
            }

            @Override
            public void onRewarded(boolean completed) {
                // Fires whether or not the ad was watched to the end, because the completed flag
                // is not checked.
                tapsellListener.onTapsellAdClosed();
            }
        });
    }

    public interface TapsellListener {
        void onTapsellAdClosed();
    }
}
