/*
 * Shows today's weather for the current city and tints the activity's toolbar and tab bar to match
 * the condition. The current city code comes from the default preferences under "NowCity", and a
 * preferences file named by that code supplies the condition, temperatures and update time. Two
 * background tasks read that data. One picks a bar color and background drawable from condition,
 * hour and weekday, stores them in the "ToolbarColor" preferences and applies them; the other
 * formats five strings for the text views. Both start when the view is created and again on resume
 * while the static city-change flag is true.
 */
package com.lorvavan.waweather.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.DataBase.GoodWeatherDB;
import com.lorvavan.waweather.R;
import com.lorvavan.waweather.Service.UpdateService;
import com.lorvavan.waweather.Util.MyApplication;

import java.util.Calendar;

public class TodayFragment extends Fragment {
    private static final String TAG = "TodayFragment";
    /**
     * Static, so one value is shared by every instance of this fragment; onCreate sets it to false
     * and onResume reloads weather and colors while it is true.
     */
    public static boolean mChangeCity;
    /**
     * Found in the activity's layout, not this fragment's, and kept so onResume can anchor its
     * Snackbar there.
     */
    private View coordinatorLayout;
    /**
     * Assigned in setToolbarBackgroundColor, which fetches the instance again on each call.
     */
    private GoodWeatherDB mGoodWeatherDB;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mPublishText;
    private TextView mMaxAndMinTempText;
    private TextView mNowTempText;
    private TextView mFeelTempText;
    private TextView mWeatherConditionText;
    private LinearLayout mLinearLayout;
    private LocationManager mLocationManager;
    private String provider;
    private String mLocationCityCode;
    double[] locationCityInfo = new double[2];
    private boolean isOnRefresh = false;

