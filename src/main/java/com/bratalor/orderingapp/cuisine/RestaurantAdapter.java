/*
 * Backs the restaurant list with the same two-list scheme as the cuisine adapter: a full list held
 * by reference and a visible list that filter rebuilds by case-insensitive substring match on
 * restaurant name. getView binds each row's banner through Picasso with a placeholder, along with
 * the name, a preparation-time range, the minimum order and delivery charge with the price sign,
 * and the restaurant's cuisines joined with " • ". The cuisine line is aligned to the end when the
 * stored language is "ar", and to the start otherwise.
 */
package com.bratalor.orderingapp.cuisine;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratalor.orderingapp.BratalorApplication;
import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.model.RestaurantLists;
import com.bratalor.orderingapp.util.PrefKeys;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class RestaurantAdapter extends BaseAdapter{
    private static final String TAG = RestaurantAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Rows currently shown; getCount, getItem, getView and getRestaurants all use this list.
     */
    private ArrayList<RestaurantLists> restaurants;
    /**
     * The caller's list, kept by reference, so appends made by the caller show up on the next
     * filter call.
     */
    private ArrayList<RestaurantLists> allRestaurants;

    public RestaurantAdapter(Context context, ArrayList<RestaurantLists> allRestaurants) {
        this.context = context;
        // Empty until filter or setRestaurants fills it.
        restaurants = new ArrayList<RestaurantLists>();
        this.allRestaurants = allRestaurants;
        if (this.context != null)
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return restaurants.size();
    }

    @Override
    public Object getItem(int position) {
        return restaurants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Example: "piz" keeps "Pizza Corner" and "Best Pizza" and drops "Sushi Bar"; an empty query
     * restores all restaurants.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        restaurants.clear();
        if (charText.length() == 0) {
            restaurants.addAll(allRestaurants);
        } else {
            for (RestaurantLists restaurant : allRestaurants) {
                if (restaurant.getRestaurantName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    restaurants.add(restaurant);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies into the visible list only; the next filter call rebuilds it from the full list.
     */
    public void setRestaurants(ArrayList<RestaurantLists> restaurants) {
        this.restaurants.clear();
        this.restaurants.addAll(restaurants);
        notifyDataSetChanged();
    }

    /**
     * Returns the live visible list, so positions from list clicks index the filtered rows.
     */
    public ArrayList<RestaurantLists> getRestaurants() {
        return restaurants;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RestaurantHolder holder;
        if (convertView == null) {
            holder = new RestaurantHolder();
            convertView = inflater.inflate(R.layout.row_cuisines_restaurant, null);
            holder.name = (TextView) convertView.findViewById(R.id.row_cuisines_restaurant_tvTitle);
            holder.tags = (TextView) convertView.findViewById(R.id.row_cuisines_restaurant_tvTags);
            holder.cuisine = (TextView) convertView.findViewById(R.id.row_cuisines_restaurant_tvCuisine);
            holder.minimumOrder = (TextView) convertView.findViewById(R.id.row_cuisines_restaurant_tvMinimumOrder);
            holder.deliveryCharges = (TextView) convertView.findViewById(R.id.row_cuisines_restaurant_tvDeliveryCharges);
            holder.time = (TextView) convertView.findViewById(R.id.row_cuisines_restaurant_tvTime);
            holder.image = (ImageView) convertView.findViewById(R.id.row_cuisines_restaurant_ivItemImg);
            convertView.setTag(holder);
        } else
            holder = (RestaurantHolder) convertView.getTag();
        RestaurantLists restaurantLists = restaurants.get(position);
        // The placeholder shows until the banner loads; binding a reused row's ImageView replaces
        // the earlier image request for it.
        Picasso.with(context).load("" + restaurantLists.getRestaurantBanner()).placeholder(R.drawable.img_placeholder).into(holder.image);
        holder.name.setText(restaurantLists.getRestaurantName());
        // The time shows only when both bounds are non-empty: min "20" and max "30" give "20 - 30
        // Min"; otherwise the view is hidden.
        if(!TextUtils.isEmpty(restaurantLists.getAveragePreparationTime().getMin()) && !TextUtils.isEmpty(restaurantLists.getAveragePreparationTime().getMax())){
            holder.time.setText(restaurantLists.getAveragePreparationTime().getMin()+" - "+restaurantLists.getAveragePreparationTime().getMax()+" Min");
            holder.time.setVisibility(View.VISIBLE);
        }else{
            holder.time.setVisibility(View.GONE);
        }
        holder.tags.setText(restaurantLists.getDescription()+" • $$");
        // Tags text is set but the view is always hidden.
        holder.tags.setVisibility(View.GONE);
        holder.minimumOrder.setText(restaurantLists.getMinimum_order()+context.getString(R.string.price_sign));
        holder.deliveryCharges.setText(restaurantLists.getDeliveryCharges()+context.getString(R.string.price_sign));
        // Joins with " • " between items only: ["Pizza", "Burger"] gives "Pizza • Burger", and a
        // single cuisine has no separator.
        if(restaurantLists.getCuisines().size()>0){
            String cuisines = "";
            for(int i=0;i<restaurantLists.getCuisines().size();i++){
                String cuisine = restaurantLists.getCuisines().get(i);
                if(i==restaurantLists.getCuisines().size()-1){
                    cuisines = cuisines+cuisine;
                }else{
                    cuisines = cuisines+cuisine+" • ";
                }
            }
            holder.cuisine.setText(""+cuisines);
        }else{
            // Cleared so a reused row doesn't keep the previous restaurant's cuisines.
            holder.cuisine.setText("");
        }
        // The stored language defaults to "ar" and is lowercased and trimmed before the
        // comparison.
        String languageType = BratalorApplication.getInstance().getPreferences().getString(PrefKeys.languageType, "ar").toLowerCase().trim();
        if(languageType.equalsIgnoreCase("ar")) {
            holder.cuisine.setGravity(Gravity.END);
        }else{
            holder.cuisine.setGravity(Gravity.START);
        }
        return convertView;
    }

    /**
     * Caches each row's child views so getView skips findViewById on reused rows.
     */
    private class RestaurantHolder {
        private ImageView image;
        private TextView name, tags, cuisine, minimumOrder, deliveryCharges, time;
    }
}
