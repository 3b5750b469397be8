// Stand-in for the Tapsell ad SDK: nothing is fetched; a request answers with an ad on the main
// thread, and showing it opens it, rewards it as watched to the end and closes it.
package ir.tapsell.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tapsell {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int lastAd;

    public static void initialize(Application application, String appKey) {
    }

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options, TapsellAdRequestListener listener) {
        MAIN.post(() -> listener.onAdAvailable(zoneId + "-ad-" + ++lastAd));
    }

    public static void showAd(Context context, String zoneId, String adId, TapsellShowOptions options, TapsellAdShowListener listener) {
        MAIN.post(() -> {
            if (adId == null) {
                listener.onError("no ad available");
                return;
            }
            listener.onOpened();
            listener.onRewarded(true);
            listener.onClosed();
        });
    }
}
