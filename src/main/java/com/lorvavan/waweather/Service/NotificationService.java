/*
 * Shows a weather notification that opens WeatherActivity when tapped, and accepts input two ways.
 * A start intent makes it a foreground service, and bound clients send NEW_DATA messages through
 * the Messenger. Both paths read the same four string keys, pick the small icon from the condition
 * code, and post under id 1. A message update therefore replaces the content of the foreground
 * notification. The shared builder is rebuilt on every update, and getSmallIconId must run only
 * after it is assigned.
 */
package com.lorvavan.waweather.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.Model.Weather;
import com.lorvavan.waweather.R;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";

    /**
     * The only message code the handler acts on; messages with any other what value are ignored.
     */
    private static final int NEW_DATA = 1;

    /**
     * Replaced on each update; getSmallIconId writes into whichever builder is current, so the
     * assignment must come before that call.
     */
    private NotificationCompat.Builder builder;

    /**
     * The Handler is created with the service, on the looper of that thread, so incoming messages
     * are handled one at a time there.
     */
    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_DATA:
                    Intent notificationIntent = new Intent(NotificationService.this, WeatherActivity.class);
                    PendingIntent pi = PendingIntent.getActivity(NotificationService.this, 0, notificationIntent, 0);

                    builder = new NotificationCompat.Builder(NotificationService.this);
                    // The keys must match those the sender puts in the Bundle; a missing key gives
                    // null, and string concatenation then shows the text "null" in the title.
                    String now_cond = msg.getData().getString("intentNowCond");
                    String cityNameCh = msg.getData().getString("intentCityNameCh");
                    String weatherInfo = msg.getData().getString("intentWeatherInfo");
                    String intentMainDescription = msg.getData().getString("intentMainDescription");
                    getSmallIconId(now_cond);
                    builder.setContentTitle(cityNameCh + "  " + weatherInfo).
                            setContentText(intentMainDescription).
                            setContentIntent(pi);

                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The same id 1 as startForeground, so this replaces the foreground
                    // notification rather than adding a second one.
                    manager.notify(1, builder.build());

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    });

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // A binding client wraps this binder in its own Messenger to send NEW_DATA messages to the
        // handler above.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent notificationIntent = new Intent(NotificationService.this, WeatherActivity.class);
        PendingIntent pi = PendingIntent.getActivity(NotificationService.this, 0, notificationIntent, 0);

        builder = new NotificationCompat.Builder(NotificationService.this);
        String now_cond = intent.getStringExtra("intentNowCond");
        String cityNameCh = intent.getStringExtra("intentCityNameCh");
        String weatherInfo = intent.getStringExtra("intentWeatherInfo");
        String intentMainDescription = intent.getStringExtra("intentMainDescription");
        getSmallIconId(now_cond);

        builder.setContentTitle(cityNameCh + "  " + weatherInfo).
                setContentText(intentMainDescription).
                setContentIntent(pi);

        // Ties the notification to the service; later NEW_DATA messages update it in place through
        // id 1.
        startForeground(1, builder.build());
        // A restart after the system stops the service gets this intent again rather than null.
        return START_REDELIVER_INTENT;
    }

    /**
     * Returns nothing and only sets the builder's small icon. FOG and HAZE share haze_widget, and
     * any unlisted code, such as Weather.Na, falls through to unknown_widget.
     */
    private void getSmallIconId(String nowCond) {
        switch (nowCond) {
            case Weather.Sunny:
                builder.setSmallIcon(R.drawable.sunny_widget);
                break;
            case Weather.SunnyNight:
                builder.setSmallIcon(R.drawable.sunny_night_widget);
                break;
            case Weather.Cloudy:
                builder.setSmallIcon(R.drawable.cloudy_widget);
                break;
            case Weather.CloudyNight:
                builder.setSmallIcon(R.drawable.cloudy_night_widget);
                break;
            case Weather.Overcast:
                builder.setSmallIcon(R.drawable.overcast_weather_widget);
                break;
            case Weather.Rain:
                builder.setSmallIcon(R.drawable.rain_widget);
                break;
            case Weather.Fog:
                builder.setSmallIcon(R.drawable.haze_widget);
                break;
            case Weather.Haze:
                builder.setSmallIcon(R.drawable.haze_widget);
                break;
            case Weather.Snow:
                builder.setSmallIcon(R.drawable.snow_widget);
                break;
            case Weather.Sleet:
                builder.setSmallIcon(R.drawable.sleet_widget);
                break;
            case Weather.Wind:
                builder.setSmallIcon(R.drawable.windy_widget);
                break;
            default:
                builder.setSmallIcon(R.drawable.unknown_widget);
        }
    }
}
