/*
 * Lists restaurants for the customer's stored area, adds more pages as the list scrolls and
 * narrows them by the search box. initViews wires the list, search box and load-more listener,
 * then shows a result passed in the arguments or requests page 1. loadRestaurants posts the area,
 * page size and page number. showRestaurants records paging state from the reply and refills or
 * extends the restaurants list, which the adapter filters. Opening a restaurant waits for a
 * result, and an order placed there is reported to the host activity through DoneCallback.
 */
package com.bratalor.orderingapp.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.callback.DoneCallback;
import com.bratalor.orderingapp.customcomponent.LoadMoreListView;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.RestaurantListResult;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.DefaultConfig;
import com.bratalor.orderingapp.util.PrefKeys;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home tab: the restaurants of the customer's area, a page at a time, filtered by name as typed.
 * It shows the result HomeActivity hands it in its arguments, or else loads page 1 itself.
 */
public class HomeFragment extends Fragment implements TextWatcher {
    /**
     * Request code used when opening a restaurant and checked in onActivityResult.
     */
    private static final int restaurantRequestCode = 110;
    private EditText searchEditText;
    private LoadMoreListView restaurantList;
    private RestaurantListAdapter restaurantAdapter;
    /**
     * List handed to the adapter; filter is called after every change so the displayed rows follow
     * it.
     */
    private ArrayList<RestaurantLists> restaurants = new ArrayList<>();
    protected AppUtils dialogHelper;
    /**
     * -1 means there is no further page; otherwise it holds the page number the server gave as
     * next.
     */
    private int nextPage = -1;
    /**
     * Page count from the last reply; -1 until a reply carries one.
     */
    private int totalPages = -1;
    /**
     * True while a load-more request runs; it decides whether showRestaurants appends and whether
     * the progress dialog appears.
     */
    private boolean isLoadingMore = false;
    /**
     * Kept so onDestroy can cancel the latest request.
     */
    Call<RestaurantListResult> restaurantCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        dialogHelper = new AppUtils(getActivity());
        searchEditText = (EditText) v.findViewById(R.id.fragment_home_etSearch);
        AppUtils.setEditTextGravity(searchEditText);
        // The fragment is its own TextWatcher, and only onTextChanged acts.
        searchEditText.addTextChangedListener(this);
        restaurantList = (LoadMoreListView) v.findViewById(R.id.lmlvRestaurant);
        restaurantAdapter = new RestaurantListAdapter(getActivity(), restaurants);
        restaurantList.setAdapter(restaurantAdapter);
        restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header and the row after the restaurants the load-more footer.
                if (position > 0 && position <= restaurantAdapter.getDisplayedRestaurants().size()) {
                    Intent intent = new Intent(getActivity(), RestaurantDetailActivity.class);
                    intent.putExtra(PrefKeys.restaurant, (RestaurantLists) restaurantAdapter.getItem(position));
                    startActivityForResult(intent, restaurantRequestCode);
                }
            }
        });
        restaurantList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: nextPage 3 with totalPages 3 loads page 3; after the last page nextPage
                // is -1, so the footer is just closed.
                if (totalPages >= nextPage && nextPage != -1) {
                    isLoadingMore = true;
                    loadRestaurants(nextPage);
                } else {
                    restaurantList.finishLoading();
                }
            }
        });
        // A prefetched result skips the first request; without arguments or without that extra,
        // page 1 is requested.
        RestaurantListResult result = getArguments() == null ? null
                : (RestaurantListResult) getArguments().getParcelable(getString(R.string.extra_restaurent_list_result));
        if (result != null) {
            showRestaurants(result);
        } else {
            loadRestaurants(1);
        }
    }

    /**
     * The host activity must implement DoneCallback, since the result is passed on to it through a
     * cast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes back once an order was placed from the restaurant's cart.
        if (requestCode == restaurantRequestCode && resultCode == Activity.RESULT_OK) {
            ((DoneCallback) getActivity()).onDone();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Filtering runs on every keystroke against all restaurants loaded so far.
        restaurantAdapter.filter(charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    void loadRestaurants(int page) {
        // Nothing is requested when checkConnectionOrPrompt returns true.
        if (!AppUtils.checkConnectionOrPrompt(getActivity())) {
            // Load-more uses the list footer, so the blocking progress dialog is only shown for a
            // fresh load.
            if (!isLoadingMore) {
                dialogHelper.showProgress(getResources().getString(R.string.action_loading));
            }
            Map<String, String> params = new HashMap<>();
            // The area id comes from the "customerAreaId" pref and is empty if unset; the page
            // size is DefaultConfig.pageLimit.
            params.put(PrefKeys.areaId, "" + BratalorApplication.getInstance().getPreferences().getString("customerAreaId", ""));
            params.put(PrefKeys.limit, "" + DefaultConfig.pageLimit);
            params.put(PrefKeys.page, "" + page);
            restaurantCall = RetrofitClient.getApiService(getActivity()).getRestaurants(params);
            restaurantCall.enqueue(new Callback<RestaurantListResult>() {
                @Override
                public void onResponse(Call<RestaurantListResult> call, Response<RestaurantListResult> response) {
                    // Both loading indicators are cleared before the reply is examined, whatever
                    // its outcome.
                    restaurantList.finishLoading();
                    dialogHelper.hideProgress();
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            // The error body is parsed with lenient Gson; a read or parse failure
                            // is caught below and only printed.
                            TokenErrorResult result = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without an error object, has no code to act on
                            if (result == null || result.getError() == null) {
                                return;
                            }
                            // Code 401 restarts HomeActivity on a cleared task with isTokenExpired
                            // set and finishes this activity; other error codes are ignored.
                            if (result.getError().getCode() == 401) {
                                Intent tokenExpired = new Intent(getActivity(), HomeActivity.class);
                                tokenExpired.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                tokenExpired.putExtra("isTokenExpired", true);
                                startActivity(tokenExpired);
                                getActivity().finish();
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        RestaurantListResult result = response.body();
                        if (result != null) {
                            if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {
                                showRestaurants(result);
                            } else {
                                dialogHelper.showErrorDialog(result.getError().getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<RestaurantListResult> call, Throwable t) {
                    restaurantList.finishLoading();
                    dialogHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        }
    }

    /**
     * A load-more page is appended, any other replaces the list; the search text then picks the
     * rows. An empty nextPage ends paging.
     */
    private void showRestaurants(RestaurantListResult result) {
        // Example: nextPage "2" and totalPage "5" set nextPage 2 and totalPages 5; an empty
        // nextPage sets -1, while an empty totalPage keeps the previous count.
        if (!TextUtils.isEmpty(result.getPagination().getNextPage())) {
            nextPage = Integer.parseInt(result.getPagination().getNextPage());
        } else {
            nextPage = -1;
        }
        if (!TextUtils.isEmpty(result.getPagination().getTotalPage())) {
            totalPages = Integer.parseInt(result.getPagination().getTotalPage());
        }
        // isLoadingMore must be read before it is reset: a fresh load clears the list first, while
        // a load-more keeps it and appends.
        if (!isLoadingMore) {
            restaurants.clear();
        }
        isLoadingMore = false;
        restaurants.addAll(result.getRestaurantLists());
        // Reapplying the current search text makes the newly added rows follow the filter.
        restaurantAdapter.filter(searchEditText.getText().toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last request if it is still running when the fragment is destroyed.
        if (restaurantCall != null)
            restaurantCall.cancel();
    }
}
