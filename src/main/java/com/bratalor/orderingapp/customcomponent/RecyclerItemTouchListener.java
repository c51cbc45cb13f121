/*
 * Detects taps and long presses on a RecyclerView's rows with a GestureDetector and reports them
 * to an OnItemClickListener. Events reach the detector through onInterceptTouchEvent. A completed
 * tap is reported and consumed there, while a long press is reported from the detector's own
 * callback.
 */
package com.bratalor.orderingapp.customcomponent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on RecyclerView children into OnItemClickListener calls, passing the
 * child view and recyclerView.getChildAdapterPosition(child).
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener{

    private OnItemClickListener listener;
    /**
     * Receives an event only when it lands on a child and a listener is set, because the && in
     * onInterceptTouchEvent stops before calling it otherwise.
     */
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView,
                                     OnItemClickListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener(){
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Returning true makes the detector's onTouchEvent report the lifting of a
                        // tap as handled, which is what fires onItemClick.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && RecyclerItemTouchListener.this.listener != null) {
                            // The position can be RecyclerView.NO_POSITION when the child is no
                            // longer bound to an adapter item.
                            RecyclerItemTouchListener.this.listener.onItemLongClick(child,
                                    recyclerView.getChildAdapterPosition(child));
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            // Returning true claims the tap's final event, so the row does not also receive it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
