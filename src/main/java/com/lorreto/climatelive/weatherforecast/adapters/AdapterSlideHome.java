/*
 * Supplies a fixed two-page ViewPager showing the current conditions from WeatherEntity. Page 0
 * inflates item_home_left with the icon, humidity, precipitation, sunrise and apparent
 * temperature. Every other position inflates item_home_right with the icon, dew point, visibility,
 * pressure and sunset. Each page is built and filled in instantiateItem, added to the container
 * and returned as its own key, which isViewFromObject compares against and destroyItem removes.
 * The two flags choose units, and sunrise and sunset come from the first daily entry, formatted
 * with the stored timezone.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.models.Weather.Currently;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

public class AdapterSlideHome extends PagerAdapter {
    private Context context;
    private WeatherEntity weatherEntity;
    private Currently currently;
    private LayoutInflater inflater;
    /**
     * Never changed, so getCount always reports two pages.
     */
    private int numberPage = 2;
    private boolean isStatusTemperature;
    private boolean isStatusDistance;
    private String timezone;

    public AdapterSlideHome(Context context,
                            WeatherEntity weatherEntity,
                            boolean isStatusTemperature,
                            boolean isStatusDistance,
                            String timezone) {
        this.weatherEntity = weatherEntity;
        this.isStatusDistance = isStatusDistance;
        this.isStatusTemperature = isStatusTemperature;
        this.timezone = timezone;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Used only while filling a single page and not attached to the view. The left page uses the
     * first group of fields and the right page uses the second.
     */
    public class ViewHolder {
        ImageView ivWeather;
        TextView tvHumidity;
        TextView tvPrecipitation;
        TextView tvSunrise;
        TextView tvWindChill;
        //pager 2
        TextView tvDewPoint;
        TextView tvVisibility;
        TextView tvPressure;
        TextView tvSunset;
    }

    @Override
    public int getCount() {
        return numberPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Read again on every instantiation, so each page uses the entity's conditions at the time
        // it is built.
        currently = weatherEntity.getCurrently();
        ViewHolder holder = null;

        if (position == 0) {
            holder = new ViewHolder();
            View v = inflater.inflate(R.layout.item_home_left, view, false);
            assert v != null;

            holder.ivWeather = (ImageView) v.findViewById(R.id.iv_Weather_Left);
            holder.tvHumidity = (TextView) v.findViewById(R.id.tvHumidity);
            holder.tvPrecipitation = (TextView) v.findViewById(R.id.tvPrecipitation);
            holder.tvWindChill = (TextView) v.findViewById(R.id.tvWill);
            holder.tvSunrise = (TextView) v.findViewById(R.id.tvSunrise);

            holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            // A humidity of 0.63 becomes Math.round(63.0) = 63 and is shown as "63%".
            holder.tvHumidity.setText(Math.round(currently.getHumidity() * 100) + "%");
            holder.tvPrecipitation.setText(currently.getPrecipIntensity() + " in");
            // Requires at least one daily entry, since get(0) is called on the daily data list.
            holder.tvSunrise.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone));

            // When isStatusTemperature is true, the apparent temperature is shown as received;
            // otherwise it goes through Utils.convertFtoC first. Both branches round to a whole
            // number.
            if (isStatusTemperature) {
                holder.tvWindChill.setText("" + Math.round(currently.getApparentTemperature()));
            } else {
                holder.tvWindChill.setText("" + Math.round(Utils.convertFtoC(currently.getApparentTemperature())));
            }

            view.addView(v);
            return v;
        }

        // Any position other than 0 falls through to the right-hand page.
        holder = new ViewHolder();
        assert holder != null;

        View v = inflater.inflate(R.layout.item_home_right, view, false);
        holder.ivWeather = (ImageView) v.findViewById(R.id.iv_Weather);
        holder.tvDewPoint = (TextView) v.findViewById(R.id.tvDewPoint);
        // The visibility value is written into the view with id tvCloudCover.
        holder.tvVisibility = (TextView) v.findViewById(R.id.tvCloudCover);
        holder.tvPressure = (TextView) v.findViewById(R.id.tvPressure);
        holder.tvSunset = (TextView) v.findViewById(R.id.tvSunset);

        holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
        holder.tvPressure.setText(Math.round(currently.getPressure()) + " mbar");
        holder.tvSunset.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone));

        if (isStatusTemperature) {
            holder.tvDewPoint.setText("" + Math.round(currently.getDewPoint()));
        } else {
            holder.tvDewPoint.setText("" + Math.round(Utils.convertFtoC(currently.getDewPoint())));
        }
        if (isStatusDistance) {
            // The converted visibility is rounded to a whole km, while the unconverted value is
            // shown unrounded with " mi".
            holder.tvVisibility.setText(Math.round(Utils.convertMitoKm(currently.getVisibility())) + " km");
        } else {
            holder.tvVisibility.setText(currently.getVisibility() + " mi");
        }

        view.addView(v);
        return v;
    }

    /**
     * No page state is kept: restoreState ignores its input, saveState returns null, and pages are
     * rebuilt from weatherEntity.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
