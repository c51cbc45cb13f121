/*
 * Backs a list view of restaurants with one extra header row at position 0, so every other
 * position is one ahead of its index in the filtered list. The adapter never changes the full list
 * passed in. filter rebuilds a second list of matches from it and notifies the view, and getView,
 * getItem and getDisplayedRestaurants all read that filtered list. Rows are recycled per view
 * type, with a ViewHolder kept in each row's tag so the views are looked up only once.
 */
package com.bratalor.orderingapp.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.util.PrefKeys;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class RestaurantListAdapter extends BaseAdapter {

	private final static String logTag = RestaurantListAdapter.class.getSimpleName();
	/**
	 * The list passed in, held by reference, so edits made through the caller's list show up at
	 * the next filter call.
	 */
	private ArrayList<RestaurantLists> restaurantLists;
	/**
	 * Starts empty, so until filter is called the list shows only the header row.
	 */
	private ArrayList<RestaurantLists> filteredRestaurants;
	private Context context;
	private LayoutInflater inflater;

	public RestaurantListAdapter(Context context, ArrayList<RestaurantLists> restaurantLists) {
		this.context = context;
		this.filteredRestaurants = new ArrayList<RestaurantLists>();
		this.restaurantLists = restaurantLists;
		if (this.context != null) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		// Plus one for the header: three matches give a count of 4, and no matches still give 1.
		return filteredRestaurants.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header, so this holds only for positions 1 and up; position 3 maps to
		// index 2.
		return filteredRestaurants.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 a restaurant. With two types declared below, a recycled
		// convertView always comes from a row of the same type, so its holder has the fields that
		// branch uses.
		return (position == 0) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void filter(String text) {
		// Case-insensitive substring match on the restaurant name in the default locale: "gri"
		// keeps a restaurant named "Grill Place". Empty text copies the whole list back in.
		text = text.toLowerCase(Locale.getDefault());
		filteredRestaurants.clear();
		if (text.length() == 0) {
			filteredRestaurants.addAll(restaurantLists);
		} else {
			for (RestaurantLists restaurant : restaurantLists) {
				if (restaurant.getRestaurantName().toLowerCase(Locale.getDefault()).contains(text)) {
					filteredRestaurants.add(restaurant);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(R.layout.row_home_header, null);
				holder.headerTitleView = (TextView) convertView.findViewById(R.id.row_home_header_tvTitle);
				// The header title starts hidden, and setting its text below does not make it
				// visible again.
				holder.headerTitleView.setVisibility(View.GONE);
			} else {
				convertView = inflater.inflate(R.layout.row_home_item, null);
				holder.bannerImageView = (ImageView) convertView.findViewById(R.id.row_home_item_ivItemImg);
				holder.nameView = (TextView) convertView.findViewById(R.id.row_home_item_tvTitle);
				holder.timeView = (TextView) convertView.findViewById(R.id.row_home_item_tvTime);
				holder.tagsView = (TextView) convertView.findViewById(R.id.row_home_item_tvTags);
				holder.cuisineView = (TextView) convertView.findViewById(R.id.row_home_item_tvCuisine);
				holder.subDescView = (TextView) convertView.findViewById(R.id.row_home_item_tvSubDesc);
				holder.semiTransOverlay = (RelativeLayout) convertView.findViewById(R.id.row_home_item_rlSemiTrans);
				holder.minimumOrderView = (TextView) convertView.findViewById(R.id.row_home_item_tvMinimumOrder);
				holder.deliveryChargesView = (TextView) convertView.findViewById(R.id.row_home_item_tvDeliveryCharges);
				holder.discountView = (TextView) convertView.findViewById(R.id.tvDiscount);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (getItemViewType(position) == 0) {

			holder.headerTitleView.setText(R.string.title_open_restaurants);
		} else {
			// Shift by one to skip the header row.
			final RestaurantLists restaurants = filteredRestaurants.get(position - 1);
			// Concatenation turns a null banner into the text "null", so the placeholder branch
			// below runs only for an empty string. A failed load falls back to the same
			// placeholder through error().
			String bannerURL = "" + restaurants.getRestaurantBanner();
			if (!"".equals(bannerURL)) {
				Picasso.with(context).load(bannerURL).error(R.drawable.img_placeholder)
						.placeholder(R.drawable.img_placeholder).into(holder.bannerImageView);
			} else {
				holder.bannerImageView.setImageResource(R.drawable.img_placeholder);

			}

			holder.nameView.setText(restaurants.getRestaurantName());
			// With a time of 30 the text reads as the under label, 30, then the minute label,
			// joined by spaces; an empty or null time hides the view.
			if (!TextUtils.isEmpty(restaurants.getAverageDeliveryTime())) {
				holder.timeView.setText(context.getString(R.string.lable_under) + " "
						+ restaurants.getAverageDeliveryTime() + " " + context.getString(R.string.lable_minute));
				holder.timeView.setVisibility(View.VISIBLE);
			} else {
				holder.timeView.setVisibility(View.GONE);
			}

			holder.tagsView.setText(restaurants.getBranchTags() + " " + context.getString(R.string.tag_end));
			// The tag text is still set, but the view is always hidden.
			holder.tagsView.setVisibility(View.GONE);
			holder.minimumOrderView.setText(restaurants.getMinimum_order() + context.getString(R.string.price_sign));
			holder.deliveryChargesView.setText(
					restaurants.getDeliveryCharges() + context.getString(R.string.price_sign));
			if (restaurants.getCuisines().size() > 0) {
				String tagStr = "";
				// Joins cuisine names with a spaced bullet and none after the last: ["Thai",
				// "Grill"] gives "Thai • Grill".
				for (int i = 0; i < restaurants.getCuisines().size(); i++) {
					String cuisineTag = restaurants.getCuisines().get(i);
					if (i == restaurants.getCuisines().size() - 1) {
						tagStr += cuisineTag;
					} else {
						tagStr += cuisineTag + " \u2022 ";
					}
				}
				holder.cuisineView.setText("" + tagStr);
			} else {
				holder.cuisineView.setText("");
			}
			// Arabic, also assumed when no language is stored, aligns cuisines to END; any other
			// language aligns them to START.
			if (BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar")
					.toLowerCase().trim().equalsIgnoreCase("ar")) {
				holder.cuisineView.setGravity(Gravity.END);
			} else {
				holder.cuisineView.setGravity(Gravity.START);
			}
			// Any status other than "open", compared without case, shows the semi-transparent
			// overlay over the row.
			if (restaurants.getStatus().toLowerCase().equalsIgnoreCase("open")) {
				holder.semiTransOverlay.setVisibility(View.GONE);
			} else {
				holder.semiTransOverlay.setVisibility(View.VISIBLE);
			}
			// Every branch sets visibility both ways because a recycled row keeps whatever state
			// the previous restaurant left on it. A "fixed" discount shows the amount with the
			// price sign; any other non-empty type is shown as a percentage, so 10 reads "Discount
			// 10%".
			if(restaurants.getDiscountType()!=null&& !TextUtils.isEmpty(restaurants.getDiscountType())){
				holder.discountView.setVisibility(View.VISIBLE);
				if(restaurants.getDiscountType().equals("fixed")){
					holder.discountView.setText("Discount "+restaurants.getDiscountAmount()+" "+context.getString(R.string.price_sign));
				}else{
					holder.discountView.setText("Discount "+restaurants.getDiscountAmount()+"%");
				}

			}else{
				holder.discountView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Header rows fill only headerTitleView; restaurant rows fill the other fields.
	 */
	private class ViewHolder {
		private TextView headerTitleView;
		private ImageView bannerImageView;
		private TextView nameView;
		private TextView timeView;
		private TextView tagsView;
		private TextView cuisineView;
		private TextView minimumOrderView;
		private TextView deliveryChargesView;
		private TextView subDescView;
		private RelativeLayout semiTransOverlay;
		private TextView discountView;
	}

	/**
	 * Returns the adapter's own filtered list, not a copy, so changing it alters what the adapter
	 * holds without any notify call.
	 */
	public ArrayList<RestaurantLists> getDisplayedRestaurants() {
		return filteredRestaurants;
	}

}
