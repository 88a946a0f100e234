package com.cn19.p8kuai8;

import android.annotation.SuppressLint;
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

/**
 * Shows the admin recommend list one column at a time, filtered by the keyword box. A worker
 * thread with its own Looper (inHandler) fetches pages. The main-thread handler puts each page
 * into mDataList and redraws.
 */
public class RecommendAdminFragment extends PreferenceFragment{
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerViewAdapterRecommendAdminList mRecyclerViewAdapter;
    private List<JSONObject> mDataList = new ArrayList<JSONObject>();

    private String mTitle;
    int page_no=1;

    private Handler inHandler;

    private Button search_recommend_admin;
    private EditText keyword_recommend_admin;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The worker starts before the view exists. inHandler is set only once its Looper is
        // prepared, so early setList calls may find it null.
        new Thread(runnable).start();
        return inflater.inflate(R.layout.fragment_recommend_admin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = "推荐商品列表";
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)view.findViewById(R.id.pullLoadMoreRecyclerView_recommendadminlist);

        //设置布局管理器
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setRefreshing(true);//自动刷新
        mRecyclerViewAdapter = new RecyclerViewAdapterRecommendAdminList(getActivity(),mDataList);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);

        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
                // Clearing and then requesting page 1 rebuilds the list instead of extending it.
                if (mDataList !=null) {
                    mDataList.clear();
                }
                setList();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        search_recommend_admin=(Button)view.findViewById(R.id.search_recommend_admin);
        search_recommend_admin.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mDataList !=null) {
                    mDataList.clear();
                }
                setList();
            }
        });
    }

    private boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each change to visible requests page 1 again; its reply replaces the list.
        if(getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible(){
        lazyLoad();
    }

    protected void lazyLoad(){
        if(!isVisible){
            return ;
        }
        setList();
    }

    protected void onInvisible(){

    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so adapter and indicator
     * changes happen only there. The "value" string is not used to redraw.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            Bundle b = msg.getData();
            String result = b.getString("value");
            //列表只在主线程改动:第一页替换原有数据,页面再次可见时不重复列出;之后的页追加
            if (msg.obj != null) {
                if (msg.arg1 == 1) mDataList.clear();
                mDataList.addAll((List<JSONObject>) msg.obj);
            }
            mRecyclerViewAdapter.notifyDataSetChanged();
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        }
    };

    /**
     * Incremented before sending, so the first load-more asks for page 2. inHandler must already
     * exist.
     */
    protected void loadMore(){
        page_no++;
        inHandler.obtainMessage(0,page_no).sendToTarget();
    }

    private void setList() {
        page_no = 1;
        if (inHandler != null) {
            inHandler.obtainMessage(0, page_no).sendToTarget();
        }
    }

    //后台线程,按页码和关键字请求列表数据
    Runnable runnable=new Runnable()
    {
        @Override
        public void run()
        {
            // prepare() must run before new Handler(), since the handler binds to this thread's
            // Looper.
            Looper.prepare();
            inHandler=new Handler()
            {
                @Override
                public void handleMessage(Message pageMessage)
                {
                    // pageMessage.obj must be a boxed Integer.
                    int requested_page_no=(int)pageMessage.obj;

                    String PlatformAppkey = Resource19.PlatformAppkey;
                    String url = "http://shop-api.example/api/Recommend/list";
                    JSONObject param = new JSONObject();

                    try {
                        param.put("PlatformAppkey", PlatformAppkey);
                        param.put("page_no", requested_page_no);
                        // Six items per page.
                        param.put("page_size", 6);
                        // Read on the worker thread when the request is handled; once the view is
                        // gone the request is dropped. The text sent is whatever the box holds at
                        // that moment.
                        View view = getView();
                        //视图已销毁时不再请求
                        if (view == null) return;
                        keyword_recommend_admin = (EditText) view.findViewById(R.id.keyword_recommend_admin);
                        String keyword=keyword_recommend_admin.getText().toString().trim();
                        // A blank or whitespace-only keyword omits the field.
                        if (!keyword.equals("")) {
                            param.put("keyword", keyword);
                        }
                    } catch (JSONException e) {
                        e.getStackTrace();
                    }
                    String r=CommonUse.postURLResponse(url,param);
                    //回复到达时碎片可能已离开Activity,此时不再提示
                    Activity activity = getActivity();
                    if (activity == null) return;


                    // After trimming, at most one leading and one trailing quote are removed, for
                    // a reply sent as a quoted JSON string.
                    r=r.trim();//去除首尾空白字符
                    boolean quoted = r.startsWith("\"");
                    //去掉首尾的引号
                    if(r.length()>=1&&r.substring(0,1).equals("\"")) {
                        r=r.substring(1,r.length());
                    }

                    if(r.length()>=1&&r.substring(r.length()-1,r.length()).equals("\"")) {
                        r=r.substring(0,r.length()-1);
                    }
                    // Only a reply sent as a quoted string has its escapes undone, once: each
                    // backslash and the character after it become that character. Example:
                    // "[{\"id\":1}]" with its outer quotes becomes [{"id":1}]. A plain JSON reply
                    // keeps its escapes for the parser.
                    //搜寻替换\\
                    if (quoted) r=r.replaceAll("\\\\(.)","$1");
                    JSONArray ja=null;
                    List<JSONObject> page=null;
                    try {
                        // Replies of 10 characters or fewer, such as [], are skipped, so the
                        // empty-page toast needs a longer text that parses to an empty array.
                        if (r.length()>10) {//只处理有内容的返回
                            // A reply that is an object is parsed as a status and adds no rows.
                            // Only status 0 shows its message.
                            if (r.startsWith("{")) {
                                JSONObject jn = new JSONObject(r);
                                if (jn.get("status").toString().equals("0")) {
                                    Toast.makeText(activity, jn.get("message").toString(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                ja = new JSONArray(r);
                            }


                            if (ja != null && ja.length() <= 0) {
                                Toast.makeText(activity, "没有更多数据", Toast.LENGTH_LONG).show();
                            }

                            if (ja != null) {
                                page = new ArrayList<JSONObject>();
                                JSONObject dataoke;
                                // Collected in reply order. A parse error keeps the rows collected
                                // before it.
                                for (int j = 0; j < ja.length(); j++) {
                                    dataoke = ja.getJSONObject(j);
                                    page.add(dataoke);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "jsonparse出错"+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Sent in every case, so the refresh or load-more indicator always stops. The
                    // page's rows, if any, go with it for the main thread to list.
                    Message msg=new Message();
                    msg.arg1 = requested_page_no;
                    msg.obj = page;
                    Bundle b = new Bundle();
                    b.putString("value", "setlistok");
                    msg.setData(b);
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
            Looper.loop();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图销毁时结束它的请求线程;下次onCreateView再启动新的
        if (inHandler != null) {
            inHandler.getLooper().quit();
        }
        //列表的行在它们的适配器离开列表时结束自己的线程
        mPullLoadMoreRecyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // inHandler stays null if the worker never assigned it.
        if(inHandler != null){ //确保handler不为空
            inHandler.removeCallbacks(runnable);
        }
    }
}
