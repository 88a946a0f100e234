/*
 * Robolectric tests for the home pager's lists against a stub server. Each test launches
 * Main2Activity, waits for a page's list to finish its first load, performs a user action such as
 * scrolling to the end, pulling down, tapping a tab or searching, then waits for the redraw. The
 * shown titles are compared with pages fetched directly from the server using the same parameters
 * the app sends. Several checks also require the rows to change only through the fragment's
 * main-thread handler.
 */
package com.cn19.p8kuai8;

import static com.cn19.p8kuai8.TestViews.findAll;
import static com.cn19.p8kuai8.TestViews.waitFor;
import static com.cn19.p8kuai8.TestViews.waitForToast;
import static com.cn19.p8kuai8.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
    /**
     * These three paths back the recommended page, the coupon page, and the channel and 其它 pages.
     */
    static final String RECOMMEND = "http://shop-api.example/api/Recommend/list";
    static final String DATAOKE = "http://shop-api.example/api/Dataoke/list";
    static final String TAOBAOKE = "https://shop.example/api/TaobaokeGoods/list";

    /** The list on a pager page once its first answer is shown (spinner stopped) with this many rows. */
    static RecyclerView loaded(Main2Activity activity, final int page, final int rows) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // A one-element array, so the lambda can hand the found list back out.
        final PullLoadMoreRecyclerView[] list = new PullLoadMoreRecyclerView[1];
        waitFor("page " + page + " with " + rows + " rows", () -> {
            // getItem returns the fragment, whose view stays null until the pager has created the
            // page.
            View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
            if (view == null) return false;
            list[0] = findAll(view, PullLoadMoreRecyclerView.class).get(0);
            SwipeRefreshLayout spinner = findAll(list[0], SwipeRefreshLayout.class).get(0);
            // Loaded means the spinner has stopped and the row count matches. For example, 6 for a
            // first page of six.
            return !spinner.isRefreshing() && list[0].getRecyclerView().getAdapter().getItemCount() == rows;
        });
        return list[0].getRecyclerView();
    }

    /** Does what a user does, then waits until the list is redrawn from the server with rows rows. */
    static void redrawn(final RecyclerView list, int rows, TestViews.UserAction userAction) throws Exception {
        try {
            // The wrapped failure message adds the expected count and the titles actually shown.
            TestViews.redrawn(list, userAction, () -> list.getAdapter().getItemCount() == rows);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " with " + rows + " rows; it shows " + titles(list));
        }
    }

    /** The titles the list shows, in list order (every row laid out). */
    static List<String> titles(RecyclerView list) {
        // Indexed by adapter position, so the order follows the data even if rows are laid out in
        // another order. A row that was never laid out stays null.
        String[] titles = new String[list.getAdapter().getItemCount()];
        for (View row : TestViews.rows(list)) titles[list.getChildAdapterPosition(row)] = title(row);
        return Arrays.asList(titles);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title_recommendindexlist)).getText().toString();
    }

    /** A list page straight from the stub server, asked as the app asks (with the platform token). */
    static String serverText(String url, int page, int pageSize, String keyword) throws Exception {
        // PlatformPwd goes out as taobaopwd. A null keyword is left out of the request entirely.
        JSONObject param = new JSONObject().put("PlatformAppkey", Resource19.PlatformAppkey)
                .put("taobaopwd", Resource19.PlatformPwd).put("page_no", page).put("page_size", pageSize);
        if (keyword != null) param.put("keyword", keyword);
        return CommonUse.postURLResponse(url, param);
    }

    /** One page of six straight from the stub server. */
    static JSONArray server(String url, int page, String keyword) throws Exception {
        // A page size of 6 matches the app's pages, so page 1 and page 2 line up with what the
        // list appends.
        return new JSONArray(serverText(url, page, 6, keyword));
    }

    static List<String> serverTitles(String url, int page, String keyword) throws Exception {
        JSONArray rows = server(url, page, keyword);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) titles.add(rows.getJSONObject(i).getString("title"));
        return titles;
    }

    static void tapTab(Main2Activity activity, String title) {
        withText(activity.findViewById(R.id.magic_indicator), title).performClick();
    }

    /** A finger dragging the list down from its top and letting go. */
    static void pullDown(RecyclerView list) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // All events share one timestamp and move straight down x=100: a press at y=20, twenty-one
        // moves from 50 to 650 in steps of 30, then a release at 650.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 50; y <= 650; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
        // The drag is long enough to trigger a refresh, so the spinner must be showing by now.
        assertTrue("the pull shows the spinner", layout.isRefreshing());
        // The spinner reports a finished pull from View.onAnimationEnd, which Robolectric's view
        // animations never call: let the animation run, then deliver its end as a frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View circle = layout.getChildAt(i);
            // Every child other than the list is the spinner's circle view.
            if (circle == list) continue;
            // getMethod finds onAnimationEnd because View declares it public.
            Method end = circle.getClass().getMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(circle);
        }
    }

    @Test
    public void homeListsRecommendedGoodsInTwoColumnsAndScrollingToTheEndAppendsPageTwo() throws Exception {
        Main2Activity activity = Main2ActivityTest.launch();
        RecyclerView home = loaded(activity, 0, 6);
        // Two spans make the staggered grid two columns wide.
        assertEquals(2, ((StaggeredGridLayoutManager) home.getLayoutManager()).getSpanCount());

        // Scrolling 10000 pixels reaches the end, which loads page 2 and takes the list from 6 to
        // 12 rows.
        redrawn(home, 12, () -> TestViews.changesOnlyOnTheMainThread(home,
                ((IndexRecommendFragment) activity.indexfragment).handler, () -> home.scrollBy(0, 10000)));
        List<String> expected = new ArrayList<>(serverTitles(RECOMMEND, 1, null));
        expected.addAll(serverTitles(RECOMMEND, 2, null));
        // Page 2 must follow page 1 in server order, with no row repeated or lost.
        assertEquals(expected, titles(home));
        // A title containing escaped quotes has to survive JSON parsing intact.
        assertTrue(expected.contains("坚果零食大礼包\"年货\""));
    }

    @Test
    public void homeSearchButtonAndPullToRefreshReloadPageOneWithoutDuplicates() throws Exception {
        Main2Activity activity = Main2ActivityTest.launch();
        RecyclerView home = loaded(activity, 0, 6);
        redrawn(home, 12, () -> home.scrollBy(0, 10000));
        // The search button with an empty box reloads page 1, so 12 rows go back to 6.
        redrawn(home, 6, () -> activity.findViewById(R.id.search_recommend_index).performClick());

        home.scrollBy(0, -100000);
        redrawn(home, 12, () -> home.scrollBy(0, 10000));
        home.scrollBy(0, -100000);
        // Pulling down likewise replaces the rows with page 1 instead of adding to them.
        redrawn(home, 6, () -> pullDown(home));
        assertEquals(serverTitles(RECOMMEND, 1, null), titles(home));
    }

    @Test
    public void homeLoadMoreWithAStatusZeroReplyToastsItsMessageAndAddsNothing() throws Exception {
        RecyclerView home = loaded(Main2ActivityTest.launch(), 0, 6);
        String appkey = Resource19.PlatformAppkey;
        // The stub server replies with status zero to a wrong key. The finally block restores the
        // key even when the wait fails.
        Resource19.PlatformAppkey = "wrong-key";
        try {
            // The count stays at 6, so nothing is appended.
            redrawn(home, 6, () -> home.scrollBy(0, 10000));
            waitForToast("应用密钥无效");
        } finally {
            Resource19.PlatformAppkey = appkey;
        }
        assertEquals(serverTitles(RECOMMEND, 1, null), titles(home));
    }

    @Test
    public void couponGoodsTabListsDataokeGoodsFilteredByItsKeywordBox() throws Exception {
        Main2Activity activity = Main2ActivityTest.launch();
        RecyclerView quan = loaded(activity, 1, 6);
        // Tapping the tab shows pager page 1, and the rows must stay at 6.
        redrawn(quan, 6, () -> tapTab(activity, "优惠券商品"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(serverTitles(DATAOKE, 1, null), titles(quan));

        ((EditText) activity.findViewById(R.id.keyword_recommend_quan)).setText("杯");
        // The keyword 杯 narrows the list to 2 rows, and the new rows must arrive through the
        // coupon fragment's handler.
        redrawn(quan, 2, () -> TestViews.changesOnlyOnTheMainThread(quan, ((QuanFragment) activity.quanfragment).handler,
                () -> activity.findViewById(R.id.search_recommend_quan).performClick()));
        assertEquals(Arrays.asList("不锈钢真空保温杯", "创意陶瓷马克杯"), titles(quan));
    }

    @Test
    public void channelTabListsItsChannelAndOtherListsEveryChannel() throws Exception {
        // Page 10 reads the static SearchKeyword, so it is cleared first to list everything.
        Resource19.SearchKeyword = ""; // as a fresh start has it: page 10 doubles as the search result
        Main2Activity activity = Main2ActivityTest.launch();
        loaded(activity, 0, 6);
        // The women's channel page holds only two products, so its first load has 2 rows.
        RecyclerView women = loaded(activity, 2, 2);
        redrawn(women, 2, () -> tapTab(activity, "女装"));
        assertEquals(Arrays.asList("韩版修身女装连衣裙", "女装春秋针织开衫"), titles(women));

        // the channel's own box searches it
        TimeFragment page = (TimeFragment) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager))
                .getAdapter()).getItem(2);
        ((EditText) page.getView().findViewById(R.id.keyword_recommend_time)).setText("连衣裙");
        redrawn(women, 1, () -> TestViews.changesOnlyOnTheMainThread(women, page.handler,
                () -> page.getView().findViewById(R.id.search_recommend_time).performClick()));
        assertEquals(Arrays.asList("韩版修身女装连衣裙"), titles(women));

        tapTab(activity, "其它");
        // 其它 is pager page 10. Its list must equal the server's unfiltered first page, which
        // includes goods from several channels.
        List<String> other = titles(loaded(activity, 10, 6));
        assertEquals(serverTitles(TAOBAOKE, 1, null), other);
        assertTrue(other.toString(), other.contains("韩版修身女装连衣裙") && other.contains("男装休闲夹克外套")
                && other.contains("男装纯棉短袖T恤\"重磅款\""));
    }
}
