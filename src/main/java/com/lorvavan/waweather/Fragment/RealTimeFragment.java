/*
 * Shows the current weather of the city stored under the "NowCity" preference and colors the
 * shared toolbar and tab bar to match. Two AsyncTasks do the work. SetBackgroundColor has
 * WaWeather save a color and background image id for the current condition, then, on the UI
 * thread, reads them from the "ToolbarColor" preferences to paint the bars and the background
 * image. SetWeatherInfo reads the city's own preferences file and returns an array of display
 * strings. Both run from onCreateView, and again from onResume when the static mChangeCity flag is
 * true; the toolbar, tab bar, drawer and snackbar anchor belong to the host activity, which is
 * cast to WeatherActivity.
 */
package com.lorvavan.waweather.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.DataBase.GoodWeatherDB;
import com.lorvavan.waweather.R;
import com.lorvavan.waweather.Service.UpdateService;
import com.lorvavan.waweather.Util.MyApplication;
import com.lorvavan.waweather.Util.WaWeather;
import com.lorvavan.waweather.Util.WeatherInfoUtil;
import com.lorvavan.waweather.View.MyFitImageView;

/**
 * 展示实时天气信息的Fragment
 */
public class RealTimeFragment extends Fragment {
    private static final String TAG = "RealTimeFragment";

    private int nowPicPos = 0;

    private Toolbar mToolbar ;
    private TabLayout mTabLayout;
    private MyFitImageView mMyFitImageView;

    private int[] imgRes;
    private TransitionDrawable transitionDrawable;
    private AlphaAnimation alphaAnimation;

    //定义在fragment_real_time.xml中各个控件
    private TextView mPublishText;
    private TextView mWindText;
    private TextView mNowTempText;
    private TextView mPrecipitationText;//降水
    private TextView mPm25Text;
    private TextView mC;

    //是否更换了城市，为真时在onResume中刷新天气信息
    public static boolean mChangeCity;
    /**
     * Reassigned from GoodWeatherDB.getInstance each time the toolbar is set, and used only there
     * to map the city code to a name.
     */
    private GoodWeatherDB mGoodWeatherDB;

    /**
     * 创建实例RealTimeFragment
     *
     * @return Fragment
     */
    public static RealTimeFragment newInstance() {
        return new RealTimeFragment();
    }

    /**
     * 重置城市更换标志并设置后台更新闹钟
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // onCreateView already loads fresh data, so a true left over from earlier would only make
        // the first onResume run both tasks again.
        mChangeCity = false;

        UpdateService.setServiceAlarm(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_time, parent, false);
        // Must run before the tasks start, because their onPostExecute methods write to the fields
        // it assigns.
        initViews(view);
        //这里获得color和背景图Id
        new SetBackgroundColor().execute();

        new SetWeatherInfo().execute();

        //还没有添加城市时显示提示
        //如果点击不再显示，PreferencesManager来管理
        if (getActivity().getSharedPreferences("MultipleCityList", Context.MODE_PRIVATE).getString("city1", null) == null) {
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SnackBarAddCityNotRead", true)) {
                // The snackbar is anchored to the activity's coordinator layout, so that view must
                // already be in the activity when this fragment's view is created.
                Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout_activity_weather),
                        getString(R.string.first_open_detail), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.read), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PreferenceManager.getDefaultSharedPreferences(getActivity())
                                        .edit()
                                        .putBoolean("SnackBarAddCityNotRead", false)
                                        .apply();
                            }
                        }).show();
            }
        }

        return view;
    }

    /**
     * 如果mChangeCity为真，则修改天气信息
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mChangeCity) {
            // Cleared before the tasks start, so one city change refreshes only once;
            // FiveDaysFragment reads the same flag in its onResume and sees false after this.
            mChangeCity = false;
            //修改实时信息
            new SetWeatherInfo().execute();
            new SetBackgroundColor().execute();

            Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout_activity_weather),
                    getString(R.string.long_click_delete_city), Snackbar.LENGTH_LONG).show();
        }
    }

    private void initViews(View view) {
        //初始化控件
        mMyFitImageView = (MyFitImageView) view.findViewById(R.id.background_image_view);
        // The toolbar and tab layout are looked up in the activity rather than in this fragment's
        // view.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.the_toolbar);
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mPublishText = (TextView) view.findViewById(R.id.update_time);
        mWindText = (TextView) view.findViewById(R.id.wind);
        mNowTempText = (TextView) view.findViewById(R.id.now_temp);
        mPrecipitationText = (TextView) view.findViewById(R.id.precipitation);
        mPm25Text = (TextView) view.findViewById(R.id.pm25);
        mC = (TextView) view.findViewById(R.id.C);

    }

    /**
     * 设置背景色，包括Toolbar和tabLayout
     *
     * @param color int
     */
    private void setBarBackgroundColor(int color) {
        setToolbarBackgroundColor(color);
        setTabLayoutBackgroundColor(color);
    }

