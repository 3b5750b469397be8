/*
 * Static getters and setters over the app's default SharedPreferences, each tied to one fixed key.
 * Every setter writes with apply(), which updates the in-memory values at once and writes to disk
 * in the background, so a getter called right after sees the new value. Each getter supplies its
 * own default for a missing key, and the defaults differ from key to key.
 */
package com.ixbeza.nikipoo;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPref {
    /**
     * Returns an empty string when no token has been stored.
     */
    public static String getAccessToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", "");
    }

    public static void setAccessToken(Context context, String accessToken) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("access_token", accessToken).apply();
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false) is
     * stored.
     */
    public static boolean isFirstLaunch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_first_launch", isFirstLaunch).apply();
    }

    public static void setUpdateId(Context context, long updateId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("update_id", updateId).apply();
    }

    /**
     * Returns 0 when no update id has been saved.
     */
    public static long getUpdateId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("update_id", 0L);
    }

    public static boolean purchasedContentFetched(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("purchased_content_fetched", false);
    }

    /**
     * The boolean parameter is stored under purchased_content_fetched.
     */
    public static void setPurchasedContentFetched(Context context, boolean isommercial) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("purchased_content_fetched", isommercial).apply();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static int getNikipoolRewardToBeShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("nikipool_reward", 0);
    }

    public static void setNikipoolRewardToBeShown(Context context, int amount) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("nikipool_reward", amount).apply();
    }

    public static String getFirebaseToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("firebase_token", "");
    }

    public static void setFirebaseToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("firebase_token", token).apply();
    }

    /**
     * Defaults to true, unlike most boolean flags here, so a missing key reads as saved.
     */
    public static boolean isFirebaseTokenSaved(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_firebase_token_saved", true);
    }

    public static void setFirebaseTokenSaved(Context context, boolean isSaved) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_firebase_token_saved", isSaved).apply();
    }

    /**
     * Defaults to false, so the splash is not muted until setSplashMute(true) is called.
     */
    public static boolean isSplashMute(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_splash_mute", false);
    }

    public static void setSplashMute(Context context, boolean isSplashMute) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_splash_mute", isSplashMute).apply();
    }

    /**
     * The value is stored as a plain int, and 0 is returned when it is unset.
     */
    public static int getDiscountGuideVisibility(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("discount_guide_visibility", 0);
    }

    public static void setDiscountGuideVisibility(Context context, int visibility) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("discount_guide_visibility", visibility).apply();
    }

    /**
     * The getter reads the same key that setVideoDownloadStartShowcaseShown writes.
     */
    public static boolean isVideoDownloadStartShowcaseShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_video_download_started_showcase_shown", false);
    }

    public static void setVideoDownloadStartShowcaseShown(Context context, boolean isShown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_video_download_started_showcase_shown", isShown).apply();
    }

    public static boolean isVideoDownloadFinishedShowcaseShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_video_download_finished_showcase_shown", false);
    }

    public static void setVideoDownloadFinishedShowcaseShown(Context context, boolean isShown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_video_download_finished_showcase_shown", isShown).apply();
    }

    public static int getSuccessfulAppLaunchCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("successful_app_launch_count", 0);
    }

    /**
     * Reads the current count and writes count + 1, so a stored 4 becomes 5. Because apply()
     * updates memory right away, two calls in a row add 2.
     */
    public static void addUpSuccessfulAppLaunchCount(Context context) {
        int currentCount = getSuccessfulAppLaunchCount(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("successful_app_launch_count", currentCount + 1).apply();
    }

    /**
     * Reads the key show_learning, which setShowCreativity writes, and defaults to false.
     */
    public static boolean showCreativity(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("show_learning", false);
    }

    public static void setShowCreativity(Context context, boolean showLearning) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("show_learning", showLearning).apply();
    }

    public static void setFullVersion(Context context, boolean isFullVersion) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("is_full_version", isFullVersion).apply();
    }

    /**
     * Returns false until setFullVersion(true) has been stored.
     */
    public static boolean isFullVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("is_full_version", false);
    }

    public static void setChampionsFetched(Context context, boolean isFetched) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("champions_fetched", isFetched).apply();
    }

    /**
     * Returns false until setChampionsFetched(true) has been stored.
     */
    public static boolean isChampionsFetched(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("champions_fetched", false);
    }

    public static void setNikipooSubscriptionMessageShown(Context context, boolean isShown) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("nikipoo_subscription_message_shown", isShown).apply();
    }

    /**
     * Returns false until the shown flag is set through the setter above.
     */
    public static boolean isNikipooSubscriptionMessageShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("nikipoo_subscription_message_shown", false);
    }
}
