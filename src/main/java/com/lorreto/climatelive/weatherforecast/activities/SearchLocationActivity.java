/*
 * Search screen: every non-empty edit of the field, and each press of the search button, sends a
 * GET through VolleyNetworkService tagged LOCATION_REQUEST. onSuccess parses the JSON with Gson
 * into ResultSearch and installs a new AdapterSearch on the UI thread. Tapping a result stores it
 * through Preference.addDataBase unless a saved address has the same formatted address, ignoring
 * case, and sets RESULT_OK only in that case, which is what makes MyLocationActivity reload.
 */
package com.lorreto.climatelive.weatherforecast.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterSearch;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Location.ResultSearch;
import com.lorreto.climatelive.weatherforecast.network.NetworkServices;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.network.VolleyNetworkService;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.ItemClickListener;

import java.util.ArrayList;

public class SearchLocationActivity extends BaseActivity implements ItemClickListener {
    private static final String REQUEST_TAG = "SEARCH_ADDRESS";
    private ImageView ivClose;
    private EditText etSearch;
    private ListView lvSearchListView;
    private AdapterSearch adapterSearch;
    /**
     * Holds the latest results; onClick indexes it by the adapter position, so it must match what
     * the adapter shows.
     */
    private ArrayList<Address> arrSearchLocation = new ArrayList<>();
    ProgressDialog progressDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        init();
    }

    private void init() {
         progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        ivClose = (ImageView) findViewById(R.id.iv_close);
        etSearch = (EditText) findViewById(R.id.et_search_location);
        lvSearchListView = (ListView) findViewById(R.id.lv_search_location);
        adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
        lvSearchListView.setAdapter(adapterSearch);
        adapterSearch.notifyDataSetChanged();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon first clears non-empty text and only finishes on a second tap;
                // clearing fires onTextChanged, but empty text sends no request.
                if (etSearch.getText().toString().isEmpty()) {
                    finish();
                } else {
                    etSearch.setText("");
                }
            }
        });

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = etSearch.getText().toString();
                if (!TextUtils.isEmpty(searchText)) {

                    autocompleteLocationRequest(searchText);
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each non-empty edit sends its own request, so typing "Rome" sends four.
                String searchText = etSearch.getText().toString();
                if (!TextUtils.isEmpty(searchText)) {

                    autocompleteLocationRequest(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void autocompleteLocationRequest(String mNewText) {
        // When offline, a toast is shown and no request is sent.
        if (Utils.isNetworkConnected(this)) {

            new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.searchAddress(mNewText), REQUEST_TAG, true, this, TaskType.LOCATION_REQUEST);
        }  else {
            Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onSuccess(TaskType TAG, String response) {
        super.onSuccess(TAG, response);
        // Responses of other task types are ignored.
        if (TAG.equals(TaskType.LOCATION_REQUEST)) {
            final ResultSearch resultSearch = parseJsonResult(response);
            if (resultSearch != null) {
                // The list and adapter are replaced on the UI thread, since views may only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        arrSearchLocation = resultSearch.getResults();
                        adapterSearch = new AdapterSearch(SearchLocationActivity.this, arrSearchLocation, SearchLocationActivity.this);
                        lvSearchListView.setAdapter(adapterSearch);
                        adapterSearch.notifyDataSetChanged();
                    }
                });

            }
        }
    }

    /**
     * Returns null when Gson throws, after printing the stack trace, so onSuccess keeps the
     * current list.
     */
    private ResultSearch parseJsonResult(String response) {
        ResultSearch searchWeather = null;
        try {
            Gson gson = new Gson();
            searchWeather = gson.fromJson(response, ResultSearch.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchWeather;
    }

    @Override
    public void onFailure(TaskType TAG, int responseCode, String response) {
        super.onFailure(TAG, responseCode, response);
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_item_search:
                // Example: stored "Paris, France" and tapped "paris, france" count as existing, so
                // nothing is saved and the screen finishes without setting a result, which leaves
                // RESULT_CANCELED.
                boolean isExistAddress = false;
                if (Preference.getAndress(this) != null) {
                    for (int i = 0; i < Preference.getAndress(this).size(); i++) {
                        Address tempAddress = Preference.getAndress(this).get(i);
                        // Saved entries with a null formatted address cannot match.
                        if (tempAddress.getFormatted_address() != null
                                & arrSearchLocation.get(position).getFormatted_address().equalsIgnoreCase(tempAddress.getFormatted_address())) {
                            isExistAddress = true;
                            break;
                        }
                    }
                }
                if (!isExistAddress) {
                    Preference.addDataBase(this, arrSearchLocation.get(position));
                    Intent output = new Intent();
                    setResult(RESULT_OK, output);
                    // The same Intent given to setResult carries the tapped Address under
                    // KEY_ADD_ADDRESS_SEARCH.
                    output.putExtra("KEY_ADD_ADDRESS_SEARCH", arrSearchLocation.get(position));
                }
                finish();
                break;
        }
    }

}
