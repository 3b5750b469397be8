/*
 * Reads province titles from the cities.json asset, taking the title field of each object in its
 * provinces array.
 */
package com.ixbeza.nikipoo.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Provinces {

    public static String[] getProvinces(Context context){
        JSONObject obj ;
        String [] provinces = null;

        try {
            String json;
            AssetManager am = context.getAssets();
            InputStream is = am.open("cities.json");
            // The buffer is sized from available() and filled with a single read call, then
            // decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            obj = new JSONObject(json);

            JSONArray pro = obj.getJSONArray("provinces");

            provinces = new String[pro.length()];

            for (int i =0; i <pro.length(); i++){
                JSONObject p = pro.getJSONObject(i);
                provinces[i] = p.getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure before the array is created yields an empty array, never null. A failure
        // partway through the loop returns the array with the later entries left null.
        return provinces == null ? new String[0] : provinces;
    }


}
