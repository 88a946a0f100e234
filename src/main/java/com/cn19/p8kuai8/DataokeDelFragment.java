/*
 * Lists items from a remote list endpoint in pages of six, with keyword search, pull-to-refresh
 * and load-more. Creating the view starts a worker thread with its own Looper and inHandler; the
 * worker then posts setList to the main thread, so page 1 is requested once inHandler exists. Each
 * page number sent to inHandler becomes a request carrying the platform key and an optional
 * keyword. The reply is unquoted, parsed and returned through handler, which swaps in page 1 or
 * appends later pages. The row adapter comes from newAdapter, and onDestroyView stops the worker.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataokeDelFragment  extends PreferenceFragment {

    private boolean isVisible;// 是否可见
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    /**
     * Typed as a plain RecyclerView.Adapter so that whatever newAdapter returns fits here.
     */
    private RecyclerView.Adapter mRecyclerViewAdapter;
    /**
     * Shared with the adapter as the same object and changed only on the main thread. The worker
     * builds each page in its own list.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private EditText keyword_dataoke_del;
    private Button search_dataoke_del;

    /**
     * The main thread sets it, to 1 in setList and one higher in loadMore. Each request copies the
     * value into its message, so the worker never reads the field.
     */
    int page_no = 1;
    /**
     * Bound to the Looper of the thread that builds the fragment, so replies from the worker
     * update mDataList and the views on that thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData().getString("value");
            //列表只在主线程改动:第一页替换原有数据,页面再次可见时不重复列出;之后的页追加
            if (msg.obj != null) {
                if (msg.arg1 == 1) mDataList.clear();
                // The cast is unchecked. A null obj, from short, error or unparseable replies,
                // leaves the list as it was while the spinner is still stopped.
                mDataList.addAll((List<JSONObject>) msg.obj);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    };

    Runnable runnable = new Runnable() {

        // Looper.prepare lets this thread own inHandler and lets the Toast calls in that handler
        // run here. Looper.loop then blocks until onDestroyView quits the Looper.
        @Override
        public void run() {
            // 需要在子线程中处理的逻辑
            Looper.prepare();

            // Page requests are served one by one on this thread, so several queued load-mores are
            // fetched in order.
            inHandler = new Handler() {
                public void handleMessage(Message pageMessage) {
                    int requested_page_no = (int)pageMessage.obj;
                    String PlatformAppkey = Resource19.PlatformAppkey;
                    final String url = "https://api.example/api/Dataoke/list";
                    JSONObject param = new JSONObject();
                    try {
                        param.put("PlatformAppkey", PlatformAppkey);
                        param.put("page_no", requested_page_no);
                        param.put("page_size", 6);

                        //添加搜索相关
                        View view = getView();
                        //视图已销毁时不再请求
                        if (view == null) return;
                        // The box is read at handling time, and a keyword that is empty after
                        // trimming is left out of the request.
                        keyword_dataoke_del = (EditText) view.findViewById(R.id.keyword_dataoke_del);
                        String keyword = keyword_dataoke_del.getText().toString().trim();
                        if( !keyword.equals("") ){
                            param.put("keyword",keyword);
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    String r = CommonUse.postURLResponse(url, param);
                    //回复到达时碎片可能已离开Activity,此时不再提示
                    Activity activity = getActivity();
                    if (activity == null) return;
                    r = r.trim();
                    // Only a reply that started with a quote is unescaped below. A reply with just
                    // a trailing quote only has that quote removed.
                    boolean quoted = r.startsWith("\"");

                    // 替换开头的引号 "
                    if (r.length() >= 1 && (r.substring(0, 1)).equals("\"")) {
                        r = r.substring(1, r.length());
                    }
                    //替换结尾的引号"
                    if (r.length() >= 1 && (r.substring(r.length() - 1, r.length())).equals("\"")) {
                        r = r.substring(0, r.length() - 1);
                    }

                    // Removes each backslash and keeps the character it precedes. Example:
                    // "[{\"n\":2}]" becomes [{\"n\":2}] after the quote stripping above, then
                    // [{"n":2}] here.
                    if (quoted) r = r.replaceAll("\\\\(.)", "$1");

                    List<JSONObject> page = null;
                    // Text of 10 characters or fewer skips parsing. A bare [] is 2 characters, so
                    // it leaves page null and the list unchanged.
                    try {
                        //如果有数据
                        if (r.length() > 10) {
                            JSONArray ja = null;
                            //如果遇到了出错信息
                            if(r.startsWith("{")){
                                // An object reply never yields rows. A status of "0" or the number
                                // 0 shows its message; a missing key throws JSONException instead.
                                JSONObject jn = new JSONObject(r);
                                String code =  jn.get("status").toString();
                                if( code.equals("0") )
                                    Toast.makeText(activity, jn.get("message").toString(), Toast.LENGTH_LONG).show();
                            }else{
                                ja = new JSONArray(r);
                            }
                            //说明没有更多数据，提示
                            if ( ja  != null && ja.length() <= 0  ){
                                Toast.makeText(activity, "没有更多数据", Toast.LENGTH_LONG).show();
                            }

                            if( ja != null) {
                                // Built before the loop, so a non-object element still lets the
                                // rows before it be sent.
                                page = new ArrayList<JSONObject>();
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject dataoke = ja.getJSONObject(j);
                                    // Collected here; the main thread appends them to what is
                                    // listed, or replaces the list with a page 1.
                                    page.add(dataoke);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The message below is still sent after this, carrying any rows collected
                        // before the failure.
                        Toast.makeText(activity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    //向主线程的handler发送消息，以更新UI
                    Message msg = new Message();
                    msg.arg1 = requested_page_no;
                    msg.obj = page;
                    Bundle data = new Bundle();
                    data.putString("value", "setlistok");
                    msg.setData(data);
                    // Always sent, so setPullLoadMoreCompleted runs even after errors. The page's
                    // items, if any, go with it for the main thread to list.
                    handler.sendMessage(msg);

                }
            };

            //线程的Handler建好后,回到主线程请求第一页
            handler.post(new Runnable() {
                // Runs on the main thread only after inHandler is set, covering a setList that
                // found inHandler null and sent nothing.
                @Override
                public void run() {
                    setList();
                }
            });
            // 开始执行循环过程中的逻辑
            Looper.loop();
        }
    };


    /**
     * The rows; DataokeAdminFragment shows the same list with its own.
     */
    RecyclerView.Adapter newAdapter(List<JSONObject> dataList) {
        // Package-private and not final, so a subclass in this package can supply another adapter
        // over the same list; onViewCreated calls it once per view.
        return new RecyclerViewAdapterDataokeDelList(getActivity(), dataList);
    }

    /**
     * A new worker is started for each view. Its first setList is posted to the main thread's
     * queue, so it runs after this callback returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 启动子线程
        new Thread(runnable).start();

        View rootView = inflater.inflate(R.layout.fragment_dataoke_del, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mTitle = "淘宝客商品列表";

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)view.findViewById(R.id.pullLoadMoreRecyclerView_dataokedellist);
        mPullLoadMoreRecyclerView.setLinearLayout();
        // The spinner stays until the first reply reaches handler and calls
        // setPullLoadMoreCompleted.
        mPullLoadMoreRecyclerView.setRefreshing(true);

        mRecyclerViewAdapter = newAdapter(mDataList);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新，从第一页开始
                if( mDataList != null){
                    // Cleared at once, and the page-1 reply that setList requests clears it again
                    // before adding rows.
                    mDataList.clear();
                }
                setList();
            }
            @Override
            public void onLoadMore() {
                // 上拉加载下一页
                loadMore();
            }

        });


        /* 开始搜索按钮*/
        search_dataoke_del = (Button) view.findViewById(R.id.search_dataoke_del);
        search_dataoke_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( mDataList != null){
                    mDataList.clear();
                }

                //设置列表
                setList();

            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
        if (isVisible) {
            setList();
        }
    }

    protected void onInvisible() {
    }

    private String mTitle;
    ///////////////////列表操作/////////////////////////

    private Handler inHandler;

    protected void loadMore() {
        // Example: after page 1, two load-mores request pages 2 and 3, and their replies are
        // appended because arg1 is not 1.
        page_no++;

        // 向子线程inHandler发送消息，加载该页数据
        inHandler.obtainMessage(0,page_no).sendToTarget();
    }


    /**
     * Resets to page 1, whose reply replaces the list.
     */
    private void setList() {
        page_no = 1;// 重新开始。

        // 向子线程inHandler发送消息，加载该页数据;子线程还没建好inHandler时不发,它建好后自己请求第一页
        if (inHandler != null) {
            inHandler.obtainMessage(0,page_no).sendToTarget();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图销毁时结束它的请求线程;下次onCreateView再启动新的
        if (inHandler != null) {
            // Drops queued page requests and lets Looper.loop return, ending the worker thread
            // until onCreateView starts another.
            inHandler.getLooper().quit();
        }
        //列表的行在它们的适配器离开列表时结束自己的线程
        mPullLoadMoreRecyclerView.setAdapter(null);
    }

    /**避免出现挂住的情况
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( inHandler != null ){
            inHandler.removeCallbacks(runnable);
        }
    }
}
