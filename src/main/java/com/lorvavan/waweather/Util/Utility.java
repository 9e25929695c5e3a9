/*
 * Parses JSON response text from location and weather web APIs and writes selected fields into a
 * SharedPreferences.Editor supplied by the caller, who thereby picks the preference file that
 * receives them. Each weather or coordinate method returns true only after reading every field it
 * needs and calling apply(). Malformed JSON or a missing key is caught and printed, and yields
 * false with no apply(), though values already put stay pending on that editor. The keys written
 * here, such as "server_time", "now_temp", "now_cond" and "mainDescription", are the ones
 * NotificationServiceUtil reads back.
 */
package com.lorvavan.waweather.Util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {
    private static final String TAG = "Utility";
    /**
     * Returns a two-element array of county and city: the short_name of the first and second
     * address components of the second entry in "results". Both elements stay null for empty text,
     * an empty "results" array, or any parse exception, including a response with only one result.
     */
    public static String[] handleLocationResponse(String responseText) {
        String[] city = new String[2];
        if(!TextUtils.isEmpty(responseText)){
            try {
                JSONObject root = new JSONObject(responseText);
                JSONArray jsonArray = root.getJSONArray("results");
                if (jsonArray.length() > 0) {
                    JSONArray address_components = jsonArray.getJSONObject(1).getJSONArray("address_components");
                    String countyName = address_components.getJSONObject(0).getString("short_name");
                    String cityName = address_components.getJSONObject(1).getString("short_name");
                    city[0] = countyName;
                    city[1] = cityName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return city;
    }
    /**
     * Stores server_time as a long in seconds and every other field as the raw string, so display
     * code parses numbers later. For example, WeatherInfoUtil.getWindInfo parses "direction" and
     * "speed".
     */
    public static boolean handleRealTimeWeatherResponse(SharedPreferences.Editor editor, String responseText) {
        if(!TextUtils.isEmpty(responseText)){
            try {
                JSONObject root = new JSONObject(responseText);
                long server_time = root.getLong("server_time");
                editor.putLong("server_time", server_time);
                JSONObject result = root.getJSONObject("result");
                String now_temp = result.getString("temperature");
                editor.putString("now_temp", now_temp);
                String now_cond = result.getString("skycon");
                editor.putString("now_cond", now_cond);
                String now_pm25 = result.getString("pm25");
                editor.putString("pm25", now_pm25);
                JSONObject windObj = result.getJSONObject("wind");
                String wind_direction = windObj.getString("direction");
                editor.putString("direction", wind_direction);
                String wind_speed = windObj.getString("speed");
                editor.putString("speed", wind_speed);
                // apply() writes asynchronously and returns at once, so a reader in the same
                // process sees the new values immediately through the same SharedPreferences
                // object.
                editor.apply();

                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Each daily array is written under keys with its index appended, so a temperature array of
     * five entries writes dateMax0 to dateMax4 and dateMin0 to dateMin4. The four arrays are
     * looped independently, so their counts may differ. Keys with higher suffixes left by a longer
     * earlier response are not removed.
     */
    public static boolean handleWeatherForecastResponse(SharedPreferences.Editor editor, String responseText) {
        if(!TextUtils.isEmpty(responseText)){
            try {
                JSONObject root = new JSONObject(responseText);
                JSONObject result = root.getJSONObject("result");
                JSONObject hourlyObj = result.getJSONObject("hourly");
                String mainDescription = hourlyObj.getString("description");

                editor.putString("mainDescription", mainDescription);

                JSONObject dailyObj = result.getJSONObject("daily");
                JSONArray temperatureArr = dailyObj.getJSONArray("temperature");
                JSONObject temperatureElem;
                String minTemperature;
                String maxTemperature;

                for (int i = 0; i < temperatureArr.length(); i++) {
                    temperatureElem = temperatureArr.getJSONObject(i);
                    maxTemperature = temperatureElem.getString("max");
                    editor.putString("dateMax" + i, maxTemperature);
                    minTemperature = temperatureElem.getString("min");
                    editor.putString("dateMin" + i, minTemperature);
                }
                JSONArray humidityArr = dailyObj.getJSONArray("humidity");
                JSONObject humidityElem;
                String humidityAvg;
                for (int i = 0; i < humidityArr.length(); i++) {
                    humidityElem = humidityArr.getJSONObject(i);
                    humidityAvg = humidityElem.getString("avg");
                    editor.putString("humidity" + i, humidityAvg);
                }
                JSONArray windArr = dailyObj.getJSONArray("wind");
                JSONObject windAvgElem;
                for (int i = 0; i < windArr.length(); i++) {
                    windAvgElem = windArr.getJSONObject(i);
                    // Daily wind is read from each entry's nested "avg" object rather than from
                    // the entry itself.
                    JSONObject windObjAvgElem = windAvgElem.getJSONObject("avg");
                    String wind_direction = windObjAvgElem.getString("direction");
                    // The "direction"+i and "speed"+i keys differ from the unsuffixed "direction"
                    // and "speed" written by the realtime parser, so both can live in the same
                    // file.
                    editor.putString("direction" + i, wind_direction);
                    String wind_speed = windObjAvgElem.getString("speed");
                    editor.putString("speed" + i, wind_speed);
                }
                JSONArray skyconArr = dailyObj.getJSONArray("skycon");
                JSONObject weatherElem;
                String date;
                String dateSky;

                for (int i = 0; i < skyconArr.length(); i++) {
                    weatherElem = skyconArr.getJSONObject(i);
                    date = weatherElem.getString("date");
                    editor.putString("date" + i, date);
                    dateSky = weatherElem.getString("value");
                    editor.putString("dateSkycon" + i, dateSky);
                }
                editor.apply();

                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Takes only the first entry of "results" and stores its geometry.location lat and lng as
     * strings. An empty array throws, the exception is caught, and the method returns false.
     */
    public static boolean handleLngLatResponse(SharedPreferences.Editor editor, String responseText) {
        if(!TextUtils.isEmpty(responseText)){
            try {
                JSONObject root = new JSONObject(responseText);
                JSONArray jsonArray = root.getJSONArray("results");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                JSONObject locationObject = jsonObject.getJSONObject("geometry");
                JSONObject latlng = locationObject.getJSONObject("location");
                String lat = latlng.getString("lat");
                editor.putString("lat", lat);
                String lng = latlng.getString("lng");
                editor.putString("lng", lng);
                editor.apply();

                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
}
