/*
 * Shows a list fetched from a server, which the user can filter by a typed keyword, refresh by
 * pulling down, and extend page by page. onCreateView starts a worker thread whose Looper hosts
 * inHandler. Each message sent to inHandler carries a page number; the worker posts that request,
 * parses the reply and sends the items back to handler, with the page number in arg1. setList asks
 * for page 1 and loadMore for the next page, both through inHandler, so requests run one after
 * another on the worker. listUrl and newAdapter supply the endpoint and the row adapter.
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

/**
 * Paged list screen: a background looper thread fetches pages of 6 items, and the main-thread
 * handler puts them into mDataList and redraws the list.
 */
public class TaobaokeDelFragment extends PreferenceFragment {
    private String mTitle;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    /**
     * The adapter is given this same list instance, so clearing or filling it in place followed by
     * notifyDataSetChanged is what the rows show.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private RecyclerView.Adapter mRecyclerViewAdapter;

    private Button search_taobaoke_del;
    private EditText keyword_taobaoke_del;

    /**
     * Mirrors the user-visible hint; lazyLoad only requests a page while it is true.
     */
    private boolean isVisible;

    /**
     * Assigned on the worker thread after Looper.prepare, so it is null until that thread runs.
     * While it is null, setList sends nothing; the worker then posts its own setList once
     * inHandler exists.
     */
    private Handler inHandler;
    /**
     * The last page asked for, changed only on the main thread: setList resets it to 1 and
     * loadMore adds 1. For example, a refresh followed by two load-mores requests page 3.
     */
    int page_no = 1;

    /**
     * Created on the thread that builds the fragment. It lists the page the message carries, if
     * any, redraws the list and stops the pull or load-more spinner.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            //列表只在主线程改动:第一页替换原有数据,页面再次可见时不重复列出;之后的页追加
            if (msg.obj != null) {
                if (msg.arg1 == 1) mDataList.clear();
                mDataList.addAll((List<JSONObject>) msg.obj);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //设置一个线程，把消息放进队列
            //操作handler，获取一个Looper
            Looper.prepare();
            //操作handler，创建Handler对象
            inHandler = new Handler() {
                @Override
                public void handleMessage(Message pageMessage) {
                    // Read from the message rather than page_no, because page_no may change on the
                    // main thread before this request runs.
                    int requested_page_no = (int) pageMessage.obj;
                    String PlatformAppkey = Resource19.PlatformAppkey;
                    String url = listUrl();
                    //设置参数
                    JSONObject param = new JSONObject();
                    try {
                        param.put("PlatformAppkey",PlatformAppkey);
                        param.put("page_no",requested_page_no);
                        param.put("page_size",6);

                        View view = getView();
                        //视图已销毁时不再请求
                        if (view == null) return;
                        // The keyword is re-read from the box for every request, so later pages
                        // use whatever text is in the box when they are fetched. If the trimmed
                        // text is empty, no keyword is sent and the list is unfiltered.
                        keyword_taobaoke_del = (EditText) view.findViewById(R.id.keyword_taobaoke_del);
                        String keyword = keyword_taobaoke_del.getText().toString().trim();
                        if(!"".equals(keyword)) {
                            param.put("keyword", keyword);
                        }

                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    // This call blocks the worker thread. Because the Looper handles one message
                    // at a time, queued page requests wait until this one finishes.
                    String r = CommonUse.postURLResponse(url,param);
                    //回复到达时碎片可能已离开Activity,此时不再提示
                    Activity activity = getActivity();
                    if (activity == null) return;
                    //去掉 r 中多余的双引号和反斜杠
                    r = r.trim();
                    // Recorded before the quotes are stripped, because only a reply that arrived
                    // as a quoted string gets its backslash escapes removed.
                    boolean quoted = r.startsWith("\"");
                    // Each end is checked on its own, and at most one quote is removed from each.
                    // A reply of "abc would become abc.
                    if(r.length()>=1&&r.substring(0,1).equals("\"")){
                        r = r.substring(1, r.length());
                    }
                    if(r.length()>=1&&r.substring(r.length()-1,r.length()).equals("\"")) {
                        r = r.substring(0, r.length()-1);
                    }
                    // Only for a body sent as a quoted string, each backslash and the character
                    // after it become that character: [{\"a\":1}] becomes [{"a":1}]. A plain
                    // JSON body keeps its escapes for the parser.
                    if (quoted) r = r.replaceAll("\\\\(.)", "$1");
                    List<JSONObject> page = null;
                    try {
                        // A body of 10 characters or fewer is not parsed at all, so page stays
                        // null and the list is left as it is. An empty array "[]" is one such
                        // body, so it shows no "no more data" toast.
                        if(r.length()>10) {
                            JSONArray ja =null;
                            // A body that is an object is read as an error object. ja stays null,
                            // so nothing is listed.
                            if(r.startsWith("{")){
                                //表示返回错误信息
                                JSONObject jn = new JSONObject(r);
                                // The status is compared as text, so both a numeric 0 and a string
                                // "0" match. A reply without status or message makes get throw,
                                // and that failure ends up in the catch below.
                                if(jn.get("status").toString().equals("0")) {
                                    Toast.makeText(activity, jn.get("message").toString(), Toast.LENGTH_LONG).show();
                                }
                            }else {
                                ja = new JSONArray(r);
                            }
                            // An empty array still produces an empty, non-null page. For page 1,
                            // the main thread then clears the list.
                            if(ja!=null&&ja.length()<=0){
                                //没有更多的数据了 给一条 信息
                                Toast.makeText(activity, "没有更多数据", Toast.LENGTH_LONG).show();
                            }
                            // The main thread appends the items, or replaces the list with a
                            // page 1.
                            if(ja!=null) {
                                page = new ArrayList<JSONObject>();
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject dataoke = ja.getJSONObject(j);
                                    page.add(dataoke);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // If an element is not an object, page keeps the items read before it, and
                        // those items are still sent.
                        Toast.makeText(activity, "jsonparse出错"+e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    //通知主线程刷新列表
                    Message msg = new Message();
                    // The handler uses this value to decide between the two cases: 1 replaces the
                    // list, while any other page is appended.
                    msg.arg1 = requested_page_no;
                    msg.obj = page;
                    // Always sent, even after an error or a parse failure, so the spinner stops.
                    // The page's items, if any, go with it for the main thread to list.
                    Bundle data = new Bundle();
                    data.putString("value","setlistok");
                    msg.setData(data);
                    // handler belongs to the thread that created the fragment, so the list and its
                    // views are changed there and never on the worker.
                    handler.sendMessage(msg);
                }
            };

            //线程的Handler建好后,回到主线程请求第一页
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setList();
                }
            });
            //使线程开始处于无限循环的状态
            Looper.loop();
        }
    };

    /**
     * Where the list comes from, and its rows; TaobaokeAdminFragment shows another list with its own.
     */
    String listUrl() {
        return "https://shop.example/api/Admin/taobaokelist";
    }

