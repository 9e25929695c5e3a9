/*
 * Builds a five-row daily forecast list for the current city and shows it in a RecyclerView. The
 * city code comes from the "NowCity" default preference. Each day's values come from that city's
 * own preferences file, under keys ending in the day index 0 to 4. getSevenWeatherData turns the
 * stored strings into display text and an icon id. onCreateView fills the list and attaches the
 * adapter, and onResume refills the same list and notifies the adapter when RealTimeFragment's
 * static mChangeCity flag is set; the adapter holds this list instance, so the list is cleared and
 * refilled in place, never replaced.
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
import com.lorvavan.waweather.Util.WeatherInfoUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 展示天气信息的五日预报界面
 */
public class FiveDaysFragment extends Fragment {

    //tag
    private static final String TAG = "FiveDaysFragment";

    /**
     * Shared with mAdapter and kept across view recreation, which is why both fill paths clear it
     * before calling getSevenWeatherData.
     */
    private List<SevenWeather> mSevenWeatherList = new ArrayList<>();
    /**
     * Created in onCreateView; onResume calls notifyDataSetChanged on it, relying on the lifecycle
     * running onCreateView first.
     */
    private SevenWeatherAdapter mAdapter;

    /**
     * 创建newInstance
     * @return FiveDaysFragment
     */
    public static FiveDaysFragment newInstance() {
        return new FiveDaysFragment();
    }

    /**
     * 生成Fragment，初始化数据
     * @param inflater LayoutInflater
     * @param parent   parent
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_five_days,parent,false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_five_days_fragment);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fragment coming back from the back stack keeps this field but builds a new view, so
        // without clearing, the five days would be appended again to make ten rows.
        if(!mSevenWeatherList.isEmpty()){
            mSevenWeatherList.clear();
        }

        //获得所有的五日天气信息
        getSevenWeatherData(mSevenWeatherList);
        //设置适配器Adapter
        mAdapter = new SevenWeatherAdapter(mSevenWeatherList);
        //recyclerView添加Adapter
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     * 根据是否更换城市或者城市数据来更新天气信息
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is static and shared; RealTimeFragment clears it in its own onResume, so this
        // refresh runs only when this fragment resumes while the flag is still true.
        if(RealTimeFragment.mChangeCity){
            if(!mSevenWeatherList.isEmpty()){
                mSevenWeatherList.clear();
            }
            getSevenWeatherData(mSevenWeatherList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获得list中所有的最近5天天气数据
     * @param sevenWeatherList List<SevenWeather>
     */
    private void getSevenWeatherData(List<SevenWeather> sevenWeatherList){
        // The chosen code also names the per-city preferences file opened next; a fixed code is
        // used when none has been stored.
        String cityNowCode = PreferenceManager.getDefaultSharedPreferences
                (getActivity()).getString("NowCity", "CN101010100");

        SharedPreferences cityNowPref = getActivity().getSharedPreferences(cityNowCode, Context.MODE_PRIVATE);
        //这里只用5天
        for(int i = 0; i < 5; i++){
            String original_date = cityNowPref.getString("date"+i, "2016-01-01");
            String nowDate;
            Date date = new Date();
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // If the stored string can't be parsed, date keeps the current time from new
                // Date(), so the row shows today's month, day and weekday.
                date = sdf.parse(original_date);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Date.getMonth is zero-based, so a parsed March gives 2 and month becomes 3; getDate
            // is the day of the month.
            int month = date.getMonth() + 1;
            int day = date.getDate();
            // getDay yields 0 for Sunday through 6 for Saturday, so one of the seven branches
            // below always sets weekday.
            int week = date.getDay();
            String weekday = null;
            if(week == 0){
                weekday = getString(R.string.Sunday);
            }else if(week == 1){
                weekday = getString(R.string.Monday);
            }else if(week == 2){
                weekday = getString(R.string.Tuesday);
            }else if(week == 3){
                weekday = getString(R.string.Wednesday);
            }else if(week == 4){
                weekday = getString(R.string.Thursday);
            }else if(week == 5){
                weekday = getString(R.string.Friday);
            }else if(week == 6){
                weekday = getString(R.string.Saturday);
            }
            // Row 0 gets the tonight label plus the weekday; later rows join month and day with
            // their unit strings, so month 3, day 5 gives 3, the month unit, 5, the day unit, then
            // the weekday.
            if(i == 0){
                nowDate = getString(R.string.today_night) + " " + weekday;
            } else {
                nowDate = month + getString(R.string.month) + day + getString(R.string.day) + " " + weekday;
            }
            // The raw condition code is kept because it also picks the icon in the switch below; a
            // missing value counts as CLOUDY.
            String weather = cityNowPref.getString("dateSkycon" + i, "CLOUDY");
            String weatherValue = WeatherInfoUtil.getNowCond(weather);
            //最高温和最低温
            String tmpMax = (int) Math.round(Double.parseDouble(cityNowPref.getString("dateMax"+i, "30.0"))) + "°";
            String tmpMin = (int) Math.round(Double.parseDouble(cityNowPref.getString("dateMin"+i, "30.0"))) + "°";
            //对应的湿度
            String humidity = "湿度：" + (int)Math.round(Double.parseDouble(cityNowPref.getString("humidity" + i, "0.60")) * 100) + "%";
            //对应的风向和风速
            String wind = "风况：" + WeatherInfoUtil.getWindInfo(cityNowPref.getString("direction"+i,"25"),
                    cityNowPref.getString("speed"+i ,"25"));
            //设置sevenWeather
            SevenWeather sevenWeather = new SevenWeather();
            //设置属性
            sevenWeather.setDate(nowDate);
            sevenWeather.setWeather(weatherValue);
            sevenWeather.setTmpMax(tmpMax);
            sevenWeather.setTmpMin(tmpMin);
            sevenWeather.setHumidity(humidity);
            sevenWeather.setWind(wind);
            //这里需要确定图片ID
            switch (weather){
                case "PARTLY_CLOUDY_DAY":
                case "PARTLY_CLOUDY_NIGHT":
                    sevenWeather.setImageId(R.drawable.cloudy); break;
                case "CLEAR_DAY":
                case "CLEAR_NIGHT":
                    sevenWeather.setImageId(R.drawable.sunny); break;
                case "RAIN":
                    sevenWeather.setImageId(R.drawable.rain); break;
                //雾和霾
                case "HAZE":
                case "FOG":
                    sevenWeather.setImageId(R.drawable.haze); break;
                //雨夹雪
                case "SLEET":
                    sevenWeather.setImageId(R.drawable.sleet_weather); break;
                //雪
                case "SNOW":
                    sevenWeather.setImageId(R.drawable.snow); break;
                //阴
                case "CLOUDY":
                    sevenWeather.setImageId(R.drawable.overcast_weather); break;
                //风
                case "WIND":
                    sevenWeather.setImageId(R.drawable.windy); break;
                //默认unknown
                default:
                    sevenWeather.setImageId(R.drawable.unknown); break;
            }
            sevenWeatherList.add(sevenWeather);
        }
    }
}
