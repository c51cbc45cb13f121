/*
 * Shows a list of cuisines and, once one is picked, the restaurants serving it in the customer's
 * area, switching between the two panes by visibility. initViews wires every listener, then either
 * reuses cuisines cached on the application object or fetches them. loadCuisines and
 * loadRestaurants make asynchronous Retrofit calls whose callbacks feed showCuisines and
 * showRestaurants, and both handle errors the same way. An error body with code 401 restarts
 * HomeActivity in a fresh task flagged as token-expired, and a body whose success code isn't 1000
 * shows the server's message. The search box filters whichever pane is visible when the keyboard's
 * search action fires, and onDestroy cancels calls still pending.
 */
package com.bratalor.orderingapp.cuisine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.customcomponent.CustomTextView;
import com.bratalor.orderingapp.customcomponent.LoadMoreListView;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.home.restaurant.RestaurantDetailActivity;
import com.bratalor.orderingapp.model.CuisinesList;
import com.bratalor.orderingapp.model.CuisinesListResult;
import com.bratalor.orderingapp.model.RestaurantListResult;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CuisinesFragment extends Fragment implements TextWatcher, View.OnClickListener {
    private static final String TAG = CuisinesFragment.class.getSimpleName();
    private CustomTextView searchText;
    private EditText searchEditText;
    private ImageView closeButton;
    /**
     * Set in onAttach; stays null if the host doesn't implement HomeClickListener, because the
     * failed cast is only printed.
     */
    HomeClickListener listener;
    private ImageView homeButton;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout restaurantLayout;
    private CuisinesAdapter cuisinesAdapter;
    private RestaurantAdapter restaurantAdapter;
    private LoadMoreListView restaurantList;
    private ListView cuisinesList;
    private TextView itemCount;
    /**
     * Backing list owned by this fragment and shared by reference with restaurantAdapter as its
     * full list.
     */
    private ArrayList<RestaurantLists> restaurants;
    /**
     * A copy of the fetched or cached cuisines, so clearing it never touches the application's
     * cached list.
     */
    private ArrayList<CuisinesList> cuisines;
    protected AppUtils dialogHelper;
    /**
     * Time of the last accepted click from elapsedRealtime, used to drop repeat clicks within 1000
     * ms.
     */
    private long lastClickTime = 0;
    private CuisinesList selectedCuisine;
    /**
     * When true, loadRestaurants skips the progress dialog and showRestaurants appends instead of
     * replacing, then clears the flag.
     */
    private boolean isLoadingMore = false;
    /**
     * Both calls are kept so onDestroy can cancel whichever is still in flight.
     */
    Call<RestaurantListResult> restaurantCall;
    Call<CuisinesListResult> cuisinesCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cuisines, container, false);
        initViews(view);
        return view;
    }

    public interface HomeClickListener {
        void onHomeClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (HomeClickListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads try the same cast, so the listener is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (HomeClickListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, attaches all listeners, and only then loads cuisines, so callbacks find
     * every field set.
     */
    private void initViews(View v) {
        homeButton = (ImageView) v.findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onHomeClick();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.fragment_cuisines_srl);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.color_swipeRefresh_progress));
        restaurantLayout = (RelativeLayout) v.findViewById(R.id.fragment_cuisines_llRestaurant);
        itemCount = (TextView) v.findViewById(R.id.tvItemCount);
        restaurantList = (LoadMoreListView) v.findViewById(R.id.lmlvRestaurant);
        restaurantList.setEmptyView(v.findViewById(android.R.id.empty));
        cuisinesList = (ListView) v.findViewById(R.id.lmlvCuisines);
        searchEditText = (EditText) v.findViewById(R.id.fragment_cuisines_etSearch);
        closeButton = (ImageView) v.findViewById(R.id.fragment_cuisines_ivClose);
        AppUtils.setEditTextGravity(searchEditText);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action is handled; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.hideKeyboard(getActivity(), textView);
                    // isShown decides which pane the query applies to, and the label counts
                    // visible rows: three matches give "3 " followed by the results string.
                    if (cuisinesList.isShown() && cuisinesAdapter != null) {
                        cuisinesAdapter.filter(textView.getText().toString());
                        itemCount.setText(cuisinesAdapter.getCuisines().size() + " " + getActivity().getString(R.string.results));
                    } else if (!cuisinesList.isShown() && restaurantAdapter != null) {
                        restaurantAdapter.filter(textView.getText().toString());
                        itemCount.setText(restaurantAdapter.getRestaurants().size() + " " + getActivity().getString(R.string.results));
                    }
                    handled = true;
                }
                return handled;
            }
        });
        restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These three views become shared elements, matched by the transition names paired
                // with them in the started activity.
                View restaurantBanner = view.findViewById(R.id.row_cuisines_restaurant_ivItemImg);
                View restaurantName = view.findViewById(R.id.row_cuisines_restaurant_tvTitle);
                View restaurantDescription = view.findViewById(R.id.row_cuisines_restaurant_tvCuisine);
                Pair<View, String> imagePair = Pair.create(restaurantBanner, getString(R.string.transition_image));
                Pair<View, String> titlePair = Pair.create(restaurantName, getString(R.string.transition_title));
                Pair<View, String> descriptionPair =
                        Pair.create(restaurantDescription, getString(R.string.transition_description));
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), imagePair, titlePair, descriptionPair);
                Intent intent = new Intent(getActivity(), RestaurantDetailActivity.class);
                // The position indexes the adapter's filtered list, which is the list the rows
                // were drawn from.
                AppLogger.debug("Restaurant list:" + restaurantAdapter.getRestaurants().get(position).toString());
                intent.putExtra(PrefKeys.restaurant, restaurantAdapter.getRestaurants().get(position));
                startActivity(intent, options.toBundle());
            }
        });

        restaurantList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                if (restaurantList != null && restaurantList.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = restaurantList.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = restaurantList.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Example: with the first row scrolled up 5 px its top is -5, so pulling to
                // refresh stays off until the list is back at the very top.
                swipeRefresh.setEnabled(enable);
            }
        });
        // Pull-to-refresh reloads the cuisine list, even while the restaurant pane is showing.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetList();
                swipeRefresh.setRefreshing(true);
                loadCuisines();
            }
        });
        // Picking a cuisine writes its title into the search box, which also shows the close
        // button through onTextChanged, hides the cuisine pane and fetches that cuisine's
        // restaurants.
        cuisinesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Read from the adapter's filtered list so the position matches the row tapped.
                selectedCuisine = cuisinesAdapter.getCuisines().get(position);
                AppLogger.debug("Title:" + cuisinesAdapter.getCuisines().get(position).getTitle());
                searchEditText.setText(cuisinesAdapter.getCuisines().get(position).getTitle());
                // The cursor goes to the end of the trimmed title, which never exceeds the text
                // length.
                searchEditText.setSelection(searchEditText.getText().toString().trim().length());
                swipeRefresh.setVisibility(View.GONE);
                cuisinesList.setVisibility(View.GONE);
                restaurantLayout.setVisibility(View.VISIBLE);
                resetList();
                loadRestaurants(selectedCuisine);
                searchText.setText("Search for \"" + selectedCuisine.getTitle() + "\"");
            }
        });
        // Created before loadCuisines runs below, since its callbacks hide the progress dialog
        // through this helper.
        dialogHelper = new AppUtils(getActivity());
        closeButton.setOnClickListener(this);
        // Assigned here, before any cuisine row can be clicked, so the item click above can write
        // to it.
        searchText = (CustomTextView) v.findViewById(R.id.tvSearchText);
        // Cuisines cached by an earlier fetch are shown without a request; a null or empty cache
        // triggers a fetch.
        if (BratalorApplication.getInstance().getCuisines() != null && BratalorApplication.getInstance().getCuisines().size() > 0) {
            showCuisines(BratalorApplication.getInstance().getCuisines());
        } else {
            loadCuisines();
        }
    }

    @Override
    public void onClick(View view) {
        // Example: a click at 10,000 ms sets the stamp, one at 10,600 ms is ignored, and one at
        // 11,000 ms is accepted; ignored clicks don't move the stamp.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.fragment_cuisines_ivClose:
                AppUtils.hideKeyboard(getActivity(), view);
                // Clearing the text fires onTextChanged, which hides the close button again.
                searchEditText.setText("");
                // An empty filter restores every cuisine before the cuisine pane is shown again.
                if (cuisinesAdapter != null)
                    cuisinesAdapter.filter("");
                // The restaurant list's scrolling may have disabled the refresh it hides.
                swipeRefresh.setEnabled(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                cuisinesList.setVisibility(View.VISIBLE);
                restaurantLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // INVISIBLE rather than GONE keeps the button's space, so the search field doesn't change
        // width.
        if (charSequence.length() > 0) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Fetches all cuisines; the request goes out only when AppUtils.checkConnectionOrPrompt
     * returns false.
     */
    void loadCuisines() {
        if (!AppUtils.checkConnectionOrPrompt(getActivity())) {
            swipeRefresh.setRefreshing(true);
            Map<String, String> params = new HashMap<>();
            cuisinesCall = RetrofitClient.getApiService(getActivity()).getCuisines(
                    params);
            cuisinesCall.enqueue(new Callback<CuisinesListResult>() {
                @Override
                public void onResponse(Call<CuisinesListResult> call, final Response<CuisinesListResult> response) {
                    // The spinner and progress dialog stop first, so every branch below leaves
                    // them off.
                    swipeRefresh.setRefreshing(false);
                    dialogHelper.hideProgress();
                    if (response.errorBody() != null) {
                        try {
                            // The error body can be read only once, so its text is kept for
                            // logging and parsing.
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            // Parsed leniently; malformed JSON raises JsonParseException, which is
                            // caught below with IOException.
                            TokenErrorResult result = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without the error object such as a gateway's
                            // page, is only logged.
                            if (result == null || result.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + result.getError().getMessage());
                            // The 401 checked here is the code inside the error body, not the HTTP
                            // status; it clears the task stack and finishes this activity.
                            if (result.getError().getCode() == 401) {
                                Intent tokenExpired = new Intent(getActivity(), HomeActivity.class);
                                tokenExpired.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                tokenExpired.putExtra("isTokenExpired", true);
                                startActivity(tokenExpired);
                                getActivity().finish();
                            }
                        } catch (IOException | com.google.gson.JsonParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CuisinesListResult result = response.body();
                        if (response != null && result != null) {
                            AppLogger.verbose("Response " + response.body().toString());
                            AppLogger.debug(result.getSuccess() != null ? "" + result.getSuccess().getCode() : "no success");
                            // Code 1000 marks success in the response body. Any other code, or no
                            // success object, shows the server's error message.
                            if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {
                                ArrayList<CuisinesList> cuisinesLists = result.getCuisinesList();
                                AppLogger.debug("" + result.getSuccess().getCode());
                                // An empty or missing list leaves both the cache and the shown
                                // cuisines as they were.
                                if (cuisinesLists != null && cuisinesLists.size() > 0) {
                                    // Cached on the application object so the next initViews can
                                    // skip the request.
                                    BratalorApplication.getInstance().setCuisines(cuisinesLists);
                                    showCuisines(cuisinesLists);
                                }
                            } else {
                                String errorMessage = result.getError().getMessage();
                                dialogHelper.showErrorDialog(errorMessage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CuisinesListResult> call, Throwable t) {
                    swipeRefresh.setRefreshing(false);
                    dialogHelper.hideProgress();
                    AppLogger.verbose("onFailure " + t.getMessage());
                }
            });
        } else {
            // No request goes out, so the spinner a pull started stops here.
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Fetches restaurants for one cuisine; cuisine 7 sends cuisinesId "7", and areaId comes from
     * the "customerAreaId" preference, or "" when it isn't set.
     */
    void loadRestaurants(CuisinesList cuisine) {
        if (!AppUtils.checkConnectionOrPrompt(getActivity())) {
            if (!isLoadingMore) {
                dialogHelper.showProgress(getResources().getString(R.string.action_loading));
            }
            Map<String, String> params = new HashMap<>();
            params.put(PrefKeys.cuisinesId, cuisine.getCuisinesId() + "");
            params.put(PrefKeys.areaId, "" + BratalorApplication.getInstance().getPreferences().getString("customerAreaId", ""));
            restaurantCall = RetrofitClient.getApiService(getActivity()).getRestaurants(
                    params);
            restaurantCall.enqueue(new Callback<RestaurantListResult>() {
                @Override
                public void onResponse(Call<RestaurantListResult> call, final Response<RestaurantListResult> response) {
                    // Called on each outcome so the list's loading state ends whether or not data
                    // arrived.
                    restaurantList.finishLoading();
                    dialogHelper.hideProgress();
                    if (response.errorBody() != null) {
                        try {
                            String errorResponse = response.errorBody().string();
                            AppLogger.verbose("errorResponse " + errorResponse);
                            TokenErrorResult result = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                            // An empty body, or one without the error object such as a gateway's
                            // page, is only logged.
                            if (result == null || result.getError() == null) {
                                return;
                            }
                            AppLogger.verbose("getError " + result.getError().getMessage());
                            if (result.getError().getCode() == 401) {
                                Intent tokenExpired = new Intent(getActivity(), HomeActivity.class);
                                tokenExpired.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                tokenExpired.putExtra("isTokenExpired", true);
                                startActivity(tokenExpired);
                                getActivity().finish();
                            }
                        } catch (IOException | com.google.gson.JsonParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        RestaurantListResult result = response.body();
                        if (response != null && result != null) {
                            AppLogger.debug(result.getSuccess() != null ? "" + result.getSuccess().getCode() : "no success");
                            // The same 1000 success code as for cuisines; other codes show the
                            // server's error message.
                            if (result.getSuccess() != null && result.getSuccess().getCode() == 1000) {
                                ArrayList<RestaurantLists> restaurantLists = result.getRestaurantLists();
                                AppLogger.debug("" + result.getSuccess().getCode());
                                // A cuisine with no restaurants may come with no list at all.
                                showRestaurants(restaurantLists != null ? restaurantLists : new ArrayList<RestaurantLists>());
                            } else {
                                String errorMessage = result.getError().getMessage();
                                dialogHelper.showErrorDialog(errorMessage);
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
     * The first call builds the backing list and adapter; later calls refill the same list, which
     * the adapter holds by reference, and filter("") republishes it.
     */
    private void showCuisines(ArrayList<CuisinesList> cuisinesLists) {
        if (cuisinesAdapter == null) {
            cuisines = new ArrayList<>();
            cuisines.addAll(cuisinesLists);
            cuisinesAdapter = new CuisinesAdapter(getActivity(), cuisines);
            cuisinesList.setAdapter(cuisinesAdapter);
            // The adapter starts with no visible rows, so this call is what fills it.
            cuisinesAdapter.filter("");
        } else {
            cuisines.clear();
            cuisines.addAll(cuisinesLists);
            cuisinesAdapter.filter("");
        }
    }

    private void resetList() {

    }

    /**
     * Same pattern as showCuisines, except that loading more appends the new page instead of
     * replacing the list.
     */
    private void showRestaurants(ArrayList<RestaurantLists> restaurantLists) {
        if (restaurantAdapter == null) {
            restaurants = new ArrayList<>();
            restaurants.addAll(restaurantLists);
            restaurantAdapter = new RestaurantAdapter(getActivity(), restaurants);
            restaurantList.setAdapter(restaurantAdapter);
            restaurantAdapter.filter("");
        } else {
            if (isLoadingMore) {
                restaurants.addAll(restaurantLists);
                // The appended full list goes into the visible list, and the filter call right
                // after rebuilds it from the shared full list.
                restaurantAdapter.setRestaurants(restaurants);
                restaurantAdapter.filter("");
                isLoadingMore = false;
            } else {
                restaurants.clear();
                restaurants.addAll(restaurantLists);
                restaurantAdapter.filter("");
            }
        }
        // Counts the full backing list, not the filtered rows; 12 restaurants give "12 " plus the
        // results string.
        itemCount.setText(restaurants.size() + " " + getActivity().getString(R.string.results));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling routes each pending call to its onFailure instead of onResponse.
        if (restaurantCall != null)
            restaurantCall.cancel();
        if (cuisinesCall != null)
            cuisinesCall.cancel();
    }
}
