/*
 * List view that asks a listener for more rows when the user scrolls to its end, showing a
 * progress footer meanwhile. It installs itself as its own scroll listener and forwards scroll
 * events to any listener set through setOnScrollListener. A load is triggered once; further
 * triggers are then blocked until the owner calls finishLoading after appending rows, which also
 * hides the footer.
 */
package com.bratalor.orderingapp.customcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bratalor.orderingapp.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * Set when a load starts and cleared only by finishLoading, so if that call never comes, no
     * later load is triggered.
     */
    private boolean loading = false;
    private OnLoadMoreListener loadMoreListener;
    private ProgressBar progressBar;
    /**
     * Holds the last state seen by onScrollStateChanged. It starts at 0, the value of
     * SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private AbsListView.OnScrollListener scrollListener;
    private LayoutInflater inflater;
    private LinearLayout footerView;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (LinearLayout) inflater.inflate(R.layout.view_lode_more, this, false);
        progressBar = (ProgressBar)footerView.findViewById(R.id.pbLoadMore);
        addFooterView(footerView);
        // Registered through super because this class's own setOnScrollListener only stores a
        // listener to forward events to.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Does not replace this view as the real scroll listener; l only receives events that
        // onScroll and onScrollStateChanged pass on.
        scrollListener = l;
    }

    /**
     * Register a callback to be invoked when this list reaches the end (last item be visible)
     * @param loadMoreListener The callback to run.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (loadMoreListener != null) {

            // If there are no more items in List then hide Progress Bar
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);

            } else {
                //Check if last item is visible

                boolean loadMore =
                        (firstVisibleItem + visibleItemCount >= totalItemCount);

                // Requiring a non-idle state means onScroll calls made while idle, such as after a
                // data change relayouts the list, start no load on their own.
                if(!loading && loadMore && scrollState != SCROLL_STATE_IDLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    loading = true;
                    loadMore();
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    public void loadMore(){
        if(loadMoreListener != null){
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Owners call this when a load ends so that the next time the end is reached, a load can
     * trigger again.
     */
    public void finishLoading(){
        loading = false;
        progressBar.setVisibility(GONE);
    }

    /**
     * This listener should be used to catch
     * on load more event
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }


}
