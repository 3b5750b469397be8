// Stand-in for Tapsell's TapsellAdShowListener.
package ir.tapsell.sdk;

public interface TapsellAdShowListener {
    void onOpened();

    void onClosed();

    void onError(String message);

    void onRewarded(boolean completed);
}
