/*
 * Lists hourly forecasts in a RecyclerView, one row per DataHour, with an icon, a temperature and
 * a time. isCheckTemperature chooses between stored and Utils.convertFtoC-converted temperatures.
 * isFormatHour chooses between Utils.getHourAndMutineFormat followed by Utils.formatTimeHour, and
 * plain Utils.getHourAndMutine, all using mTimeZone. Each row forwards clicks to the
 * OnMenuClickListener, and every touch event with the row position to the OnMenuTouchListener.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataHour;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuClickListener;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuTouchListener;

import java.util.ArrayList;

public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.ViewHolder> {

    protected Context mContext;
    private ArrayList<DataHour> arrData;
    private String mTimeZone;
    private boolean isCheckTemperature;
    private boolean isFormatHour;
    private OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherHour(Context context, ArrayList<DataHour> arrData, String mTimeZone, boolean isCheckTemperature, boolean isFormatHour, OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;
        this.mTimeZone = mTimeZone;
        this.arrData = arrData;
        this.isFormatHour = isFormatHour;
        this.isCheckTemperature = isCheckTemperature;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    @Override
    public AdapterWeatherHour.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterWeatherHour.ViewHolder holder, final int position) {
        final DataHour mDataHourly = arrData.get(position);

        holder.ivIconHourly.setImageResource(Utils.getIconWeatherMin(mDataHourly.getIcon()));

        if (isCheckTemperature) {
            // Rounded to whole degrees, e.g. 71.5 shows as "72"; unlike the daily list, there is
            // no zero padding here.
            holder.tvTemperature.setText(String.valueOf(Math.round(mDataHourly.getTemperature())));
        } else {
            holder.tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(mDataHourly.getTemperature()))));
        }

        if (isFormatHour) {
            // The formatted hour and the Utils.formatTimeHour result are joined with a single
            // space.
            String hour = Utils.getHourAndMutineFormat(mDataHourly.getTime(), mTimeZone);
            holder.tvHour.setText(hour + " " + Utils.formatTimeHour(mDataHourly.getTime(), mTimeZone));
        } else {
            holder.tvHour.setText(Utils.getHourAndMutine(mDataHourly.getTime(), mTimeZone));
        }

        holder.llHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports false and no position; the position is delivered only through
                // the touch listener.
                if (onMenuClickListener != null) onMenuClickListener.onClick(v, false);
            }
        });

        // Every touch event on the row, whether down, move or up, reaches the touch listener along
        // with the position captured at bind time.
        holder.llHour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onMenuTouchListener.onTouch(v, position);
                // Returning false leaves the event unconsumed, so the click listener above still
                // receives the tap.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvHour;
        public TextView tvTemperature;
        public ImageView ivIconHourly;
        private LinearLayout llHour;

        public ViewHolder(View view) {
            super(view);
            tvHour = (TextView) view.findViewById(R.id.tvHourItem);
            tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
            ivIconHourly = (ImageView) view.findViewById(R.id.ivIconHourly);
            llHour = (LinearLayout) view.findViewById(R.id.ll_hour);
        }
    }
}
