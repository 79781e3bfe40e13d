/*
 * Feeds a ListView with forecast rows built from either a list of hourly entries or a list of
 * daily entries, picked by comparing the tag string with two fragment tags. Positions that the
 * Utils check flags as ad slots show a native ad view taken from the same list instead. getView
 * inflates a row or reuses one, caches its child views in a Viewholder, then fills the fields.
 * Temperatures, precipitation and wind speed are converted according to the three flags given at
 * construction. The lists are kept by reference, so a caller that changes them must call
 * notifyDataSetChanged itself.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataHour;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterWeatherRootList extends BaseAdapter {

    /**
     * Hourly source list. When the hour tag is active it must hold DataHour entries at weather
     * positions and NativeExpressAdView objects at ad positions.
     */
    private ArrayList<Object> arrHourly;
    /**
     * Daily source list. It follows the same mix as arrHourly, with DataDay entries at weather
     * positions, when the day tag is active.
     */
    private ArrayList<Object> arrDay;
    private Context mContext;
    /**
     * Time zone string handed to each Utils date and time formatter below.
     */
    private String mTimeZone;
    /**
     * Equal to the day tag, arrDay drives the count and items; any other value uses arrHourly.
     * getView fills weather rows only for the hour or day tag.
     */
    private String sTAG;
    /**
     * When true, temperatures are shown unconverted and hour rows are labelled "F". When false,
     * they go through Utils.convertFtoC and hour rows are labelled "C".
     */
    private boolean isCheck;
    /**
     * When true, hourly times join getHourAndMutineFormat and formatTimeHour with a space; when
     * false, only getHourAndMutine is used. Daily rows ignore this flag.
     */
    private boolean isTimeFormat;
    /**
     * When true, precipitation and wind speed are converted and shown in mm and km/h. When false,
     * the raw values are shown in in and mi/h.
     */
    private boolean isDistance;

    public AdapterWeatherRootList(Context mContext, ArrayList<Object> mObjects, ArrayList<Object> arrDay, String mTimezone, String mTAG, boolean isCheck, boolean isDistance, boolean isTimeFormat) {
        this.mContext = mContext;
        this.arrHourly = mObjects;
        this.arrDay = arrDay;
        this.mTimeZone = mTimezone;
        this.sTAG = mTAG;
        this.isCheck = isCheck;
        this.isDistance = isDistance;
        this.isTimeFormat = isTimeFormat;
    }

    @Override
    public int getCount() {
        // Ad slots are counted too, since ads sit inside the selected list and take up its
        // indices.
        return sTAG.equals(Const.TAG_WeatherListDayFragment) ? arrDay.size() : arrHourly.size();
    }

    @Override
    public Object getItem(int position) {
        return sTAG.equals(Const.TAG_WeatherListDayFragment) ? arrDay.get(position) : arrHourly.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns. ListView then keeps a separate
        // recycle pool per type, so a recycled convertView always carries the right kind of
        // holder.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    // Type 1 marks a native ad row, type 0 a weather row.
    @Override
    public int getItemViewType(int position) {
        // Utils decides ad slots from the position and the total count. The element at such a
        // position must be a NativeExpressAdView, because getView casts getItem for type 1.
        return Utils.isNativeAds(position, getCount()) ? 1 : 0;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                Viewholder holder;
                // Child views are looked up only for a freshly inflated row. A recycled row gets
                // its holder back from the tag, so findViewById runs once per row view.
                if (convertView == null) {
                    holder = new Viewholder();
                    LayoutInflater mInflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(R.layout.item_list_details_wethear, null);
                    holder.tvTimeHour = convertView.findViewById(R.id.tvTimeHour);
                    holder.tvHumidity = convertView.findViewById(R.id.tvHumidity);
                    holder.tvPrecipitation = convertView.findViewById(R.id.tvPrecipitation);
                    holder.tvWindSpeed = convertView.findViewById(R.id.tvWidSpeed);
                    holder.tvWillChill = convertView.findViewById(R.id.tvWillChill);
                    holder.tvDewPoit = convertView.findViewById(R.id.tvDewPoint);
                    holder.tvCloudCover = convertView.findViewById(R.id.tvCloudCover);
                    holder.tvPressure = convertView.findViewById(R.id.tvPressure);
                    holder.ivWeather = convertView.findViewById(R.id.ivWeather);
                    holder.tvTemperature = convertView.findViewById(R.id.tvTemperature);
                    holder.tvMinTemperature = convertView.findViewById(R.id.tvMinTemperature);
                    holder.tvMaxTemperature = convertView.findViewById(R.id.tvMaxTemperature);
                    holder.tvWindDect = convertView.findViewById(R.id.tvWindDrect);
                    holder.tvDay = convertView.findViewById(R.id.tvDay);
                    holder.tvTypeTemperature = convertView.findViewById(R.id.tvTypeTemperature);
                    holder.llTemperature = convertView.findViewById(R.id.llTemperature);
                    holder.llMinMaxTemperature = convertView.findViewById(R.id.llMinMaxTemperature);
                    convertView.setTag(holder);

                } else {
                    holder = (Viewholder) convertView.getTag();
                }
                // Hour rows show a single temperature and hide the day label and the min/max
                // block. The element must be a DataHour or the cast throws ClassCastException.
                if (sTAG.equals(Const.TAG_WeatherListHourFragment)) {
                    DataHour dataHour = (DataHour) arrHourly.get(position);
                    holder.tvDay.setVisibility(View.GONE);
                    holder.llTemperature.setVisibility(View.VISIBLE);
                    holder.llMinMaxTemperature.setVisibility(View.GONE);
                    if (isCheck) {
                        // Math.round on a double gives a long, so a dew point of 50.6 shows as
                        // "51".
                        holder.tvDewPoit.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                        holder.tvWillChill.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                        holder.tvTemperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                        holder.tvTypeTemperature.setText("F");
                    } else {
                        // The value is converted before rounding, so rounding applies to the
                        // Celsius result.
                        holder.tvDewPoit.setText(String.valueOf(Math.round(Utils.convertFtoC(dataHour.getDewPoint()))));
                        holder.tvWillChill.setText(String.valueOf(Math.round(Utils.convertFtoC(dataHour.getApparentTemperature()))));
                        holder.tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataHour.getTemperature()))));
                        holder.tvTypeTemperature.setText("C");
                    }
                    if (isDistance) {
                        // The "#.######" pattern keeps at most six decimals and drops trailing
                        // zeros, so 2.5400 is shown as "2.54".
                        holder.tvPrecipitation.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(dataHour.getPrecipIntensity())) + " mm");
                        holder.tvWindSpeed.setText(Math.round(Utils.convertMitoKm(dataHour.getWindSpeed())) + " km/h");
                    } else {
                        // The inch value is joined in Java's default double text, with no
                        // rounding.
                        holder.tvPrecipitation.setText(dataHour.getPrecipIntensity() + " in");
                        holder.tvWindSpeed.setText(Math.round(dataHour.getWindSpeed()) + " mi/h");
                    }

                    if (isTimeFormat) {
                        String hourMinute = Utils.getHourAndMutineFormat(dataHour.getTime(), mTimeZone);
                        holder.tvTimeHour.setText(hourMinute + " " + Utils.formatTimeHour(dataHour.getTime(), mTimeZone));
                    } else {
                        holder.tvTimeHour.setText(Utils.getHourAndMutine(dataHour.getTime(), mTimeZone));
                    }
                    // Cloud cover and humidity come as fractions: 0.734 × 100 = 73.4, which rounds
                    // to 73 and shows as "73 %".
                    holder.tvCloudCover.setText(Math.round(dataHour.getCloudCover() * 100) + " %");
                    holder.tvHumidity.setText(Math.round(dataHour.getHumidity() * 100) + " %");
                    holder.tvPressure.setText(Math.round(dataHour.getPressure()) + "mbar");
                    holder.ivWeather.setImageResource(Utils.getIconWeatherDay(dataHour.getIcon()));
                    // Utils turns the bearing in degrees into direction text, using the context.
                    holder.tvWindDect.setText(Utils.windDirectionFromDegress(dataHour.getWindBearing(), mContext));
                }

                // Day rows show the weekday label and the min/max block and hide the
                // single-temperature block. The element must be a DataDay or the cast throws.
                if (sTAG.equals(Const.TAG_WeatherListDayFragment)) {
                    DataDay dataDay = (DataDay) arrDay.get(position);
                    holder.tvDay.setVisibility(View.VISIBLE);
                    holder.llTemperature.setVisibility(View.GONE);
                    holder.llMinMaxTemperature.setVisibility(View.VISIBLE);
                    if (isCheck) {
                        // The chill field on day rows shows the day's maximum apparent
                        // temperature.
                        holder.tvWillChill.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                        holder.tvDewPoit.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                        holder.tvMaxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                        holder.tvMinTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                    } else {
                        holder.tvWillChill.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay.getApparentTemperatureMax()))));
                        holder.tvDewPoit.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay.getDewPoint()))));
                        holder.tvMaxTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax()))));
                        holder.tvMinTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin()))));
                    }
                    if (isDistance) {
                        holder.tvPrecipitation.setText(new DecimalFormat("#.######").format(Utils.convertInToMillimet(dataDay.getPrecipIntensity())) + " mm");
                        holder.tvWindSpeed.setText(Math.round(Utils.convertMitoKm(dataDay.getWindSpeed())) + " km/h");
                    } else {
                        holder.tvPrecipitation.setText(dataDay.getPrecipIntensity() + " in");
                        holder.tvWindSpeed.setText(Math.round(dataDay.getWindSpeed()) + " mi/h");
                    }
                    holder.tvCloudCover.setText(Math.round(dataDay.getCloudCover() * 100) + " %");
                    // The weekday follows a " - " prefix, next to the day and month written into
                    // tvTimeHour.
                    holder.tvDay.setText(" - " + Utils.getDayOfWeekString(dataDay.getTime(), mTimeZone, mContext));
                    holder.tvTimeHour.setText(Utils.getDayAndMonth(dataDay.getTime(), mTimeZone));
                    holder.tvHumidity.setText(Math.round(dataDay.getHumidity() * 100) + " %");
                    holder.tvPressure.setText(Math.round(dataDay.getPressure()) + "mbar");
                    holder.tvTemperature.setVisibility(View.GONE);
                    holder.ivWeather.setImageResource(Utils.getIconWeatherDay(dataDay.getIcon()));
                    holder.tvWindDect.setText(Utils.windDirectionFromDegress(dataDay.getWindBearing(), mContext));
                }
                break;

            case 1:
                // The ad holder fills only llAdsContainer. The container is emptied once, when the
                // row view is first inflated.
                if (convertView == null) {
                    holder = new Viewholder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.native_ads_layout, parent, false);
                    holder.llAdsContainer = (ViewGroup) convertView.findViewById(R.id.ll_ads_container);
                    holder.llAdsContainer.removeAllViews();
                    convertView.setTag(holder);
                } else {
                    holder = (Viewholder) convertView.getTag();
                }
                // Runs for both fresh and recycled rows, handing the ad view stored at this
                // position to Advertisements to place in the container.
                Advertisements.addNativeAdsToContainer(mContext, holder.llAdsContainer, (NativeExpressAdView) getItem(position));
                // Clears any background on the ad container.
                holder.llAdsContainer.setBackgroundDrawable(null);
                break;
        }
        return convertView;
    }

    /**
     * Holds one row's child views. Weather rows fill every field except llAdsContainer, and ad
     * rows fill only llAdsContainer. As an inner class, each instance keeps a reference to its
     * adapter.
     */
    public class Viewholder {

        ImageView ivWeather;
        TextView tvDewPoit, tvWillChill,
                tvTimeHour, tvHumidity, tvPrecipitation, tvWindSpeed, tvCloudCover, tvPressure, tvTemperature, tvMinTemperature, tvMaxTemperature, tvTypeTemperature, tvWindDect,
                tvDay;

        ViewGroup llAdsContainer;
        LinearLayout llMinMaxTemperature, llTemperature;
    }
}
