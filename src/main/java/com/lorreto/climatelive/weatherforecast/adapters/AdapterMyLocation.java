/*
 * Shows the saved addresses in a RecyclerView list, with each row displaying the formatted address
 * text. Tapping a row reports its position to the ItemClickListener. When delete mode is on, each
 * row also shows a delete icon that opens a confirmation dialog. Confirming removes the address
 * from the shared list and then calls Preference.removeDataBase with the same index. It then
 * notifies the RecyclerView and finally calls the DeleteListener so the owner can react.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.weather.ItemClickListener;

import java.util.ArrayList;

public class AdapterMyLocation extends RecyclerView.Adapter<AdapterMyLocation.ViewHolder> {
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;
    /**
     * Controls whether bound rows show the delete icon; removeItem forces it to true.
     */
    private boolean isDelete;
    /**
     * Holds a reference to the caller's list object rather than a copy, so removals made here are
     * visible to whoever passed it in. The initial empty list is replaced by the constructor.
     */
    private ArrayList<Address> arrAddress = new ArrayList<Address>();
    private Context context;

    public AdapterMyLocation(Context context, ArrayList<Address> arrAddress, boolean isDelete, ItemClickListener listener, DeleteListener deleteListener) {
        this.context = context;
        this.arrAddress = arrAddress;
        this.isDelete = isDelete;
        this.itemClickListener = listener;
        this.deleteListener = deleteListener;
    }

    @Override
    public AdapterMyLocation.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterMyLocation.ViewHolder holder, final int position) {
        holder.tvInfoLocation.setText(arrAddress.get(position).getFormatted_address());
        if (isDelete) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);

            }
        });
        holder.llMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This adapter always passes false as the third argument.
                itemClickListener.onClick(v, position, false);
            }
        });
    }

    /**
     * Carries no data, so the removed position is not reported to the listener.
     */
    public interface DeleteListener {
        void onDelete();
    }

    private void showDialog(final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.dialog_delete_address);
        alertDialog.setMessage(R.string.dialog_msg_delete_address);
        // Only the positive button deletes; the negative button's handler is empty, so choosing
        // cancel just closes the dialog.
        alertDialog.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeItem(position);
            }
        });
        alertDialog.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Order matters: the list entry is removed first, then the stored entry at the same index,
     * then the notifications go out. notifyItemRangeChanged rebinds every row from the removed
     * index onward so their click handlers capture the shifted positions. For example, deleting
     * index 1 of 4 leaves 3 items and rebinds from index 1 with a count of 3.
     */
    private void removeItem(int position) {
        // Keeps the delete icons visible on the rows rebound below.
        isDelete = true;
        arrAddress.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, arrAddress.size());
        deleteListener.onDelete();
    }

    @Override
    public int getItemCount() {
        return arrAddress.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvInfoLocation;
        private ImageView ivDelete;
        private LinearLayout llMyLocation;

        public ViewHolder(View view) {
            super(view);
            tvInfoLocation = (TextView) view.findViewById(R.id.tvInfoLocation);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            llMyLocation = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }
}
