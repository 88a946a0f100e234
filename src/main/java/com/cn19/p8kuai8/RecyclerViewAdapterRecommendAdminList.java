/*
 * Shows recommended goods as JSON rows and lets an admin delete a row from the recommendation list
 * on the server, open its item page, or open its coupon link. A confirmed delete builds
 * "source:id|title". The source is "dataoke" when the row shows a coupon link and "taobaoke"
 * otherwise. That text goes to a worker thread's handler, which was started when the adapter was
 * attached. That thread posts the request and parses the reply, then hands the row removal and the
 * refresh to mHandler on the thread that built the adapter. Detaching quits the worker's Looper.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.alibaba.sdk.android.trade.page.Page;
import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterRecommendAdminList extends RecyclerView.Adapter<RecyclerViewAdapterRecommendAdminList.ViewHolder> {
    /**
     * Shared by reference with the caller; delete removes rows from it in place.
     */
    private List<JSONObject> dataList;
    private Activity mActivity;
    /**
     * Null until the worker thread has prepared its Looper; each attach replaces it with the
     * handler of the newly started thread.
     */
    public Handler inHandler_set;

    ItemDetailPage itemDetailPage;
    /**
     * Assigned when the first row view is created, so it is ready before any item image can be
     * clicked.
     */
    TradeService tradeService;

    RecyclerViewAdapterRecommendAdminList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_recommend_admin_list, parent, false);
        ViewHolder vh = new ViewHolder(view);

        tradeService = AlibabaSDK.getService(TradeService.class);

        return vh;
    }

    //一个列表一个子线程:适配器接到列表时启动,离开列表时结束
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attach starts a fresh thread. Its Looper keeps it alive and runs delete requests
        // one after another until detach quits it.
        new Thread(runnable_set).start();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (inHandler_set != null) {
            // Ends the worker's Looper.loop so its thread can exit; pending delete messages are
            // discarded.
            inHandler_set.getLooper().quit();
        }
    }

    Runnable runnable_set = new Runnable() {
        @Override
        public void run() {
            // 关联子线程的Handler与线程
            Looper.prepare();
            // This Handler binds to the worker Looper prepared on the line above, so the network
            // call in handleMessage stays off the UI thread.
            inHandler_set = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String input = (String) msg.obj;
                    // An input such as "dataoke:12345|Title" splits into the prefixed id and the
                    // title. An empty title leaves a single part, and nothing is sent.
                    String[] parts = input.split("\\|");
                    if (parts.length >= 2) {
                        String PlatformAppkey = Resource19.PlatformAppkey;

                        String url = "https://shop-api.example/api/Recommend/delgoods";
                        // Unlike the dataoke delete list, this request sends the platform session
                        // rather than a password, and passes idstr with its source prefix intact.
                        JSONObject param = new JSONObject();
                        try {
                            param.put("PlatformAppkey", PlatformAppkey);
                            param.put("session", Resource19.PlatformSession);
                            param.put("idstr", parts[0]);
                            param.put("title", parts[1]);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }

                        // Blocking POST; its string reply is cleaned up and parsed below.
                        String r = CommonUse.postURLResponse(url, param);

                        // Strips one surrounding quote at each end and every backslash. A quoted
                        // reply with escaped inner quotes therefore becomes a plain JSON object,
                        // including any backslashes that belonged in the message.
                        r = r.trim();
                        if (r.length() >= 1 && r.substring(0, 1).equals("\"")) {
                            r = r.substring(1, r.length());
                        }
                        if (r.length() >= 1 && r.substring(r.length() - 1, r.length()).equals("\"")) {
                            r = r.substring(0, r.length() - 1);
                        }
                        r = r.replaceAll("\\\\", "");

                        try {
                            // Short replies, and replies without "message", end here silently.
                            if (r.length() > 10 && r.contains("message")) {
                                JSONObject jn = new JSONObject(r);
                                // Read as text, so a numeric or a string 0 behaves the same in the
                                // checks below.
                                String sstatus = jn.get("status").toString();
                                if (sstatus.equals("0")) {
                                }
                                Toast.makeText(mActivity, jn.get("message").toString(), Toast.LENGTH_LONG).show();

                                // idstr has the form "source:id"
                                String delid = parts[0].split(":")[1];
                                //列表只在主线程改动:找到并去掉该行交给mHandler
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // delid is the text after the colon, so
                                        // "dataoke:12345|Title" matches rows whose GoodsID, or
                                        // failing that open_iid, is "12345"; the source prefix is
                                        // used only by the server.
                                        JSONObject findjs = null;
                                        for (JSONObject js : dataList) {
                                            String CurrentId = "";
                                            if (js.has("open_iid")) {
                                                CurrentId = js.optString("open_iid");
                                            }
                                            if (js.has("GoodsID")) {
                                                CurrentId = js.optString("GoodsID");
                                            }
                                            if (CurrentId.equals(delid)) {
                                                findjs = js;
                                            }
                                        }
                                        //删除失败时保留该行
                                        if (findjs != null && !sstatus.equals("0")) {
                                            // Removal happens only for a status other than "0",
                                            // and only for the last matching row found.
                                            dataList.remove(findjs);
                                        }
                                    }
                                });

                                // Sent after the posted runnable on the same queue, so
                                // notifyDataSetChanged runs once the removal is done.
                                mHandler.sendEmptyMessageDelayed(0, 0);
                            }

                        } catch (JSONException e)   /* json解析错误*/ {
                            // Covers a reply that mentions "message" but cannot be parsed, or
                            // lacks status or message.
                            Toast.makeText(mActivity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            // 启动循环,监听消息
            Looper.loop();    //会阻塞线程，且之后的代码不会执行
        }
    };


    /**
     * Bound to the constructing thread's Looper; every message it gets refreshes the whole list.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Rows with open_iid get the commission layout and a hidden coupon button. The other rows
        // get coupon price, final price and a visible button. For price 30, Quan_price 10 and
        // promotion_price 20, the top line reads "￥30 优惠券:10 最终:20".
        JSONObject CurrentData = dataList.get(position);
        try {
            if (CurrentData.has("open_iid")) {
                String top_title = "￥" + CurrentData.get("price").toString() + " 佣金:" + CurrentData.get("commission") + " 促销价格:" + CurrentData.get("promotion_price");
                holder.topprice_recommendadminlist.setText(top_title);
                holder.title_recommendadminlist.setText(CurrentData.get("title").toString());

                holder.open_iid_GoodsID_admin.setText(CurrentData.get("open_iid").toString());
                // A reused row may still hold a coupon link; delete reads it to tell the kinds apart.
                holder.Quan_m_link_recommend.setText("");

                holder.youhuiquan_recommend.setVisibility(View.GONE);
            } else {
                String top_title = "￥" + CurrentData.get("price").toString() + " 优惠券:" + CurrentData.get("Quan_price") + " 最终:" + CurrentData.get("promotion_price");
                holder.topprice_recommendadminlist.setText(top_title);
                holder.title_recommendadminlist.setText(CurrentData.get("title").toString());

                holder.open_iid_GoodsID_admin.setText(CurrentData.get("GoodsID").toString());

                // If the data's Quan_m_link is an empty string, this row still deletes with the
                // "taobaoke:" prefix, since the prefix is chosen from the text shown here.
                holder.Quan_m_link_recommend.setText(CurrentData.get("Quan_m_link").toString());
                holder.youhuiquan_recommend.setVisibility(View.VISIBLE);
            }

            Uri uri = Uri.parse(CurrentData.get("pic_url").toString());
            CommonUse.showThumb(uri, holder.showImage_recommendadmin);
        } catch (JSONException e) {
            // A missing key stops the binding at that point, so the image and the later views keep
            // the values of a previous row.
            e.getStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return dataList != null ? dataList.size() : 0;
    }


    /**
     * Finds the row's views once and attaches the delete, image and coupon handlers; all three
     * read the current view text when clicked, not the data captured at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title_recommendadminlist;
        TextView topprice_recommendadminlist;
        SimpleDraweeView showImage_recommendadmin;

        Button DelRecommend;

        TextView open_iid_GoodsID_admin;
        TextView RecommendAdminStatus;

        Button youhuiquan_recommend;
        TextView Quan_m_link_recommend;

        public ViewHolder(View itemView) {
            super(itemView);
            title_recommendadminlist = (TextView) itemView.findViewById(R.id.title_recommendadminlist);
            topprice_recommendadminlist = (TextView) itemView.findViewById(R.id.topprice_recommendadminlist);
            open_iid_GoodsID_admin = (TextView) itemView.findViewById(R.id.open_iid_GoodsID_admin);
            RecommendAdminStatus = (TextView) itemView.findViewById(R.id.RecommendAdminStatus);
            showImage_recommendadmin = (SimpleDraweeView) itemView.findViewById(R.id.showImage_recommendadmin);
            DelRecommend = (Button) itemView.findViewById(R.id.DelRecommend);

            youhuiquan_recommend = (Button) itemView.findViewById(R.id.youhuiquan_recommend);
            Quan_m_link_recommend = (TextView) itemView.findViewById(R.id.Quan_m_link_recommend);

            DelRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确认
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("确定删除吗?");

                    builder.setNegativeButton("取消",
                            null);

                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @SuppressWarnings("unused")
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // The prefix starts as "taobaoke:" and becomes "dataoke:" when
                                    // the coupon link text is non-empty. For id 12345 with a link
                                    // shown, idstr is "dataoke:12345".
                                    String idstr = "taobaoke:";
                                    idstr += open_iid_GoodsID_admin.getText().toString();
                                    if (!Quan_m_link_recommend.getText().toString().equals("")) {
                                        idstr = "dataoke:";
                                        idstr += open_iid_GoodsID_admin.getText().toString();
                                    }
                                    String title = title_recommendadminlist.getText().toString().trim();

                                    // The message looks like "dataoke:12345|Title"; the worker
                                    // splits it on the bar first and then on the colon.
                                    String input = idstr + "|" + title;
                                    // Queues the request on the worker thread and returns at once;
                                    // the result comes back as a toast and a refresh.
                                    inHandler_set.obtainMessage(0, input).sendToTarget();
                                }
                            });
                    builder.show();
                }
            });

            showImage_recommendadmin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the item page for the id currently shown in this row.
                    openGoods(v, open_iid_GoodsID_admin.getText().toString());
                }
            });

            youhuiquan_recommend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openYouhuiquan(v, Quan_m_link_recommend.getText().toString());
                }
            });

        }
    }


    /**
     * Shows an item page for GoodsID with taobaoke_pid from Resource19, using the service stored
     * in onCreateViewHolder. A successful payment shows a short toast; failures are ignored.
     */
    void openGoods(final View itemView, String GoodsID) {
        itemDetailPage = new ItemDetailPage(GoodsID, null);

        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid = Resource19.taobaoke_pid;
        tradeService.show(itemDetailPage, taokeParams, mActivity, null, new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(itemView.getContext(), "成功", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows the coupon link as a page with the extra entry cqa set to "1" and no taoke params,
     * fetching the trade service on each call; both callbacks are empty.
     */
    void openYouhuiquan(final View itemView, String Quan_m_link) {
        Map<String, Object> exParams = new HashMap<String, Object>();
        exParams.put("cqa", "1");

        Page page = new Page(Quan_m_link, exParams);

        AlibabaSDK.getService(TradeService.class).show(page, null, mActivity, null, new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
            }
        });
    }


}
