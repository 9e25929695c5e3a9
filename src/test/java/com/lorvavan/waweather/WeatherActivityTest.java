package com.lorvavan.waweather;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.Fragment.RealTimeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WeatherActivityTest extends HostTest {
    @Test
    public void startShowsFallbackCityTabsAndFirstOpenHint() {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        idle();

        assertEquals("北京", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("实时", tabs.getTabAt(0).getText());
        assertEquals("五日", tabs.getTabAt(1).getText());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof RealTimeFragment);
        List<String> texts = screenTexts(activity);
        System.out.println(texts);
        assertTrue(texts.contains(activity.getString(R.string.first_open_detail)));
    }
}
