/*
 * Feeds a list of MultipleCity entries to a list view, filling each row with the city's name,
 * condition, temperature, the text from getC and an image resource. A row is reused when the list
 * view hands back a convertView and inflated from the row layout otherwise. The list is read by
 * reference on every call.
 */
package com.lorvavan.waweather.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavan.waweather.Model.MultipleCity;
import com.lorvavan.waweather.R;

import java.util.ArrayList;
import java.util.List;

public class MultipleCityAdapter extends BaseAdapter
{
    private LayoutInflater mLayoutInflater;
    private List<MultipleCity> mMultipleCityList;

    /**
     * Shared by all rows: each getView call points these at the row it fills, so after a call they
     * refer to the last row bound.
     */
    private TextView mCond;
    private TextView mTemp;
    private TextView mC;
    private TextView mCityName;
    private ImageView mImage;

    private List<MultipleCity> data = new ArrayList<>();

    public MultipleCityAdapter(List<MultipleCity> multipleCityList, Context context)
    {
        mMultipleCityList = multipleCityList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // The row count follows the list's current size, so changes made in place show after
        // notifyDataSetChanged.
        return mMultipleCityList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mMultipleCityList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // city in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled convertView is another city's row, so the views are looked up in the row that
        // is returned each time.
        if(convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.item_multiple_city,null);
        }
        mCityName = (TextView)convertView.findViewById(R.id.multiple_city_city_name);
        mCond = (TextView)convertView.findViewById(R.id.multiple_city_cond);
        mTemp = (TextView)convertView.findViewById(R.id.multiple_city_temp);
        mImage = (ImageView)convertView.findViewById(R.id.multiple_city_image);
        mC = (TextView)convertView.findViewById(R.id.C);

        mImage.setImageResource(mMultipleCityList.get(position).getImageId());
        mCityName.setText(mMultipleCityList.get(position).getCityName());
        mCond.setText(mMultipleCityList.get(position).getCond());
        mTemp.setText(mMultipleCityList.get(position).getTemp());
        mC.setText(mMultipleCityList.get(position).getC());

        return convertView;
    }
}
