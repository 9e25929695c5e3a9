/*
 * Shows a list of City entries as one text row each, using the city's Chinese name, and reports
 * taps through an optional listener. The list is held by reference, so a caller that changes it in
 * place and then calls notifyDataSetChanged sees the rows follow.
 */
package com.lorvavan.waweather.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavan.waweather.Model.City;
import com.lorvavan.waweather.R;

import java.util.List;

public class ChooseCityAdapter extends RecyclerView.Adapter<ChooseCityAdapter.ChooseCityHolder>
{
    private List<City> mCityList;
    /**
     * Must be set before rows are bound, because rows bound while it is null get no click handler.
     */
    public OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.mOnItemClickListener = onItemClickListener;
    }

    public ChooseCityAdapter(List<City> cityList)
    {
        mCityList = cityList;
    }

    @Override
    public ChooseCityHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fragment_choose_city,parent,false);
        return new ChooseCityHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChooseCityHolder holder, int position)
    {
        City city = mCityList.get(position);
        holder.mTextView.setText(city.getCityNameCh());

        if(mOnItemClickListener!=null)
        {
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The position is read from the holder when the tap happens rather than
                    // captured at bind time, since the holder may be rebound or moved after this
                    // bind.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.mTextView,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return mCityList.size();
    }

    public class ChooseCityHolder extends RecyclerView.ViewHolder
    {
        public TextView mTextView;
        public ChooseCityHolder(View view)
        {
            super(view);
            // Each holder looks up its one text view once, when it is created, not on every bind.
            mTextView = (TextView)view.findViewById(R.id.choose_city_text_view);
        }
    }
}
