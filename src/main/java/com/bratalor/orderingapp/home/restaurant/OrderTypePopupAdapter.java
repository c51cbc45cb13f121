/*
 * Feeds a list of Sections into a RecyclerView popup. onCreateViewHolder inflates one row layout
 * through createRowHolder, and onBindViewHolder casts the holder and fills it in bindRow with the
 * section's name and the size of its item list.
 */
package com.bratalor.orderingapp.home.restaurant;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.model.Sections;

import java.util.ArrayList;

public class OrderTypePopupAdapter extends RecyclerView.Adapter {

    private ArrayList<Sections> sections;
    private Context context;
    private LayoutInflater inflater;

    @Override
    public OrderTypeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The view type is ignored, and every row uses the same layout.
        return createRowHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((OrderTypeViewHolder) holder, position);
    }

    public OrderTypePopupAdapter(Context context, ArrayList<Sections> sections) {
        this.sections = sections;
        this.context = context;
        // The inflater is fetched once here and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class OrderTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, countView;

        public OrderTypeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            countView = (TextView) itemView.findViewById(R.id.tvCount);
        }
    }

    public OrderTypeViewHolder createRowHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params resolve.
        View view = inflater.inflate(R.layout.row_order_type_popup_row, parent, false);
        return new OrderTypeViewHolder(view);
    }

    public void bindRow(OrderTypeViewHolder holder, int position) {
        holder.nameView.setText(sections.get(position).getName() + "");
        // Appending "" turns the count into a String, so setText does not take the int as a string
        // resource id; a section with 3 items shows "3".
        holder.countView.setText(sections.get(position).getItems().size() + "");
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
