/*
 * Loads the bundled city and province lists from CSV files in the app's assets into model objects.
 * Each City carries a province id from the third column, which callers can match against Province
 * ids. The two methods run independently.
 */
package com.ixbeza.nikipoo.utils;

import android.content.Context;

import com.opencsv.CSVReader;
import com.ixbeza.nikipoo.model.City;
import com.ixbeza.nikipoo.model.Province;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PlaceReader {

    /**
     * Each row is read as id, name, province id, with no header skipping, so a header row would
     * become a City. A row with fewer than three columns throws, and the catch returns the rows
     * parsed so far. A missing asset yields an empty list, never null.
     */
    public static ArrayList<City> readCities(Context context){
        ArrayList<City> cities = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("places/Cities.csv");
            CSVReader reader = new CSVReader(new InputStreamReader(is));
            String[] items;
            while ((items = reader.readNext()) != null) {
                City city = new City();
                city.setId(items[0]);
                city.setName(items[1]);
                city.setProvinceId(items[2]);
                cities.add(city);
            }
            reader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * Same pattern as readCities with two columns, id and name. Rows with fewer columns end
     * parsing early in the same way.
     */
    public static ArrayList<Province> readProvinces(Context context){
        ArrayList<Province> provinces = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("places/Provinces.csv");
            CSVReader reader = new CSVReader(new InputStreamReader(is));
            String[] items;
            while ((items = reader.readNext()) != null) {
                Province province = new Province();
                province.setId(items[0]);
                province.setName(items[1]);
                provinces.add(province);
            }
            reader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return provinces;
    }

}
