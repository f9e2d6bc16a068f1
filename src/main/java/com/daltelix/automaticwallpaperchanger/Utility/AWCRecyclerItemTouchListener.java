/*
 * Tells a tap from a long press on a RecyclerView cell and reports the cell's view and adapter
 * position to the listener.
 */
package com.daltelix.automaticwallpaperchanger.Utility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class AWCRecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public AWCRecyclerItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        // The detector sees only the events that onInterceptTouchEvent passes it, so gestures are
        // judged on touches that land over a cell.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true makes the detector's onTouchEvent return true for the finger-up of a
            // quick tap, and onInterceptTouchEvent takes that as a click.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            // A long press fires from the detector's own delayed message while the finger is still
            // down, not through a return value, so the cell is looked up again here and reported
            // directly; a press between cells reports nothing.
            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    /**
     * Because of the short-circuit, an event that lands on no cell never reaches the detector.
     * Returning true after a tap claims the gesture, so the RecyclerView does not also act on that
     * event.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    /**
     * Nothing to do here: a tap is already reported during interception.
     */
    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
