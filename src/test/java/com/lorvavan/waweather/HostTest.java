package com.lorvavan.waweather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorvavan.waweather.DataBase.GoodWeatherDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    protected Context app;
    protected Path places;
    private WeatherServer mServer;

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
