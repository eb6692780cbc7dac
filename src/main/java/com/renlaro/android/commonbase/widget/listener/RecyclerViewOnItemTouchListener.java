/*
 * Item touch listener for a RecyclerView that looks up the child under each touch point but never
 * intercepts. Touches therefore reach the list and its children unchanged. The nested callback
 * interface declares no methods.
 */
package com.renlaro.android.commonbase.widget.listener;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * OnItemTouchListener
 */
public class RecyclerViewOnItemTouchListener implements RecyclerView.OnItemTouchListener {

    // --------------------------------------------------------------------
    // Interface
    // --------------------------------------------------------------------

    /**
     * Interface definition for a callback to be invoked when an item in this
     * RecyclerView has been clicked.
     */
    public interface OnItemClickListener {}

    @Override
    public final boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        view.findChildViewUnder(e.getX(), e.getY());

        // Returning false means RecyclerView never routes the gesture to this listener's
        // onTouchEvent.
        return false;
    }

    @Override
    public final void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
