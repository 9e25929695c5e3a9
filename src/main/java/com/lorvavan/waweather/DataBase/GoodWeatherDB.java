/*
 * Opens one shared SQLite database whose City table maps codes to Chinese names, and answers name
 * searches and code lookups from it. The table is created and filled only when the database file
 * is first made; later opens reuse its rows.
 */
package com.lorvavan.waweather.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvavan.waweather.Model.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The local city list, kept in SQLite. The table is filled on creation from the asset
 * city_list.txt, one "code,name" line a city.
 */
public class GoodWeatherDB {
    private static final String DB_NAME = "good_weather";
    /**
     * onUpgrade is empty, so raising VERSION would keep the existing table and its rows unchanged.
     */
    private static final int VERSION = 1;

    /**
     * One instance per process, created on first use by getInstance while holding the class lock.
     */
    private static GoodWeatherDB sGoodWeatherDB;
    private SQLiteDatabase db;

    private GoodWeatherDB(final Context context) {
        db = new SQLiteOpenHelper(context, DB_NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // city_code is the primary key, so when the asset repeats a code, insert returns
                // -1 for the later line and the first line stays.
                db.execSQL("create table City (city_code text primary key, city_name_ch text)");
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            context.getAssets().open("city_list.txt"), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line needs a comma: "code,name" splits into two parts, a further
                        // comma cuts the name short, and a line with no comma throws an
                        // ArrayIndexOutOfBoundsException that the IOException catch does not
                        // handle.
                        String[] city = line.split(",");
                        ContentValues values = new ContentValues();
                        values.put("city_code", city[0]);
                        values.put("city_name_ch", city[1]);
                        db.insert("City", null, values);
                    }
                    reader.close();
                } catch (IOException e) {
                    // A read failure is only logged, and the table keeps the rows inserted so far;
                    // onCreate does not run again while this database file exists.
                    e.printStackTrace();
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public synchronized static GoodWeatherDB getInstance(Context context) {
        if (sGoodWeatherDB == null) {
            // The application context is kept because the singleton outlives any activity that
            // asks for it.
            sGoodWeatherDB = new GoodWeatherDB(context.getApplicationContext());
        }
        return sGoodWeatherDB;
    }

    public List<City> loadCities() {
        // An empty text gives the pattern "%%", which matches every name that is not null.
        return loadCitiesByName("");
    }

    /**
     * Cities whose name contains the given text, in the order of the city list.
     */
    public List<City> loadCitiesByName(String name) {
        List<City> list = new ArrayList<>();
        // The text is passed as an argument, so quotes in it are harmless, but % and _ still act
        // as like wildcards; ordering by rowid keeps the asset's line order.
        Cursor cursor = db.query("City", null, "city_name_ch like ?", new String[]{"%" + name + "%"},
                null, null, "rowid");
        while (cursor.moveToNext()) {
            list.add(new City(cursor.getString(cursor.getColumnIndex("city_code")),
                    cursor.getString(cursor.getColumnIndex("city_name_ch"))));
        }
        cursor.close();
        return list;
    }

    /**
     * The Chinese name of the city with this code, or null for a code not in the list.
     */
    public String queryCityNameByCityCode(String cityCode) {
        String name = null;
        Cursor cursor = db.query("City", new String[]{"city_name_ch"}, "city_code = ?",
                new String[]{cityCode}, null, null, null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }
}
