/*
 * Drives SearchActivity's pull-to-load list through its whole cycle. The list starts empty, fills
 * 20 rows after 500 ms of main-looper time, and grows to 40 on a scroll to the bottom. A refresh
 * brings it back to the first 20, and the 返回 label finishes the activity. row() brings a position
 * on screen and reads its text.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static String row(RecyclerView list, int position) {
        // The holder for a position exists only once it is laid out, so the list scrolls there and
        // the looper is idled first; each row's item view is itself the TextView.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void listFillsRefreshesLoadsMoreAndGoesBack() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        PullLoadMoreRecyclerView pull = (PullLoadMoreRecyclerView) activity.findViewById(R.id.pullLoadMoreRecyclerView);
        RecyclerView list = pull.getRecyclerView();
        assertEquals(0, list.getAdapter().getItemCount());
        // The first load is delayed, so the clock is advanced 500 ms before 20 rows can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).endsWith("大码0"));

        // Scrolling far past the end triggers load-more, appending rows 20 to 39.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(40, list.getAdapter().getItemCount());
        assertTrue(row(list, 39).endsWith("大码39"));

        // a pull: SwipeRefreshLayout hands it to its listener
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The listener is read reflectively and called directly, which replaces a pull gesture;
        // the refresh must reset the list from 40 rows to the first 20.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).endsWith("大码0"));

        withText(activity.findViewById(android.R.id.content), "返回").performClick();
        assertTrue(activity.isFinishing());
    }
}
