/*
 * Shows four pairs of life-advice texts for the current city and tints the fragment's background
 * by the current weather condition. The city code is read from the default SharedPreferences key
 * "NowCity", and a per-city preferences file named by that code supplies the advice strings and
 * the condition. The background colour is shared through the "ToolbarColor" preferences file. When
 * WeatherActivity.mMultipleCityInfoChanged is set, SetToolbarColor computes a colour off the main
 * thread, stores it, and applies it in onPostExecute; otherwise the stored colour is read and
 * applied directly. onResume repeats the colour read and text refresh while
 * TodayFragment.mChangeCity is set.
 */
package com.lorvavan.waweather.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvavan.waweather.Activity.WeatherActivity;
import com.lorvavan.waweather.R;
import com.lorvavan.waweather.Util.MyApplication;

import java.util.Calendar;

public class LifeFragment extends Fragment {
    private static final String TAG = "LifeFragment";

    /**
     * Each Brf view gets a localized label prefixed to its value, while each Txt view gets the
     * stored text unchanged.
     */
    private TextView mClothesBrfTextView;
    private TextView mClothesTxtTextView;
    private TextView mFluBrfTextView;
    private TextView mFluTxtTextView;
    private TextView mSportBrfTextView;
    private TextView mSportTxtTextView;
    private TextView mGoOutBrfTextView;
    private TextView mGoOutTxtTextView;

    /**
     * Root container whose background colour is replaced. It is assigned in onCreateView and used
     * later by onResume and onPostExecute.
     */
    private LinearLayout linearLayout;

    public static LifeFragment newInstance() {
        return new LifeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates fragment_tomorrow, so that layout must contain all eight text views and the
        // container. findViewById returns null for an id the layout lacks, and the later setText
        // call would then throw.
        View view = inflater.inflate(R.layout.fragment_tomorrow, container, false);
        mClothesBrfTextView = (TextView)view.findViewById(R.id.clothes_brf);
        mClothesTxtTextView = (TextView)view.findViewById(R.id.clothes_txt);
        mFluBrfTextView = (TextView)view.findViewById(R.id.flu_brf);
        mFluTxtTextView = (TextView)view.findViewById(R.id.flu_txt);
        mSportBrfTextView = (TextView)view.findViewById(R.id.sport_brf);
        mSportTxtTextView = (TextView)view.findViewById(R.id.sport_txt);
        mGoOutBrfTextView = (TextView)view.findViewById(R.id.go_out_brf);
        mGoOutTxtTextView = (TextView)view.findViewById(R.id.go_out_txt);

        linearLayout = (LinearLayout)view.findViewById(R.id.linearlayout_tomorrow_fragment);
        // This reads a static flag on WeatherActivity and never clears it. In this branch the
        // colour arrives asynchronously, so the background keeps the layout's colour until
        // onPostExecute runs.
        if(WeatherActivity.mMultipleCityInfoChanged){
            new SetToolbarColor().execute();
            Log.i(TAG, "multiple city execute");
        }else {
            SharedPreferences toolbarColorPref = getActivity().getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
            // When no colour has been stored yet, the fallback is the cloudy colour resolved
            // through getColor, which is an actual colour value.
            int color = toolbarColorPref.getInt("ToolbarColor", getResources().getColor(R.color.cloudy));
            linearLayout.setBackgroundColor(color);
            Log.i(TAG, "not changed");
        }

        // The advice text is filled synchronously on the main thread in both branches, independent
        // of when the background colour arrives.
        updateUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is read but not reset here, so every resume refreshes while it stays
        // true. This path only reads the stored colour and does not recompute it, so it shows
        // whatever was last written to "ToolbarColor".
        if(TodayFragment.mChangeCity) {
            SharedPreferences toolbarColorPref = getActivity().getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
            int color = toolbarColorPref.getInt("ToolbarColor", getResources().getColor(R.color.cloudy));
            linearLayout.setBackgroundColor(color);
            updateUI();
        }
    }

    /**
     * Each brief line is built as label, full-width colon, value. For example, a label "Sport" and
     * a value "Good" give "Sport：Good". The go-out brief takes its label from R.string.ray.
     */
    private void loadWeatherInfoData(String clothesBrf, String clothesTxt, String fluBrf, String fluTxt,
                                     String sportBrf, String sportTxt, String goOutBrf, String goOutTxt)
    {
        String clothesBrfText = getString(R.string.clothes) + "：" + clothesBrf;
        String fluBrfText = getString(R.string.flu) + "：" + fluBrf;
        String sportBrfText = getString(R.string.sport) + "：" + sportBrf;
        String goOutBrfText = getString(R.string.ray) + "：" + goOutBrf;
        mClothesBrfTextView.setText(clothesBrfText);
        mClothesTxtTextView.setText(clothesTxt);
        mFluBrfTextView.setText(fluBrfText);
        mFluTxtTextView.setText(fluTxt);
        mSportBrfTextView.setText(sportBrfText);
        mSportTxtTextView.setText(sportTxt);
        mGoOutBrfTextView.setText(goOutBrfText);
        mGoOutTxtTextView.setText(goOutTxt);
    }

