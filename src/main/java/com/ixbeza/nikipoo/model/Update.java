/*
 * Stores and restores app version info. Gson fills versionCode, downloadLink and isForce from the
 * server keys, save copies them into the default SharedPreferences, and getUpdate builds a new
 * Update from those stored values.
 */
package com.ixbeza.nikipoo.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

public class Update {
    @SerializedName("versionNumber")
    private int versionCode;

    @SerializedName("downloadLink")
    private String downloadLink;

    @SerializedName("isForced")
    private boolean isForce;

    /**
     * apply() commits to memory at once and to disk later. A null download link is stored as a
     * removal, so getUpdate then returns an empty string.
     */
    public void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("download_link", getDownloadLink())
                .putInt("version_code", getVersionCode())
                .putBoolean("is_force", isForce())
                .apply();
    }

    /**
     * Before any save it returns link "", version 0 and force false.
     */
    public static Update getUpdate(Context context) {
        Update update = new Update();
        update.setDownloadLink(PreferenceManager.getDefaultSharedPreferences(context).getString("download_link",""));
        update.setVersionCode(PreferenceManager.getDefaultSharedPreferences(context).getInt("version_code",0));
        update.setForce(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_force",false));
        return update;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }
}
