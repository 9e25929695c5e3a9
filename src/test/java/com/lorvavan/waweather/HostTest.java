package com.lorvavan.waweather;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorvavan.waweather.Activity.ChooseCityActivity;
import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.DataBase.GoodWeatherDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import standin.WeatherServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: the stand-in server on 127.0.0.1 with a copy of its places file, the
 * app's service setting pointed at it, a connected network, and AsyncTasks run in turn on the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTest.ShadowWidgetManager.class)
public abstract class HostTest {
    protected Application app;
    protected Path places;
    private WeatherServer mServer;
    private ActivityController<WeatherActivity> mMain;
    private final List<Runnable> mHeldTasks = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        places = Files.createTempFile("places", ".tsv");
        Files.copy(Paths.get("stubs/places.tsv"), places, StandardCopyOption.REPLACE_EXISTING);
        mServer = new WeatherServer(places);
        System.setProperty("waweather.server", mServer.getAddress());
        // The city database is opened once a process; each run here has a new application.
        ReflectionHelpers.setStaticField(GoodWeatherDB.class, "sGoodWeatherDB", null);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopHost() throws Exception {
        mServer.stop();
        Files.delete(places);
    }

    protected WeatherActivity startMain() {
        mMain = Robolectric.buildActivity(WeatherActivity.class).setup();
        idle();
        return mMain.get();
    }

    /**
     * Adds a city as a user does from the main screen: the drawer's add-city item, the search box,
     * a tap on the city's row. Returns the add-city screen.
     */
    protected ChooseCityActivity addCity(String name) {
        WeatherActivity main = mMain.pause().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_add_city, 0);
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        find(choose.getWindow().getDecorView(), SearchView.class).setQuery(name, false);
        idle();
        RecyclerView list = (RecyclerView) choose.findViewById(R.id.fragment_choose_city_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        mMain.resume();
        idle();
        return choose;
    }

    /**
     * From here on AsyncTasks wait in the background until finishTasks, as on a slow phone.
     */
    protected void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(mHeldTasks::add);
    }

    protected void finishTasks() {
        while (!mHeldTasks.isEmpty()) {
            mHeldTasks.remove(0).run();
            idle();
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawable resource that the ImageView with this id shows.
     */
    protected static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The texts of all shown TextViews in the window, in layout order.
     */
    protected static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The widget host's part: views given for a provider go to each of its widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
