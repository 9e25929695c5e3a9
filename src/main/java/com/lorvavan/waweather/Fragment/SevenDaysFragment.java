/*
 * Builds a seven-row forecast for the current city from per-city SharedPreferences and shows it in
 * a RecyclerView through SevenWeatherAdapter. getSevenWeatherData reads keys suffixed 0 to 6
 * (dateDay, condDay, tmpMaxDay, tmpMinDay), turns each date into a label and picks an icon from
 * the condition. One list instance is shared with the adapter. onCreateView fills the list and
 * creates the adapter. onResume, while TodayFragment.mChangeCity is set, refills the list in place
 * and calls notifyDataSetChanged, which relies on onCreateView having already set mAdapter.
 */
package com.lorvavan.waweather.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvavan.waweather.Adapter.SevenWeatherAdapter;
import com.lorvavan.waweather.Model.SevenWeather;
import com.lorvavan.waweather.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SevenDaysFragment extends Fragment {
    private static final String TAG = "SevenDaysFragment";

    /**
     * The adapter holds this exact list, so the list is cleared and refilled in place rather than
     * replaced.
     */
    private List<SevenWeather> mSevenWeatherList = new ArrayList<>();

    private SevenWeatherAdapter mAdapter;

    public static SevenDaysFragment newInstance() {
        return new SevenDaysFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_seven_days, container, false);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_seven_days_fragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list belongs to the fragment instance and can outlive its view, so it is emptied
        // before refilling to avoid fourteen rows on a recreated view.
        if(!mSevenWeatherList.isEmpty())
            mSevenWeatherList.clear();

        getSevenWeatherData(mSevenWeatherList);
        mAdapter = new SevenWeatherAdapter(mSevenWeatherList);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(TodayFragment.mChangeCity) {
            if(!mSevenWeatherList.isEmpty())
                mSevenWeatherList.clear();

            getSevenWeatherData(mSevenWeatherList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getSevenWeatherData(List<SevenWeather> sevenWeatherList)
    {
        SharedPreferences nowPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String code = nowPref.getString("NowCity", "CN101010100");
        SharedPreferences cityNowPref = getActivity().getSharedPreferences(code, Context.MODE_PRIVATE);
        // Suffix 0 is today, and 1 to 6 are the following days in stored order.
        for(int i = 0; i < 7; i ++)
        {
            String nowDate;
            // Dates are expected as "yyyy-MM-dd". A null or unparsable value throws, the exception
            // is caught, and nowDay keeps the current date.
            String date = cityNowPref.getString("dateDay" + i, null);
            Date nowDay = new Date();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try{
                nowDay = dateFormat.parse(date);
            }catch (Exception e){
                e.printStackTrace();
            }
            // getMonth is zero-based, so index 2 becomes month 3. getDay returns 0 for Sunday
            // through 6 for Saturday, which the chain below maps to string resources.
            int month = nowDay.getMonth() + 1;
            int day = nowDay.getDate();
            int week = nowDay.getDay();
            String weekday = null;
            if(week == 0) weekday = getString(R.string.Sunday);
            else if(week == 1) weekday = getString(R.string.Monday);
            else if(week == 2) weekday = getString(R.string.Tuesday);
            else if(week == 3) weekday = getString(R.string.Wednesday);
            else if(week == 4) weekday = getString(R.string.Thursday);
            else if(week == 5) weekday = getString(R.string.Friday);
            else if(week == 6) weekday = getString(R.string.Saturday);
            // The first row shows the today_night label plus the weekday. Later rows show month,
            // month suffix, day, day suffix, then the weekday.
            if(i == 0)
                nowDate = getString(R.string.today_night) + " " + weekday;
            else
                nowDate = month + getString(R.string.month) + day + getString(R.string.day)
                        + " " + weekday;

            String weather = cityNowPref.getString("condDay" + i, null);
            String tmpMax = cityNowPref.getString("tmpMaxDay" + i, null);
            String tmpMin = cityNowPref.getString("tmpMinDay" + i, null);

            SevenWeather model = new SevenWeather();
            model.setDate(nowDate);
            model.setWeather(weather);
            // A degree sign is appended to each stored temperature string.
            model.setTmpMax(tmpMax + "°");
            model.setTmpMin(tmpMin + "°");

            // A null condition leaves the image id unset. Any non-null condition not listed below
            // gets the clothes drawable.
            if(weather != null) {
                if (weather.equals("多云")) {
                    model.setImageId(R.drawable.cloudy);
                } else if (weather.equals("晴")) {
                    model.setImageId(R.drawable.sunny);
                } else if (weather.equals("小雨") || weather.equals("中雨")) {
                    model.setImageId(R.drawable.light_rain);
                } else if (weather.equals("暴雨") || weather.equals("大雨") || weather.equals("大暴雨") || weather.equals("特大暴雨")) {
                    model.setImageId(R.drawable.storm);
                } else if (weather.equals("雷阵雨") || weather.equals("阵雨")) {
                    model.setImageId(R.drawable.thunder);
                } else if (weather.equals("薄雾") || weather.equals("雾") || weather.equals("霾")) {
                    model.setImageId(R.drawable.haze);
                } else if (weather.equals("雨夹雪")){
                    model.setImageId(R.drawable.rain_snow);
                } else if (weather.equals("小雪") || weather.equals("中雪") || weather.equals("大雪")){
                    model.setImageId(R.drawable.snow);
                } else if (weather.equals("阴")){
                    model.setImageId(R.drawable.overcast_weather);
                } else {
                    model.setImageId(R.drawable.clothes);
                }
            }

            sevenWeatherList.add(model);
        }
    }

}
