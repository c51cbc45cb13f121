/*
 * Shows one restaurant's details and its menus, loading them from the restaurant entry passed in
 * the launching intent. setupViews finds the views, loads the toolbar and hint animations, then
 * requests the details through Retrofit. A successful response is sorted by rank at every level
 * and bound to the header views, plus a ViewPager with one RestaurantSectionFragment per menu.
 * Scrolling the app bar swaps a white toolbar in and out and shows a section hint once. The menu
 * button opens a popup of the current page's sections and scrolls that page's fragment to the
 * chosen one, while the cart count kept on the application singleton drives the checkout bar.
 */
package com.bratalor.orderingapp.home.restaurant;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BaseActivity;
import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.api.RetrofitClient;
import com.bratalor.orderingapp.callback.AnswersRankComparator;
import com.bratalor.orderingapp.callback.ItemsRankComparator;
import com.bratalor.orderingapp.callback.MenusRankComparator;
import com.bratalor.orderingapp.callback.QuestionsRankComparator;
import com.bratalor.orderingapp.callback.SectionsRankComparator;
import com.bratalor.orderingapp.customcomponent.RecyclerItemTouchListener;
import com.bratalor.orderingapp.home.HomeActivity;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.model.Menus;
import com.bratalor.orderingapp.model.Questions;
import com.bratalor.orderingapp.model.RestaurantDetail;
import com.bratalor.orderingapp.model.RestaurantDetailsResult;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.model.Sections;
import com.bratalor.orderingapp.model.TokenErrorResult;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.util.PreferenceStore;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * getLayoutId and setupViews supply this screen's layout and wiring to BaseActivity. Every
 * clickable view registers this activity as its listener, so onClick dispatches by view id.
 */
public class RestaurantDetailActivity extends BaseActivity {


    private TextView titleView;
    private TextView tagsView;
    private ViewPager viewPager;
    private SectionPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ImageView logoView;
    private ImageView whiteShareView;
    private ImageView pinkShareView;
    private TextView minOrderView;
    private TextView deliveryTimeView;
    private TextView restaurantTimeView;
    private ImageView pinkBackView;
    private ProgressBar progressBar;
    private ImageView whiteBackView;
    private ImageView menuView;
    private Dialog orderTypeDialog;
    /**
     * Stays null until bindRestaurantDetails runs, which is why the animation listeners check it
     * before touching the toolbar or the hint.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * Read from the intent extras. It supplies the restaurant id for the request, an optional
     * status that overrides the loaded one, and the cuisine tags.
     */
    private RestaurantLists restaurantList;
    private Toolbar whiteToolbar;
    private Toolbar transparentToolbar;
    private RelativeLayout listScrollLayout;
    private RelativeLayout checkoutLayout;
    private TextView itemCountView;

    /**
     * When the cart screen returns RESULT_OK under this code, this screen also finishes with
     * RESULT_OK.
     */
    private final int cartRequestCode = 120;

    private Animation downToTopAnimation;
    private Animation topToDownAnimation;
    private Animation downToTop2Animation;
    private AppBarLayout appBarLayout;
    /**
     * Cached pixel height of the system status bar, or 0 when the platform dimension is missing;
     * added to the popup's scroll offset on Lollipop and later.
     */
    private int statusBarHeight;
    private View statusBarView;
    /**
     * Action bar height in pixels, set by adjustStatusBarPadding and used as the base scroll
     * offset when jumping to a section.
     */
    private int actionBarHeight;
    /**
     * Captured from the current page's fragment each time the popup opens, so a tapped row index
     * maps to the same list that was shown.
     */
    private ArrayList<Sections> sections;
    private TextView sectionHintView;

    /**
     * Remembers which toolbar animation ran last, so each animation starts once per threshold
     * crossing instead of on every offset event.
     */
    private ToolbarState toolbarState = ToolbarState.CLOSED;
    /**
     * Once set, the section hint is never animated again for this activity instance.
     */
    private boolean hintShown = false;
    /**
     * Filled by SectionPagerAdapter.getItem and read by getFragmentAt to reach the fragment behind
     * a pager position.
     */
    private HashMap<Integer, RestaurantSectionFragment> fragmentsByPosition = new HashMap<>(10);


