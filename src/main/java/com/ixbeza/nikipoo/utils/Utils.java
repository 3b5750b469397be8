/*
 * Stateless helpers used across screens: string matching and formatting, drawable lookup by name
 * prefix, device and network queries, and intents that open links, share content or ask for a
 * rating. None keeps state of its own; rateApp alone reads a stored launch count, through
 * SharedPref.
 */
package com.ixbeza.nikipoo.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.BuildConfig;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * Package name used both to check that the market app is installed and to aim the rating
     * intent at it.
     */
    private static final String MARKET_PACKAGE = "com.farsitel.bazaar";
    /**
     * rateApp acts only when the launch count equals this value exactly, so it fires on that one
     * launch and not on those after.
     */
    private static final int LAUNCHES_BEFORE_RATING = 5;

    public static String getFlavorId() {
        return BuildConfig.FLAVOR;
    }

    public static int getMarketId() {
        return Const.MARKET_ID_BAZAAR;
    }

    public static String getMarketName() {
        return "بازار";
    }

    /**
     * True when value equals one of the candidates.
     */
    public static boolean equalsAny(String value, String... candidates) {
        for (String candidate : candidates) {
            // A null value matches no candidate, and with no candidates the result is false.
            if (candidate.equals(value)) return true;
        }
        return false;
    }

    /**
     * True when value equals none of the candidates.
     */
    public static boolean equalsNone(String value, String... candidates) {
        return !equalsAny(value, candidates);
    }

    /**
     * Hides the middle of a phone number: 09121234567 gives 0912***4567.
     */
    public static String addMask(String phoneNo) {
        // Numbers shorter than 8 characters come back unchanged; 12345678 gives 1234***5678.
        if (phoneNo == null || phoneNo.length() < 8) return phoneNo;
        return phoneNo.substring(0, 4) + "***" + phoneNo.substring(phoneNo.length() - 4);
    }

    /**
     * The last run of digits in a text, as in an episode's title; null when there is none.
     */
    public static String extractLastNumber(String text) {
        if (text == null) return null;
        // \d matches only ASCII 0-9, so Persian digits are not found; each find moves past the
        // previous run, so "part 2 of 10" leaves "10".
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        String last = null;
        while (matcher.find()) last = matcher.group();
        return last;
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String formatSeconds(int seconds) {
        // 3725 gives h=1, m=2, s=5 and so 1:02:05; 125 gives 2:05, with the minutes not padded
        // below an hour.
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    /**
     * The date of a time in milliseconds in the Persian (Jalali) calendar, as year/month/day.
     */
    public static String unixToJalali(long millis) {
        // The persian calendar keyword makes the ICU calendar count in the Jalali system;
        // android.icu needs API level 24 or above.
        Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        calendar.setTimeInMillis(millis);
        // MONTH is zero-based, hence the +1, and no field is zero-padded.
        return calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The ids of the drawables whose names start with prefix, in the order of their names.
     */
    public static ArrayList<Integer> getAllPicsFromRes(String prefix) {
        ArrayList<String> names = new ArrayList<>();
        // Reads the generated R.drawable constants by reflection; the sort is by string, so img_10
        // comes before img_2.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(prefix)) names.add(field.getName());
        }
        Collections.sort(names);
        ArrayList<Integer> ids = new ArrayList<>();
        for (String name : names) {
            try {
                // getInt(null) works because the fields are static; a failed lookup is logged and
                // that name skipped, so the list can be shorter than the names found.
                ids.add(R.drawable.class.getField(name).getInt(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    public static List<Drawable> getAllPicsFromRes(Context context, String prefix) {
        List<Drawable> drawables = new ArrayList<>();
        // Drawables come back in the same name order as the ids.
        for (int id : getAllPicsFromRes(prefix)) {
            drawables.add(ContextCompat.getDrawable(context, id));
        }
        return drawables;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Free bytes on the external storage.
     */
    public static long getExternalAvailableSize() {
        // StatFs reports on the file system holding the primary external storage directory.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * The screen's width and height in pixels.
     */
    public static Pair<Integer, Integer> getScreenDimens(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the window's default display; width and height follow the current
        // rotation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public float dpToPix(Context context, float dp) {
        // Multiplies dp by the display density: 16 dp at a density of 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPixInt(Context context, float dp) {
        // The cast drops the fraction: 3 dp at density 1.5 gives 4.5, returned as 4.
        return (int) new Utils().dpToPix(context, dp);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a VPN interface (tun or ppp) is up.
     */
    public static boolean vpnEnabled() {
        try {
            // Matches by name only: any up interface whose name starts with tun or ppp counts, and
            // an error while listing them is logged and yields false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the list holds more than it shows, so that it can scroll further down.
     */
    public static boolean isRecyclerScrollableGrid(RecyclerView recyclerView) {
        // Direction 1 asks about scrolling down; false once the last item is fully shown, or when
        // the list fits on screen.
        return recyclerView.canScrollVertically(1);
    }

    public static void launchActionView(Activity activity, String url) {
        try {
            // When no app handles the URI, the error is logged and nothing opens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the content's link; the result comes back to the activity under requestCode.
     */
    public static void launchActionViewForResult(Activity activity, String url, int requestCode, int contentId) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void launchTelephone(Activity activity, String phoneNo) {
        launchActionView(activity, "tel:" + phoneNo);
    }

    public static void launchInstagram(Activity activity, String id) {
        launchActionView(activity, "https://instagram.com/_u/" + id);
    }

    public static void launchTelegram(Activity activity, String id) {
        launchActionView(activity, "https://t.me/" + id);
    }

    public static void launchEmail(Activity activity, String address) {
        launchActionView(activity, "mailto:" + address);
    }

    /**
     * Asks the market to show the app's rating page once, on the fifth successful launch.
     */
    public static void rateApp(Activity activity) {
        // Both must hold: the launch count is exactly 5 and the market app is installed; at a
        // count of 4 or 6 nothing happens.
        if (SharedPref.getSuccessfulAppLaunchCount(activity) != LAUNCHES_BEFORE_RATING
                || !isPackageInstalled(activity, MARKET_PACKAGE)) return;
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + activity.getPackageName()));
        // setPackage pins the intent so that only the market app can receive it.
        intent.setPackage(MARKET_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares a picture file through the app's FileProvider.
     */
    public static void shareImage(Activity activity, String path) {
        // The authority must equal the package name plus .provider, as the FileProvider is
        // declared, and the file must lie in a path the provider exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void setAsWallpaper(Activity activity, String path) {
        try {
            // decodeFile gives null when the file can't be decoded; any exception thrown here is
            // logged and not passed on.
            WallpaperManager.getInstance(activity).setBitmap(BitmapFactory.decodeFile(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