    public static TodayFragment newInstance() {
        return new TodayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChangeCity = false;
        UpdateService.setServiceAlarm(getActivity()); // 开启服务
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // parent itself.
        View view = inflater.inflate(R.layout.fragment_today, parent, false);
        // Must run before the two tasks start, because their onPostExecute methods write into the
        // views and layout found here.
        initViews(view);
        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout_activity_weather);
        // The tasks finish independently, so the bars and the texts may update in either order.
        new SetBackgroundColor().execute();
        new SetWeatherInfo().execute();
        // 判断是否是第一次进入
        SharedPreferences prefList = getActivity().getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE);
        // A missing first entry in the city list is what marks a first launch here.
        String prefListNameOne = prefList.getString("city1", null);
        boolean isSnackBarAddCityNotRead = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SnackBarAddCityNotRead", true);
        // The hint shows only while no first city is saved and the flag still has its default of
        // true; tapping the action stores false, so later launches skip it even before any city is
        // added.
        if(prefListNameOne == null && isSnackBarAddCityNotRead) {
            Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout_activity_weather), getString(R.string.first_open_detail), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.read), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("SnackBarAddCityNotRead", false).apply();
                        }
                    }).show();
        }
        Log.i(TAG, "onCreate");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing in this method sets the flag back to false, so each resume while it stays true
        // reloads both tasks and shows the hint again.
        if(mChangeCity) {
            new SetWeatherInfo().execute();
            new SetBackgroundColor().execute();
            Snackbar.make(coordinatorLayout, getString(R.string.long_click_delete_city), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The toolbar and tab layout are looked up in the activity, so the activity's layout must
     * already contain them when onCreateView calls this.
     */
    private void initViews(View view) {
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_today_fragment);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.the_toolbar);
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mPublishText = (TextView) view.findViewById(R.id.update_time);
        mMaxAndMinTempText = (TextView) view.findViewById(R.id.max_and_min_temp);
        mNowTempText = (TextView) view.findViewById(R.id.now_temp);
        mFeelTempText = (TextView) view.findViewById(R.id.feel_temp);
        mWeatherConditionText = (TextView) view.findViewById(R.id.weather_condition);
    }

    /**
     * color is a resolved color value from getColor, not a resource id.
     */
    private void setBarBackgroundColor(int color) {
        // Both bars receive the same resolved color.
        setToolbarBackgroundColor(color);
        setTabLayoutBackgroundColor(color);
    }

    /**
     * Reached only from SetBackgroundColor's onPostExecute, so the action bar setup, menu listener
     * and drawer init are redone each time a color is applied.
     */
    private void setToolbarBackgroundColor(int color) {
        //设置ToolBar
        mGoodWeatherDB = GoodWeatherDB.getInstance(getActivity());
        String nowCity = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("NowCity", "CN101010100");
        String nowCityName = mGoodWeatherDB.queryCityNameByCityCode(nowCity);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The built-in title is turned off just above, so the city name is shown through the
        // toolbar's own title view instead.
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(nowCityName);
        mToolbar.setNavigationIcon(R.drawable.ic_dehaze_white_24dp);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white)); // 设置toolbar的标题白色
        mToolbar.setBackgroundColor(color);
        // The host is cast to WeatherActivity at click time, so this fragment must live in that
        // activity; any menu item on the toolbar leads to the same multiple-city call.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                WeatherActivity weatherActivity = (WeatherActivity) getActivity();
                weatherActivity.setMultipleCitiesOnClick();
                return true;
            }
        });
        ((WeatherActivity) getActivity()).initDrawer();
    }

    /**
     * 设置导航栏的背景色
     */
    private void setTabLayoutBackgroundColor(int color) {
        mTabLayout.setBackgroundColor(color);
    }

    /**
     * 异步加载背景
     */
    private class SetBackgroundColor extends AsyncTask<Void, Void, Boolean> {
        /**
         * Chooses a color and an image but hands them over through the "ToolbarColor" preferences
         * rather than the result; the only return is true.
         */
        @Override
        protected Boolean doInBackground(Void... none) {
            // 设置背景
            // The application context, as the user may leave the screen while this runs.
            Context context = MyApplication.getContext();
            // 重置颜色和背景图片
            String nowCity = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            // The city code doubles as the name of the preferences file holding that city's
            // weather.
            SharedPreferences prefNowCity = context.getSharedPreferences(nowCity, Context.MODE_PRIVATE);
            // With nothing stored, the default string resource is matched against the cases below,
            // and if it equals none of them the default case picks the generic day or night pair.
            String now_cond = prefNowCity.getString("now_cond", context.getString(R.string.sunny));
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY); // 获得当前小时，用于显示夜间的天气或者白天的天气
            // The sunny day case gives Friday and Saturday the same image, and the sunny night case
            // gives Thursday, Friday and Saturday the same image.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 获得当前星期，用于根据星期轮换壁纸
            // Every path through the switch assigns both locals, which the compiler requires
            // before the write at the end.
            int color;
            int backgroundResourceId;
            Resources res = context.getResources();
            switch (now_cond) {
                case "\u6674":
                    // Day covers hours 5 through 19 and night hours 20 through 4; for example
                    // 19:59 gives hour 19 and a day image, while 20:00 gives hour 20 and a night
                    // image.
                    if (hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.sunny);
                        switch (dayOfWeek) {
                            case Calendar.SUNDAY: backgroundResourceId = R.drawable.sunny_1; break;
                            // Monday is the only sunny day that also replaces the color, so its
                            // bars differ from the other sunny days.
                            case Calendar.MONDAY: backgroundResourceId = R.drawable.sunny_2;
                                color = res.getColor(R.color.sunny_2); break;
                            case Calendar.TUESDAY: backgroundResourceId = R.drawable.sunny_3; break;
                            case Calendar.WEDNESDAY: backgroundResourceId = R.drawable.sunny_4; break;
                            case Calendar.THURSDAY: backgroundResourceId = R.drawable.sunny_5; break;
                            default: backgroundResourceId = R.drawable.sunny_6;
                        }
                    } else {
                        color = res.getColor(R.color.sunny_night);
                        switch (dayOfWeek) {
                            case Calendar.SUNDAY: backgroundResourceId = R.drawable.sunny_night_1; break;
                            case Calendar.MONDAY: backgroundResourceId = R.drawable.sunny_night_2; break;
                            case Calendar.TUESDAY: backgroundResourceId = R.drawable.sunny_night_3; break;
                            case Calendar.WEDNESDAY: backgroundResourceId = R.drawable.sunny_night_4; break;
                            default: backgroundResourceId = R.drawable.sunny_night_5;
                        }
                    }
                    break;
                case "\u9634":
                    // This condition only switches between one day pair and one night pair, with
                    // no weekday rotation.
                    if (hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.overcast);
                        backgroundResourceId = R.drawable.overcast;
                    } else {
                        color = res.getColor(R.color.overcast_night);
                        backgroundResourceId = R.drawable.overcast_night;
                    }
                    break;
                case "\u591a\u4e91":
                    if (hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.cloudy);
                        switch (dayOfWeek) {
                            // Days pair up as Sunday and Wednesday, then Monday and Thursday, and
                            // Tuesday, Friday and Saturday use the third image.
                            case Calendar.SUNDAY:
                            case Calendar.WEDNESDAY: backgroundResourceId = R.drawable.partly_cloudy_1; break;
                            case Calendar.MONDAY:
                            case Calendar.THURSDAY: backgroundResourceId = R.drawable.partly_cloudy_2; break;
                            default: backgroundResourceId = R.drawable.partly_cloudy_3;
                        }
                    } else {
                        // Night uses the same weekday grouping as the day branch, with night
                        // images and a night color.
                        color = res.getColor(R.color.cloudy_night);
                        switch (dayOfWeek) {
                            case Calendar.SUNDAY:
                            case Calendar.WEDNESDAY: backgroundResourceId = R.drawable.partly_cloudy_night_1; break;
                            case Calendar.MONDAY:
                            case Calendar.THURSDAY: backgroundResourceId = R.drawable.partly_cloudy_night_2; break;
                            default: backgroundResourceId = R.drawable.partly_cloudy_night_3;
                        }
                    }
                    break;
                // From here to the default case, hour and weekday are ignored, so the same image
                // shows by day and by night.
                case "\u5c0f\u96e8":
                    color = res.getColor(R.color.light_rain);
                    backgroundResourceId = R.drawable.light_rain_1;
                    break;
                case "\u4e2d\u96e8":
                    color = res.getColor(R.color.rain);
                    backgroundResourceId = R.drawable.rain;
                    break;
                // Stacked labels share one body, so either condition string gets the same color
                // and image.
                case "\u5927\u96e8":
                case "\u66b4\u96e8":
                    color = res.getColor(R.color.heavy_rain);
                    backgroundResourceId = R.drawable.heavy_rain;
                    break;
                case "\u96fe":
                case "\u8584\u96fe":
                case "\u973e":
                    color = res.getColor(R.color.fog);
                    backgroundResourceId = R.drawable.fog;
                    break;
                case "\u9635\u96e8":
                    backgroundResourceId = R.drawable.shower_rain;
                    color = res.getColor(R.color.shower_rain);
                    break;
                case "\u96f7\u9635\u96e8":
                    backgroundResourceId = R.drawable.thunder_shower;
                    color = res.getColor(R.color.thunder_shower);
                    break;
                case "\u5927\u66b4\u96e8":
                case "\u7279\u5927\u66b4\u96e8":
                    color = res.getColor(R.color.heavy_thunderstorm);
                    backgroundResourceId = R.drawable.heavy_thunderstorm;
                    break;
                case "\u96e8\u5939\u96ea":
                    color = res.getColor(R.color.sleet);
                    backgroundResourceId = R.drawable.sleet;
                    break;
                case "\u5c0f\u96ea":
                    color = res.getColor(R.color.light_snow);
                    backgroundResourceId = R.drawable.light_snow;
                    break;
                case "\u4e2d\u96ea":
                    color = res.getColor(R.color.moderate_snow);
                    backgroundResourceId = R.drawable.moderate_snow;
                    break;
                case "\u5927\u96ea":
                    color = res.getColor(R.color.drifting_snow);
                    backgroundResourceId = R.drawable.drifting_snow;
                    break;
                // Any condition string not listed above falls back to a generic pair, still split
                // by the same 5-to-20 hour window.
                default:
                    if (hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.other_day);
                        backgroundResourceId = R.drawable.other_day;
                    }else {
                        color = res.getColor(R.color.other_night);
                        backgroundResourceId = R.drawable.other_night;
                    }
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE).edit();
            // commit writes synchronously on this worker thread, so the pair is stored before
            // onPostExecute reads it back; the file keeps only the latest pair, whatever city it
            // came from.
            editor.putInt("ToolbarColor", color).putInt("BackgroundId", backgroundResourceId).commit();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The bars are set only while the screen is shown.
            if (result && isAdded()) {
                SharedPreferences pref = getActivity().getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
                int nowCityToolbarColor = pref.getInt("ToolbarColor", 0);
                int nowCityBackgroundResource = pref.getInt("BackgroundId", 0);
                setBarBackgroundColor(nowCityToolbarColor);
                // The image goes on this fragment's root layout, while the color went to the
                // activity's bars.
                mLinearLayout.setBackgroundResource(nowCityBackgroundResource);
            }
        }
    }

    /**
     * 加载当前天气数据信息
     */
    private class SetWeatherInfo extends AsyncTask<Void, Void, String[]> {
        /**
         * Builds the five display strings in the order onPostExecute reads them: update time, day
         * and night temperatures, current temperature, feels-like temperature and condition.
         */
        @Override
        protected String[] doInBackground(Void... none) {
            // The application context, as the user may leave the screen while this runs.
            Context context = MyApplication.getContext();
            String nowCity = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            SharedPreferences prefNowCity = context.getSharedPreferences(nowCity, Context.MODE_PRIVATE);
            // substring(11) keeps the text from index 11 onward, so a value written as a
            // 10-character date, a space and a time yields only the time; a stored value shorter
            // than 11 characters throws instead.
            String publish = prefNowCity.getString("update_time", "2016-09-09 19:00").substring(11) + context.getString(R.string.publish);
            // A missing temperature is read as null, which string concatenation turns into the
            // literal text null inside the label.
            String maxAndMinTemp = context.getString(R.string.day_temp) + ":" + prefNowCity.getString("today_tmp_max", null) + context.getString(R.string.temp) + " "
                    + context.getString(R.string.night_temp) + ":" + prefNowCity.getString("today_tmp_min", null) + context.getString(R.string.temp);
            String nowTemp = prefNowCity.getString("now_tmp", null);
            String feelTemp = context.getString(R.string.feel_temp) + ":" + prefNowCity.getString("feel", null) + context.getString(R.string.temp);
            String weatherCondition = prefNowCity.getString("now_cond", null);
            String[] result = {publish, maxAndMinTemp, nowTemp, feelTemp, weatherCondition};
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The indexes follow the array built in doInBackground, so adding or reordering a
            // field means changing both places.
            mPublishText.setText(result[0]);
            mMaxAndMinTempText.setText(result[1]);
            mNowTempText.setText(result[2]);
            mFeelTempText.setText(result[3]);
            mWeatherConditionText.setText(result[4]);
        }
    }
}
