/*
 * Shows a restaurant's menu sections in a vertical RecyclerView and opens AddToCartActivity when
 * an item is tapped. The sections and restaurant detail come in through the three-argument
 * constructor. onCreateView inflates the layout and calls initRecyclerView, which calls
 * buildSections, which calls setupAdapter, so the list is rebuilt each time the view is created.
 * buildSections gives each section a zero-based index before handing the copies to
 * SectionListAdapter, and the fragment registers itself as the adapter's click listener.
 * scrollToSection and getSections read state held on the RecyclerView, so they throw if called
 * before onCreateView has run.
 */
package com.bratalor.orderingapp.home.restaurant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.customcomponent.adapter.SectionListAdapter;
import com.bratalor.orderingapp.util.AppLogger;
import com.bratalor.orderingapp.util.AppUtils;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.model.RestaurantDetail;
import com.bratalor.orderingapp.model.Sections;

import java.util.ArrayList;

public class RestaurantSectionFragment extends Fragment implements SectionListAdapter.OnSectionItemClickListener {

    /**
     * Set by the three-argument constructor, then replaced with the hosting activity in
     * onCreateView; scrollToSection uses it for the dp-to-pixel conversion.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Copies of sections that carry their position; this is the list the adapter displays.
     */
    private ArrayList<Sections> sectionsWithIndex;
    private SectionListAdapter adapter;
    /**
     * Stays empty when the no-argument constructor is used, in which case the adapter is given an
     * empty list.
     */
    private ArrayList<Sections> sections = new ArrayList<>();
    /**
     * Passed to the adapter; it is null when the no-argument constructor is used.
     */
    private RestaurantDetail restaurantDetail;

    // to prevent multiple clicks
    private long lastClickTime = 0;
    /**
     * Minimum gap between accepted item clicks, shared by every instance. If a click is accepted
     * at 10000 ms of elapsedRealtime, a click at 11000 ms is ignored (1000 < 1500) and one at
     * 11500 ms is accepted.
     */
    private static int clickIntervalMs = 1500;

    public RestaurantSectionFragment() {
        //Default constructor
    }

    /**
     * The arguments are kept in fields, not in a Bundle. A fragment that the system re-creates
     * through the no-argument constructor therefore comes back with no sections and a null
     * restaurantDetail.
     */
    @SuppressLint("ValidFragment")
    public RestaurantSectionFragment(Context context, ArrayList<Sections> sections, RestaurantDetail restaurantDetail) {
        this.context = context;
        this.sections = sections;
        this.restaurantDetail = restaurantDetail;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_type, container, false);
        // Replaces whatever Context the constructor received with the current activity.
        context = getActivity();
        initRecyclerView(rootView);
        return rootView;
    }


    /******************************************************
     * Init UI components
     */
    void initRecyclerView(View v) {

        //1. get a reference to recyclerView
        recyclerView = (RecyclerView) v.findViewById(R.id.rlvOrderType);

        //2. set layoutManger
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Runs after the layout manager is set, so the adapter is attached to a list that can
        // already lay itself out.
        buildSections();
    }

    /******************************************************
     * Get sections and add index to each item
     */
    private void buildSections() {
        sectionsWithIndex = new ArrayList<>();
        int index = 0;
        for (Sections section : sections) {
            // Each copy keeps the section's items and name and takes its position as the index:
            // three sections get 0, 1 and 2.
            sectionsWithIndex.add(new Sections(section.getItems(), section.getName(), index));
            index++;
        }
        setupAdapter(getActivity(), sectionsWithIndex, restaurantDetail);
    }

    /******************************************************
     * Set up RecyclerView Adapter
     */
    private void setupAdapter(Context context, ArrayList<Sections> sectionsArrayList, RestaurantDetail restaurantDetail) {
        adapter = new SectionListAdapter(context, sectionsArrayList, restaurantDetail);
        // The tag holds the list as passed to the constructor, without indices, and getSections
        // reads it back from here.
        recyclerView.setTag(sections);
        adapter.setOnSectionItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /******************************************************
     * Scroll to given section
     */
    public void scrollToSection(String section, int position, int pixels){
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Position 0 always snaps to the very top with offset 0 and ignores pixels.
        if(position == 0){
            layoutManager.scrollToPositionWithOffset(0, 0);
        }else{
            // Other sections use the caller's pixels plus 55 dp converted for this context, so the
            // section's top lands that far below the list's top edge.
            pixels = pixels + (int) AppUtils.dpToPx(55.0F, context);
            layoutManager.scrollToPositionWithOffset(position, pixels);
        }
        // For position 0 the logged offset is the unchanged argument, not the 0 actually applied.
        AppLogger.verbose("scrollRecycleViewBySection position " + position + " offset " + pixels);
    }

    /******************************************************
     * Return the sectionArray List
     */
    public ArrayList<Sections> getSections(){
        // Unchecked cast of the tag written in setupAdapter, which is the constructor's list
        // rather than the indexed copies.
        return (ArrayList<Sections>) recyclerView.getTag();
    }

    /******************************************************
     * Single item click ,start the add to cart activity
     */
    @Override
    public void onItemClick(View view, Items item, RestaurantDetail restaurantDetail) {
        // Uses elapsedRealtime, which counts time since boot and is unaffected by wall-clock
        // changes.
        if (SystemClock.elapsedRealtime() - lastClickTime >= clickIntervalMs) {
            lastClickTime = SystemClock.elapsedRealtime();
            AppUtils.hideKeyboard(getActivity(), view);
            Intent intent = new Intent(getActivity(), AddToCartActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(getString(R.string.extra_order_item), item);
            bundle.putString(getString(R.string.extra_restaurant_id), restaurantDetail.getRestaurantId());
            bundle.putString(getString(R.string.extra_restaurant_status), restaurantDetail.getStatus());
            // The three values travel as one nested Bundle under the extra_orders key, so the
            // receiving activity has to unwrap that Bundle first.
            intent.putExtra(getString(R.string.extra_orders), bundle);
            // The call is made on the activity, so the result for request code 102 goes to the
            // activity's onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(intent, 102);
            // Runs only for accepted clicks, after the launch, and keeps the preparation time and
            // restaurant name on the application object.
            BratalorApplication.getInstance().setPreparationTime(restaurantDetail.getAveragePreparationTime());
            BratalorApplication.getInstance().setRestaurantName(restaurantDetail.getRestaurantName());
        }
    }

}
