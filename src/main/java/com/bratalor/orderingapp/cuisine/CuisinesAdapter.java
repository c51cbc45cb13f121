/*
 * Backs a list of cuisine titles with two lists: the full list handed to the constructor, and a
 * visible list that filter rebuilds. The visible list starts empty, so nothing shows until filter
 * runs, and filter("") copies every cuisine in. Matching lowercases both the query and each title
 * with the default locale and keeps titles that contain the query, then tells the list view to
 * redraw. getView reuses row views through a holder stored in the view's tag.
 */
package com.bratalor.orderingapp.cuisine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.model.CuisinesList;
import com.bratalor.orderingapp.util.AppLogger;

import java.util.ArrayList;
import java.util.Locale;

public class CuisinesAdapter extends BaseAdapter {
    private static final String TAG = CuisinesAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Rows currently shown; getCount, getItem and getView all read this list, never the full one.
     */
    private ArrayList<CuisinesList> cuisines;
    /**
     * Held by reference, so changes the caller makes to its list take effect on the next filter
     * call.
     */
    private ArrayList<CuisinesList> allCuisines;

    public CuisinesAdapter(Context context, ArrayList<CuisinesList> cuisineLists) {
        this.context = context;
        cuisines = new ArrayList<CuisinesList>();
        this.allCuisines = cuisineLists;
        // getView inflates rows through this inflater, so it needs a non-null context here.
        if (this.context != null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return cuisines.size();
    }

    @Override
    public Object getItem(int position) {
        return cuisines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CuisineHolder holder;
        if (convertView == null) {
            holder = new CuisineHolder();
            convertView = inflater.inflate(R.layout.row_cuisines_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.row_cuisines_item_tvTitle);
            convertView.setTag(holder);
        } else
            holder = (CuisineHolder) convertView.getTag();
        holder.title.setText(cuisines.get(position).getTitle());
        return convertView;
    }

    private class CuisineHolder {
        private TextView title;
    }

    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        cuisines.clear();
        // An empty query restores every cuisine; otherwise "Ind" becomes "ind" and keeps "Indian"
        // but drops "Thai".
        if (charText.length() == 0) {
            cuisines.addAll(allCuisines);
        } else {
            for (CuisinesList cuisine : allCuisines) {
                AppLogger.debug("Title" + cuisine.getTitle().toLowerCase(Locale.getDefault()));
                if (cuisine.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    AppLogger.debug("Matched Title" + cuisine.getTitle().toLowerCase(Locale.getDefault()));
                    cuisines.add(cuisine);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live visible list, so click positions from the list view index the filtered
     * rows.
     */
    public ArrayList<CuisinesList> getCuisines() {
        return cuisines;
    }
}
