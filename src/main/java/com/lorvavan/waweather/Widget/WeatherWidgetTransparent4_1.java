/*
 * Draws a home-screen widget with the current city's name, its rounded temperature, a condition
 * icon and a description line. It uses its own layout and a parallel set of *_widget drawables for
 * the icons. The data comes from the SharedPreferences file whose name is stored under "NowCity"
 * in the default preferences. onReceive handles a custom update broadcast by building the views
 * and replacing every instance of this provider in one call. onUpdate, reached through
 * super.onReceive for the system's widget update, calls the static updateAppWidget once per id.
 * Both builders repeat the same key reads and condition mapping, which must stay in step.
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
import android.widget.RemoteViews;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.R;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherWidgetTransparent4_1 extends AppWidgetProvider {
    /**
     * Shared with the other providers in this package. Only a broadcast carrying exactly this
     * string reaches the redraw branch in onReceive.
     */
    private static final String ACTION_UPDATE = "com.lorvavan.waweatehr.intent.action.update";
    private static final String TAG = "WeatherWidgetTransparent4_1";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Placed first so the standard widget broadcasts, including the one that leads to
        // onUpdate, keep working alongside the custom branch.
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION_UPDATE)) {
            // The default preferences say which city is current. That value names the preferences
            // file read for all fields below.
            String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
            // When the city file has no name, null is passed to the city text view.
            String cityNameCh = cityNowPref.getString("city_name_ch", null);
            // With no stored temperature the field stays blank. A non-numeric stored value makes
            // parseDouble throw.
            double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
            String nowTempInfo = "";
            // A reading of zero degrees is shown, and -0.2 rounds to "0".
            if (cityNowPref.contains("now_temp")) {
                // The rounded long is narrowed to int. For example 12.5 shows 13, -4.5 shows -4
                // and -4.6 shows -5.
                nowTempInfo = Integer.toString((int) Math.round(nowTempValue))
                        + context.getString(R.string.temp);
            }

            String nowCond = cityNowPref.getString("now_cond", null);

            // Remains 0 when no code is stored, and the image view is then given id 0.
            int nowCondImageResource = 0;
            if (nowCond != null) {
                // Maps exact condition codes to the *_widget drawables, which are separate from
                // the plain icons used by the other two layouts. A code differing in case or
                // spelling lands in the default branch.
                switch (nowCond) {
                    case "CLEAR_DAY":
                        nowCondImageResource = R.drawable.sunny_widget;
                        break;
                    case "CLEAR_NIGHT":
                        nowCondImageResource = R.drawable.sunny_night_widget;
                        break;
                    case "CLOUDY":
                        nowCondImageResource = R.drawable.overcast_weather_widget;
                        break;
                    case "RAIN":
                        nowCondImageResource = R.drawable.rain_widget;
                        break;
                    case "SNOW":
                        nowCondImageResource = R.drawable.snow_widget;
                        break;
                    case "SLEET":
                        nowCondImageResource = R.drawable.sleet_widget;
                        break;
                    case "WIND":
                        nowCondImageResource = R.drawable.windy_widget;
                        break;
                    case "FOG":
                    // FOG falls through here, so the two codes show one icon.
                    case "HAZE":
                        nowCondImageResource = R.drawable.haze_widget;
                        break;
                    case "PARTLY_CLOUDY_DAY":
                        nowCondImageResource = R.drawable.cloudy_widget;
                        break;
                    case "PARTLY_CLOUDY_NIGHT":
                        nowCondImageResource = R.drawable.cloudy_night_widget;
                        break;
                    default:
                        // Any listed-nowhere non-null code shows the unknown *_widget icon.
                        nowCondImageResource = R.drawable.unknown_widget;
                }
            }
            // Taken as stored, or null if the key is missing, and shown in the description view.
            String mainDescription = cityNowPref.getString("mainDescription", null);
            // Opens WeatherActivity on tap. Request code 0 and flags 0 are identical on each call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, WeatherActivity.newIntent(context), 0);
            // A fresh RemoteViews on each refresh, so every view id below is set again.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_transparent4_1);
            views.setTextViewText(R.id.widget_transparent_4_1_city_name_ch, cityNameCh);
            views.setTextViewText(R.id.widget_transparent_4_1_temp, nowTempInfo);
            views.setImageViewResource(R.id.widget_transparent_4_1_now_cond_image, nowCondImageResource);
            views.setTextViewText(R.id.widget_transparent_4_1_mainDescription, mainDescription);
            // The root layout is the click target, so any tap on the widget opens the activity.
            views.setOnClickPendingIntent(R.id.widget_transparent_4_1_relative_layout, pendingIntent);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Naming the provider class updates all its instances together, without needing their
            // ids.
            ComponentName componentName = new ComponentName(context, WeatherWidgetTransparent4_1.class);
            appWidgetManager.updateAppWidget(componentName, views);
        }
    }

    /**
     * Same content as the onReceive branch, built for a single id. Any change to keys, icons or
     * layout ids has to be made in both places.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // The city is looked up again for each id, so all instances show the same current city.
        String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
        SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
        String cityNameCh = cityNowPref.getString("city_name_ch", null);
        // A missing temperature parses the default and then stays blank. A non-numeric string
        // throws.
        double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
        String nowTempInfo = "";
        if (cityNowPref.contains("now_temp")) {
            nowTempInfo = Integer.toString((int) Math.round(nowTempValue))
                    + context.getString(R.string.temp);
        }


        String nowCond = cityNowPref.getString("now_cond", null);
        // 0 without a stored condition. Codes that match no case get unknown_widget.
        int nowCondImageResource = 0;
        if (nowCond != null) {
            switch (nowCond) {
                case "CLEAR_DAY":
                    nowCondImageResource = R.drawable.sunny_widget;
                    break;
                case "CLEAR_NIGHT":
                    nowCondImageResource = R.drawable.sunny_night_widget;
                    break;
                case "CLOUDY":
                    nowCondImageResource = R.drawable.overcast_weather_widget;
                    break;
                case "RAIN":
                    nowCondImageResource = R.drawable.rain_widget;
                    break;
                case "SNOW":
                    nowCondImageResource = R.drawable.snow_widget;
                    break;
                case "SLEET":
                    nowCondImageResource = R.drawable.sleet_widget;
                    break;
                case "WIND":
                    nowCondImageResource = R.drawable.windy_widget;
                    break;
                case "FOG":
                case "HAZE":
                    nowCondImageResource = R.drawable.haze_widget;
                    break;
                case "PARTLY_CLOUDY_DAY":
                    nowCondImageResource = R.drawable.cloudy_widget;
                    break;
                case "PARTLY_CLOUDY_NIGHT":
                    nowCondImageResource = R.drawable.cloudy_night_widget;
                    break;
                default:
                    nowCondImageResource = R.drawable.unknown_widget;
            }
        }
        // Shown as stored, or null when the key is absent.
        String mainDescription = cityNowPref.getString("mainDescription", null);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, WeatherActivity.newIntent(context), 0);
        // Same transparent layout as the onReceive path, so both fill the same view ids.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_transparent4_1);
        views.setTextViewText(R.id.widget_transparent_4_1_city_name_ch, cityNameCh);
        views.setTextViewText(R.id.widget_transparent_4_1_temp, nowTempInfo);
        views.setImageViewResource(R.id.widget_transparent_4_1_now_cond_image, nowCondImageResource);
        views.setTextViewText(R.id.widget_transparent_4_1_mainDescription, mainDescription);
        views.setOnClickPendingIntent(R.id.widget_transparent_4_1_relative_layout, pendingIntent);

        // Updates only this id, while onReceive replaces every instance through the ComponentName.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Draws every id with identical data. An empty array leaves all widgets unchanged.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