    @Override
    protected int getLayoutId() {
        return R.layout.activity_restaurant_detail;
    }

    /**
     * Only RESULT_OK results are acted on; any other result code leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.verbose("RestaurantDetailActivity requestCode " + requestCode + " resultCode " + resultCode);
        if (resultCode == RESULT_OK) {
            // A result for request 101 closes this screen.
            if (requestCode == 101) {
                finish();
            } else if (requestCode == 102) {
                if (BratalorApplication.getInstance().getTotalItemCount() > 0) {
                    BratalorApplication.getInstance().setAveragePreparationTime(restaurantDetail.getAveragePreparationTime());
                    BratalorApplication.getInstance().setCartRestaurantName(restaurantDetail.getRestaurantName());
                    checkoutLayout.setVisibility(View.VISIBLE);
                    // The count is concatenated with "" so that setText receives a string; an int
                    // argument would be read as a resource id.
                    itemCountView.setText(BratalorApplication.getInstance().getTotalItemCount() + "");
                } else {
                    checkoutLayout.setVisibility(View.GONE);
                }
            } else if (requestCode == cartRequestCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        // The cart count lives on the application singleton and can change on other screens, so
        // the checkout bar is recomputed every time this screen returns to the foreground.
        super.onResume();
        if (BratalorApplication.getInstance().getTotalItemCount() > 0) {
            checkoutLayout.setVisibility(View.VISIBLE);
            itemCountView.setText(BratalorApplication.getInstance().getTotalItemCount() + "");
        } else {
            checkoutLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupViews() {
        titleView = (TextView) findViewById(R.id.restaurant_detail_tvRestaurantTitle);
        tagsView = (TextView) findViewById(R.id.restaurant_detail_tvTags);
        deliveryTimeView = (TextView) findViewById(R.id.restaurant_detail_tvDeliverayTime);
        minOrderView = (TextView) findViewById(R.id.restaurant_detail_tvMinOrder);
        restaurantTimeView = (TextView) findViewById(R.id.restaurant_detail_tvRestaurantTime);
        itemCountView = (TextView) findViewById(R.id.tvItemCount);
        sectionHintView = (TextView) findViewById(R.id.tvHintSection);
        // The hint starts invisible so that the offset listener's visibility check lets its
        // animation run.
        sectionHintView.setVisibility(View.INVISIBLE);
        tabLayout = (TabLayout) findViewById(R.id.tabRestaurantMenu);
        whiteToolbar = (Toolbar) findViewById(R.id.tbWhite);
        // The white toolbar stays hidden until the app bar collapses far enough for
        // topToDownAnimation to reveal it.
        whiteToolbar.setVisibility(View.GONE);
        transparentToolbar = (Toolbar) findViewById(R.id.tbTransparent);
        viewPager = (ViewPager) findViewById(R.id.pagerOrderType);
        // Tabs take their labels from the pager adapter's getPageTitle, one per menu.
        tabLayout.setupWithViewPager(viewPager);
        logoView = (ImageView) findViewById(R.id.restaurant_detail_ivLogo);
        listScrollLayout = (RelativeLayout) findViewById(R.id.llListScroll);
        checkoutLayout = (RelativeLayout) findViewById(R.id.rlCheckout);
        checkoutLayout.setOnClickListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // verticalOffset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (checkoutLayout != null) {
                    // While the checkout bar is visible, the offset is pushed further by its
                    // height plus 50, so the thresholds below are reached sooner. For example, a
                    // raw offset of -200 with a 100 px bar becomes -350.
                    if (checkoutLayout.getVisibility() == View.VISIBLE) {
                        verticalOffset = verticalOffset - checkoutLayout.getHeight() - 50;
                    }
                }
                // Past -350 the white toolbar slides in, and above it the toolbar slides out. The
                // toolbarState check stops an animation from restarting while it is already in the
                // matching state.
                if (-350 >= verticalOffset && toolbarState != ToolbarState.OPENED) {
                    toolbarState = ToolbarState.OPENED;
                    whiteToolbar.startAnimation(topToDownAnimation);
                } else if (-350 <= verticalOffset && toolbarState != ToolbarState.CLOSED) {
                    toolbarState = ToolbarState.CLOSED;
                    whiteToolbar.startAnimation(downToTopAnimation);
                }
                // At -1000 or deeper the section hint plays once, and only if it is not already
                // visible.
                if (-1000 >= verticalOffset && sectionHintView.getVisibility() != View.VISIBLE && !hintShown) {
                    hintShown = true;
                    sectionHintView.startAnimation(downToTop2Animation);
                }
            }
        });


        pinkBackView = (ImageView) findViewById(R.id.ivPinkBack);
        pinkBackView.setOnClickListener(this);
        whiteBackView = (ImageView) findViewById(R.id.ivWhiteBack);
        whiteBackView.setOnClickListener(this);
        menuView = (ImageView) findViewById(R.id.ivMenu);
        menuView.setOnClickListener(this);
        whiteShareView = (ImageView) findViewById(R.id.ivWhiteShare);
        whiteShareView.setOnClickListener(this);
        pinkShareView = (ImageView) findViewById(R.id.ivPinkShare);
        pinkShareView.setOnClickListener(this);
        // With the language preference set to "ar" (also the default when unset), both back
        // buttons get the mirrored arrow drawables; any other value gets the standard ones.
        if (BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar").toLowerCase().trim().equalsIgnoreCase("ar")) {
            pinkBackView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(RestaurantDetailActivity.this, R.drawable.arrow_back_ar));
            whiteBackView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(RestaurantDetailActivity.this, R.drawable.img_white_back_ar));
        } else {
            pinkBackView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(RestaurantDetailActivity.this, R.drawable.arrow_back));
            whiteBackView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(RestaurantDetailActivity.this, R.drawable.img_white_back));
        }

        // Cached for the popup's scroll offset; adjustStatusBarPadding reads the height again for
        // its own use.
        statusBarHeight = getStatusBarHeight();
        statusBarView = findViewById(R.id.vStatusBarHeight);

        // Slide-out animation. The toolbar is hidden only when the slide finishes, and its texts
        // are set invisible through updateToolbar with false.
        downToTopAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_top_animation);
        downToTopAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (restaurantDetail != null) {
                    whiteToolbar.setVisibility(View.GONE);
                    updateToolbar(whiteToolbar, restaurantDetail, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Slide-in animation. The toolbar is made visible and filled as soon as the animation
        // starts, so it is seen while sliding in.
        topToDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_down_animation);
        topToDownAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (restaurantDetail != null) {
                    whiteToolbar.setVisibility(View.VISIBLE);
                    updateToolbar(whiteToolbar, restaurantDetail, true);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Hint animation. The hint becomes visible only when the loaded restaurant has at least
        // one menu; otherwise it stays invisible even though the animation runs.
        downToTop2Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_top_2_animation);
        downToTop2Animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (restaurantDetail != null && restaurantDetail.getMenus().size() > 0) {
                    sectionHintView.setVisibility(View.VISIBLE);
                } else {
                    sectionHintView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Runs after statusBarView and transparentToolbar are found, since it resizes both. The
        // request starts last so that the response can bind into views and animations that are
        // already set up.
        adjustStatusBarPadding();
        loadRestaurantFromIntent();

        AppUtils.hideKeyboard(RestaurantDetailActivity.this, titleView);
    }


    /**
     * Gets the data passed to this Activity as an extra when it was created.
     */
    private void loadRestaurantFromIntent() {
        // With no extras at all the screen closes. Extras without a restaurant entry only skip the
        // request.
        if (getIntent().getExtras() != null) {
            restaurantList = (RestaurantLists) getIntent().getExtras().get(PrefKeys.restaurant);
            if (restaurantList != null) {
                loadRestaurantDetails(restaurantList.getRestaurantId());
            }
        } else {
            finish();
        }
    }