    /**
     * 设置 Toolbar 背景色和标题
     */
    private void setToolbarBackgroundColor(int color) {
        //初始化数据库
        mGoodWeatherDB = GoodWeatherDB.getInstance(getActivity());
        //实时城市天气
        String cityNowCode = PreferenceManager.getDefaultSharedPreferences
                (getActivity()).getString("NowCity", "CN101010100");

        // The title comes from the database lookup of the stored city code; the toolbar's built-in
        // title is hidden, and a TextView inside the toolbar shows the name instead.
        String cityNowName = mGoodWeatherDB.queryCityNameByCityCode(cityNowCode);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        //隐藏原来的标题
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        //这样设置Toolbar Title
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(cityNowName);
        //设置导航图标
        mToolbar.setNavigationIcon(R.drawable.ic_dehaze_white_24dp);
        //设置Title颜色
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        mToolbar.setBackgroundColor(color);
        //设置列表项
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                //展现列表界面
                WeatherActivity weatherActivity = (WeatherActivity) getActivity();
                weatherActivity.setMultipleCitiesOnClick();
                return true;
            }
        });

        //顺带设置DrawerLayout和NavigationView
        ((WeatherActivity) getActivity()).initDrawer();
    }

    /**
     * 设置 TabLayout 背景色
     */
    private void setTabLayoutBackgroundColor(int color) {
        mTabLayout.setBackgroundColor(color);
    }

    /**
     * 后台根据天气状况保存背景色和背景图Id，完成后更新界面
     */
    private class SetBackgroundColor extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The application context, as the user may leave the screen while this runs.
            Context context = MyApplication.getContext();
            String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            String now_cond = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE).getString("now_cond", null);
            // The task's result carries no data; onPostExecute reads the color and image id back
            // from the "ToolbarColor" preferences.
            new WaWeather().saveColorAndId(context, now_cond);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground always returns true; the bars are set only while the screen is shown.
            if (result && isAdded()) {
                SharedPreferences cityNowPref = getActivity().getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
                //背景color和id
                int cityNowToolbarColor = cityNowPref.getInt("ToolbarColor", 0);
                int cityNowBackgroundResource = cityNowPref.getInt("BackgroundId", R.drawable.nonetwork);

                setBarBackgroundColor(cityNowToolbarColor);
                // The decoded bitmap's own width and height are passed to MyFitImageView together
                // with the image.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), cityNowBackgroundResource);
                mMyFitImageView.setImageBitmap(bitmap);
                mMyFitImageView.setSize(bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    /**
     * 实时刷新 UI 天气数据
     */
    private class SetWeatherInfo extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            Context context = MyApplication.getContext();
            String cityNow = PreferenceManager.getDefaultSharedPreferences(context).getString("NowCity", null);
            SharedPreferences cityNowPref = context.getSharedPreferences(cityNow, Context.MODE_PRIVATE);
            //最后更新的时间
            long server_time = cityNowPref.getLong("server_time", 0);
            String publishTime = WeatherInfoUtil.getPublishTime(server_time);
            //PM值
            String pm25 = cityNowPref.getString("pm25", null);
            String pm25Info = WeatherInfoUtil.getPm25Info(pm25);
            //降水主要描叙
            String mainDescription = cityNowPref.getString("mainDescription", "");
            //风向
            String direction = cityNowPref.getString("direction", null);
            //风速
            String speed = cityNowPref.getString("speed", null);
            String windInfo = WeatherInfoUtil.getWindInfo(direction, speed);
            //温度，没有时不显示
            double nowTempValue = Double.parseDouble(cityNowPref.getString("now_temp", "0.0000"));
            String nowTempInfo;
            // Blank only when no temperature is stored. 23.6 shows "24", and -0.4 shows "0".
            if (cityNowPref.contains("now_temp")) {
                nowTempInfo = Integer.toString((int) Math.round(nowTempValue));
            } else {
                nowTempInfo = "";
            }

            // The element order must match the indices in onPostExecute. The last element, the
            // unit label, is blank whenever the temperature is.
            return new String[]{publishTime, windInfo, nowTempInfo, mainDescription, pm25Info,
                    nowTempInfo.equals("") ? "" : context.getString(R.string.temp)};
        }

        @Override
        protected void onPostExecute(String[] s) {
            // The indices follow the array built in doInBackground: time, wind, temperature,
            // precipitation, PM2.5 and unit label.
            mPublishText.setText(s[0]);
            mWindText.setText(s[1]);
            mNowTempText.setText(s[2]);
            mPrecipitationText.setText(s[3]);
            mPm25Text.setText(s[4]);
            mC.setText(s[5]);
        }
    }

}
