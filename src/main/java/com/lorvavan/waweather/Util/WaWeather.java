/*
 * Chooses a toolbar colour and a background drawable resource for a weather condition code. It
 * stores both ints in the "ToolbarColor" preference file under "ToolbarColor" and "BackgroundId"
 * for other code to read. A null condition selects the no-network pair. Otherwise the condition
 * selects a group, and the current day of week, or for CLOUDY the hour, picks a variant inside it,
 * so the same weather can look different on different days. Codes not listed in the switch keep
 * the sunny_1 pair set before it.
 */
package com.lorvavan.waweather.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lorvavan.waweather.R;

import java.util.Calendar;

public class WaWeather {

    /**
     * The colour is stored as a resolved ARGB int, while the background is stored as a resource id
     * that the reader still has to load. Both are written together in one edit.
     */
    public void saveColorAndId(Context context, String now_cond) {
        int toolbarColor;
        int BackgroundId;
        Resources r = context.getResources();

        // Checked before the String switch, because switching on a null String throws a
        // NullPointerException.
        if (now_cond == null) {
            toolbarColor = context.getResources().getColor(R.color.no_network);
            BackgroundId = R.drawable.nonetwork;
            SharedPreferences prefs = context.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
            prefs.edit()
                    .putInt("ToolbarColor", toolbarColor)
                    .putInt("BackgroundId", BackgroundId)
                    .apply();
        } else {
            //set to default
            toolbarColor = r.getColor(R.color.sunny_1);
            BackgroundId = R.drawable.sunny_1;

            // Calendar.getInstance uses the device's default time zone and locale; day and hour
            // are read once, so one call sees a single consistent moment.
            Calendar c = Calendar.getInstance();
            int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

            // The case labels are the same condition codes WeatherInfoUtil.getNowCond maps to
            // text.
            switch (now_cond) {
                case "CLEAR_DAY":
                    // Sunday to Thursday each get their own variant 1 to 5, and Friday and
                    // Saturday fall to the default and share sunny_6.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                            toolbarColor = r.getColor(R.color.sunny_1);
                            BackgroundId = R.drawable.sunny_1;
                            break;
                        case Calendar.MONDAY:
                            toolbarColor = r.getColor(R.color.sunny_2);
                            BackgroundId = R.drawable.sunny_2;
                            break;
                        case Calendar.TUESDAY:
                            toolbarColor = r.getColor(R.color.sunny_3);
                            BackgroundId = R.drawable.sunny_3;
                            break;
                        case Calendar.WEDNESDAY:
                            toolbarColor = r.getColor(R.color.sunny_4);
                            BackgroundId = R.drawable.sunny_4;
                            break;
                        case Calendar.THURSDAY:
                            toolbarColor = r.getColor(R.color.sunny_5);
                            BackgroundId = R.drawable.sunny_5;
                            break;
                        default:
                            toolbarColor = r.getColor(R.color.sunny_6);
                            BackgroundId = R.drawable.sunny_6;
                    }
                    break;
                case "CLEAR_NIGHT":
                    // Monday and Wednesday share sunny_night_2, while Thursday, Friday and
                    // Saturday all take the default sunny_night_4.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                            toolbarColor = r.getColor(R.color.sunny_night_1);
                            BackgroundId = R.drawable.sunny_night_1;
                            break;
                        case Calendar.MONDAY:
                        case Calendar.WEDNESDAY:
                            toolbarColor = r.getColor(R.color.sunny_night_2);
                            BackgroundId = R.drawable.sunny_night_2;
                            break;
                        case Calendar.TUESDAY:
                            toolbarColor = r.getColor(R.color.sunny_night_3);
                            BackgroundId = R.drawable.sunny_night_3;
                            break;
                        default:
                            toolbarColor = r.getColor(R.color.sunny_night_4);
                            BackgroundId = R.drawable.sunny_night_4;
                    }
                    break;
                case "PARTLY_CLOUDY_DAY":
                    // Sunday and Wednesday share variant 1, Monday and Thursday share variant 2,
                    // and Tuesday, Friday and Saturday take variant 3. Colours come from the
                    // cloudy_* set while drawables come from partly_cloudy_*.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                        case Calendar.WEDNESDAY:
                            toolbarColor = r.getColor(R.color.cloudy_1);
                            BackgroundId = R.drawable.partly_cloudy_1;
                            break;
                        case Calendar.MONDAY:
                        case Calendar.THURSDAY:
                            toolbarColor = r.getColor(R.color.cloudy_2);
                            BackgroundId = R.drawable.partly_cloudy_2;
                            break;
                        default:
                            toolbarColor = r.getColor(R.color.cloudy_3);
                            BackgroundId = R.drawable.partly_cloudy_3;
                            break;
                    }
                    break;
                case "PARTLY_CLOUDY_NIGHT":
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                        case Calendar.WEDNESDAY:
                            toolbarColor = r.getColor(R.color.cloudy_night_1);
                            BackgroundId = R.drawable.partly_cloudy_night_1;
                            break;
                        case Calendar.MONDAY:
                        case Calendar.THURSDAY:
                            toolbarColor = r.getColor(R.color.cloudy_night_2);
                            BackgroundId = R.drawable.partly_cloudy_night_2;
                            break;
                        default:
                            toolbarColor = r.getColor(R.color.cloudy_night_3);
                            BackgroundId = R.drawable.partly_cloudy_night_3;
                            break;
                    }
                    break;
                case "SNOW":
                    // Friday joins Monday here, unlike the cloudy cases, so Tuesday, Wednesday and
                    // Saturday take snow_3.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                        case Calendar.THURSDAY:
                            toolbarColor = r.getColor(R.color.snow_1);
                            BackgroundId = R.drawable.snow_1;
                            break;
                        case Calendar.MONDAY:
                        case Calendar.FRIDAY:
                            toolbarColor = r.getColor(R.color.snow_2);
                            BackgroundId = R.drawable.snow_2;
                            break;
                        default:
                            toolbarColor = r.getColor(R.color.snow_3);
                            BackgroundId = R.drawable.snow_3;
                            break;
                    }
                    break;
                case "RAIN":
                    // All seven days are listed explicitly, so no default is needed. Wednesday
                    // alone gets rain_4.
                    switch (dayOfWeek) {
                        case Calendar.SUNDAY:
                        case Calendar.THURSDAY:
                            toolbarColor = r.getColor(R.color.rain_1);
                            BackgroundId = R.drawable.rain_1;
                            break;
                        case Calendar.MONDAY:
                        case Calendar.FRIDAY:
                            toolbarColor = r.getColor(R.color.rain_2);
                            BackgroundId = R.drawable.rain_2;
                            break;
                        case Calendar.TUESDAY:
                        case Calendar.SATURDAY:
                            toolbarColor = r.getColor(R.color.rain_3);
                            BackgroundId = R.drawable.rain_3;
                            break;
                        case Calendar.WEDNESDAY:
                            toolbarColor = r.getColor(R.color.rain_4);
                            BackgroundId = R.drawable.rain_4;
                            break;
                    }
                    break;
                case "CLOUDY":
                    // The day look covers hours 5 through 17; for example hour 18 or hour 4 picks
                    // the overcast_night pair.
                    if (hourOfDay >= 5 && hourOfDay < 18) {
                        toolbarColor = r.getColor(R.color.overcast);
                        BackgroundId = R.drawable.overcast;
                    } else {
                        toolbarColor = r.getColor(R.color.overcast_night);
                        BackgroundId = R.drawable.overcast_night;
                    }
                    break;
                // HAZE and FOG share one pair regardless of day or hour, as do WIND and SLEET
                // below.
                case "HAZE":
                case "FOG":
                    toolbarColor = r.getColor(R.color.fog);
                    BackgroundId = R.drawable.fog;
                    break;
                case "WIND":
                    toolbarColor = r.getColor(R.color.wind);
                    BackgroundId = R.drawable.wind;
                    break;
                case "SLEET":
                    toolbarColor = r.getColor(R.color.sleet);
                    BackgroundId = R.drawable.sleet;
                    break;
            }
            // Same file and keys as the null branch, so a reader finds a value whichever branch
            // ran; apply() saves asynchronously.
            SharedPreferences prefs = context.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
            prefs.edit()
                    .putInt("ToolbarColor", toolbarColor)
                    .putInt("BackgroundId", BackgroundId)
                    .apply();
        }
    }
}
