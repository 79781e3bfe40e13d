/*
 * Lists daily forecasts in a RecyclerView, one row per DataDay, showing the weekday name, a small
 * icon and the day's low and high. The isCheck flag picks the units: true shows the stored
 * temperatures, and false converts them with Utils.convertFtoC first. Rounded values from 0 to 9
 * get a leading zero so single digits line up. Tapping a row forwards the view to the
 * OnMenuClickListener when one is set.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuClickListener;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuTouchListener;

import java.util.ArrayList;

public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.ViewHolder> {
    protected Context mContext;
    OnMenuClickListener onMenuClickListener;
    private ArrayList<DataDay> arrDataDay;
    private String mTimeZone;
    /**
     * True shows temperatures as stored; false shows them after Utils.convertFtoC.
     */
    private boolean isCheck;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherDay(Context context, ArrayList<DataDay> arrDataDay, String mTimezone, boolean isCheck, OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;
        this.arrDataDay = arrDataDay;
        this.mTimeZone = mTimezone;
        this.isCheck = isCheck;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    @Override
    public AdapterWeatherDay.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterWeatherDay.ViewHolder holder, int position) {
        final DataDay mDataDay = arrDataDay.get(position);

        // The weekday label is produced by Utils from the day's time, the stored timezone and the
        // context.
        holder.tvDay.setText(Utils.getDayOfWeekString(mDataDay.getTime(), mTimeZone, mContext));

        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(mDataDay.getIcon()));

        // Both units are rounded up front so the padding checks compare whole numbers. For
        // example, 6.4 rounds to 6 and gets padded, while 9.6 rounds to 10 and does not.
        long tempMaxF = Math.round(mDataDay.getTemperatureMax());
        long tempMinF = Math.round(mDataDay.getTemperatureMin());
        long tempMaxC = Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax()));
        long tempMinC = Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin()));

        if (isCheck) {
            // Padding covers only 0 to 9 after rounding: 7 shows as "07", while -3 stays "-3" and
            // 12 stays "12".
            if (tempMinF < 10 && tempMinF >= 0) {
                holder.tvMinTemperature.setText("0" + Math.round(mDataDay.getTemperatureMin()));
            } else {
                holder.tvMinTemperature.setText("" + Math.round(mDataDay.getTemperatureMin()));
            }
            if (tempMaxF < 10 && tempMaxF >= 0) {
                holder.tvMaxTemperature.setText("0" + Math.round(mDataDay.getTemperatureMax()));
            } else {
                holder.tvMaxTemperature.setText("" + Math.round(mDataDay.getTemperatureMax()));
            }
        } else {
            // Same padding rule, applied to the converted values, which are rounded again for
            // display just as in the check.
            if (tempMaxC < 10 && tempMaxC >= 0) {
                holder.tvMaxTemperature.setText("0" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax())));
            } else {
                holder.tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax())));
            }
            if (tempMinC < 10 && tempMinC >= 0) {
                holder.tvMinTemperature.setText("0" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin())));
            } else {
                holder.tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin())));
            }
        }

        holder.llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the adapter work without a click listener. The click passes
                // false and does not include the row position.
                if (onMenuClickListener != null) onMenuClickListener.onClick(v, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrDataDay.size();
    }

    /**
     * An inner, non-static class, so each holder also refers to its adapter; the fields are public
     * so onBindViewHolder can set them directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDay;
        public TextView tvMinTemperature;
        public TextView tvMaxTemperature;
        public ImageView ivIcon;
        public RelativeLayout llDay;

        public ViewHolder(View view) {
            super(view);
            tvDay = (TextView) view.findViewById(R.id.tvDayItem);
            tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            ivIcon = (ImageView) view.findViewById(R.id.ivIconDay);
            llDay = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }
}
