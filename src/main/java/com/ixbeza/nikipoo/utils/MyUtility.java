/*
 * Assorted static helpers: readable byte sizes and transfer rates, lenient integer parsing, a
 * random 11-digit numeric string with a fixed digit pattern, percent formatting, and lookup of the
 * first installed package from a fixed preference list. getStringSize and getStringUnit use the
 * same thresholds, so the number and unit joined by getStringSizeUnit agree. The methods share no
 * state.
 */
package com.ixbeza.nikipoo.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyUtility {

    /**
     * Picks the largest 1024-based unit the value reaches and formats it to at most two decimals.
     * For example, 1536 gives 1.5 and 3,221,225,472 gives 3. Values of 1 or less, including
     * negatives, give "0".
     */
    public static String getStringSize(long sizeInByte) {
        String size="0";
        DecimalFormat df2 = new DecimalFormat("#.##");
        if (sizeInByte <=1) {
            // B
            size = "0";
        } else if (sizeInByte < 1024) {
            // Byte
            size = df2.format(sizeInByte);
        } else if (((double) sizeInByte /1024) < 1024) {
            // KB
            size = df2.format((double) sizeInByte /1024);
        } else if (((double) sizeInByte /1024/1024) < 1024) {
            // MB
            size = df2.format((double) sizeInByte /1024/1024);
        } else{
            size = df2.format((double) sizeInByte /1024/1024/1024);
        }
        return size;
    }

    /**
     * Must keep getStringSize's thresholds: 1536 gives KB, 3,221,225,472 gives GB, and 1 or less
     * gives B.
     */
    public static String getStringUnit(long sizeInByte) {
        String unit="B";
        if (sizeInByte <=1) {
            // B
            unit = "B";
        } else if (sizeInByte < 1024) {
            // Byte
            unit = "B";
        } else if (((double) sizeInByte /1024) < 1024) {
            // KB
            unit = "KB";
        } else if (((double) sizeInByte /1024/1024) < 1024) {
            // MB
            unit = "MB";
        } else{
            unit = "GB";
        }
        return unit;
    }

    public static String getStringSizeUnit(long sizeInByte) {
        return getStringSize(sizeInByte) + " " +getStringUnit(sizeInByte);
    }

    /**
     * Rate format using integer division, so values truncate: 1536 gives 1 KB/s and 1,572,864
     * gives 1 MB/s. There is no GB tier, and negative values fall into the B/s branch.
     */
    public static String getStringSizeFormat(long sizeInByte) {
        String unit="";
        if (sizeInByte <1024) {
            // Byte
            unit = String.valueOf(sizeInByte) + " B/s";
        } else if (sizeInByte /1024 < 1024) {
            // KB
            unit = String.valueOf(sizeInByte /1024) + " KB/s";
        } else{
            // MB
            unit = String.valueOf(sizeInByte /1024/1024) + " MB/s";
        }
        return unit;
    }

    /**
     * Returns 0 for null, empty or non-numeric input, so a failure cannot be told apart from a
     * parsed zero.
     */
    public static int tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Draws 11 digits from 1 to 9, then sets positions 2, 5 and 8 to either 5,0,5 or 0,5,0 with
     * even odds.
     */
    public static String makeKeyMaker(){
        int a[] = new int[11];
        Random random = new Random();
        for(int i=0; i <11; i++ ){
            a[i] = random.nextInt(9) + 1;
        }
        if (random.nextDouble() > 0.5) {
            a[2] = 5;
            a[5] = 0;
            a[8] = 5;
        }else {
            a[2] = 0;
            a[5] = 5;
            a[8] = 0;
        }
        long keyMaker = 0;
        // Digit a[i] is placed at 10^i, so a[10] is the leading digit, and because it is never 0
        // the result always has 11 digits. With every free digit 1 and the 5,0,5 pattern, the
        // string is 11511011511.
        for (int i = 10;  i >=0 ; i --){
            keyMaker = (long)(keyMaker + ((double)a[i]* Math.pow(10, i)));
        }
        return keyMaker + "";
    }

    /**
     * Formats the whole number followed by the pattern's literal suffix character; e.g. 42 becomes
     * 42 plus that character.
     */
    public static String getStringPercent(long percent){
        DecimalFormat df2 = new DecimalFormat("#\ufe6a");
        return df2.format(percent);
    }

    /**
     * Returns the first match from seven hard-coded package names among installed non-system apps,
     * or an empty string when none is installed or the lookup throws. The order of the loops below
     * sets the priority, not the install order.
     */
    public static String getTelegramPackage(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            List<ApplicationInfo> installedPackages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);

            ArrayList<ApplicationInfo> packages = new ArrayList<>();
            for (ApplicationInfo ai : installedPackages) {
                // Keeps only apps without FLAG_SYSTEM, so a matching package installed as a system
                // app is ignored.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    packages.add(ai);
                }

            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("ir.mobodidapp.telegram")) {
                    return packageInfo.packageName;
                }
            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("org.telegram.messenger")) {
                    return packageInfo.packageName;
                }
            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("org.telegram.plus")) {
                    return packageInfo.packageName;
                }
            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("ir.persianfox.messenger")) {
                    return packageInfo.packageName;
                }
            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.hanista.mobogram")) {
                    return packageInfo.packageName;
                }
            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("ir.teletalk.app")) {
                    return packageInfo.packageName;
                }
            }
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("ir.alimodaresi.mytelegram")) {
                    return packageInfo.packageName;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
