/*
 * Binds a project record from JSON (projectId, name, thumbnailUrl) to id, title and pic. A whole
 * list of these records is kept in the default SharedPreferences as one JSON string under
 * "champions_list". saveChampions writes that string, getChampions reads it back, and
 * getChampionThumbnail looks up a picture in such a list.
 */
package com.ixbeza.nikipoo.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class Champion implements Serializable {

    @SerializedName(value = "projectId")
    private int id;

    @SerializedName(value = "name")
    private String title;
    @SerializedName(value = "thumbnailUrl")
    private String pic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Replaces any list stored before. apply() updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public static void saveChampions(Context context, ArrayList<Champion> champions) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Champion>>() {
        }.getType();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("champions_list", gson.toJson(champions, type))
                .apply();
    }

    /**
     * Returns null if nothing was ever saved, because the null default is passed to Gson, which
     * returns null for null input.
     */
    public static ArrayList<Champion> getChampions(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("champions_list", null);
        Type type = new TypeToken<ArrayList<Champion>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Scans the list in order and returns the pic of the first entry whose id matches. It returns
     * null when the list is null or holds no match.
     */
    public static String getChampionThumbnail(ArrayList<Champion> champions, int id) {
        String thumbnail = null;
        if (champions != null) {
            for (Champion champion : champions) {
                if (champion.getId() == id) {
                    thumbnail = champion.getPic();
                    break;
                }
            }
        }
        return thumbnail;
    }

}
