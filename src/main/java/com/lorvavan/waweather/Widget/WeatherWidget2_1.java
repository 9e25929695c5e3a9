/*
 * Draws a home-screen widget showing the current city's name, its temperature rounded to a whole
 * number and a condition icon, all read from SharedPreferences. The name of the city's preferences
 * file comes from the "NowCity" entry in the default preferences, so whatever last wrote those two
 * stores decides what appears. There are two paths to the same RemoteViews. onReceive answers a
 * custom update broadcast and pushes the views to every instance of this provider at once.
 * onUpdate, reached when super.onReceive dispatches the system's widget update, calls
 * updateAppWidget once per widget id. Tapping the widget opens WeatherActivity.
 */
package com.lorvavan.waweather.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.R;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherWidget2_1 extends AppWidgetProvider {
    /**
     * Tag used by the Log.i calls in updateAppWidget and onUpdate.
     */
    private static final String TAG = "WeatherWidget2_1";
    /**
     * Custom action that onReceive answers by redrawing. A sender must use exactly this string,
     * spelling included, or the branch below never runs. The other providers in this package
     * declare the same string, so one such broadcast can reach all of them.
     */
    private static final String ACTION_UPDATE = "com.lorvavan.waweatehr.intent.action.update";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so the standard widget broadcasts are still dispatched. The system's update
        // broadcast reaches onUpdate through this call, and the custom action below is handled in
        // addition.
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION_UPDATE)) {
            // Two-level lookup: the default preferences hold only the current city's key, and that
            // key is then used as the name of a separate preferences file holding that city's
            // data.
            String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
            // Null when the city file has no stored name, and that null is passed straight to the
            // text view below.
            String cityNameCh = cityNowPref.getString("city_name_ch", null);
            // A missing "now_temp" leaves the temperature text empty. A stored non-numeric string
            // makes parseDouble throw.
            double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
            String nowTempInfo = "";
            // A stored value of exactly 0 is a reading and is shown, as is -0.4, as "0" plus the
            // unit.
            if (cityNowPref.contains("now_temp")) {
                // Math.round returns a long that is narrowed to int. For example 23.6 becomes 24,
                // and -2.5 becomes -2 because a half rounds toward positive infinity.
                nowTempInfo = Integer.toString((int) Math.round(nowTempValue))
                        + context.getString(R.string.temp);
            }

            String nowCond = cityNowPref.getString("now_cond", null);

            // Stays 0 when no condition is stored, so in that case the image is set with resource
            // id 0.
            int nowCondImageResource = 0;
            if (nowCond != null) {
                // Compares the stored condition code exactly, so any difference in case or
                // spelling falls through to the default branch.
                switch (nowCond) {
                    case "CLEAR_DAY":
                        nowCondImageResource = R.drawable.sunny;
                        break;
                    case "CLEAR_NIGHT":
                        nowCondImageResource = R.drawable.sunny_night;
                        break;
                    case "CLOUDY":
                        nowCondImageResource = R.drawable.overcast_weather;
                        break;
                    case "RAIN":
                        nowCondImageResource = R.drawable.rain;
                        break;
                    case "SNOW":
                        nowCondImageResource = R.drawable.snow;
                        break;
                    case "SLEET":
                        nowCondImageResource = R.drawable.sleet_weather;
                        break;
                    case "WIND":
                        nowCondImageResource = R.drawable.windy;
                        break;
                    case "FOG":
                    // FOG falls through, so both codes share the haze icon.
                    case "HAZE":
                        nowCondImageResource = R.drawable.haze;
                        break;
                    case "PARTLY_CLOUDY_DAY":
                        nowCondImageResource = R.drawable.cloudy;
                        break;
                    case "PARTLY_CLOUDY_NIGHT":
                        nowCondImageResource = R.drawable.cloudy_night;
                        break;
                    default:
                        // Any non-null code not listed above gets the unknown icon.
                        nowCondImageResource = R.drawable.unknown;
                }
            }
            // Request code 0 and flags 0 are the same on every call. Together with an equal intent
            // from WeatherActivity.newIntent, repeated refreshes ask the system for the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, WeatherActivity.newIntent(context), 0);
            // A fresh RemoteViews is built on every refresh, so every field is set again each time
            // rather than patched.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.weather_widget2_1);
            views.setTextViewText(R.id.widget_2_1_city_name_ch, cityNameCh);
            views.setTextViewText(R.id.widget_2_1_temp, nowTempInfo);
            views.setImageViewResource(R.id.widget_2_1_now_cond_image, nowCondImageResource);
            // The click target is the root layout, so a tap anywhere on the widget launches the
            // activity.
            views.setOnClickPendingIntent(R.id.widget_2_1_relative_layout, pendingIntent);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Addressing the provider by ComponentName replaces the views of every placed instance
            // in one call, so this path needs no widget ids.
            ComponentName componentName = new ComponentName(context, WeatherWidget2_1.class);
            appWidgetManager.updateAppWidget(componentName, views);
        }
    }

    /**
     * Builds the same views as onReceive, but for one widget id. The two copies read the same keys
     * and use the same icon mapping, so a change to one must be made in the other.
     */
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // The current city is read again for each id that onUpdate passes, so every instance shows
        // whichever city is current at that moment.
        String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);

        SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
        String cityNameCh = cityNowPref.getString("city_name_ch", null);
        // Same parse as in onReceive. A missing key parses the default to 0.0 but leaves the text
        // empty, and a non-numeric stored value throws.
        double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
        String nowTempInfo = "";
        if (cityNowPref.contains("now_temp")) {
            nowTempInfo = Integer.toString((int) Math.round(nowTempValue))
                    + context.getString(R.string.temp);
        }


        String nowCond = cityNowPref.getString("now_cond", null);
        // Stays 0 without a stored condition. A code that matches no case gets the unknown
        // drawable.
        int nowCondImageResource = 0;
        if (nowCond != null) {
            switch (nowCond) {
                case "CLEAR_DAY":
                    nowCondImageResource = R.drawable.sunny;
                    break;
                case "CLEAR_NIGHT":
                    nowCondImageResource = R.drawable.sunny_night;
                    break;
                case "CLOUDY":
                    nowCondImageResource = R.drawable.overcast_weather;
                    break;
                case "RAIN":
                    nowCondImageResource = R.drawable.rain;
                    break;
                case "SNOW":
                    nowCondImageResource = R.drawable.snow;
                    break;
                case "SLEET":
                    nowCondImageResource = R.drawable.sleet_weather;
                    break;
                case "WIND":
                    nowCondImageResource = R.drawable.windy;
                    break;
                case "FOG":
                case "HAZE":
                    nowCondImageResource = R.drawable.haze;
                    break;
                case "PARTLY_CLOUDY_DAY":
                    nowCondImageResource = R.drawable.cloudy;
                    break;
                case "PARTLY_CLOUDY_NIGHT":
                    nowCondImageResource = R.drawable.cloudy_night;
                    break;
                default:
                    nowCondImageResource = R.drawable.unknown;
            }
        }

        // Same tap target as onReceive, opening WeatherActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, WeatherActivity.newIntent(context), 0);
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.weather_widget2_1);
        views.setTextViewText(R.id.widget_2_1_city_name_ch, cityNameCh);
        views.setTextViewText(R.id.widget_2_1_temp, nowTempInfo);
        views.setImageViewResource(R.id.widget_2_1_now_cond_image, nowCondImageResource);
        views.setOnClickPendingIntent(R.id.widget_2_1_relative_layout, pendingIntent);

        // Updates only this id, unlike onReceive, which replaces every instance through the
        // ComponentName.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Log.i(TAG, "updateAppWidget");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every id gets identical content, because updateAppWidget does not use the id to choose a
        // city. An empty array draws nothing.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        Log.i(TAG, "onUpdate");
    }

}