    /**
     * Reads the eight advice keys from the current city's file, where a missing key yields null,
     * and passes them to loadWeatherInfoData in a fixed order that must match its parameters.
     */
    private void updateUI()
    {
        SharedPreferences nowPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is the fallback city code used when the user has never chosen a city.
        String code = nowPref.getString("NowCity", "CN101010100");
        SharedPreferences cityNowPref = getActivity().getSharedPreferences(code, Context.MODE_PRIVATE);
        String clothes_brf = cityNowPref.getString("clothes_brf", null);
        String clothes_txt = cityNowPref.getString("clothes_txt", null);
        String flu_brf = cityNowPref.getString("flu_brf", null);
        String flu_txt = cityNowPref.getString("flu_txt", null);
        String sport_brf = cityNowPref.getString("sport_brf", null);
        String sport_txt = cityNowPref.getString("sport_txt", null);
        String go_out_brf = cityNowPref.getString("go_out_brf", null);
        String go_out_txt = cityNowPref.getString("go_out_txt", null);

        loadWeatherInfoData(clothes_brf, clothes_txt, flu_brf, flu_txt, sport_brf, sport_txt, go_out_brf, go_out_txt);
    }

    /**
     * A non-static inner AsyncTask, so onPostExecute can reach the fragment's linearLayout field.
     */
    private class SetToolbarColor extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            // The application context, as the user may leave the screen while this runs.
            Context context = MyApplication.getContext();
            // Performs the same city lookup as updateUI, but through the application context,
            // because this code runs on a worker thread.
            SharedPreferences nowPref = PreferenceManager.getDefaultSharedPreferences(context);
            String code = nowPref.getString("NowCity", "CN101010100");
            SharedPreferences cityNowPref = context.getSharedPreferences(code, Context.MODE_PRIVATE);
            // A missing condition defaults to the sunny string, so it takes the first case.
            String now_cond = cityNowPref.getString("now_cond", context.getString(R.string.sunny));

            int color;
            // The hour is 0–23 in the device's time zone. Daytime is the range 5 ≤ hour < 20, so
            // hour 19 gives the day colour and hour 20 or hour 4 gives the night colour.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // color holds a resolved colour value from getColor, not a resource id, so it can go
            // straight to setBackgroundColor.
            Resources res = context.getResources();
            // Only the first three conditions and the default have day and night variants. Every
            // rain, fog, sleet and snow case uses one colour at any hour. A string that matches no
            // case falls to other_day or other_night.
            switch (now_cond){
                case "晴":
                    if(hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.sunny);
                    }else {
                        color = res.getColor(R.color.sunny_night);
                    }
                    break;
                case "多云":
                    if(hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.cloudy);
                    }else {
                        color = res.getColor(R.color.cloudy_night);
                    }
                    break;
                case "阴":
                    if(hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.overcast);
                    }else {
                        color = res.getColor(R.color.overcast_night);
                    }
                    break;
                case "小雨":
                    color = res.getColor(R.color.light_rain);
                    break;
                case "中雨":
                    color = res.getColor(R.color.rain);
                    break;
                // These stacked case labels fall through, so both strings map to the same colour.
                // The same pattern is used for the grouped cases below.
                case "大雨":
                case "暴雨":
                    color = res.getColor(R.color.heavy_rain);
                    break;
                case "大暴雨":
                case "特大暴雨":
                    color = res.getColor(R.color.heavy_thunderstorm);
                    break;
                case "雷阵雨":
                    color = res.getColor(R.color.thunder_shower);
                    break;
                case "阵雨":
                    color = res.getColor(R.color.shower_rain);
                    break;
                case "薄雾":
                case "雾":
                case "霾":
                    color = res.getColor(R.color.fog);
                    break;
                case "雨夹雪":
                    color = res.getColor(R.color.sleet);
                    break;
                case "小雪":
                    color = res.getColor(R.color.light_snow);
                    break;
                case "中雪":
                    color = res.getColor(R.color.moderate_snow);
                    break;
                case "大雪":
                    color = res.getColor(R.color.drifting_snow);
                    break;
                default:
                    if(hour >= 5 && hour < 20) {
                        color = res.getColor(R.color.other_day);
                    }else {
                        color = res.getColor(R.color.other_night);
                    }
            }

            SharedPreferences toolbarColorPref = context.getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the value is stored before doInBackground returns
            // and onPostExecute reads it back.
            toolbarColorPref.edit().putInt("ToolbarColor", color).commit();

            // The task always returns true, so the check in onPostExecute always passes.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if(result){
                // The colour is read back from preferences instead of being passed as the task
                // result, so "ToolbarColor" is the single place it lives.
                SharedPreferences toolbarColorPref = MyApplication.getContext().getSharedPreferences("ToolbarColor", Context.MODE_PRIVATE);
                int color = toolbarColorPref.getInt("ToolbarColor", R.color.cloudy);
                linearLayout.setBackgroundColor(color);
            }
        }
    }
}
