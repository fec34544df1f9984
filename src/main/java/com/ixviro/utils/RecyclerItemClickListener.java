package com.ixviro.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView. A tap is reported when the finger
 * lifts, before the row itself gets that event, so listeners set on the row's buttons in
 * onItemClick still receive the same tap. Nothing is intercepted.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the up event of a tap, which fires
                // onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Finds the row under the press; a press between rows reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees only events over a row, because of the checks before it, so a tap that
        // lifts between rows reports nothing.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // The position is RecyclerView.NO_POSITION (-1) for a row no longer in the adapter;
            // listeners must allow for it.
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // false lets the RecyclerView scroll and the row get the event.
        return false;
    }

    /**
     * Never called, because onInterceptTouchEvent never returns true.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
