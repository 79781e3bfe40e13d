/*
 * Feeds a list view with address search results, reading counts and items straight from the list
 * the caller passed in, so the caller's later changes to it show on the next redraw. getView
 * reuses a recycled row when one is given and finds its child views through the ViewHolder stored
 * as the row's tag. On each bind it writes the row's formatted address and sets a new click
 * listener that passes the tapped view, the row's position and false to the listener.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Rows of the search results list: one formatted address per row; a tap on the row goes to the listener.
 */
public class AdapterSearch extends BaseAdapter {
    private Context context;
    private ArrayList<Address> arrAddress;
    private ItemClickListener itemClickListener;

    public AdapterSearch(Context context, ArrayList<Address> arrAddress, ItemClickListener listener) {
        this.context = context;
        this.arrAddress = arrAddress;
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return arrAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return arrAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id follows the row slot and not the address
        // held there.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list has none to recycle; the holder keeps its two
        // child views so that later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            holder = new ViewHolder();
            holder.llItemSearch = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            holder.tvItemSearch = (TextView) convertView.findViewById(R.id.tv_item_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvItemSearch.setText(arrAddress.get(position).getFormatted_address());
        // The listener is replaced on every bind, so a recycled row reports the position it shows
        // now and not the one it was first built for.
        holder.llItemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(v, position, false);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout llItemSearch;
        TextView tvItemSearch;
    }
}
