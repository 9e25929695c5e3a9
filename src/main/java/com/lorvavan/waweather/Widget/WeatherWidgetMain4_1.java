/*
 * Draws a home-screen widget showing the current city's name, its rounded temperature, a condition
 * icon and a description line, all read from SharedPreferences. The city's preferences file is
 * named by the "NowCity" entry in the default preferences, so both stores must be written before
 * the widget shows data. onReceive reacts to a custom update broadcast by building the views and
 * applying them to every instance of this provider at once. onUpdate, reached when super.onReceive
 * dispatches the system's widget update, passes each id to the static updateAppWidget, which
 * builds the same views for that one id. The key reads and icon mapping appear twice and have to
 * be kept alike.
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
public class WeatherWidgetMain4_1 extends AppWidgetProvider {
    /**
     * Broadcast action that triggers the redraw in onReceive. It is the same string the other
     * providers in this package use, so one broadcast carrying it can refresh all of them.
     */
    private static final String ACTION_UPDATE = "com.lorvavan.waweatehr.intent.action.update";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called before the custom check so standard broadcasts, including the update that leads
        // to onUpdate, are still handled.
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION_UPDATE)) {
            // The default preferences store only which city is current. That value is reused as
            // the file name of the city's own preferences.
            String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
            // Null if that city file lacks a name, and the text view then receives null.
            String cityNameCh = cityNowPref.getString("city_name_ch", null);
            // An absent temperature leaves the field blank. A stored value that is not a number
            // makes parseDouble throw.
            double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
            String nowTempInfo = "";
            // A reading of exactly 0 is shown, and -0.3 also shows "0" with the unit.
            if (cityNowPref.contains("now_temp")) {
                // The double is rounded to a long and narrowed to int. For example 18.5 shows 19,
                // and -7.5 shows -7, since halves round upward.
                nowTempInfo = Integer.toString((int) Math.round(nowTempValue))
                        + context.getString(R.string.temp);
            }

            String nowCond = cityNowPref.getString("now_cond", null);

            // Left at 0 when no condition code is stored, so the image view is then set with id 0.
            int nowCondImageResource = 0;
            if (nowCond != null) {
                // Exact string match on the stored condition code. Unlisted or differently cased
                // codes take the default branch.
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
                    // FOG shares this icon through the empty case above.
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
                        // Any other non-null code is drawn with the unknown icon.
                        nowCondImageResource = R.drawable.unknown;
                }
            }
            // Passed to the description view as stored, so a missing entry sets null text.
            String mainDescription = cityNowPref.getString("mainDescription", null);
            // Same request code 0 and flags 0 on every call, opening WeatherActivity when the
            // widget is tapped.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, WeatherActivity.newIntent(context), 0);
            // A new RemoteViews on each refresh means all five views are set every time, not only
            // those that changed.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_main4_1);
            views.setTextViewText(R.id.widget_4_1_city_name_ch, cityNameCh);
            views.setTextViewText(R.id.widget_4_1_temp, nowTempInfo);
            views.setImageViewResource(R.id.widget_4_1_now_cond_image, nowCondImageResource);
            // This layout has a description field that the other layouts in this package do not
            // fill.
            views.setTextViewText(R.id.widget_4_1_mainDescription, mainDescription);
            views.setOnClickPendingIntent(R.id.widget_4_1_relative_layout, pendingIntent);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The ComponentName targets every instance of this provider, so all of them get the
            // same views in one call.
            ComponentName componentName = new ComponentName(context, WeatherWidgetMain4_1.class);
            appWidgetManager.updateAppWidget(componentName, views);
        }
    }

    /**
     * Static counterpart of the onReceive branch for a single id. It repeats the same reads and
     * mapping, so edits must be mirrored there.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Reads the current city anew for each id, so all instances end up showing the same city.
        String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
        SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
        String cityNameCh = cityNowPref.getString("city_name_ch", null);
        // A missing "now_temp" parses the default and then leaves the text blank. A non-numeric
        // stored value throws here.
        double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
        String nowTempInfo = "";
        if (cityNowPref.contains("now_temp")) {
            nowTempInfo = Integer.toString((int) Math.round(nowTempValue))
                    + context.getString(R.string.temp);
        }


        String nowCond = cityNowPref.getString("now_cond", null);
        // Stays 0 when nothing is stored. A non-null code outside the list gets the unknown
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
        // Set as stored, or null when absent.
        String mainDescription = cityNowPref.getString("mainDescription", null);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, WeatherActivity.newIntent(context), 0);
        // Same layout as onReceive, so both paths fill the same view ids.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget_main4_1);
        views.setTextViewText(R.id.widget_4_1_city_name_ch, cityNameCh);
        views.setTextViewText(R.id.widget_4_1_temp, nowTempInfo);
        views.setImageViewResource(R.id.widget_4_1_now_cond_image, nowCondImageResource);
        views.setTextViewText(R.id.widget_4_1_mainDescription, mainDescription);
        views.setOnClickPendingIntent(R.id.widget_4_1_relative_layout, pendingIntent);

        // Only this id is updated, whereas onReceive replaces all instances by ComponentName.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is drawn with the same current-city data. With no ids nothing is updated.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
