/*
 * Refreshes stored realtime weather for up to three saved cities on an hourly alarm. It then
 * passes the current city's condition to WaWeather and announces the refresh with a broadcast.
 * When the NotificationOn preference is true, onCreate binds NotificationService. The connection
 * arrives on the main thread, while onHandleIntent runs on the IntentService worker thread, so the
 * worker waits on mConnected before handing mMessenger to NotificationServiceUtil.
 */
package com.lorvavan.waweather.Service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lorvavan.waweather.Model.Weather;
import com.lorvavan.waweather.Util.NotificationServiceUtil;
import com.lorvavan.waweather.Util.Utility;
import com.lorvavan.waweather.Util.WaWeather;
import com.lorvavan.waweather.Util.WeatherFetchr;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class UpdateService extends IntentService {

    private static final String TAG = "UpdateService";

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, one hour, the repeat period of the alarm.
     */
    private static final int POLL_INTERVAL = 1000 * 60 * 60;

    /**
     * Set and cleared on the main thread by mConnection and read on the worker thread; it stays
     * null when no bind was made.
     */
    private Messenger mMessenger;

    /**
     * Opened when the bind from onCreate connects, so the worker thread can wait for mMessenger.
     */
    private final CountDownLatch mConnected = new CountDownLatch(1);

    /**
     * True only when the bindService call in onCreate succeeded. It decides both the wait in
     * onHandleIntent and the unbind in onDestroy.
     */
    private boolean mBound;

    private Messenger mWidget2_1Messenger;

    /**
     * Action of the broadcast sent after each refresh; receivers must match this exact string.
     */
    private static final String ACTION_UPDATE = "com.lorvavan.waweatehr.intent.action.update";

    public UpdateService() {
        super(TAG);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessenger = new Messenger(service);
            mConnected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessenger = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once at creation; onHandleIntent reads the preference again for each intent.
        boolean notification_status = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("NotificationOn", false);
        if (notification_status) {
            Intent bindIntent = new Intent(this, NotificationService.class);
            mBound = bindService(bindIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only what onCreate bound is unbound; the setting may have changed since.
        if (mBound) {
            unbindService(mConnection);
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, UpdateService.class);
    }

    public static void setServiceAlarm(Context context) {
        Intent i = UpdateService.newIntent(context);
        // Request code 0 and flags 0 with an equal intent give back the same PendingIntent, so
        // calling this again replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long startupTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();

        // Align the first alarm to the start of the current hour
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(systemTime);
        calendar.set(Calendar.MINUTE, 0);
        long selectTime = calendar.getTimeInMillis();

        // Only the minute is reset, so at 14:25:30 selectTime is 14:00:30 and time is minus 25
        // minutes. The trigger then lies in the past on the elapsed clock, so it fires at once and
        // repeats hourly from there.
        long time = selectTime - systemTime;

        startupTime += time;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                startupTime, POLL_INTERVAL, pi);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no connected network this run fetches, broadcasts and sends nothing.
        if (!isNetworkAvailableAndConnected()) {
            return;
        }
        // Three fixed slots in MultipleCityList; each city name also names that city's own
        // preferences file, and the matching lnglat key holds the coordinate string given to the
        // fetcher.
        String city1 = getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE)
                .getString("city1", null);
        String city2 = getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE)
                .getString("city2", null);
        String city3 = getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE)
                .getString("city3", null);

        String city1lnglat = getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE)
                .getString("city1lnglat", null);
        String city2lnglat = getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE)
                .getString("city2lnglat", null);
        String city3lnglat = getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE)
                .getString("city3lnglat", null);

        // Empty slots are skipped. Each fetch blocks this worker thread before its response and an
        // editor for that city's file go to Utility.
        if (city1 != null) {
            String weatherInfo1 = new WeatherFetchr().fetchRealtimeWeather(city1lnglat);
            SharedPreferences city1Pref = getSharedPreferences(city1, Context.MODE_PRIVATE);
            Utility.handleRealTimeWeatherResponse(city1Pref.edit(), weatherInfo1);
        }

        if (city2 != null) {
            String weatherInfo2 = new WeatherFetchr().fetchRealtimeWeather(city2lnglat);
            SharedPreferences city2Pref = getSharedPreferences(city2, Context.MODE_PRIVATE);
            Utility.handleRealTimeWeatherResponse(city2Pref.edit(), weatherInfo2);
        }

        if (city3 != null) {
            String weatherInfo3 = new WeatherFetchr().fetchRealtimeWeather(city3lnglat);
            SharedPreferences city3Pref = getSharedPreferences(city3, Context.MODE_PRIVATE);
            Utility.handleRealTimeWeatherResponse(city3Pref.edit(), weatherInfo3);
        }

        // The current city named in the default preferences selects the file whose now_cond is
        // read; a missing now_cond defaults to CLEAR_DAY.
        String cityNow = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("NowCity", null);
        SharedPreferences cityNowPref = getSharedPreferences(cityNow, Context.MODE_PRIVATE);

        String now_cond = cityNowPref.getString("now_cond", Weather.Sunny);
        new WaWeather().saveColorAndId(this, now_cond);

        // Sent only after all the city refreshes, so receivers see the newly written data.
        sendBroadcast(new Intent(UpdateService.ACTION_UPDATE));

        boolean notification_status = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("NotificationOn", false);
        if (notification_status) {
            try {
                // The bind connects on the main thread, which may not have happened yet.
                if (mBound) {
                    // Waits only when the bind from onCreate went through; await has no timeout,
                    // so it blocks until onServiceConnected runs.
                    mConnected.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            NotificationServiceUtil.sendWeatherInfo(this, mMessenger);
        }
    }

    private boolean isNetworkAvailableAndConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network short-circuits the check before isConnected is called.
        boolean isNetworkAvailable = cm.getActiveNetworkInfo() != null;
        boolean isNetworkConnected = isNetworkAvailable && cm.getActiveNetworkInfo().isConnected();

        return isNetworkConnected;
    }
}
