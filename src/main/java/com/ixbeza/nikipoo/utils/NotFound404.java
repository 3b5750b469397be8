package com.ixbeza.nikipoo.utils;

import android.os.Handler;
import android.os.Looper;

import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.presenter.ToView;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells a view when a page's address answers 404 (not found).
 */
public class NotFound404 {

    public static final int REQUEST_NOT_FOUND = 404;

    /**
     * Asks for the page off the main thread; on a 404 the view gets
     * updateView(REQUEST_NOT_FOUND, ERROR) on the main thread.
     */
    public static void is404(final String url, final ToView toView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_NOT_FOUND) return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            toView.updateView(REQUEST_NOT_FOUND, APIMethods.ERROR);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