    /**
     * Update Collapsing Toolbar View.
     */
    private void updateToolbar(Toolbar toolbar, RestaurantDetail restaurantDetail, boolean visibility) {
        // Looks up the title and time views inside the given toolbar, so the same method can fill
        // either toolbar layout.
        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.tvRestaurantTitle);
        TextView tvToolbarSubTitle = (TextView) toolbar.findViewById(R.id.tvRestaurantTime);
        if (restaurantDetail.getRestaurantName() != null && !TextUtils.isEmpty(restaurantDetail.getRestaurantName())) {
            tvToolbarTitle.setText("" + restaurantDetail.getRestaurantName());
            tvToolbarTitle.setVisibility(View.VISIBLE);
        } else {
            tvToolbarTitle.setVisibility(View.GONE);
        }

        // The time text reads as min, a dash, then max, followed by the R.string.min text, for
        // example "20 - 30" plus that suffix.
        if (restaurantDetail.getAveragePreparationTime().getMin() != null && restaurantDetail.getAveragePreparationTime().getMax() != null && !TextUtils.isEmpty(restaurantDetail.getAveragePreparationTime().getMin()) && !TextUtils.isEmpty(restaurantDetail.getAveragePreparationTime().getMax())) {
            tvToolbarSubTitle.setText(restaurantDetail.getAveragePreparationTime().getMin() + " - " + restaurantDetail.getAveragePreparationTime().getMax() + " " + getString(R.string.min));
            tvToolbarSubTitle.setVisibility(View.VISIBLE);
        } else {
            tvToolbarSubTitle.setVisibility(View.INVISIBLE);
        }

