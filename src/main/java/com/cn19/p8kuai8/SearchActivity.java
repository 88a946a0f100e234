/*
 * Shows a pull-to-refresh list of generated sample product titles, filled in blocks of 20. setList
 * and loadMore each post a runnable to one main-thread Handler with a 500 ms delay. That runnable
 * appends to mDataList, notifies the adapter and ends the refresh or load-more indicator. The
 * counter i is shared between them: setList restarts numbering at 0, and loadMore continues from
 * where the last fill stopped.
 */
package com.cn19.p8kuai8;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/* 此页面是搜索页 */
public class SearchActivity extends AppCompatActivity {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerViewAdapter mRecyclerViewAdapter;
    private String mTitle;
    private Handler handler;
    private Runnable runnable;
    private boolean isVisible = false;

    private List<String> mDataList = new ArrayList<>();
    /**
     * Next number to append: a refresh gives items 0–19 and leaves i at 20, and two load-mores
     * then add 20–39 and 40–59, leaving i at 60.
     */
    private int i = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mTitle = getIntent().getStringExtra("title");
        // Called before the adapter exists; the runnable reads mRecyclerViewAdapter only when it
        // runs 500 ms later, after onCreate has assigned it.
        setList();
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.pullLoadMoreRecyclerView);
        // 设置RecyclerView 布局方式为线形布局
        mPullLoadMoreRecyclerView.setLinearLayout();
        // 设置下拉刷新是否可见
        mPullLoadMoreRecyclerView.setRefreshing(true);

        mRecyclerViewAdapter = new RecyclerViewAdapter(this, mDataList);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);

        // 设置上下拉刷新监听
        mPullLoadMoreRecyclerView
                .setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
                    @Override
                    public void onRefresh() {
                        // Cleared now and refilled 500 ms later by setList's runnable, which
                        // numbers from 0 again.
                        mDataList.clear();
                        setList();
                    }

                    @Override
                    public void onLoadMore() {
                        loadMore();
                    }
                });
    }
    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
        if (!isVisible) {
            return;
        }
        setList();
    }

    protected void onInvisible() {
    }

    // 分页加载
    protected void loadMore() {
        runnable = new Runnable() {

            public void run() {
                // Reads i when the runnable runs, not when loadMore was called, so two load-mores
                // queued back to back append consecutive blocks.
                for (int j = i; j < i + 20; j++) {
                    mDataList.add("逸阳女裤2016新款夏季弹力八分裤七分牛仔裤女薄款铅笔小脚裤大码" + j);
                }
                i = i + 20;
                mRecyclerViewAdapter.notifyDataSetChanged();
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        };
        if (handler == null) handler = new Handler();
        handler.postDelayed(runnable, 500);
    }

    private void setList() {
        Snackbar.make(findViewById(android.R.id.content), "Replace with your own action",
                Snackbar.LENGTH_LONG).setAction("Action", null).show();

        runnable = new Runnable() {

            // Runs on the main thread through handler, so it can notify the adapter and stop the
            // refresh indicator directly.
            public void run() {
                i = 0;
                while (i < 20) {
                    mDataList.add("搜索女裤2016新款夏季弹力八分裤七分牛仔裤女薄款铅笔小脚裤大码" + i);
                    i++;
                }
                mRecyclerViewAdapter.notifyDataSetChanged();
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
        };
        // Each call replaces runnable; every runnable goes through the one handler, so onDestroy
        // can cancel all that are still pending.
        if (handler == null) handler = new Handler();
        handler.postDelayed(runnable, 500);
    }

    public void GoBack(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("wxl","onDestroy");
        // Cancels the pending runnables so they do not update views after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
