/*
 * Shows a paged, searchable list of app users loaded from a remote endpoint, six rows per request.
 * Each onCreateView starts a worker thread that prepares a Looper, creates inHandler and then
 * posts setList to the main thread. From then on search, pull-to-refresh, load-more and becoming
 * visible send page numbers to inHandler. The worker builds the request from the platform key and
 * password in Resource19 plus any keyword, posts it, unquotes and parses the reply, and sends the
 * rows with their page number to handler. handler replaces the list for page 1, appends later
 * pages and stops the spinner.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceFragment;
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

public class AppuserListFragment  extends PreferenceFragment {

    private boolean isVisible;// 是否可见
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerViewAdapterAppUserList mRecyclerViewAdapter;
    /**
     * The adapter is given this same list object, so it is what the rows show. It is changed only
     * on the main thread; the worker builds a separate page list and hands it over in a message.
     */
    private List<JSONObject> mDataList = new ArrayList<>();
    private EditText keyword_appuser;
    private Button search_appuser;
    /**
     * Last page requested: setList resets it to 1 and loadMore increments it before sending. The
     * worker never reads this field, because each request carries its page number in the message.
     */
    int page_no = 1;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. The
     * worker's replies run there, so mDataList and the views are touched from one thread only.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData().getString("value");
            //列表只在主线程改动:第一页替换原有数据,页面再次可见时不重复列出;之后的页追加
            if (msg.obj != null) {
                if (msg.arg1 == 1) mDataList.clear();
                // The cast is unchecked. obj is null for short, error-status or unparseable
                // replies; the list is then kept as it was, but the spinner is still stopped
                // below.
                mDataList.addAll((List<JSONObject>) msg.obj);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    };

    Runnable runnable = new Runnable() {

        // Looper.prepare must come before new Handler() can bind to this thread. It also lets the
        // Toast calls in the handler below run here, since Toast needs a Looper thread.
        @Override
        public void run() {
            // 需要在子线程中处理的逻辑
            Looper.prepare();

            // Handles one message at a time on this single thread, so overlapping page requests
            // queue up and their replies reach handler in the order the requests were sent.
            inHandler = new Handler() {
                public void handleMessage(Message pageMessage) {
                    int requested_page_no = (int)pageMessage.obj;
                    String PlatformAppkey = Resource19.PlatformAppkey;
                    final String url = "https://api.example/api/User/user_list";
                    JSONObject param = new JSONObject();
                    try {
                        param.put("PlatformAppkey", PlatformAppkey);
                        param.put("taobaopwd", Resource19.PlatformPwd);
                        param.put("page_no", requested_page_no);
                        param.put("page_size", 6);

                        //添加搜索相关
                        View view = getView();
                        //视图已销毁时不再请求
                        if (view == null) return;
                        // The keyword is read when the message is handled, not when it was queued.
                        // Trimming means a keyword of only spaces counts as empty and is not sent.
                        keyword_appuser = (EditText) view.findViewById(R.id.keyword_appuser);
                        String keyword = keyword_appuser.getText().toString().trim();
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
                    // Recorded before the quotes are stripped, so only a reply that began with a
                    // quote is unescaped below. A reply that only ends with a quote just loses
                    // that quote.
                    boolean quoted = r.startsWith("\"");

                    // 替换开头的引号 "
                    if (r.length() >= 1 && (r.substring(0, 1)).equals("\"")) {
                        r = r.substring(1, r.length());
                    }
                    //替换结尾的引号"
                    if (r.length() >= 1 && (r.substring(r.length() - 1, r.length())).equals("\"")) {
                        r = r.substring(0, r.length() - 1);
                    }

                    // Drops each backslash and keeps the character after it. Example: the reply
                    // "[{\"id\":1}]" loses its outer quotes to become [{\"id\":1}], and this line
                    // turns that into [{"id":1}], which JSONArray can parse.
                    if (quoted) r = r.replaceAll("\\\\(.)", "$1");

                    List<JSONObject> page = null;
                    // Replies of 10 characters or fewer are not parsed: a bare [] is 2 characters,
                    // so page stays null and the list is left unchanged.
                    try {
                        //如果有数据
                        if (r.length() > 10) {
                            JSONArray ja = null;
                            //如果遇到了出错信息
                            if(r.startsWith("{")){
                                // An object reply is treated as a status message, and ja stays
                                // null so no rows are sent. If the status or message key is
                                // missing, JSONException is thrown and handled by the catch below.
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
                                // Created before the loop, so if a later element is not an object,
                                // the rows already added are still sent after the catch.
                                page = new ArrayList<JSONObject>();
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject appuser = ja.getJSONObject(j);
                                    // Rows are collected here; the main thread appends them, and a
                                    // page 1 replaces the list, so load-more grows it page by page.
                                    page.add(appuser);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    //向主线程的handler发送消息，以更新UI
                    Message msg = new Message();
                    msg.arg1 = requested_page_no;
                    msg.obj = page;
                    Bundle data = new Bundle();
                    data.putString("value", "setlistok");
                    msg.setData(data);
                    // Sent on success, error and empty results alike, so the spinner always stops.
                    // The page's rows, if any, go with it for the main thread to list.
                    handler.sendMessage(msg);

                }
            };

            //线程的Handler建好后,回到主线程请求第一页
            handler.post(new Runnable() {
                // This runs only after inHandler has been assigned. The first page is therefore
                // still requested even when an earlier setList, for example from
                // setUserVisibleHint, found inHandler null.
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
     * Starts a fresh worker every time the view is created. The worker's first setList is posted
     * to the main thread's queue, so it runs only after the current callback returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 启动子线程
        new Thread(runnable).start();

        View rootView = inflater.inflate(R.layout.fragment_appuser_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mTitle = "appuser列表";

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)view.findViewById(R.id.pullLoadMoreRecyclerView_Appuserlist);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setRefreshing(true);

        mRecyclerViewAdapter = new RecyclerViewAdapterAppUserList(getActivity(),mDataList);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新，从第一页开始
                if( mDataList != null){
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
        search_appuser = (Button) view.findViewById(R.id.search_appuser);
        search_appuser.setOnClickListener(new View.OnClickListener() {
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
        // Incremented before sending. Example: after setList asks for page 1, two load-mores ask
        // for pages 2 and 3, and their replies, with arg1 2 and 3, are appended.
        page_no++;

        // 向子线程inHandler发送消息，加载该页数据
        inHandler.obtainMessage(0,page_no).sendToTarget();
    }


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
            // Quitting drops page requests still queued and lets Looper.loop return, so the
            // worker's run ends. inHandler keeps the old Handler until the next worker replaces
            // it.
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
