/*
 * Lets the user search the local city table and pick a city, then adds the city to at most three
 * saved cities and loads its weather. A tap runs a chain of background tasks in order.
 * FetchLngLatByAddress geocodes the city's Chinese name, FetchWeatherTask puts the city code into
 * a slot and stores the current weather and forecast, and SetBackgroundIdTask saves a colour and
 * image id for the current condition, broadcasts an update and finishes the activity. When
 * notifications are on, the fragment binds NotificationService and sends it the new weather
 * through the bound Messenger.
 */
package com.lorvavan.waweather.Fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvavan.waweather.Adapter.ChooseCityAdapter;
import com.lorvavan.waweather.DataBase.GoodWeatherDB;
import com.lorvavan.waweather.Model.City;
import com.lorvavan.waweather.R;
import com.lorvavan.waweather.Service.NotificationService;
import com.lorvavan.waweather.Util.MyApplication;
import com.lorvavan.waweather.Util.NotificationServiceUtil;
import com.lorvavan.waweather.Util.Utility;
import com.lorvavan.waweather.Util.WaWeather;
import com.lorvavan.waweather.Util.WeatherFetchr;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityFragment extends Fragment
{
    private static final String KEY = "YOUR_API_KEY";
    /**
     * Action of the broadcast sent after a city has been handled and its background saved.
     */
    private static final String ACTION_UPDATE = "com.lorvavan.waweatehr.intent.action.update";
    private static final String TAG = "ChooseCityFragment";

    private RecyclerView mCityListRecyclerView;
    private GoodWeatherDB mGoodWeatherDB;
    /**
     * Shared by reference with the adapter, so searches must change this list in place rather than
     * replace it.
     */
    private List<City> mQueryCityList = new ArrayList<>();
    private ChooseCityAdapter mAdapter;

    private ProgressDialog mProgressDialog;

    /**
     * Set while the notification service is connected and null before connection and after
     * disconnection. It is passed to NotificationServiceUtil after a city is added.
     */
    private Messenger mMessenger;
    /**
     * Read by onDestroy to decide whether to unbind.
     */
    private boolean mBound;

    private ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Wraps the service's binder so that messages can be sent to it.
            mMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mMessenger = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search field appears.
        setHasOptionsMenu(true);

        mGoodWeatherDB = GoodWeatherDB.getInstance(getActivity());

        boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("NotificationOn",false);
        // The service is bound only when notifications are on. onDestroy unbinds only what was
        // bound here, as the setting may change in between.
        if(notificationOn)
        {
            Intent bindIntent = new Intent(getActivity(), NotificationService.class);
            // bindService returns false when the bind fails, so a failed bind is never unbound.
            // BIND_AUTO_CREATE starts the service if it is not already running.
            mBound = getActivity().bindService(bindIntent,mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_choose_city, parent, false);

        mCityListRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_choose_city_recycler_view);
        mCityListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mQueryCityList = mGoodWeatherDB.loadCities();
        setAdapter();

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(mBound)
        {
        getActivity().unbindService(mConnection);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.fragment_choose_city,menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        // The search field is the menu item's action view. Its listener filters the list both on
        // submit and on each change of text.
        SearchView searchView = (SearchView)searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                if(mQueryCityList != null)
                {
                    // The list is emptied and refilled rather than reassigned, since the adapter
                    // keeps a reference to this same list object.
                    mQueryCityList.clear();
                }

                List<City> queryResultList = queryCitiesFromLocal(query);
                for(int i=0;i<queryResultList.size();i++)
                {
                    mQueryCityList.add(queryResultList.get(i));
                }
                // Redraws every row, because the result may differ in length from the previous
                // list.
                mAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if(mQueryCityList != null)
                {
                    mQueryCityList.clear();
                }

                // Runs the same filtering as on submit, but on every change of text, so the list
                // follows the typing.
                List<City> queryResultList = queryCitiesFromLocal(newText);
                for(int i=0;i<queryResultList.size();i++)
                {
                    mQueryCityList.add(queryResultList.get(i));
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private List<City> queryCitiesFromLocal(String name)
    {
        return mGoodWeatherDB.loadCitiesByName(name);
    }

    private void setAdapter()
    {
        // The adapter and the tap handler both use this list, so a tap's position maps to the city
        // shown in that row, after filtering too.
        mQueryCityList = mGoodWeatherDB.loadCities();
        mAdapter = new ChooseCityAdapter(mQueryCityList);
        mAdapter.setOnItemClickListener(new ChooseCityAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Sets a static flag on RealTimeFragment before any background work starts.
                RealTimeFragment.mChangeCity = true;

                String cityCode = mQueryCityList.get(position).getCityCode();
                String address = mQueryCityList.get(position).getCityNameCh();

                // Starts the chain: geocode by name, then weather, then background. Each task
                // starts the next one from onPostExecute, on the main thread.
                new FetchLngLatByAddress().execute(address,cityCode);

            }
        });
        mCityListRecyclerView.setAdapter(mAdapter);
    }

    public static ChooseCityFragment newInstance()
    {
        return new ChooseCityFragment();
    }

    /**
     * Takes the Chinese city name and the city code. It returns, for FetchWeatherTask, the city
     * code, the lng,lat text and the city name.
     */
    private class FetchLngLatByAddress extends AsyncTask<String, Void, String[]>
    {
        @Override
        protected String[] doInBackground(String... params)
        {
            String lngLatResponse = new WeatherFetchr().fetchLngLatByAddress(params[0]);
            // The application context, as the user may leave the screen while the city is added.
            SharedPreferences sharedPreferences = MyApplication.getContext()
                    .getSharedPreferences("NowCityLngLat",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Utility parses the geocoding response into the editor. lng and lat are then read
            // back from the same preferences file.
            Utility.handleLngLatResponse(editor,lngLatResponse);

            // Example: code C, lng 116.4, lat 39.9 and name N give {C, "116.4,39.9", N}. A missing
            // lng or lat appears as "null" in the text.
            String[] result = new String[]{params[1],sharedPreferences.getString("lng",null)
                    +","+sharedPreferences.getString("lat",null),params[0]};

            return result;
        }

        @Override
        protected void onPostExecute(String[] params)
        {
            // Passes the three values on unchanged. This runs on the main thread, as
            // AsyncTask.execute requires.
            new FetchWeatherTask().execute(params);
        }
    }


    private class FetchWeatherTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            // Once the user has left the screen, the city is still added, with no dialog.
            if(isAdded())
            {
                showProgressDialog();
            }
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // These stay null only when every slot is already filled, and in that case the Utility
            // handlers below are skipped.
            String weatherInfo = null;
            String weatherForecastInfo = null;
            // Set only when all three slots were already filled. Then nothing is stored and false
            // is returned.
            boolean hasThreeCities = false;
            // Declared final so that the posted Toast runnable can use it.
            final Context context = MyApplication.getContext();

            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("MultipleCityList",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The slots hold city codes. They are read once here, so exactly one of the eight null
            // patterns below matches and only its block runs.
            String city1 = sharedPreferences.getString("city1",null);
            String city2 = sharedPreferences.getString("city2",null);
            String city3 = sharedPreferences.getString("city3",null);

            // While a slot is free, the picked city becomes the current city. With all three slots
            // full, NowCity keeps its old value.
            if(city1 == null || city2 == null || city3 == null)
            {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putString("NowCity",params[0]).apply();
            }

            // Put the city into its existing slot or the first free one of the three slots
            if(city1 == null && city2 != null && city3 != null)
            {
                // A city that is already in a slot is written there again and its weather fetched
                // anew, so it is never stored twice.
                if(city2.equals(params[0]))
                {
                    editor.putString("city2",params[0])
                            .putString("city2lnglat",params[1]).apply();

                    // Both fetches run on this background thread and take the lng,lat text as the
                    // location.
                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else if(city3.equals(params[0]))
                {
                    editor.putString("city3",params[0])
                            .putString("city3lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else
                {
                    // Example: city1 empty, city2 B, city3 C and a new city D: D goes into city1.
                    editor.putString("city1",params[0])
                            .putString("city1lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
            }
            if(city2 == null && city1 != null && city3 != null)
            {
                if(city1.equals(params[0]))
                {
                    editor.putString("city1",params[0])
                            .putString("city1lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else if(city3.equals(params[0]))
                {
                    editor.putString("city3",params[0])
                            .putString("city3lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else
                {
                    editor.putString("city2",params[0])
                            .putString("city2lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
            }
            if(city3 == null && city1 != null && city2 != null)
            {
                if(city1.equals(params[0]))
                {
                    editor.putString("city1",params[0])
                            .putString("city1lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else if(city2.equals(params[0]))
                {
                    editor.putString("city2",params[0])
                            .putString("city2lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else
                {
                    // With city1 and city2 filled, a new city takes the last slot, city3.
                    editor.putString("city3",params[0])
                            .putString("city3lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
            }
            if(city1 == null&& city2 == null && city3 != null)
            {
                if(city3.equals(params[0]))
                {
                    editor.putString("city3",params[0])
                            .putString("city3lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else
                {
                    // The first free slot in order is city1, even though city3 is the one in use.
                    editor.putString("city1",params[0])
                            .putString("city1lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
            }
            if(city1 == null && city2 != null && city3 == null)
            {
                if(city2.equals(params[0]))
                {
                    editor.putString("city2",params[0])
                            .putString("city2lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else
                {
                    editor.putString("city1",params[0])
                            .putString("city1lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
            }
            if(city1 != null && city2 == null && city3 == null)
            {
                if(city1.equals(params[0]))
                {
                    editor.putString("city1",params[0])
                            .putString("city1lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
                else
                {
                    // Example: city1 A and a new city B: B goes into city2, and NowCity was set to
                    // B above.
                    editor.putString("city2",params[0])
                            .putString("city2lnglat",params[1]).apply();

                    weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                    weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
                }
            }
            if(city1 != null && city2 != null && city3 != null)
            {
                hasThreeCities = true;
                // A Toast must be shown from the main thread, so it is posted to the main looper
                // from this worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(context,context.getString(R.string.can_not_add_city),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if(city1 == null && city2 == null && city3 == null)
            {
                // With no saved city yet, the first pick always takes city1.
                editor.putString("city1",params[0])
                        .putString("city1lnglat",params[1]).apply();

                weatherInfo = new WeatherFetchr().fetchRealtimeWeather(params[1]);
                weatherForecastInfo = new WeatherFetchr().fetchWeatherForecast(params[1]);
            }

            // False only when all three slots were full, so storing the weather and the
            // notification update happen only when a slot was used.
            if(!hasThreeCities)
            {
                // Reads the NowCity written above, which equals params[0] whenever a slot was
                // free.
                String city = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("NowCity",null);
                // Each city has its own preferences file, named by its code, which holds its name,
                // its code and its parsed weather.
                SharedPreferences sp = context.getSharedPreferences(city,Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();

                // params[2] is the Chinese name and params[0] the code, in the order
                // FetchLngLatByAddress builds them.
                ed.putString("city_name_ch",params[2])
                        .putString("city_code",params[0]).apply();

                Utility.handleRealTimeWeatherResponse(ed, weatherInfo);
                Utility.handleWeatherForecastResponse(ed, weatherForecastInfo);

                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {

            if(result)
            {
                boolean notificationOn = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext())
                        .getBoolean("NotificationOn",false);
                if(notificationOn)
                {
                    // Uses the Messenger bound in onCreate. The setting is read again here, after
                    // the background work.
                    NotificationServiceUtil.sendWeatherInfo(MyApplication.getContext(),mMessenger);
                }

            }
            // Runs whether or not the city was added, so the broadcast is sent in both cases.
            new SetBackgroundIdTask().execute();

        }
    }


    private class SetBackgroundIdTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            Context context = MyApplication.getContext();
            // When all three slots were full, this is the unchanged current city, so its stored
            // condition is used.
            String nowCity = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("NowCity",null);
            // Falls back to the sunny string when the current city has no stored condition yet.
            String now_cond = context.getSharedPreferences(nowCity, Context.MODE_PRIVATE)
                    .getString("now_cond",context.getString(R.string.sunny));

            // Passes the condition text to WaWeather.saveColorAndId before the update broadcast
            // goes out.
            new WaWeather().saveColorAndId(context, now_cond);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if(result)
            {
                // Sent with the application context, so it goes out even after the fragment is
                // detached.
                MyApplication.getContext().sendBroadcast(new Intent(ACTION_UPDATE));

                // The dialog is dismissed before its owning activity finishes; once the user has
                // left the screen, both are gone already.
                if(isAdded())
                {
                    closeProgressDialog();
                    // Closes the host activity once the city has been handled.
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Creates the dialog once per fragment and reuses it afterwards. A tap outside does not close
     * it.
     */
    private void showProgressDialog()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.do_in_background));
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    private void closeProgressDialog()
    {
        // Does nothing when no dialog was ever created.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
