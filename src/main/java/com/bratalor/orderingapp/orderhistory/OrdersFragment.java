/*
 * Builds the orders tab as a ViewPager with a single page, created through
 * RecentOrdersFragment.newInstance. The adapter uses the child fragment manager so the page
 * belongs to this fragment. After the adapter is set, the fragment may also start
 * PastOrdersActivity, as the class comment describes.
 */
package com.bratalor.orderingapp.orderhistory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.account.help.PastOrdersActivity;

/**
 * Orders tab: a pager whose page is RecentOrdersFragment. With the argument "openPastOrder" true
 * it also opens the past orders screen.
 */
public class OrdersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.fragment_orders_pager);
        // A pager inside a fragment needs getChildFragmentManager; with the activity's manager,
        // its pages would not follow this fragment's lifecycle.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return RecentOrdersFragment.newInstance();
            }

            @Override
            public int getCount() {
                // There is only one page, so getItem ignores position.
                return 1;
            }
        });
        // Only on first creation, so a recreated tab does not open the screen again.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("openPastOrder")) {
            startActivity(new Intent(getActivity(), PastOrdersActivity.class));
        }
        return view;
    }
}
