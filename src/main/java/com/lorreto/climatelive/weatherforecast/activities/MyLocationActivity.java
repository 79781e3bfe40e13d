/*
 * Screen that lists the saved addresses from Preference, with a current-location toggle, an edit
 * mode that puts the adapter into delete mode, and an add row that opens SearchLocationActivity
 * with request code 115. Toggling, deleting or a successful add each set addressListBeChanged,
 * broadcast a widget update and restart the notification service when that is enabled. On leaving,
 * the result tells the caller whether the list changed and, for a tapped row, which formatted
 * address was picked. Leaving by back is refused while no address is saved and current location is
 * off.
 */
package com.lorreto.climatelive.weatherforecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterMyLocation;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.service.NotificationService;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.ItemClickListener;
import com.lorreto.climatelive.weatherforecast.widgets.WidgetUtils;
import com.lorreto.climatelive.weatherforecast.widgets.WidgetsProvider;

import java.util.ArrayList;

public class MyLocationActivity extends BaseActivity implements AdapterMyLocation.DeleteListener, ItemClickListener {
    /**
     * Decides in onBack between RESULT_OK with the changed extra and RESULT_CANCELED, and adds the
     * same extra when a row is tapped.
     */
    private boolean addressListBeChanged = false;
    private AdapterMyLocation adapterMyLocation;
    private RecyclerView rvMyLocation;
    private LinearLayout llAddLocation;
    private ToggleButton tgCurrentLocation;
    private ImageView ivEditLocation;
    private LinearLayout llBannerBottonEdit;
    /**
     * Shared with the adapter; onDelete reads its size after the adapter reports a delete.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private boolean isCurrentLocation = false;
    /**
     * Passed to the adapter's constructor, so every change of mode builds a new adapter.
     */
    private boolean isDelete = false;
    Toolbar toolbarEdit;
    private Address firstAddress;
    /**
     * Lets hardware back run onBack once; onBack sets it back to true when it refuses to leave, so
     * the user can press back again after adding a location.
     */
    boolean isOneTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        init();
        loadAdvertisements();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadAdvertisements() {
        Advertisements.addBannerAdsToContainer(this, llBannerBottonEdit, Const.BANNER_ADS_OTHERS);
    }

    private void init() {
        // A null or empty stored list falls back to a new list, so the adapter never gets null.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            arrAddress = Preference.getAndress(this);
        } else {
            arrAddress = new ArrayList<>();
        }
        if (arrAddress.size() > 0) {
            firstAddress = arrAddress.get(0);
        }
        toolbarEdit = (Toolbar) findViewById(R.id.toolbar_edit);
        llBannerBottonEdit = (LinearLayout) findViewById(R.id.ll_banner_edit);
        llAddLocation = (LinearLayout) findViewById(R.id.ll_add_location);
        tgCurrentLocation = (ToggleButton) findViewById(R.id.tg_current_location);
        ivEditLocation = (ImageView) findViewById(R.id.iv_edit_location);
        rvMyLocation = (RecyclerView) findViewById(R.id.rv_my_location);
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
        toolbarEdit.setNavigationIcon(R.drawable.ic_back);
        // The stored flag is applied before the listener is attached, so setting the initial state
        // does not count as a change or send a widget update.
        isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        tgCurrentLocation.setChecked(isCurrentLocation);
        tgCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any flip counts as a change so the caller reloads on return.
                addressListBeChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    isCurrentLocation = true;
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    isCurrentLocation = false;
                }
                updateWidget();
                refreshNotification();
            }
        });
        toolbarEdit.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        ivEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLocation();
            }
        });
        llAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 115 is the request code onActivityResult checks.
                startActivityForResult(new Intent(MyLocationActivity.this, SearchLocationActivity.class), 115);
            }
        });

        // The edit icon is hidden when nothing is saved, since there is nothing to delete.
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            ivEditLocation.setVisibility(View.VISIBLE);
        } else {
            ivEditLocation.setVisibility(View.GONE);
        }

    }

    @Override
    public synchronized void back() {
        if (isOneTime) {
            isOneTime = false;
            onBack();
        }
    }

    private void onBack() {
        // Reads the stored flag again instead of the field; this local shadows the field.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        // Example: no saved addresses and the toggle off shows the toast and stays on screen; one
        // saved address or the toggle on lets it finish.
        if ((Preference.getAndress(getContext()) == null || Preference.getAndress(getContext()).size() == 0) && !isCurrentLocation) {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
            isOneTime = true;
        } else {
            Intent output = new Intent();
            if (addressListBeChanged) {
                setResult(RESULT_OK, output);
                output.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            } else {
                setResult(RESULT_CANCELED, output);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the search screen with RESULT_OK is handled; the search screen sets
        // RESULT_OK only when it stored a new address.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListBeChanged = true;
            // The list is reloaded from Preference because the search screen saved the new address
            // there.
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                arrAddress = Preference.getAndress(this);
            } else {
                arrAddress = new ArrayList<>();
            }

            // Adding always leaves delete mode: a non-deleting adapter is built and the icon is
            // reset to edit.
            isDelete = false;
            adapterMyLocation = new AdapterMyLocation(this, arrAddress, false, this, this);
            rvMyLocation.setAdapter(adapterMyLocation);
            adapterMyLocation.notifyDataSetChanged();
            ivEditLocation.setImageResource(R.drawable.ic_edit);

            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                ivEditLocation.setVisibility(View.VISIBLE);
            } else {
                ivEditLocation.setVisibility(View.GONE);
            }

            updateWidget();
            refreshNotification();
        }
    }

    private void checkAndRefreshNotification() {
        if (!isCurrentLocation) {
            if (firstAddress == null) {
                if (!arrAddress.isEmpty()) {
                    firstAddress = arrAddress.get(0);
                    refreshNotification();
                }
            } else if (!arrAddress.isEmpty() && firstAddress.getFormatted_address().equals(arrAddress.get(0).getFormatted_address())) {
                firstAddress = arrAddress.get(0);
                refreshNotification();
            }
            if (arrAddress.isEmpty()) {
                refreshNotification();
            }
        }
    }

    /**
     * The notification service is restarted only when the KEY_NOTIFICATION_SECOND flag is true.
     */
    private void refreshNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this))
            startService(new Intent(this, NotificationService.class));
    }

    private void updateWidget() {
        // Explicit broadcast to WidgetsProvider with the update action so widgets redraw from the
        // new settings.
        Intent intent = new Intent(this, WidgetsProvider.class);
        intent.setAction(WidgetUtils.WIDGET_ACTION_UPDATE);
        sendBroadcast(intent);
    }

    /**
     * Switches delete mode, showing the check icon while deleting and the edit icon otherwise,
     * then rebuilds the adapter because the mode is a constructor argument.
     */
    private void editLocation() {
        if (isDelete) {
            isDelete = false;
            ivEditLocation.setImageResource(R.drawable.ic_edit);
        } else {
            isDelete = true;
            ivEditLocation.setImageResource(R.drawable.ic_check);
        }
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent output = new Intent();
                if (addressListBeChanged) {
                    output.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                output.putExtra("KEY_FORMATTED_ADDRESS", arrAddress.get(position).getFormatted_address());
                setResult(RESULT_OK, output);
                finish();
                break;
        }
    }

    @Override
    public void onDelete() {
        addressListBeChanged = true;
        if (arrAddress.size() == 0) {
            ivEditLocation.setVisibility(View.GONE);
        } else {
            ivEditLocation.setVisibility(View.VISIBLE);
        }
        updateWidget();
        refreshNotification();
    }
}