        // This flag is applied last and overrides the per-field choices above, so with true both
        // texts become visible even when their values were empty.
        if (visibility) {
            tvToolbarTitle.setVisibility(View.VISIBLE);
            tvToolbarSubTitle.setVisibility(View.VISIBLE);
        } else {
            tvToolbarTitle.setVisibility(View.INVISIBLE);
            tvToolbarSubTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On Lollipop and later the transparent toolbar gets a top margin equal to the status bar
     * height, and the spacer view takes that same height. For example, a 72 px status bar and a
     * 168 px action bar give a 168 px toolbar starting 72 px down; on earlier versions the spacer
     * is removed and the margin is zero.
     */
    public void adjustStatusBarPadding() {
        int statusBarHeight = getStatusBarHeight();
        // getDimension returns pixels, which are cast to int and kept in actionBarHeight for the
        // popup's scroll offset.
        int valueInPixels = (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        AppLogger.verbose("valueInPixels " + valueInPixels);
        actionBarHeight = valueInPixels;
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, valueInPixels);
        LinearLayout.LayoutParams heightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, valueInPixels);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Push the toolbar below the status bar.
            params.setMargins(0, statusBarHeight, 0, 0);
            heightParams.height = statusBarHeight;
            statusBarView.setLayoutParams(heightParams);
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
            params.setMargins(0, 0, 0, 0);
        }
        transparentToolbar.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showOrderTypePopup(View anchor) {
        int currentItem = viewPager.getCurrentItem();
        // Uses the fragment recorded for the visible pager position, so the popup lists only the
        // sections of the menu being shown.
        final RestaurantSectionFragment fragment = ((SectionPagerAdapter) viewPager.getAdapter()).getFragmentAt(currentItem);
        sections = fragment.getSections();
        sectionHintView.setVisibility(View.INVISIBLE);
        orderTypeDialog = new Dialog(RestaurantDetailActivity.this, R.style.popupDialog);
        orderTypeDialog.setCancelable(true);
        Window window = orderTypeDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // With bottom-right gravity, wlp.x and wlp.y below are distances from the screen's right
        // and bottom edges.
        wlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.row_order_type_popup_list, null);


