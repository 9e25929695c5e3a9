/*
 * Binds a list of SevenWeather entries to a RecyclerView, one row per day showing the date,
 * weather text, high and low temperature, an icon, humidity and wind. Each holder finds its seven
 * views once, when it is created. onBindViewHolder only copies the entry's fields into those
 * views, so binding a recycled row does no lookups. The list is kept by reference, and its size
 * sets the row count.
 */
package com.lorvavan.waweather.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavan.waweather.Model.SevenWeather;
import com.lorvavan.waweather.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class SevenWeatherAdapter extends RecyclerView.Adapter<SevenWeatherAdapter.SevenWeatherHolder>
{
    private List<SevenWeather> mSevenWeatherList;

    public SevenWeatherAdapter(List<SevenWeather> sevenWeatherList)
    {
        mSevenWeatherList = sevenWeatherList;
    }


    @Override
    public SevenWeatherHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_five_days,parent,false);
        return new SevenWeatherHolder(view);
    }

    @Override
    public void onBindViewHolder(SevenWeatherHolder holder, int position)
    {
        SevenWeather sevenWeather = mSevenWeatherList.get(position);
        holder.mDateTextView.setText(sevenWeather.getDate());
        holder.mWeatherTextView.setText(sevenWeather.getWeather());
        holder.mTmpMaxTextView.setText(sevenWeather.getTmpMax());
        holder.mTmpMinTextView.setText(sevenWeather.getTmpMin());
        holder.mImageView.setImageResource(sevenWeather.getImageId());
        holder.mHumidityTextView.setText(sevenWeather.getHumidity());
        holder.mWindTextView.setText(sevenWeather.getWind());
    }

    @Override
    public int getItemCount()
    {
        return mSevenWeatherList.size();
    }

    public class SevenWeatherHolder extends RecyclerView.ViewHolder
    {
        public TextView mDateTextView;
        public TextView mWeatherTextView;
        public TextView mTmpMaxTextView;
        public TextView mTmpMinTextView;
        public ImageView mImageView;
        public TextView mHumidityTextView;
        public TextView mWindTextView;

        public SevenWeatherHolder(View view)
        {
            super(view);
            // itemView is set by the super call above, so these lookups must come after it.
            mDateTextView = (TextView)itemView.findViewById(R.id.daily_forecast_date);
            mWeatherTextView = (TextView)itemView.findViewById(R.id.daily_forecast_weather);
            mTmpMaxTextView = (TextView)itemView.findViewById(R.id.daily_forecast_tmp_max);
            mTmpMinTextView = (TextView)itemView.findViewById(R.id.daily_forecast_tmp_min);
            mImageView = (ImageView)itemView.findViewById(R.id.daily_forecast_image);
            mHumidityTextView = (TextView)itemView.findViewById(R.id.daily_forecast_humidity);
            mWindTextView = (TextView)itemView.findViewById(R.id.daily_forecast_wind);
            // Lets the AutoLayout library rescale the row's views for the screen. This runs once
            // per holder, after the lookups.
            AutoUtils.autoSize(view);
        }
    }
}