    RecyclerView.Adapter newAdapter(List<JSONObject> dataList) {
        return new RecyclerViewAdapterTaobaokeDelList(this.getActivity(), dataList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new worker thread is started each time a view is created. Its inHandler replaces the
        // one left by the previous view, whose Looper onDestroyView quit.
        new Thread(runnable).start();
        return inflater.inflate(R.layout.fragment_taobaoke_del, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        mTitle = "淘宝客商品列表";
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView_taobaokedellist);
        mPullLoadMoreRecyclerView.setLinearLayout();
        // The spinner shows until the first reply reaches handler, which calls
        // setPullLoadMoreCompleted.
        mPullLoadMoreRecyclerView.setRefreshing(true);

        mRecyclerViewAdapter = newAdapter(mDataList);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Cleared before reloading page 1, whose reply replaces the list.
                if(mDataList!=null){
                    //判断列表缓存的数据,有则清空
                    mDataList.clear();
                }
                // Going through setList resets page_no to 1, so a later load-more continues from
                // page 2.
                setList();
            }
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        search_taobaoke_del = (Button) view.findViewById(R.id.search_taobaoke_del);
        search_taobaoke_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDataList!=null){
                    //判断列表缓存的数据,有则清空
                    mDataList.clear();
                }
                // Reloads from page 1; the worker reads the box when it runs the request, so it
                // uses the newly typed keyword.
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
            // This can run before the view or the worker exists. In that case inHandler is null
            // and page 1 comes from the worker's own posted setList instead.
            setList();
        }
    }

    protected void onInvisible() {

    }

    protected void loadMore() {
        // page_no is incremented before the request is sent, so each load-more asks for the page
        // after the last one requested.
        page_no = page_no + 1;
        inHandler.obtainMessage(0,page_no).sendToTarget();
    }

    private void setList(){
        page_no = 1;
        if(inHandler!=null) {
            inHandler.obtainMessage(0,page_no).sendToTarget();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图销毁时结束它的请求线程;下次onCreateView再启动新的
        if (inHandler != null) {
            // Quitting the worker's Looper drops any page requests still queued. A request already
            // running still finishes and sends its reply to handler.
            inHandler.getLooper().quit();
        }
        //列表的行在它们的适配器离开列表时结束自己的线程
        mPullLoadMoreRecyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(inHandler!=null) {
            inHandler.removeCallbacks(runnable);
        }
    }
}
