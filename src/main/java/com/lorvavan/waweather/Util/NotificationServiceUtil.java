/*
 * Builds a weather summary for the current city and delivers it either as extras on a
 * service-start intent or as a Message bundle sent to a client Messenger. It also reports whether
 * a service class is running. Both delivery methods read the same keys from the current city's
 * preference file, which Utility's parse methods fill. Both produce the same five string fields
 * under the same key names, so a receiver can read either form the same way. The city code is the
 * default preferences' "NowCity" entry; it names the per-city preference file and is also the key
 * for the database name lookup.
 */
package com.lorvavan.waweather.Util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.lorvavan.waweather.DataBase.GoodWeatherDB;

import java.util.List;

public class NotificationServiceUtil {
    private static final String TAG = "NotificationServiceUtil";
    /**
     * Value placed in Message.what by sendWeatherInfo, so a receiving handler can tell this
     * message apart from others it handles.
     */
    private static final int NEW_DATA = 1;
    /**
     * Fills the caller's intent with the five summary strings, then starts the service that intent
     * targets, so the intent must already name its service component.
     */
    public static void startNotificationService(Context context, Intent intent) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        String cityNow = appPref.getString("NowCity", null);
        // The per-city preference file is named by the city code, so every value read below
        // belongs to whichever city "NowCity" holds at call time.
        SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
        GoodWeatherDB goodWeatherDB = GoodWeatherDB.getInstance(MyApplication.getContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // Same key read again, this time with a fallback code, and used to look up the display
        // name in the city database.
        String cityNowCode = prefs.getString("NowCity", "CN101010100");
        String cityNowName = goodWeatherDB.queryCityNameByCityCode(cityNowCode);

        // server_time is stored in seconds by Utility.handleRealTimeWeatherResponse;
        // getPublishTime turns it into an HH:mm string.
        long server_time = cityNowPref.getLong("server_time", 1474153224L);
        String intentUpdateTime = WeatherInfoUtil.getPublishTime(server_time) + "发布";
        String intentNowCond = cityNowPref.getString("now_cond", "NA");
        String intentWeatherInfo;
        // "0.0001" marks that no temperature is stored, and the exact comparison works because the
        // same literal always parses to the same double. A stored "23.6" rounds to 24 and gives
        // "24℃", and "-0.4" rounds to 0 and gives "0℃".
        double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0001"));
        if (nowTempValue == 0.0001) {
            intentWeatherInfo = "";
        } else {
            int nowTemp = (int) Math.round(nowTempValue);
            intentWeatherInfo = Integer.toString(nowTemp) + "℃";
        }
        String intentMainDescription = cityNowPref.getString("mainDescription", "请检查手机网络");

        // These extra names match the bundle keys in sendWeatherInfo, so the service and a
        // Messenger client can share the same reading code.
        intent
                .putExtra("intentCityNameCh", cityNowName)
                .putExtra("intentWeatherInfo", intentWeatherInfo)
                .putExtra("intentUpdateTime", intentUpdateTime)
                .putExtra("intentNowCond", intentNowCond)
                .putExtra("intentMainDescription", intentMainDescription);
        context.startService(intent);
    }
    /**
     * Compares className with each running service's ComponentName class name, so it must be the
     * fully qualified class name. It returns false when the list is empty or nothing matches, and
     * stops at the first match.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the system will report.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

        if (serviceList.size() <= 0) {
            return false;
        } else {
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                ComponentName serviceName = serviceInfo.service;

                if (serviceName.getClassName().equals(className)) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Builds the same five strings as startNotificationService and puts them into a Bundle on a
     * NEW_DATA Message. With a null client the message is built but not sent; a RemoteException
     * from send is printed and not rethrown.
     */
    public static void sendWeatherInfo(Context context, Messenger client) {
        Message message = new Message();
        Bundle bundle = new Bundle();

        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        String cityNow = appPref.getString("NowCity", null);
        SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
        GoodWeatherDB goodWeatherDB = GoodWeatherDB.getInstance(MyApplication.getContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        String cityNowCode = prefs.getString("NowCity", "CN101010100");
        String cityNowName = goodWeatherDB.queryCityNameByCityCode(cityNowCode);

        long server_time = cityNowPref.getLong("server_time", 1474153224L);
        String intentUpdateTime = WeatherInfoUtil.getPublishTime(server_time) + "发布";
        String intentNowCond = cityNowPref.getString("now_cond", "NA");
        String intentWeatherInfo;
        double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0001"));
        if (nowTempValue == 0.0001) {
            intentWeatherInfo = "";
        } else {
            int nowTemp = (int) Math.round(nowTempValue);
            intentWeatherInfo = Integer.toString(nowTemp) + "℃";
        }
        String intentMainDescription = cityNowPref.getString("mainDescription", "请检查手机网络");

        bundle.putString("intentCityNameCh", cityNowName);
        bundle.putString("intentWeatherInfo", intentWeatherInfo);
        bundle.putString("intentUpdateTime", intentUpdateTime);
        bundle.putString("intentNowCond", intentNowCond);
        bundle.putString("intentMainDescription", intentMainDescription);

        message.what = NEW_DATA;
        message.setData(bundle);

        // The client is only set once a bound component has registered, so a call before that
        // simply drops the update.
        if (client != null) {
            try {
                client.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
