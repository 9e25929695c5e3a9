/*
 * Robolectric tests of the main screen. They cover the first start with the fallback city, both
 * tabs after a city is added, the saved-city dialog switching and deleting cities, the settings
 * switch that starts and stops the notification service, and a teardown while background tasks are
 * still pending. Each test builds on HostTest's helpers and checks what is drawn on screen, the
 * preferences and the intents the app sends.
 */
package com.lorvavan.waweather;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorvavan.waweather.Activity.PrefActivity;
import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.Fragment.PrefFragment;
import com.lorvavan.waweather.Fragment.RealTimeFragment;
import com.lorvavan.waweather.Service.NotificationService;
import com.lorvavan.waweather.View.MyFitImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherActivityTest extends HostTest {
    @Test
    public void startShowsFallbackCityTabsHintAndDrawer() {
        WeatherActivity main = startMain();

        // With no city added, the toolbar falls back to 北京, and the first-open hint is among the
        // texts on screen.
        assertEquals("北京", text(main.getWindow().getDecorView(), R.id.toolbar_title));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("实时", tabs.getTabAt(0).getText());
        assertEquals("五日", tabs.getTabAt(1).getText());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof RealTimeFragment);
        assertTrue(screenTexts(main).contains(main.getString(R.string.first_open_detail)));

        // The first ImageButton in the toolbar is its navigation button, and tapping it opens the
        // drawer.
        find(main.findViewById(R.id.the_toolbar), ImageButton.class).performClick();
        // The drawer slides in as it is drawn.
        View screen = main.getWindow().getDecorView();
        // Each round moves the clock on a second and draws the whole window, twice, so the slide
        // can finish before isDrawerOpen is checked.
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void closingTheMainScreenBeforeItsTasksFinish() {
        holdTasks();
        // Between holdTasks and finishTasks the activity goes through its whole lifecycle down to
        // destroy. The test then requires the saved look's BackgroundId to be present afterwards.
        Robolectric.buildActivity(WeatherActivity.class).setup().pause().stop().destroy();
        finishTasks();
        assertTrue(app.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE).contains("BackgroundId"));
    }

    @Test
    public void realTimeTabShowsTheAddedCitysWeatherAndColours() {
        WeatherActivity main = startMain();
        addCity("上海");

        View screen = main.getWindow().getDecorView();
        assertEquals("上海", text(screen, R.id.toolbar_title));
        // The places file gives 8.6, shown as 9, with the unit in a separate view.
        assertEquals("9", text(screen, R.id.now_temp));
        assertEquals("℃", text(screen, R.id.C));
        assertEquals("东北风 微风", text(screen, R.id.wind));
        // A PM2.5 of 56 falls in the 良 band.
        assertEquals("PM2.5: 56 良", text(screen, R.id.pm25));
        assertEquals("阴天，出门记得添衣", text(screen, R.id.precipitation));
        // Only the pattern HH:mm发布 is checked, because the time depends on when the test runs.
        assertTrue(text(screen, R.id.update_time).matches("\\d\\d:\\d\\d发布"));
        assertTrue(screenTexts(main).contains(main.getString(R.string.long_click_delete_city)));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The expected colour follows the clock: from 05:00 to 17:59 the day overcast colour is
        // used, otherwise the night one.
        int cloudyColor = main.getResources().getColor(hour >= 5 && hour < 18 ? R.color.overcast : R.color.overcast_night);
        assertEquals(cloudyColor, ((ColorDrawable) main.findViewById(R.id.the_toolbar).getBackground()).getColor());
        assertEquals(cloudyColor, ((ColorDrawable) main.findViewById(R.id.tab_layout).getBackground()).getColor());
        MyFitImageView background = (MyFitImageView) main.findViewById(R.id.background_image_view);
        // The background view keeps a 90:160 width-to-height ratio using integer maths. For
        // example, a width of 360 gives a height of 640.
        assertEquals(background.getWidth() * 160 / 90, background.getHeight());
    }

    @Test
    public void fiveDaysTabListsTheCurrentCitysForecast() {
        WeatherActivity main = startMain();
        addCity("上海");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Idling after selecting the tab lets its fragment attach and the list lay out, so view
        // holders exist.
        idle();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_five_days_fragment);
        // One row per forecast day, five in all.
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 0 is labelled 今天 with the weekday, and later rows with month and day. Calendar.MONTH
        // counts from 0, hence the +1.
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.daily_forecast_date).startsWith("今天 周"));
        View tomorrow = list.findViewHolderForAdapterPosition(1).itemView;
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 1);
        assertTrue(text(tomorrow, R.id.daily_forecast_date)
                .startsWith((date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DATE) + "日 周"));
        // These values are 上海's second forecast day in the places file: rain, 10 and 5 degrees,
        // 85% humidity and an east wind in the 轻风 band.
        assertEquals("雨", text(tomorrow, R.id.daily_forecast_weather));
        assertEquals("10°", text(tomorrow, R.id.daily_forecast_tmp_max));
        assertEquals("5°", text(tomorrow, R.id.daily_forecast_tmp_min));
        assertEquals("湿度：85%", text(tomorrow, R.id.daily_forecast_humidity));
        assertEquals("风况：东风 轻风", text(tomorrow, R.id.daily_forecast_wind));
        assertEquals(R.drawable.rain, imageOf(tomorrow, R.id.daily_forecast_image));
    }

    @Test
    public void savedCityListSwitchesAndRemovesCities() {
        WeatherActivity main = startMain();
        addCity("北京");
        // After these two adds, 北京 holds row 0 and 上海 is the current city.
        addCity("上海");

        ListView cities = openCityList(main);
        assertEquals(2, cities.getAdapter().getCount());
        View beijing = cities.getAdapter().getView(0, null, cities);
        assertEquals("北京", text(beijing, R.id.multiple_city_city_name));
        assertEquals("-1", text(beijing, R.id.multiple_city_temp));
        assertEquals("℃", text(beijing, R.id.C));
        assertEquals("晴", text(beijing, R.id.multiple_city_cond));
        assertEquals(R.drawable.sunny, imageOf(beijing, R.id.multiple_city_image));
        // Row 1 is built once before the view of row 0 is handed back for it.
        cities.getAdapter().getView(1, null, cities);
        // A row scrolled away comes back for another city.
        assertEquals("上海", text(cities.getAdapter().getView(1, beijing, cities), R.id.multiple_city_city_name));
        // The reused view now shows 上海's 9, which proves the adapter fills the old row instead of
        // inflating a new one.
        assertEquals("9", text(beijing, R.id.multiple_city_temp));

        // The click goes by position 0, which is 北京, whatever the passed view now shows.
        cities.performItemClick(beijing, 0, 0);
        idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // CN101010100 is 北京's code, saved as the current city.
        assertEquals("CN101010100", prefs.getString("NowCity", null));
        assertTrue(WeatherActivity.mMultipleCityInfoChanged);
        View screen = main.getWindow().getDecorView();
        assertEquals("北京", text(screen, R.id.toolbar_title));
        assertEquals("-1", text(screen, R.id.now_temp));
        // The toolbar must take the colour that was saved under ToolbarColor for the new city.
        assertEquals(app.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE).getInt("ToolbarColor", 0),
                ((ColorDrawable) main.findViewById(R.id.the_toolbar).getBackground()).getColor());
        List<Intent> broadcasts = shadowOf(main).getBroadcastIntents();
        // The last broadcast must carry the app's update action, spelled exactly as it is here,
        // because that action is what refreshes the widgets.
        assertEquals("com.lorvavan.waweatehr.intent.action.update", broadcasts.get(broadcasts.size() - 1).getAction());
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        RecyclerView days = (RecyclerView) main.findViewById(R.id.recycler_view_five_days_fragment);
        // The five-day tab now shows 北京's forecast, whose first day has a maximum of 3°.
        assertEquals("3°", text(days.findViewHolderForAdapterPosition(0).itemView, R.id.daily_forecast_tmp_max));

        cities = openCityList(main);
        // The long-click listener is called directly with a null view for row 0, which deletes 北京.
        cities.getOnItemLongClickListener().onItemLongClick(cities, null, 0, 0);
        idle();
        SharedPreferences slots = app.getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE);
        // Both the slot's code and its stored coordinates are removed, and the current city falls
        // back to 上海.
        assertNull(slots.getString("city1", null));
        assertNull(slots.getString("city1lnglat", null));
        assertEquals("CN101020100", prefs.getString("NowCity", null));
        assertEquals("上海", text(screen, R.id.toolbar_title));
        // The list is looked up again so the check reads the list now on screen. 上海's first day
        // has a maximum of 11°.
        days = (RecyclerView) main.findViewById(R.id.recycler_view_five_days_fragment);
        assertEquals("11°", text(days.findViewHolderForAdapterPosition(0).itemView, R.id.daily_forecast_tmp_max));
    }

    @Test
    public void settingsSwitchStartsAndStopsTheNotification() {
        WeatherActivity main = startMain();
        addCity("上海");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_settings, 0);
        // The intent that the drawer's settings item started is replayed to build the settings
        // screen.
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The settings fragment is hosted in the activity's content view.
        SwitchPreference notificationOn = (SwitchPreference) ((PrefFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("NotificationOn");

        // onClick is protected on the switch preference, so it is called by reflection to toggle
        // the switch as a tap would.
        ReflectionHelpers.callInstanceMethod(notificationOn, "onClick");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NotificationOn", false));
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service is created and started once. The second start below checks the value that
        // onStartCommand returns.
        NotificationService service = Robolectric.buildService(NotificationService.class, started)
                .create().startCommand(0, 1).get();
        // A restart after the system stops the service hands the intent back.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(started, 0, 2));
        // The foreground notification shows the city and the rounded temperature, the description,
        // and the widget variant of the overcast icon.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("上海  9℃", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("阴天，出门记得添衣", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.overcast_weather_widget, notification.getSmallIcon().getResId());

        // A second tap turns the switch off and must stop the service.
        ReflectionHelpers.callInstanceMethod(notificationOn, "onClick");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NotificationOn", true));
        assertEquals(NotificationService.class.getName(),
                shadowOf(settings).getNextStoppedService().getComponent().getClassName());
    }

    private static ListView openCityList(WeatherActivity main) {
        ((Toolbar) main.findViewById(R.id.the_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_item_multiple_cities, 0);
        idle();
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }
}
