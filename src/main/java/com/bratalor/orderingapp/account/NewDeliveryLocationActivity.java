/*
 * Lets the user pick a city and then one of its areas for a new delivery address, and passes that
 * choice on to AddAddressActivity. loadLocations fetches the cities and areas into cities and
 * allAreas. Choosing a city in the spinner copies that city's areas into cityAreas, and the search
 * box narrows cityAreas into filteredAreas, which is the list AreaAdapter shows and the list that
 * row taps index into. The spinner, the area list and the adapters share these lists, so each
 * refill is followed by notifyDataSetChanged. The "whichAddress" extra from the starting intent is
 * passed on and also picks the request code.
 */
package com.bratalor.orderingapp.account;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Areas;
import com.bratalor.orderingapp.model.Cities;
import com.bratalor.orderingapp.model.GetLocationsResult;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing OnItemSelectedListener lets a city chosen in the spinner rebuild the area list
 * through onItemSelected.
 */
public class NewDeliveryLocationActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private LinearLayout homeAddressLayout, workAddressLayout,savedPlaceLayout;
    private Spinner citySpinner;
    private ArrayList<Cities> cities;
    private ArrayAdapter cityAdapter;
    private ListView areaList;
    private AreaAdapter areaAdapter;
    /**
     * Areas of the selected city only, rebuilt by loadAreasForCity and used as the source for
     * search filtering.
     */
    private List<Areas> cityAreas;
    /**
     * The subset of cityAreas whose names start with the search text; AreaAdapter and the row
     * click handler both read it by position.
     */
    private List<Areas> filteredAreas;
    /**
     * Every area from the server, across all cities, filled by a success response in
     * loadLocations.
     */
    private ArrayList<Areas> allAreas;
    private PreferenceStore prefs;
    private ImageView closeButton;
    private EditText searchInput;
    private  Cities selectedCity;
    /**
     * Stays -1 until the spinner reports a selection; AreaAdapter reads cities at this index to
     * label rows.
     */
    private int selectedCityPosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_area;
    }

    @Override
    protected void setupViews() {
        cityAreas = new ArrayList<>();
        filteredAreas = new ArrayList<>();
        allAreas = new ArrayList<>();
        cities = new ArrayList<>();
        prefs = BratalorApplication.getInstance().getPreferences();
        setupToolbar();
        // loadLocations only enqueues the request; its callback uses citySpinner and both
        // adapters, which are assigned further down in this method before the callback can run on
        // the main thread.
        loadLocations();
        homeAddressLayout=(LinearLayout)findViewById(R.id.llHomeAddress);
        workAddressLayout=(LinearLayout)findViewById(R.id.llWorkAddress);
        savedPlaceLayout=(LinearLayout)findViewById(R.id.llSavedPlace);
        citySpinner = (Spinner) findViewById(R.id.spCity);
        areaList = (ListView) findViewById(R.id.lvArea);
        areaAdapter = new AreaAdapter();
        areaList.setAdapter(areaAdapter);

        // The adapter wraps the same cities list, so cities added later by the response appear
        // after notifyDataSetChanged; each row's text comes from the Cities object's toString.
        cityAdapter = new ArrayAdapter<Cities>(NewDeliveryLocationActivity.this, R.layout.row_city_spinner, cities);
        cityAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setOnItemSelectedListener(this);
        if(selectedCity != null){
            for (int cityIndex = 0; cityIndex < cities.size(); cityIndex++) {
                if (cities.get(cityIndex).getCityId().equals(selectedCity.getCityId())) {
                    citySpinner.setSelection(cityIndex);
                    // Setting the index to the size ends the loop after the first matching city.
                    cityIndex = cities.size();
                }
            }
        }
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The spinner's selected position indexes cities, and the clicked position indexes
                // filteredAreas, which is the list the rows were drawn from.
                Intent i=new Intent(NewDeliveryLocationActivity.this,AddAddressActivity.class);
                i.putExtra("whichAddress",getIntent().getStringExtra("whichAddress").toString());
                i.putExtra("customerCountryId",cities.get(citySpinner.getSelectedItemPosition()).getCountryId());
                i.putExtra("customerCityId",cities.get(citySpinner.getSelectedItemPosition()).getCityId());
                i.putExtra("customerCityName",cities.get(citySpinner.getSelectedItemPosition()).getName());
                i.putExtra("customerAreaId",filteredAreas.get(position).getAreaId());
                i.putExtra("customerAreaName",filteredAreas.get(position).getName());
                // "home", in any letter case, gives request code 102; any other value gives 103.
                if(getIntent().getStringExtra("whichAddress").toString().equalsIgnoreCase("home")) {
                    startActivityForResult(i, 102);
                } else {
                    startActivityForResult(i, 103);
                }
                // This screen closes as soon as the address form is opened.
                finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.etSearch);
        searchInput.clearFocus();
        closeButton = (ImageView) findViewById(R.id.ivClose);
        // Clicks on the close icon go to onClick, which clears the search text.
        closeButton.setOnClickListener(this);
        AppUtils.setEditTextGravity(searchInput);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The close icon shows only while there is text; INVISIBLE keeps its space in the
                // layout.
                if(s.length() > 0) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing here lets filterAreas match prefixes without regard to case;
                // clearing the text gives "", which every name starts with, so all of the city's
                // areas return.
                filterAreas(s.toString().toLowerCase());
            }
        });
        AppUtils.hideKeyboard(NewDeliveryLocationActivity.this, searchInput);

        homeAddressLayout.setOnClickListener(this);
        workAddressLayout.setOnClickListener(this);
        savedPlaceLayout.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Only the close icon is handled here; every view is first passed to the base class.
        if(view == closeButton) {
            AppUtils.hideKeyboard(NewDeliveryLocationActivity.this, view);
            searchInput.setText("");
        }
    }
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.delivery_location));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * The back key does nothing, so the screen is left only through the toolbar up arrow or by
     * picking an area.
     */
    @Override
    public void onBackPressed() {
    }

    void loadLocations() {
        // The request is sent only when the connection check returns false.
        if (!networkHelper.checkConnectionOrPrompt(NewDeliveryLocationActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            networkHelper.showProgress(getResources().getString(R.string.action_loading));
            Call<GetLocationsResult> callGetAreas = RetrofitClient.getApiService(NewDeliveryLocationActivity.this).getLocations(params);
            callGetAreas.enqueue(new Callback<GetLocationsResult>() {
                @Override
                public void onResponse(Call<GetLocationsResult> call, Response<GetLocationsResult> response) {
                    networkHelper.hideProgress();
                    // An error body is parsed as a TokenErrorResult. Code 401 restarts at
                    // HomeActivity on a cleared task with isTokenExpired set. Other error codes
                    // show the server's message, and a body that cannot be read an error dialog.
                    if (response.errorBody() != null) {
                        String errorResponse = null;
                        try {
                            errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            TokenErrorResult errorResult = new GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (errorResult == null || errorResult.getError() == null) {
                                networkHelper.showErrorDialog(getString(R.string.error_try_again));
                                return;
                            }
                            AppLogger.verbose("getError " + errorResult.getError().getMessage());
                            if (errorResult.getError().getCode() == 401) {
                                Intent intent = new Intent(NewDeliveryLocationActivity.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("isTokenExpired", true);
                                startActivity(intent);
                                finish();
                            } else {
                                networkHelper.showErrorDialog(errorResult.getError().getMessage());
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                            networkHelper.showErrorDialog(getString(R.string.error_try_again));
                        }
                    } else {
                        GetLocationsResult getLocationsResult = response.body();
                        if (response != null && getLocationsResult != null && getLocationsResult.getSuccess() != null) {
                            if (getLocationsResult.getSuccess() != null) {
                                // Only code 1000 adds the server's lists; any other success code
                                // still refreshes the adapters and the default selection with what
                                // is already loaded.
                                if (getLocationsResult.getSuccess().getCode() == 1000) {
                                    allAreas.addAll(getLocationsResult.getAreas());
                                    cities.addAll(getLocationsResult.getCities());
                                }
                            }
                            areaAdapter.notifyDataSetChanged();
                            cityAdapter.notifyDataSetChanged();

                            // The saved city is matched by exact name; an empty saved name or no
                            // match leaves the spinner selection as it is. setSelection leads to
                            // onItemSelected, which loads that city's areas.
                            String defaultCityName = BratalorApplication.getInstance().getPreferences().getString("customerCityName", "");
                            for (int cityIndex = 0; cityIndex < cities.size(); cityIndex++) {
                                if (cities.get(cityIndex).getName().equals(defaultCityName)) {
                                    citySpinner.setSelection(cityIndex);
                                    cityIndex = cities.size();
                                }
                            }

                        } else if (getLocationsResult != null) {
                            // A body without a success object carries the error; an empty one has none
                            String errorMessage = getLocationsResult.getError().getMessage();
                            networkHelper.showErrorDialog(errorMessage);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetLocationsResult> call, Throwable t) {
                    AppLogger.verbose("onFailure " + t.getMessage());
                    networkHelper.hideProgress();
                }
            });
        }
    }


    /**
     * The adapter reads filteredAreas directly, so refilling that list and calling
     * notifyDataSetChanged is how the visible rows change.
     */
    public class AreaAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        AreaAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return filteredAreas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaViewHolder viewHolder;
            // A new row inflates its layout once and keeps its text views in a tag; a recycled row
            // reuses them from the tag.
            if (convertView == null) {
                viewHolder = new AreaViewHolder();
                convertView = inflater.inflate(R.layout.row_area, null);
                viewHolder.nameView = (CustomTextView) convertView.findViewById(R.id.tvAreaName);
                viewHolder.cityView = (CustomTextView) convertView.findViewById(R.id.tvCityName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AreaViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(filteredAreas.get(position).getName());
            // The city label shows only when an area's city differs from the selected one; since
            // loadAreasForCity keeps only areas of the selected city, the label is normally
            // hidden.
            if(!filteredAreas.get(position).getCityId().equals(cities.get(selectedCityPosition).getCityId())) {
                viewHolder.cityView.setText(cities.get(selectedCityPosition).getName());
                viewHolder.cityView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cityView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class AreaViewHolder {
            private CustomTextView nameView;
            private CustomTextView cityView;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The position is stored before loading so getView labels rows against the same city.
        selectedCityPosition = position;
        loadAreasForCity(selectedCityPosition);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Scans allAreas by cityId; for example, a city owning 3 of 10 areas leaves 3 in both
     * cityAreas and filteredAreas. Any search text still in the box is not applied again here.
     */
    private void loadAreasForCity(int position) {
        cityAreas.clear();
        filteredAreas.clear();
        for (int i = 0; i < allAreas.size(); i++) {
            if (allAreas.get(i).getCityId().equals(cities.get(position).getCityId())) {
                cityAreas.add(allAreas.get(i));
            }
        }
        filteredAreas.addAll(cityAreas);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Expects lowercase text; "al" keeps "Alpha" but drops "Salem", since the match is on the
     * start of the name.
     */
    private void filterAreas(String text) {
        filteredAreas.clear();
        for (int i = 0; i < cityAreas.size(); i++) {
            if (cityAreas.get(i).getName().toLowerCase().startsWith(text)) {
                filteredAreas.add(cityAreas.get(i));
            }
        }
        areaAdapter.notifyDataSetChanged();
    }

}
