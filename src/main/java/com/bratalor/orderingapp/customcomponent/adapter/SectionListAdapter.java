/*
 * Feeds a RecyclerView with one menu's sections and items as a single flat list. The constructor
 * flattens the sections once, and getItemViewType, onCreateViewHolder and onBindViewHolder all
 * work from that list by position. Later changes to the passed sections list are not seen. Taps on
 * item rows go to an optional listener together with the restaurant detail given at construction;
 * header rows take no clicks.
 */
package com.bratalor.orderingapp.customcomponent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.bratalor.orderingapp.model.Items;
import com.bratalor.orderingapp.model.RestaurantDetail;
import com.bratalor.orderingapp.model.Sections;
import com.bratalor.orderingapp.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the sections of one menu: a header row with the section's name, followed by one row per
 * item of that section. RestaurantDetailActivity counts adapter positions the same way (one header
 * plus the children of each earlier section) when it scrolls to a section.
 */
public class SectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: a Sections entry in rows maps to TYPE_HEADER, and anything else maps to
     * TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

    private Context context;
    private LayoutInflater inflater;
    private RestaurantDetail restaurantDetail;
    /**
     * Optional; while it is null, item taps do nothing.
     */
    private OnSectionItemClickListener onSectionItemClickListener;
    /**
     * Flattened rows: a Sections object for each header, an Items object for each item row.
     */
    private ArrayList<Object> rows = new ArrayList<>();

    public interface OnSectionItemClickListener {
        void onItemClick(View view, Items item, RestaurantDetail restaurantDetail);
    }

    /**
     * restaurantDetail is not read by the adapter itself; it is only handed back with each item
     * click.
     */
    public SectionListAdapter(Context context, ArrayList<Sections> sections, RestaurantDetail restaurantDetail) {
        this.context = context;
        this.restaurantDetail = restaurantDetail;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Worked example: section A with items a1, a2 and section B with b1 give rows [A, a1, a2,
        // B, b1], so B's header sits at position 3, that is 1 header plus 2 items for A.
        for (Sections section : sections) {
            rows.add(section);
            // A section with no child items contributes only its header row.
            rows.addAll(section.getChildItems());
        }
    }

    public void setOnSectionItemClickListener(OnSectionItemClickListener onSectionItemClickListener) {
        this.onSectionItemClickListener = onSectionItemClickListener;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, descriptionView, priceView;
        private ImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvItemName);
            descriptionView = (TextView) itemView.findViewById(R.id.tvItemDesc);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            imageView = (ImageView) itemView.findViewById(R.id.ivLogo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (rows.get(position) instanceof Sections) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Each type inflates its own row layout; because getItemViewType decides the type from the
        // row object, the holder always matches the cast made in onBindViewHolder.
        if (type == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.row_section_header, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.row_section_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows only get their title and no click listener.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).nameView.setText(((Sections) rows.get(position)).getName() + "");
            return;
        }
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final Items item = (Items) rows.get(position);
        itemHolder.nameView.setText(item.getName() + "");
        // An empty or null description is set to empty text, so a recycled row never keeps the
        // previous item's text.
        itemHolder.descriptionView.setText(TextUtils.isEmpty(item.getDescription()) ? "" : item.getDescription());
        // The formatted price is followed by the price_sign string resource.
        itemHolder.priceView.setText(AppUtils.formatNumber(context, item.getPrice()) + context.getString(R.string.price_sign));
        if (!TextUtils.isEmpty(item.getImage())) {
            // Picasso shows the placeholder while the image loads and again if loading fails.
            Picasso.with(context).load(item.getImage() + "").error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.img_placeholder).into(itemHolder.imageView);
        } else {
            // Without an image URL the placeholder is set explicitly, so a recycled row never
            // keeps another item's picture.
            itemHolder.imageView.setImageResource(R.drawable.img_placeholder);
        }
        // A new listener is set on each bind so it captures this row's item; the listener field is
        // read at click time, so setting it after binding still takes effect.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSectionItemClickListener != null) {
                    onSectionItemClickListener.onItemClick(view, item, restaurantDetail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
