/*
 * Tests the focus interception of the two layout managers. list builds a 1000x1000 RecyclerView
 * with 100x100 items and lays it out, so every item has an attached view that findViewByPosition
 * can return. onInterceptFocusSearch returning the same view keeps focus in place. Returning null
 * leaves the ordinary focus search to act.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeLayoutManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Even five 100-pixel items fit in 1000 pixels, so every position has a laid-out view.
     */
    private RecyclerView list(RecyclerView.LayoutManager manager, int items) {
        RecyclerView view = new RecyclerView(context);
        view.setLayoutManager(manager);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView item = new TextView(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        return view;
    }

    @Test
    public void aRowKeepsFocusOnItsLastItem() {
        SafeLinearLayoutManager manager = new SafeLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL);
        list(manager, 3);
        View last = manager.findViewByPosition(2);

        // Moving right from the last item returns that item, so focus stays on it. From the middle
        // item the result is null.
        assertSame(last, manager.onInterceptFocusSearch(last, View.FOCUS_RIGHT));
        assertNull(manager.onInterceptFocusSearch(manager.findViewByPosition(1), View.FOCUS_RIGHT));
    }

    @Test
    public void aGridMovesByRowsAndStopsAtItsEdges() {
        SafeGridLayoutManager manager = new SafeGridLayoutManager(context, 3);
        list(manager, 5);

        // With 3 columns, positions 0 to 2 form row one and 3 to 4 form row two. Down from 1 goes
        // to 4, the item below it in the same column.
        assertSame(manager.findViewByPosition(4), manager.onInterceptFocusSearch(manager.findViewByPosition(1), View.FOCUS_DOWN));
        // Position 3 is in the last row, so moving down keeps focus on it.
        assertSame(manager.findViewByPosition(3), manager.onInterceptFocusSearch(manager.findViewByPosition(3), View.FOCUS_DOWN));
        assertNull(manager.onInterceptFocusSearch(manager.findViewByPosition(3), View.FOCUS_LEFT));
        // Position 2 ends row one, so moving right keeps focus on it instead of wrapping to 3.
        assertSame(manager.findViewByPosition(2), manager.onInterceptFocusSearch(manager.findViewByPosition(2), View.FOCUS_RIGHT));
    }
}
