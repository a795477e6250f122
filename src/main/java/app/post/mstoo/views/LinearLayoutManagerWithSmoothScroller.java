/*
 * Replaces the default smooth scroll with a LinearSmoothScroller built fresh on each call, whose
 * only change is where the target item comes to rest.
 */
package app.post.mstoo.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager whose smooth scroll stops with the target item at the top.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        // The false keeps the layout unreversed, so position 0 sits at the top.
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines the target's top up with the list's top even when it comes
                // in from below, where the default would stop it at the bottom edge.
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
