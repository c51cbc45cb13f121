/*
 * Lets the user pick a delivery city and area, or a saved home or work address, then stores that
 * choice in preferences and opens HomeActivity as a fresh task. The location lists come from the
 * intent extras when any extras are present; otherwise a getLocations request fills them. Choosing
 * a city in the spinner copies that city's areas from allAreas into cityAreas. The search box
 * narrows cityAreas by name prefix into displayedAreas, which AreaAdapter draws. Tapping an area
 * opens AddAddressActivity, and the area is saved only when that screen returns RESULT_OK.
 */
package com.bratalor.orderingapp.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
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
import com.bratalor.orderingapp.account.AddAddressActivity;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Address;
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
 * The spinner reports selections through onItemSelected, which is where the area list for a city
 * gets built. setOnClickListener(this) requires BaseActivity to be a View.OnClickListener, so
 * clicks arrive in the onClick override below.
 */
public class CityAreaActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Spinner that displays list of all cities and responds to selection
     */
    private Spinner citySpinner;

    /**
     * adapter linked to the spinner that shows the list of cities
     */
    private ArrayAdapter cityAdapter;

    /**
     * List of cities shown in the spinner
     */
    private ArrayList<Cities> allCities;

    /**
     * store the list of the user's saved addresses
     */
    private ArrayList<Address> savedAddresses;

    /**
     * houses the list of all areas
     */
    private ArrayList<Areas> allAreas;
    /**
     * this list contains only areas for the currently selected city
     */
    private List<Areas> cityAreas;

    /**
     * this refers to the area list that is displayed, it may or may not be the
     * same size as the <cityAreas> list. only ends up being equal if no filter is being performed
     */
    private List<Areas> displayedAreas;
    private ListView areaList;
    /**
     * setupAreaAdapter replaces this adapter on every city change. It reads displayedAreas
     * directly, so any change to that list must be followed by notifyDataSetChanged.
     */
    private AreaAdapter areaAdapter;
    /**
     * Set in setupViews. applySavedAddress, onActivityResult and loadLocations each fetch their
     * own local PreferenceStore instead.
     */
    private PreferenceStore prefs;
    /**
     * Only the first entry of the suggestedCityData extra is kept. setupViews uses it to preselect
     * the spinner row with the same city id.
     */
    private Cities suggestedCity;

    /**
     * request code used when opening AddAddressActivity for a selected area
     */
    private final int areaRequestCode = 140;

    /** layout refs */
    private LinearLayout homeAddressLayout;
    private LinearLayout workAddressLayout;
    private LinearLayout savedPlaceLayout;
    private TextView savedPlaceText;
    private TextView homeAddressText;
    private TextView workAddressText;
    /**
     * Text changes refilter the area list. Focus decides whether the area list or the saved-places
     * block is visible.
     */
    private EditText searchInput;
    private ImageView clearSearchButton;

    /**
     * this indicates the currently selected city position, -1 while none is selected
     */
    private int selectedCityPos = -1;

    /**
     * this indicates the selected area
     */
    private int selectedAreaPos = -1;

    /**
     * The lists must be created before handleIntentExtras fills them. The area list starts hidden
     * and appears only while the search box has focus, or when there are no saved addresses.
     */
    @Override
    protected void setupViews() {
        cityAreas = new ArrayList<>();
        displayedAreas = new ArrayList<>();
        allAreas = new ArrayList<>();
        allCities = new ArrayList<>();
        savedAddresses = new ArrayList<>(10);
        prefs = BratalorApplication.getInstance().getPreferences();
        setupToolbar();
        homeAddressLayout=(LinearLayout)findViewById(R.id.llHomeAddress);
        workAddressLayout=(LinearLayout)findViewById(R.id.llWorkAddress);
        savedPlaceLayout=(LinearLayout)findViewById(R.id.llSavedPlace);
        savedPlaceText=(TextView) findViewById(R.id.tvSavedPlace);
        homeAddressText=(TextView)findViewById(R.id.tvHomeAddress);
        workAddressText=(TextView)findViewById(R.id.tvWorkAddress);
        citySpinner = (Spinner) findViewById(R.id.spCity);
        areaList = (ListView) findViewById(R.id.lvArea);
        citySpinner.setOnItemSelectedListener(this);

        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CityAreaActivity.this,AddAddressActivity.class);
                // The city is read from the spinner's current position. The area is read from
                // displayedAreas, so position indexes the filtered list and not allAreas.
                intent.putExtra("customerCountryId", allCities.get(citySpinner.getSelectedItemPosition()).getCountryId());
                intent.putExtra("customerCityId", allCities.get(citySpinner.getSelectedItemPosition()).getCityId());
                intent.putExtra("customerCityName", allCities.get(citySpinner.getSelectedItemPosition()).getName());
                intent.putExtra("customerAreaId", displayedAreas.get(position).getAreaId());
                intent.putExtra("customerAreaName", displayedAreas.get(position).getName());
                startActivityForResult(intent,areaRequestCode);
                // onActivityResult reads displayedAreas at this index once AddAddressActivity
                // returns.
                selectedAreaPos = position;
            }
        });

        searchInput = (EditText) findViewById(R.id.etSearch);
        searchInput.clearFocus();
        clearSearchButton = (ImageView) findViewById(R.id.ivClose);
        clearSearchButton.setOnClickListener(this);
        AppUtils.setEditTextGravity(searchInput);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // filterAreas also lowercases each area name, so the match ignores case. For
                // example, typing "Ma" becomes "ma", which matches "Marina" but not "Al Mansoura".
                filterAreas(s.toString().toLowerCase());


            }
        });
        AppUtils.hideKeyboard(this, searchInput);

        homeAddressLayout.setOnClickListener(this);
        workAddressLayout.setOnClickListener(this);
        areaList.setVisibility(View.GONE);

        // The area list and the saved-places block swap visibility with search focus, so the two
        // are never shown together from here.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    areaList.setVisibility(View.VISIBLE);
                    savedPlaceLayout.setVisibility(View.GONE);

                }else{
                    areaList.setVisibility(View.GONE);
                    savedPlaceLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Must run after the view fields above are set, because the extras path fills the spinner
        // and the saved-address rows.
        handleIntentExtras();
        if (suggestedCity != null) {
            for (int j = 0; j < allCities.size(); j++) {
                if (allCities.get(j).getCityId().equals(suggestedCity.getCityId())) {
                    citySpinner.setSelection(j);
                    // Setting j to the list size ends the loop after the first city whose id
                    // matches.
                    j = allCities.size();
                }
            }
        }
    }

    /**
     * ArrayAdapter fills each row with the toString of its Cities object.
     */
    private void setupCitySpinner(ArrayList<Cities> cities) {
        cityAdapter = new ArrayAdapter(this, R.layout.row_city_spinner, cities);
        cityAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
        citySpinner.setAdapter(cityAdapter);
    }

    /**
     * A fresh adapter is created on each call. All of them read the shared displayedAreas list.
     */
    private void setupAreaAdapter() {
        areaAdapter = new AreaAdapter();
        areaList.setAdapter(areaAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_city_area;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Emptying the text fires afterTextChanged, and filterAreas("") then lists every area of
        // the city, since every name starts with "".
        if (v == clearSearchButton) {
            AppUtils.hideKeyboard(CityAreaActivity.this, v);
            searchInput.setText("");
        }else if(v==homeAddressLayout){
            AppUtils.hideKeyboard(CityAreaActivity.this, v);
            // The home row does nothing when there are no saved addresses.
            if(savedAddresses.size()>0){
                handleSavedAddress(savedAddresses,"home");
            }

        }else if(v==workAddressLayout){
            AppUtils.hideKeyboard(CityAreaActivity.this, v);
            if(savedAddresses.size()>0){
                handleSavedAddress(savedAddresses,"work");
            }
        }
    }

    /**
     * Uses the first address whose trimmed title equals addressType, ignoring case. If that
     * address has non-empty city and area ids, its landmark is stored under homeLandmark or
     * workLandmark and the address is applied. Otherwise the out-of-range dialog is shown. If no
     * title matches, nothing happens.
     */
    private void handleSavedAddress(ArrayList<Address> addresses,String addressType){

        if(addresses.size()>0){

            for(Address addr:addresses){
                // Addresses with an empty title are skipped.
                if(!TextUtils.isEmpty(addr.getTitle().toLowerCase())){
                    if(addr.getTitle().toLowerCase().trim().equalsIgnoreCase(addressType)){

                        if(addr.getAreaId()!=null && addr.getCityId()!=null && !TextUtils.isEmpty(addr.getCityId())&& !TextUtils.isEmpty(addr.getAreaId())) {
                            if(addr.getTitle().toLowerCase().trim().equalsIgnoreCase("home")){
                                prefs.putString("homeLandmark", addr.getLandmark().trim());

                            }else if(addr.getTitle().toLowerCase().trim().equalsIgnoreCase("work")){
                                prefs.putString("workLandmark", addr.getLandmark().trim());
                            }
                            applySavedAddress(addr);
                        }else{
                            networkHelper.showErrorDialog(getString(R.string.are_is_out_of_range));
                        }
                        // Matching stops at the first address with the wanted title, even when
                        // that address was rejected for missing ids.
                        break;
                    }
                }
            }


        }else{
            networkHelper.showErrorDialog(getString(R.string.are_is_out_of_range));
        }
    }
    /**
     * Copies the address into the customer and delivery preference keys and sets isLogin. It then
     * opens HomeActivity with NEW_TASK and CLEAR_TASK, which drops the existing back stack, and
     * finishes this screen.
     */
    private void applySavedAddress(Address address){
        PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
        // Same rule as in onActivityResult: a change of area id clears the stored items and the
        // cart's restaurant id, and the same area keeps them.
        if (!address.getAreaId().equals(prefs.getString("customerAreaId", ""))) {
            BratalorApplication.getInstance().getItems().clear();
            BratalorApplication.getInstance().setCartRestaurantId(null);
        }
        prefs.putString("customerCountryId", address.getCountryId());
        prefs.putString("customerCityId", address.getCityId());
        prefs.putString("customerCityName", address.getCityName());
        prefs.putString("customerAreaId", address.getAreaId());
        prefs.putString("customerAreaName", address.getAreaName());
        prefs.putString("delivery_landmark", address.getLandmark());
        prefs.putString("delivery_additional_info", address.getAdditionalInfo());
        prefs.putBoolean("isLogin", true);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The toolbar's own title is hidden, and the custom title view shows the text instead.
     * handleIntentExtras turns the up arrow off again when extras are present.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView actionBarTitle = (TextView) findViewById(R.id.tvActionBarTitle);
        actionBarTitle.setText(getString(R.string.delivery_location));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * getItem and getItemId are placeholders: the row click listener reads displayedAreas by
     * position instead.
     */
    public class AreaAdapter extends BaseAdapter {

        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return displayedAreas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through the AreaViewHolder stored in the view's tag, so each view is
         * inflated only once.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaViewHolder holder;
            if (convertView == null) {
                holder = new AreaViewHolder();
                convertView = inflater.inflate(R.layout.row_area, null);
                holder.nameText = (CustomTextView) convertView.findViewById(R.id.tvAreaName);
                holder.cityText = (CustomTextView) convertView.findViewById(R.id.tvCityName);
                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }
            holder.nameText.setText(displayedAreas.get(position).getName());
            // Needs selectedCityPos to be a valid index. onItemSelected sets it before
            // updateAreasForCity fills displayedAreas. The city label is shown only when the
            // area's city id differs from that of the selected city.
            if (!displayedAreas.get(position).getCityId().equals(allCities.get(selectedCityPos).getCityId())) {
                holder.cityText.setText(allCities.get(selectedCityPos).getName());
                holder.cityText.setVisibility(View.VISIBLE);
            } else {
                holder.cityText.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class AreaViewHolder {
            private CustomTextView nameText;
            private CustomTextView cityText;
        }
    }

    /**
     * Only the area request with RESULT_OK saves anything. Any other result leaves the preferences
     * alone and keeps this screen open. Unlike applySavedAddress, this path writes no landmark or
     * additional info.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == areaRequestCode) {
            if (resultCode == RESULT_OK) {
                PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
                // The stored items and their restaurant are cleared only when the area id differs from
                // the stored one. Picking the same area again keeps them.
                if (!displayedAreas.get(selectedAreaPos).getAreaId().equals(prefs.getString("customerAreaId", ""))) {
                    BratalorApplication.getInstance().getItems().clear();
                    BratalorApplication.getInstance().setCartRestaurantId(null);
                }
                prefs.putString("customerCountryId", allCities.get(citySpinner.getSelectedItemPosition()).getCountryId());
                prefs.putString("customerCityId", allCities.get(citySpinner.getSelectedItemPosition()).getCityId());
                prefs.putString("customerCityName", allCities.get(citySpinner.getSelectedItemPosition()).getName());
                prefs.putString("customerAreaId", displayedAreas.get(selectedAreaPos).getAreaId());
                prefs.putString("customerAreaName", displayedAreas.get(selectedAreaPos).getName());
                prefs.putBoolean("isLogin", true);
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Any extras at all select this path and hide the up arrow. Each data key is optional, and a
     * missing key leaves its list empty. Without extras, the data is fetched over the network
     * instead.
     */
    private void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (extras.containsKey("allAreaData")) {
                ArrayList<Areas> areas = extras.getParcelableArrayList("allAreaData");
                allAreas.addAll(areas);
            }
            if (extras.containsKey("allSavedAddressData")) {
                ArrayList<Address> addresses = extras.getParcelableArrayList("allSavedAddressData");
                savedAddresses.addAll(addresses);
                // Fills the home and work rows at once, before the city spinner is set up.
                showSavedAddresses(addresses);
            }
            if (extras.containsKey("allCityData")) {
                ArrayList<Cities> cities = extras.getParcelableArrayList("allCityData");
                allCities.addAll(cities);
                setupCitySpinner(allCities);
            }
            if (extras.containsKey("suggestedCityData")) {
                ArrayList<Cities> cities = extras.getParcelableArrayList("suggestedCityData");
                suggestedCity = cities.get(0);
            }

            if (extras.containsKey("suggestedAreaData")) {
                ArrayList<Areas> areas = extras.getParcelableArrayList("suggestedAreaData");
                // Suggested areas are placed at the front of allAreas. updateAreasForCity keeps
                // allAreas order, so these areas come first in their city's list.
                allAreas.addAll(0, areas);
            }
            // The adapter is created even when no area extras were passed, so that getView and
            // filterAreas have an adapter to notify.
            setupAreaAdapter();
        } else {
            loadLocations();
        }
    }

    /**
     * Returns at once when AppUtils.checkConnectionOrPrompt reports true. Otherwise it sends an
     * empty parameter map and keeps the progress dialog up until onResponse or onFailure.
     */
    void loadLocations() {
        if (AppUtils.checkConnectionOrPrompt(this)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        networkHelper.showProgress(getResources().getString(R.string.action_loading));
        Call<GetLocationsResult> call = RetrofitClient.getApiService(this).getLocations(param);
        call.enqueue(new Callback<GetLocationsResult>() {
            @Override
            public void onResponse(Call<GetLocationsResult> call, Response<GetLocationsResult> response) {
                networkHelper.hideProgress();
                // An error body is parsed as TokenErrorResult. Code 401 restarts HomeActivity in a
                // new task with isTokenExpired set. Any other error, or a body that cannot be read,
                // shows an error dialog.
                if(response.errorBody()!=null){
                    try {
                        String errorResponse=response.errorBody().string();
                        AppLogger.verbose("errorResponse "+errorResponse);
                        TokenErrorResult tokenErrors=new GsonBuilder().setLenient().create().fromJson(errorResponse,TokenErrorResult.class);
                        if (tokenErrors == null || tokenErrors.getError() == null) {
                            networkHelper.showErrorDialog(getString(R.string.error_try_again));
                            return;
                        }
                        AppLogger.verbose("getError "+tokenErrors.getError().getMessage());
                        if(tokenErrors.getError().getCode()==401){
                            Intent intent = new Intent(CityAreaActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("isTokenExpired", true);
                            startActivity(intent);
                            finish();
                        } else {
                            networkHelper.showErrorDialog(tokenErrors.getError().getMessage());
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        networkHelper.showErrorDialog(getString(R.string.error_try_again));
                    }
                }else {

                    GetLocationsResult result = response.body();
                    if (response != null && result != null) {
                        // Success code 1000 appends the received areas, cities and addresses to
                        // the existing lists instead of replacing them.
                        if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {
                            allAreas.addAll(result.getAreas());
                            allCities.addAll(result.getCities());
                            savedAddresses.addAll(result.getAddress());
                            showSavedAddresses(savedAddresses);
                            setupCitySpinner(allCities);
                            setupAreaAdapter();

                        } else {
                            // Any other code shows the server's error message and skips the notify
                            // and city-preselect steps below.
                            networkHelper.showErrorDialog(result.getError().getMessage());
                            return;
                        }
                        areaAdapter.notifyDataSetChanged();
                        cityAdapter.notifyDataSetChanged();

                        PreferenceStore prefs = BratalorApplication.getInstance().getPreferences();
                        // Preselects the city whose name equals the stored customerCityName. The
                        // match is on name, whereas setupViews matches the suggested city by id.
                        String savedCity = prefs.getString("customerCityName", "");
                        for (int j = 0; j < allCities.size(); j++) {
                            if (allCities.get(j).getName().equals(savedCity)) {
                                citySpinner.setSelection(j);
                                j = allCities.size();
                            }
                        }
                    } else {
                        String error = getString(R.string.error_try_again);
                        networkHelper.showErrorDialog(error);
                    }

                }
            }

            @Override
            public void onFailure(Call<GetLocationsResult> call, Throwable t) {
                // A transport failure only closes the progress dialog and shows a generic error.
                // No list is touched.
                AppLogger.verbose("onFailure " + t.getMessage());
                networkHelper.hideProgress();
                networkHelper.showErrorDialog(getString(R.string.error_try_again));
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also calls this for its initial selection, so the first city's areas are
        // listed without any tap.
        selectedCityPos = position;
        updateAreasForCity(selectedCityPos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Keeps the areas whose city id equals the chosen city's, in allAreas order. For example, with
     * A in city 1, B in city 2 and C in city 1, choosing city 1 gives [A, C]. Any search filter is
     * reset, so displayedAreas equals cityAreas even if the search box still holds text.
     */
    private void updateAreasForCity(int value) {
        cityAreas.clear();
        displayedAreas.clear();
        for (int j = 0; j < allAreas.size(); j++) {
            if (allAreas.get(j).getCityId().equals(allCities.get(value).getCityId())) {
                cityAreas.add(allAreas.get(j));
            }
        }
        displayedAreas.addAll(cityAreas);
        setupAreaAdapter();
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Filter area list - since we only look for
     * prefix search (ie begins with), use the startsWith String method
     */
    private void filterAreas(String text) {
        // Rebuilt from cityAreas rather than from the current displayedAreas, so deleting
        // characters widens the list again.
        displayedAreas.clear();
        for (int j = 0; j < cityAreas.size(); j++) {
            if (cityAreas.get(j).getName().toLowerCase().startsWith(text)) {
                displayedAreas.add(cityAreas.get(j));
            }
        }
        areaAdapter.notifyDataSetChanged();
    }


    /**
     * Both rows are hidden first, and each one is shown again only if some address has that title,
     * compared ignoring case but untrimmed. With an empty landmark, the text is hidden but the row
     * stays tappable. A later address with the same title overwrites the text and the homeAddress
     * or workAddress key. With no addresses, the area list is shown straight away.
     */
    private void showSavedAddresses(ArrayList<Address> addresses){

        if(addresses.size()>0){
            homeAddressLayout.setVisibility(View.GONE);
            workAddressLayout.setVisibility(View.GONE);

            for(Address addr:addresses){

                if(addr.getTitle().toLowerCase().equalsIgnoreCase("home")){

                    if(!TextUtils.isEmpty(addr.getLandmark().trim())){
                        homeAddressText.setText(addr.getLandmark().trim());
                        prefs.putString("homeAddress",addr.getLandmark().trim());
                    }else{
                        homeAddressText.setVisibility(View.GONE);
                    }
                    homeAddressLayout.setVisibility(View.VISIBLE);
                }else if(addr.getTitle().toLowerCase().equalsIgnoreCase("work")){
                    if(!TextUtils.isEmpty(addr.getLandmark().trim())){
                        workAddressText.setText(addr.getLandmark().trim());
                        prefs.putString("workAddress",addr.getLandmark().trim());
                    }else{
                        workAddressText.setVisibility(View.GONE);
                    }
                    workAddressLayout.setVisibility(View.VISIBLE);
                }
            }
            savedPlaceLayout.setVisibility(View.VISIBLE);

        } else {
            savedPlaceLayout.setVisibility(View.GONE);
            areaList.setVisibility(View.VISIBLE);
        }
    }



}