        final RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.rlvSectionType);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        OrderTypePopupAdapter mAdapter = new OrderTypePopupAdapter(RestaurantDetailActivity.this, sections);
        mRecyclerView.setAdapter(mAdapter);


        mRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(RestaurantDetailActivity.this, mRecyclerView, new RecyclerItemTouchListener.OnItemClickListener() {

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemClick(View view, int position) {
                // The target offset is the height of whatever sits above the list once the app bar
                // collapses: the action bar, plus the status bar on Lollipop and later.
                int i = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The toolbar sits below the status bar on these versions.
                    i += statusBarHeight;
                }
                final int offset = i + actionBarHeight;
                int rvPosition = 0;

                // Each preceding section takes one header row plus one row per child item. For
                // example, with sections of 3 and 2 children, tapping position 2 gives (1+3)+(1+2)
                // = 7.
                for (int j = 0; j < position; j++) {
                    rvPosition = rvPosition + 1 + sections.get(j).getChildItems().size();
                    AppLogger.verbose("rvPosition " + rvPosition);
                }
                AppLogger.verbose("position " + position + " rvPosition " + rvPosition + " offset " + offset);

                // The app bar collapses with animation first. The fragment's scroll and the dialog
                // dismissal are posted 200 ms later on a Handler.
                appBarLayout.setExpanded(false, true);
                final int scrollPosition = rvPosition;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.scrollToSection(sections.get(position).getName(), scrollPosition, offset);
                        orderTypeDialog.dismiss();
                    }
                }, 200);

            }
        }));


        // The offsets use integer arithmetic on the menu button's size. For example, a 202 px wide
        // button gives 202 - 202*171/202 = 31 px from the right edge.
        int xOff = menuView.getWidth() - menuView.getWidth() * 171 / 202;
        int yOff = menuView.getHeight() - menuView.getHeight() * 171 / 202;
        if (checkoutLayout != null) {
            if (checkoutLayout.getVisibility() == View.VISIBLE) {
                // While the checkout bar is visible, the popup is raised by its height so that it
                // sits above the bar.
                yOff += checkoutLayout.getHeight();
            }
        }
        wlp.x = xOff;
        wlp.y = yOff;

        window.setAttributes(wlp);

        // Tapping the popup's root layout outside the list dismisses the dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTypeDialog.dismiss();
            }
        });
        orderTypeDialog.setContentView(layout);
        orderTypeDialog.show();

    }

    /**
     * Reads the platform's status_bar_height dimension. getIdentifier returns 0 when the resource
     * is absent, and the method then returns 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Load restaurant details.
     */
    void loadRestaurantDetails(String restaurantId) {
        // When networkHelper.checkConnectionOrPrompt returns true, no request is made and the
        // progress bar stays hidden.
        if (networkHelper.checkConnectionOrPrompt(RestaurantDetailActivity.this)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> params = new HashMap<>();
        params.put(PrefKeys.restaurantId, restaurantId + "");
        // The area id comes from the customerAreaId preference, which is "" when unset.
        params.put(PrefKeys.areaId, BratalorApplication.getInstance().getPreferences().getString("customerAreaId", "") + "");

        RetrofitClient.getApiService(RestaurantDetailActivity.this).getRestaurantDetails(params).enqueue(new Callback<RestaurantDetailsResult>() {
            @Override
            public void onResponse(Call<RestaurantDetailsResult> call, Response<RestaurantDetailsResult> response) {
                progressBar.setVisibility(View.GONE);
                // A non-null error body is parsed with a lenient Gson into TokenErrorResult. The
                // successful branch is taken only when there is no error body.
                if (response.errorBody() != null) {
                    try {
                        String errorResponse = response.errorBody().string();
                        AppLogger.verbose("errorResponse " + errorResponse);
                        TokenErrorResult errorResult = new com.google.gson.GsonBuilder().setLenient().create().fromJson(errorResponse, TokenErrorResult.class);
                        // An empty body, or one without the error object such as a gateway's
                        // page, is only logged.
                        if (errorResult == null || errorResult.getError() == null) {
                            return;
                        }
                        AppLogger.verbose("getError " + errorResult.getError().getMessage());
                        // Error code 401 clears the task and starts HomeActivity with
                        // isTokenExpired set to true. Any other error code is only logged.
                        if (errorResult.getError().getCode() == 401) {
                            Intent i = new Intent(RestaurantDetailActivity.this, HomeActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("isTokenExpired", true);
                            startActivity(i);
                            finish();
                        }
                    } catch (IOException | com.google.gson.JsonParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    RestaurantDetailsResult detailsResult = response.body();
                    AppLogger.verbose("Response " + detailsResult);
                    if (response != null && detailsResult != null) {
                        // Only success code 1000 is bound. Menus, sections, items, questions and
                        // answers are each sorted in place by their rank comparators before
                        // binding, so the pager and the fragments receive them in that order.
                        if (detailsResult.getSuccess() != null && detailsResult.getSuccess().getCode() == 1000) {
                            Collections.sort(detailsResult.getRestaurantDetail().getMenus(), new MenusRankComparator());
                            for (Menus menus : detailsResult.getRestaurantDetail().getMenus()) {
                                Collections.sort(menus.getSections(), new SectionsRankComparator());
                                for (Sections sections : menus.getSections()) {
                                    Collections.sort(sections.getItems(), new ItemsRankComparator());
                                    for (Items items : sections.getItems()) {
                                        Collections.sort(items.getQuestions(), new QuestionsRankComparator());
                                        for (Questions questions : items.getQuestions()) {
                                            Collections.sort(questions.getAnswers(), new AnswersRankComparator());
                                        }
                                    }
                                }
                            }
                            bindRestaurantDetails(detailsResult);
                        } else {
                            // Any other result shows the error message from the response in a
                            // dialog.
                            String errorMsg = detailsResult.getError().getMessage();
                            networkHelper.showErrorDialog(errorMsg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RestaurantDetailsResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                networkHelper.hideProgress();
                AppLogger.verbose("onFailure " + t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The throttle time is marked after BaseActivity's own click handling for every click
        // handled here.
        AppUtils.markThrottleTime();
        switch (view.getId()) {

            case R.id.ivWhiteBack:
            case R.id.ivPinkBack:
                onBackPressed();
                break;
            case R.id.ivWhiteShare:
            case R.id.ivPinkShare:
                // The shared text is the referralCode preference ("" when unset), a newline and
                // the store link. It goes through a chooser titled with the app name.
                PreferenceStore preferencestore = BratalorApplication.getInstance().getPreferences();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                AppLogger.debug("Referral Code:" + preferencestore.getString("referralCode", ""));
                sendIntent.putExtra(Intent.EXTRA_TEXT, preferencestore.getString("referralCode", "") + "\nhttps://play.google.com/store/apps/details?id=com.bratalor.orderingapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));

                break;
            case R.id.ivMenu:
                showOrderTypePopup(view);
                break;
            case R.id.rlCheckout:
                // The cart is opened for a result, so a RESULT_OK from it also finishes this
                // screen.
                Intent intent = new Intent(RestaurantDetailActivity.this, YourCartActivity.class);
                startActivityForResult(intent, cartRequestCode);
                break;

        }
    }

    /**
     * State of the white toolbar as driven by the app bar offset listener.
     */
    private enum ToolbarState {OPENED, CLOSED}

    /**
     * Bind restaurant details to the views.
     */
    private void bindRestaurantDetails(RestaurantDetailsResult restaurantDetailsResult) {
        viewPager.setVisibility(View.VISIBLE);
        restaurantDetail = restaurantDetailsResult.getRestaurantDetail();
        // A status on the list entry from the intent replaces the status in the loaded details.
        if (restaurantList.getStatus() != null) {
            restaurantDetail.setStatus(restaurantList.getStatus());
        }
        AppLogger.verbose("restaurantDetail status " + restaurantDetail.getStatus());
        setupMenuPager(restaurantDetail.getMenus(), restaurantDetail);
        // The menu button appears only when there is at least one menu. With none, the section
        // hint is also kept invisible.
        if (restaurantDetailsResult.getRestaurantDetail().getMenus().size() > 0) {
            menuView.setVisibility(View.VISIBLE);
        } else {
            menuView.setVisibility(View.GONE);
            sectionHintView.setVisibility(View.INVISIBLE);
        }
        //Set RestaurantBanner.
        if (!TextUtils.isEmpty(restaurantDetail.getRestaurantBanner())) {
            // Picasso shows the placeholder while loading and again if the load fails. An empty
            // banner leaves logoView as it was.
            Picasso.with(RestaurantDetailActivity.this).load(restaurantDetail.getRestaurantBanner() + "").error(R.drawable.img_placeholder).placeholder(R.drawable.img_placeholder).into(logoView);
        }
        titleView.setText(restaurantDetail.getRestaurantName() + "");

        // Cuisines are joined with a bullet separator and none after the last one. For example,
        // [A, B, C] becomes "A • B • C", and an empty list clears the tags text.
        if (restaurantList.getCuisines().size() > 0) {
            String cuisine = "";
            for (int i = 0; i < restaurantList.getCuisines().size(); i++) {
                String cuisineName = restaurantList.getCuisines().get(i);

                if (i == restaurantList.getCuisines().size() - 1) {
                    cuisine = cuisine + cuisineName;
                } else {
                    cuisine = cuisine + cuisineName + " \u2022 ";
                }
            }

            tagsView.setText("" + cuisine);
        } else {
            tagsView.setText("");
        }


        // The header shows min, a dash, then max, followed by the R.string.min text, hidden when
        // either value is empty; unlike updateToolbar, no null check comes first.
        if (!TextUtils.isEmpty(restaurantDetail.getAveragePreparationTime().getMin()) && !TextUtils.isEmpty(restaurantDetail.getAveragePreparationTime().getMax())) {
            deliveryTimeView.setText(restaurantDetail.getAveragePreparationTime().getMin() + " - " + restaurantDetail.getAveragePreparationTime().getMax() + " " + getString(R.string.min));
            deliveryTimeView.setVisibility(View.VISIBLE);
        } else {
            deliveryTimeView.setVisibility(View.INVISIBLE);
        }

        // Opening and closing times each pass through AppUtils.formatTime, and the view is hidden
        // if either is empty.
        if (!TextUtils.isEmpty(restaurantDetail.getOpeningTime().getStart()) && !TextUtils.isEmpty(restaurantDetail.getOpeningTime().getEnd())) {
            restaurantTimeView.setText(AppUtils.formatTime(restaurantDetail.getOpeningTime().getStart()) + " - " + AppUtils.formatTime(restaurantDetail.getOpeningTime().getEnd()));
            restaurantTimeView.setVisibility(View.VISIBLE);
        } else {
            restaurantTimeView.setVisibility(View.INVISIBLE);
        }

        // The text reads as the minimum_order label, the amount and the price sign, then " | ",
        // then the delivery_charges label, the amount and the price sign. For example, amounts 5
        // and 2 give the first label with 5, a bar, then the second label with 2.
        StringBuffer minOrderText = new StringBuffer();
        minOrderText.append(getResources().getString(R.string.minimum_order));
        minOrderText.append(" ");
        minOrderText.append(restaurantDetail.getMinimumOrder());
        minOrderText.append(" ");
        minOrderText.append(getString(R.string.price_sign));
        minOrderText.append(" | ");
        minOrderText.append(getResources().getString(R.string.delivery_charges));
        minOrderText.append(" ");
        minOrderText.append(restaurantDetail.getDeliveryCharges());
        minOrderText.append(" ");
        minOrderText.append(getString(R.string.price_sign));
        minOrderView.setText(minOrderText.toString());

    }

    /**
     * Set the menu pager's adapter.
     */

    private void setupMenuPager(ArrayList<Menus> menus, RestaurantDetail restaurantDetail) {
        // Each call installs a new adapter built from the given menus, replacing any previous one
        // on the pager.
        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), menus, restaurantDetail);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Backs the menu pager with one page per menu and records each fragment it creates in the
     * activity's fragmentsByPosition map.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Menus> menus;

        public SectionPagerAdapter(FragmentManager fm, ArrayList<Menus> menus, RestaurantDetail restaurantDetail) {
            super(fm);
            this.menus = menus;
        }

        @Override
        public Fragment getItem(int i) {

            // Builds the page from that menu's sections and the activity's restaurantDetail field,
            // then records it under its position for getFragmentAt.
            RestaurantSectionFragment f = new RestaurantSectionFragment(RestaurantDetailActivity.this, menus.get(i).getSections(), restaurantDetail);
            fragmentsByPosition.put(i, f);
            return f;
        }

        @Override
        public int getCount() {
            // The page count follows the menu list, so an empty list gives an empty pager.
            return menus.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label for each page is the menu's name.
            return menus.get(position).getName();
        }

        /**
         * Looks up the fragment recorded by getItem for position i in the activity's
         * fragmentsByPosition map.
         */
        public RestaurantSectionFragment getFragmentAt(int i) {
            return fragmentsByPosition.get(i);
        }
    }

}
