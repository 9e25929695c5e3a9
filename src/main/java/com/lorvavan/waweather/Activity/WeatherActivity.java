/*
 * The main weather screen has two tabs, and each selection swaps a fresh RealTimeFragment or
 * FiveDaysFragment into the container. It restarts the notification service when the setting asks
 * for it, and keeps the toolbar title and colour in step with the current city. The current city
 * is kept under "NowCity" in the default preferences. The saved cities sit in the
 * "MultipleCityList" preferences as slots city1 to city3, and each city has its own preferences
 * file named by its code. Changing the current city or removing a saved one writes these
 * preferences, sets mMultipleCityInfoChanged and broadcasts ACTION_UPDATE.
 */
package com.lorvavan.waweather.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvavan.waweather.Adapter.MultipleCityAdapter;
import com.lorvavan.waweather.DataBase.GoodWeatherDB;
import com.lorvavan.waweather.Fragment.FiveDaysFragment;
import com.lorvavan.waweather.Fragment.RealTimeFragment;
import com.lorvavan.waweather.Model.MultipleCity;
import com.lorvavan.waweather.Model.Weather;
import com.lorvavan.waweather.R;
import com.lorvavan.waweather.Service.NotificationService;
import com.lorvavan.waweather.Util.NotificationServiceUtil;
import com.lorvavan.waweather.Util.WaWeather;
import com.lorvavan.waweather.Util.WeatherInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the toolbar with the current city, the real-time and five-day tabs (one
 * fragment shown at a time), the drawer and the saved-city list.
 */
public class WeatherActivity extends AppCompatActivity {
    /**
     * Action of the broadcast sent after the current city changes or a saved city is removed;
     * ChooseCityTest expects this exact text in the broadcasts it checks.
     */
    private static final String ACTION_UPDATE = "com.lorvavan.waweatehr.intent.action.update";

    /**
     * Set when the saved-city list makes another city current or removes one.
     */
    public static boolean mMultipleCityInfoChanged;

    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;

    public static Intent newIntent(Context context) {
        return new Intent(context, WeatherActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToolbar = (Toolbar) findViewById(R.id.the_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // The order of the tabs fixes their meaning: showTab reads position 1 as the five-day tab
        // and any other position as real time.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.real_time));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.five_days));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab();
            }

            // Selecting the shown tab again does nothing, so the shown fragment is kept rather
            // than reloaded.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The tabs were added before the listener, so nothing has shown a fragment yet and this
        // call places the first one; it also runs on recreation and replaces any restored
        // fragment.
        showTab();

        // Brings the notification back when the app starts again with notifications on.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NotificationOn", false)
                && !NotificationServiceUtil.isServiceExisted(this, NotificationService.class.getName())) {
            NotificationServiceUtil.startNotificationService(this, new Intent(this, NotificationService.class));
        }
    }

