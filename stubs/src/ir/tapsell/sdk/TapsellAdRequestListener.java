// Stand-in for Tapsell's TapsellAdRequestListener.
package ir.tapsell.sdk;

public interface TapsellAdRequestListener {
    void onAdAvailable(String adId);

    void onError(String message);
}
