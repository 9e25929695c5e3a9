/*
 * Robolectric tests that the home-screen widgets, the hourly update alarm and the notification all
 * follow the app's current city. Each test works on the app set up by HostTest: it opens the main
 * screen with startMain, adds cities with addCity, then reads widget views, notifications, alarms
 * and started services through Robolectric shadows. The hourly test runs UpdateService by hand
 * against a places file it has rewritten, so the refresh must carry the new temperature through to
 * the stored city data, the widget and the notification title.
 */
package com.lorvavan.waweather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.Service.NotificationService;
import com.lorvavan.waweather.Service.UpdateService;
import com.lorvavan.waweather.Widget.WeatherWidget2_1;
import com.lorvavan.waweather.Widget.WeatherWidgetMain4_1;
import com.lorvavan.waweather.Widget.WeatherWidgetTransparent4_1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends HostTest {
    @Test
    public void widgetsShowTheCurrentCityOnSystemUpdateAndAppBroadcast() {
        // The widgets are created only after a city is added, so the update that createWidget
        // sends to each provider already has 上海 to show.
        startMain();
        addCity("上海");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int small = widgets.createWidget(WeatherWidget2_1.class, R.layout.weather_widget2_1);
        int wide = widgets.createWidget(WeatherWidgetMain4_1.class, R.layout.weather_widget_main4_1);
        int transparent = widgets.createWidget(WeatherWidgetTransparent4_1.class,
                R.layout.weather_widget_transparent4_1);

        View view = widgets.getViewFor(small);
        assertEquals("上海", text(view, R.id.widget_2_1_city_name_ch));
        // 上海's temperature in the places file is 8.6, as the rewrite below shows, and the widget
        // rounds it to 9℃.
        assertEquals("9℃", text(view, R.id.widget_2_1_temp));
        assertEquals(R.drawable.overcast_weather, imageOf(view, R.id.widget_2_1_now_cond_image));
        view = widgets.getViewFor(wide);
        assertEquals("上海", text(view, R.id.widget_4_1_city_name_ch));
        assertEquals("阴天，出门记得添衣", text(view, R.id.widget_4_1_mainDescription));
        view = widgets.getViewFor(transparent);
        assertEquals("9℃", text(view, R.id.widget_transparent_4_1_temp));
        // The transparent widget is expected to use its own variant of the overcast icon, not the
        // one the 2x1 widget uses.
        assertEquals(R.drawable.overcast_weather_widget, imageOf(view, R.id.widget_transparent_4_1_now_cond_image));

        // Tapping the widget's root layout must launch WeatherActivity through the widget's click
        // intent.
        widgets.getViewFor(small).findViewById(R.id.widget_2_1_relative_layout).performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Adding a second city makes it the current one. The widgets have to follow through the
        // app's update broadcast, because the same widget ids are read again and nothing recreates
        // them.
        addCity("北京");
        view = widgets.getViewFor(small);
        assertEquals("北京", text(view, R.id.widget_2_1_city_name_ch));
        assertEquals("-1℃", text(view, R.id.widget_2_1_temp));
        assertEquals(R.drawable.sunny, imageOf(view, R.id.widget_2_1_now_cond_image));
        view = widgets.getViewFor(wide);
        assertEquals("晴朗干燥，注意补水", text(view, R.id.widget_4_1_mainDescription));
        assertEquals("北京", text(widgets.getViewFor(transparent), R.id.widget_transparent_4_1_city_name_ch));
    }

    @Test
    public void hourlyAlarmRefreshesSavedCitiesWidgetsAndNotification() throws Exception {
        // commit writes the switch before startMain reads it. With the switch on, the notification
        // service is started when the main screen opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NotificationOn", true).commit();
        NotificationService notificationService = Robolectric.buildService(NotificationService.class).create().get();
        // Any bindService call for NotificationService is answered with this created instance's
        // binder, so a bind reaches a real service with a working notification.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), notificationService.onBind(null));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        startMain();
        addCity("上海");
        // The notification with id 1 is titled with the city, two spaces, then the rounded
        // temperature.
        assertEquals("上海  9℃", titleOf(shadowOf(notifications).getNotification(1)));
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget2_1.class,
                R.layout.weather_widget2_1);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The app must schedule a repeating alarm every 3,600,000 ms, which is one hour.
        assertEquals(60 * 60 * 1000, alarm.interval);
        String shanghai = new String(Files.readAllBytes(places), StandardCharsets.UTF_8)
                .replace("上海\t121.47\t31.23\t8.6\t", "上海\t121.47\t31.23\t12.2\t");
        Files.write(places, shanghai.getBytes(StandardCharsets.UTF_8));

        // Earlier starts are cleared, so the next started service is the one the alarm's
        // PendingIntent launched.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        Intent fired = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), fired.getComponent().getClassName());
        // The system creates and starts the service in one go; the bind's connection reaches the
        // main thread after that, while the hour's work already runs on the service's own thread.
        UpdateService update = Robolectric.buildIntentService(UpdateService.class, fired).get();
        update.onCreate();
        update.onStartCommand(fired, 0, 1);
        // First the service's worker thread gets up to about a second alone, with the main looper
        // left unrun, which is the order set out in the comment above.
        for (int wait = 0; wait < 100 && !shadowOf(update).isStoppedBySelf(); wait++) {
            Thread.sleep(10);
        }
        // Then the main looper is run between waits, so posted work and the bind's connection are
        // delivered, until the service stops itself or about 1000 rounds pass.
        for (int wait = 0; wait < 1000 && !shadowOf(update).isStoppedBySelf(); wait++) {
            idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the service's final steps posted before it is destroyed.
        idle();
        update.onDestroy();

        // The stored value keeps the raw 12.2, while the widget and the notification show it
        // rounded to 12℃.
        assertEquals("12.2", app.getSharedPreferences("CN101020100", Context.MODE_PRIVATE).getString("now_temp", null));
        assertEquals("12℃", text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget), R.id.widget_2_1_temp));
        assertEquals("上海  12℃", titleOf(shadowOf(notifications).getNotification(1)));
    }

    @Test
    public void notificationSwitchedOnDuringAnUpdateLeavesNothingToUnbind() {
        // The service is created while the switch is still off, and the switch is turned on before
        // it is destroyed.
        UpdateService update = Robolectric.buildIntentService(UpdateService.class).create().get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NotificationOn", true).commit();
        update.onDestroy();
        // onDestroy must not try to unbind a connection it never made.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void mainScreenStartsTheNotificationWhenSwitchedOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NotificationOn", true).commit();
        startMain();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // No city has been added, so the notification is started for the fallback city, 北京.
        assertEquals("北京", started.getStringExtra("intentCityNameCh"));
    }

    private static String titleOf(Notification notification) {
        // toString throws if the notification has no title.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