    /**
     * Back from the add-city screen, the shown fragment reloads in its own onResume; the toolbar
     * follows here, because the five-day tab does not set it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // mChangeCity is a static flag on RealTimeFragment that is read here but never cleared;
        // when it is set, the title and colour are read again from NowCity and ToolbarColor.
        if (RealTimeFragment.mChangeCity) {
            showToolbarCity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_weather, menu);
        // Returning true shows the menu; its item is handled by the listener that showTab sets on
        // the toolbar.
        return true;
    }

    /**
     * The fragments call this after they set up the toolbar: the navigation icon opens the drawer,
     * whose items open the add-city and the settings screens.
     */
    public void initDrawer() {
        // Each call replaces the earlier listeners, so repeated calls from the fragments leave
        // only one of each.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is closed before the next screen starts, so it is shut when the user
                // comes back.
                mDrawerLayout.closeDrawers();
                // Every item except nav_add_city opens PrefActivity, so any further drawer item
                // would open it too.
                startActivity(new Intent(WeatherActivity.this, item.getItemId() == R.id.nav_add_city
                        ? ChooseCityActivity.class : PrefActivity.class));
                return true;
            }
        });
    }

    /**
     * Lists the saved cities. A tap makes that city current; a long press removes it, and when it
     * was current, another saved city becomes current.
     */
    public void setMultipleCitiesOnClick() {
        final SharedPreferences cityListPref = getSharedPreferences("MultipleCityList", MODE_PRIVATE);
        final List<String> slots = new ArrayList<>();
        final List<MultipleCity> cities = new ArrayList<>();
        // The slots are read in order and empty ones are skipped; with city1 and city3 set, the
        // list has two rows, position 0 for city1 and position 1 for city3.
        for (int i = 1; i <= 3; i++) {
            String cityCode = cityListPref.getString("city" + i, null);
            if (cityCode == null) {
                continue;
            }
            SharedPreferences cityPref = getSharedPreferences(cityCode, MODE_PRIVATE);
            // A city with no stored condition falls back to Weather.Na, for both the condition
            // text and the picture.
            String nowCond = cityPref.getString("now_cond", Weather.Na);
            MultipleCity city = new MultipleCity();
            city.setCityCode(cityCode);
            city.setCityName(cityPref.getString("city_name_ch", null));
            // now_temp is a decimal string rounded to whole degrees: "8.6" gives 9 and "-2.5"
            // gives -2, because Math.round rounds halves up. A missing value shows 0, and a text
            // that is not a number throws NumberFormatException.
            city.setTemp(Integer.toString((int) Math.round(Double.parseDouble(cityPref.getString("now_temp", "0")))));
            city.setC(getString(R.string.temp));
            city.setCond(WeatherInfoUtil.getNowCond(nowCond));
            city.setImageId(getCondImageId(nowCond));
            // slots and cities always grow together, so one index names the same city in both
            // lists; the long-press handler relies on this.
            slots.add("city" + i);
            cities.add(city);
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new MultipleCityAdapter(cities, this));
        // show() returns the dialog, which the listeners below keep so that they can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.multiple_cities).setView(listView).show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                changeNowCity(cities.get(position).getCityCode());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Both the slot key and its coordinates key (the slot name plus "lnglat") are
                // removed, while the city's own preferences file is left in place.
                cityListPref.edit().remove(slots.get(position)).remove(slots.get(position) + "lnglat").apply();
                // The slot is read before this removal shifts the list; after it, cities.get(0) is
                // the first city that remains.
                String removedCode = cities.remove(position).getCityCode();
                String nowCity = PreferenceManager.getDefaultSharedPreferences(WeatherActivity.this)
                        .getString("NowCity", null);
                // removedCode comes from a slot that was not null, so equals runs on a real
                // string; nowCity may be null, and then the two do not match.
                if (removedCode.equals(nowCity)) {
                    // When the current city is removed, the first remaining city takes its place;
                    // if none remains, NowCity is cleared.
                    changeNowCity(cities.isEmpty() ? null : cities.get(0).getCityCode());
                } else {
                    // When the removed city is not the current one, NowCity stays as it is, so the
                    // screen is not redrawn; only the flag and the broadcast tell others of the
                    // removal.
                    mMultipleCityInfoChanged = true;
                    sendBroadcast(new Intent(ACTION_UPDATE));
                }
                return true;
            }
        });
    }

    /**
     * Makes the city current (none when null), resets the colours, tells the widgets and shows the
     * city in the toolbar and the shown tab.
     */
    private void changeNowCity(String cityCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (cityCode == null) {
            editor.remove("NowCity").apply();
        } else {
            // apply() updates the in-memory preferences at once, so the broadcast, showToolbarCity
            // and showTab below already see the new NowCity.
            editor.putString("NowCity", cityCode).apply();
        }
        mMultipleCityInfoChanged = true;
        new WaWeather().saveColorAndId(this, getSharedPreferences(cityCode, MODE_PRIVATE)
                .getString("now_cond", null));
        sendBroadcast(new Intent(ACTION_UPDATE));
        showToolbarCity();
        showTab();
    }

    private void showToolbarCity() {
        // Without NowCity, the title falls back to this code's name; a code that is not in the
        // City table gives a null name, which TextView shows as empty text.
        String cityCode = PreferenceManager.getDefaultSharedPreferences(this).getString("NowCity", "CN101010100");
        ((TextView) findViewById(R.id.toolbar_title))
                .setText(GoodWeatherDB.getInstance(this).queryCityNameByCityCode(cityCode));
        // The value is 0 when no colour was saved, which is fully transparent; the toolbar and the
        // tabs always get the same colour.
        int color = getSharedPreferences("ToolbarColor", MODE_PRIVATE).getInt("ToolbarColor", 0);
        mToolbar.setBackgroundColor(color);
        mTabLayout.setBackgroundColor(color);
    }

    /**
     * Shows a new fragment for the selected tab, so that it loads the current city.
     */
    private void showTab() {
        // RealTimeFragment sets its own listener for the toolbar's item once it has loaded; until
        // then, and on the five-day tab, this one serves.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The list is built again from the preferences on each tap, so it shows the slots
                // as they are at that moment.
                setMultipleCitiesOnClick();
                return true;
            }
        });
        // replace removes the old fragment, and a new instance each time is what makes the data
        // load again; any position other than 1, including -1 when no tab is selected, shows real
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                mTabLayout.getSelectedTabPosition() == 1
                        ? FiveDaysFragment.newInstance() : RealTimeFragment.newInstance())
                .commit();
    }

    /**
     * A switch on strings compares with equals, so the stored text must match a Weather constant
     * exactly; Fog and Haze share one picture, and any other value shows the unknown picture.
     */
    private static int getCondImageId(String nowCond) {
        switch (nowCond) {
            case Weather.Sunny:
                return R.drawable.sunny;
            case Weather.SunnyNight:
                return R.drawable.sunny_night;
            case Weather.Cloudy:
                return R.drawable.cloudy;
            case Weather.CloudyNight:
                return R.drawable.cloudy_night;
            case Weather.Overcast:
                return R.drawable.overcast_weather;
            case Weather.Rain:
                return R.drawable.rain;
            case Weather.Fog:
            case Weather.Haze:
                return R.drawable.haze;
            case Weather.Snow:
                return R.drawable.snow;
            case Weather.Sleet:
                return R.drawable.sleet_weather;
            case Weather.Wind:
                return R.drawable.windy;
            default:
                return R.drawable.unknown;
        }
    }
}
