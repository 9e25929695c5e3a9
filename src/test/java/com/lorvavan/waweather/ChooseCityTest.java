/*
 * Robolectric tests of adding cities through the add-city screen. Searching and tapping a row must
 * store the city and its weather, make it current and broadcast the update. A fetch that finishes
 * after the screen is destroyed must still complete. The search must narrow the list and an empty
 * text must bring it back, and a fourth city must be refused once all three slots are full.
 */
package com.lorvavan.waweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.lorvavan.waweather.Activity.ChooseCityActivity;
import com.lorvavan.waweather.Activity.WeatherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseCityTest extends HostTest {
    @Test
    public void tappingSearchedCityStoresItsWeatherAndMakesItCurrent() {
        // startMain has to run before addCity, which pauses and resumes this main screen.
        WeatherActivity main = startMain();
        ChooseCityActivity choose = addCity("上海");

        // A tap on a row finishes the add-city screen once the city is stored.
        assertTrue(choose.isFinishing());
        assertEquals("CN101020100", PreferenceManager.getDefaultSharedPreferences(app).getString("NowCity", null));
        SharedPreferences slots = app.getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE);
        assertEquals("CN101020100", slots.getString("city1", null));
        // The slot's coordinates are kept under the slot name plus "lnglat", the same key that
        // WeatherActivity removes on a long press.
        assertEquals("121.47,31.23", slots.getString("city1lnglat", null));
        SharedPreferences city = app.getSharedPreferences("CN101020100", Context.MODE_PRIVATE);
        assertEquals("上海", city.getString("city_name_ch", null));
        assertEquals("8.6", city.getString("now_temp", null));
        assertEquals("CLOUDY", city.getString("now_cond", null));
        assertEquals("56", city.getString("pm25", null));
        assertEquals("45", city.getString("direction", null));
        assertEquals("12.3", city.getString("speed", null));
        // server_time only has to be positive, since its value depends on when the run takes
        // place.
        assertTrue(city.getLong("server_time", 0) > 0);
        assertEquals("阴天，出门记得添衣", city.getString("mainDescription", null));
        // date0 must be today's date in ISO form, so the first forecast day is checked against the
        // date of the run.
        assertEquals(LocalDate.now().toString(), city.getString("date0", null));
        assertEquals("11", city.getString("dateMax0", null));
        assertEquals("SLEET", city.getString("dateSkycon4", null));
        // The first broadcast sent by the add-city screen must carry the update action.
        assertEquals("com.lorvavan.waweatehr.intent.action.update",
                shadowOf(choose).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void leavingWhileTheCityIsFetchedStillAddsIt() {
        ActivityController<ChooseCityActivity> controller = Robolectric.buildActivity(ChooseCityActivity.class).setup();
        idle();
        ChooseCityActivity choose = controller.get();
        find(choose.getWindow().getDecorView(), SearchView.class).setQuery("上海", false);
        idle();
        // Tasks are held from the tap onward, so the fetch runs only after the screen has been
        // destroyed.
        holdTasks();
        ((RecyclerView) choose.findViewById(R.id.fragment_choose_city_recycler_view))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        controller.pause().stop().destroy();
        finishTasks();

        assertEquals("CN101020100", app.getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE).getString("city1", null));
        assertEquals("8.6", app.getSharedPreferences("CN101020100", Context.MODE_PRIVATE).getString("now_temp", null));
        // The activity is gone by the time the broadcast is sent, so the test looks for it on the
        // application.
        assertEquals("com.lorvavan.waweatehr.intent.action.update",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void notificationSwitchedOnMeanwhileLeavesNothingToUnbind() {
        ActivityController<ChooseCityActivity> controller = Robolectric.buildActivity(ChooseCityActivity.class).setup();
        // commit() writes at once, so the setting is on before the screen is torn down; destroying
        // the screen must then leave no bound service connection.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NotificationOn", true).commit();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void searchNarrowsTheListAndEmptyTextListsAll() {
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) choose.findViewById(R.id.fragment_choose_city_recycler_view);
        // With an empty query the list shows every row of the city table, 34 of them; the search
        // below must match exactly one.
        assertEquals(34, list.getAdapter().getItemCount());
        SearchView search = find(choose.getWindow().getDecorView(), SearchView.class);
        search.setQuery("上海", false);
        // setQuery without submit still filters, so the list follows each text as it is typed.
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(34, list.getAdapter().getItemCount());
    }

    @Test
    public void fourthCityIsRefused() {
        WeatherActivity main = startMain();
        addCity("北京");
        addCity("上海");
        addCity("广州");
        // The fourth add finds all three slots full, so it must only show the can_not_add_city
        // toast.
        addCity("成都");

        assertEquals(main.getString(R.string.can_not_add_city), ShadowToast.getTextOfLatestToast());
        SharedPreferences slots = app.getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE);
        assertEquals("CN101010100", slots.getString("city1", null));
        assertEquals("CN101020100", slots.getString("city2", null));
        assertEquals("CN101280101", slots.getString("city3", null));
        // The refused add leaves the third city current.
        assertEquals("CN101280101", PreferenceManager.getDefaultSharedPreferences(app).getString("NowCity", null));
        // Each slot keeps two keys, the code and its lnglat, so half the key count gives three
        // cities.
        assertEquals(3, slots.getAll().size() / 2);
    }
}
