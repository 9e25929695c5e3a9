package com.lorvavan.waweather;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvavan.waweather.DataBase.GoodWeatherDB;
import com.lorvavan.waweather.Model.City;
import com.lorvavan.waweather.Util.Utility;
import com.lorvavan.waweather.Util.WaWeather;
import com.lorvavan.waweather.Util.WeatherFetchr;
import com.lorvavan.waweather.Util.WeatherInfoUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilTest extends HostTest {
    @Test
    public void windInfoNamesDirectionAndBand() {
        // A 90° direction names 东风, and 5.5 falls in the 轻风 band. 350° is named 北风, and 120 falls
        // in the 台风 band.
        assertEquals("东风 轻风", WeatherInfoUtil.getWindInfo("90", "5.5"));
        assertEquals("北风 清风", WeatherInfoUtil.getWindInfo("350", "30"));
        assertEquals("西北风 台风", WeatherInfoUtil.getWindInfo("300", "120"));
        // An unparseable direction is still named 北风. A speed of 0.5 gives 无风 alone, with no
        // direction, and a null direction gives an empty string.
        assertEquals("北风 软风", WeatherInfoUtil.getWindInfo("not a number", "3"));
        assertEquals("无风", WeatherInfoUtil.getWindInfo("200", "0.5"));
        assertEquals("", WeatherInfoUtil.getWindInfo(null, "3"));
    }

    @Test
    public void pm25InfoBandsAndLimits() {
        // 49.9 is shown as 49, so the value is cut down rather than rounded. 500 is the highest
        // value accepted, and 501 or null gives an empty string.
        assertEquals("PM2.5: 49 优", WeatherInfoUtil.getPm25Info("49.9"));
        assertEquals("PM2.5: 500 严重污染", WeatherInfoUtil.getPm25Info("500"));
        assertEquals("", WeatherInfoUtil.getPm25Info("501"));
        assertEquals("", WeatherInfoUtil.getPm25Info(null));
    }

    @Test
    public void rainInfoRoundsIntensityAndDistance() {
        // A distance of 12.5 is shown as 13. Intensity 9.6 falls in 中雨, 25 in 大雨, and 0 gives 无雨.
        assertEquals("最近的降雨带在13公里外 中雨", WeatherInfoUtil.getRainInfo("9.6", "12.5"));
        assertEquals("最近的降雨带在3公里外 大雨", WeatherInfoUtil.getRainInfo("25", "3"));
        assertEquals("最近的降雨带在0公里外 无雨", WeatherInfoUtil.getRainInfo("0", "0"));
    }

    @Test
    public void publishTimeAndConditionText() {
        TimeZone zone = TimeZone.getDefault();
        // The time is formatted in the default zone, so the zone is pinned to UTC: 60 seconds
        // after the epoch reads 00:01. The finally block restores the zone so later tests are not
        // affected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("00:01发布", WeatherInfoUtil.getPublishTime(60));
        } finally {
            TimeZone.setDefault(zone);
        }
        // A time of 0 counts as absent and gives an empty string.
        assertEquals("", WeatherInfoUtil.getPublishTime(0));
        assertEquals("晴", WeatherInfoUtil.getNowCond("CLEAR_NIGHT"));
        // A sky condition the app does not know gives N/A.
        assertEquals("N/A", WeatherInfoUtil.getNowCond("TORNADO"));
    }

    @Test
    public void locationResponseReadsTheSecondResultsComponents() {
        String response = "{\"results\":[{\"address_components\":[]},{\"address_components\":"
                + "[{\"short_name\":\"朝阳区\"},{\"short_name\":\"北京\"}]}]}";
        // The city comes from the second result's first two short_names. No results, or a null
        // response, gives an array of two nulls.
        assertArrayEquals(new String[]{"朝阳区", "北京"}, Utility.handleLocationResponse(response));
        assertArrayEquals(new String[2], Utility.handleLocationResponse("{\"results\":[]}"));
        assertArrayEquals(new String[2], Utility.handleLocationResponse(null));
    }

    @Test
    public void failedServiceAnswersStoreNothing() {
        SharedPreferences city = app.getSharedPreferences("CN101020100", Context.MODE_PRIVATE);
        WeatherFetchr fetchr = new WeatherFetchr();
        // Each handler must return false for an unknown address or a "null,null" location, and
        // must write nothing through the editor.
        assertFalse(Utility.handleLngLatResponse(city.edit(), fetchr.fetchLngLatByAddress("不存在")));
        assertFalse(Utility.handleRealTimeWeatherResponse(city.edit(), fetchr.fetchRealtimeWeather("null,null")));
        assertFalse(Utility.handleWeatherForecastResponse(city.edit(), fetchr.fetchWeatherForecast("null,null")));
        assertTrue(city.getAll().isEmpty());

        // Nothing listens on port 1 of the loopback address, so the failed connection must surface
        // as null rather than as an exception.
        System.setProperty("waweather.server", "http://127.0.0.1:1");
        assertNull(fetchr.fetchRealtimeWeather("121.47,31.23"));
    }

    @Test
    public void citySearchMatchesPartOfTheName() {
        GoodWeatherDB db = GoodWeatherDB.getInstance(app);
        List<String> names = new ArrayList<>();
        for (City city : db.loadCitiesByName("北")) {
            names.add(city.getCityNameCh());
        }
        assertTrue(names.contains("北京"));
        assertFalse(names.contains("上海"));
        // An empty query is expected to match all 34 cities. An unknown code gives null.
        assertEquals(34, db.loadCitiesByName("").size());
        assertEquals("上海", db.queryCityNameByCityCode("CN101020100"));
        assertNull(db.queryCityNameByCityCode("CN000000000"));
    }

    @Test
    public void noConditionGivesTheNoNetworkLook() {
        // A null condition saves the no-network colour and background under the ToolbarColor
        // preferences.
        new WaWeather().saveColorAndId(app, null);
        SharedPreferences look = app.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
        assertEquals(app.getResources().getColor(R.color.no_network), look.getInt("ToolbarColor", 0));
        assertEquals(R.drawable.nonetwork, look.getInt("BackgroundId", 0));
    }
}
