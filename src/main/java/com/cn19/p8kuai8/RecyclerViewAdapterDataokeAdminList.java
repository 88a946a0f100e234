/*
 * Lists goods records for administration, each row showing price, coupon and final price, title,
 * picture and a recommend toggle taken from one JSONObject. Tapping the toggle flips a hidden
 * status view between "0" and "1", writes the new value back into that JSONObject, and sends
 * "GoodsID|title" to inHandler_set, a Handler on a background Looper thread started when the
 * adapter is attached and stopped when it is detached. That thread posts the goods to an add or a
 * delete endpoint according to the message's what, and toasts the server's message when status is
 * "0". Tapping the picture opens the item page and tapping the coupon button opens the coupon
 * link, both through the Alibaba TradeService.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class RecyclerViewAdapterDataokeAdminList extends RecyclerView.Adapter<RecyclerViewAdapterDataokeAdminList.ViewHolder> {

    ItemDetailPage itemDetailPage;
    TradeService tradeService;


    /**
     * Kept by reference, so the toggle's "status" writes change the caller's objects; a null list
     * makes getItemCount report zero.
     */
    private List<JSONObject> dataList;
    private Activity mActivity;

    RecyclerViewAdapterDataokeAdminList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_admin_list, parent, false);

        ViewHolder vh = new ViewHolder(view);

        // openGoods uses this field, and every click that reaches it comes from a holder built
        // here, so it has been set by then.
        tradeService = AlibabaSDK.getService(TradeService.class);

        return vh;
    }

    //一个列表一个子线程:适配器接到列表时启动,离开列表时结束
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        new Thread(runnable_set).start();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Ends Looper.loop() in runnable_set so the background thread can finish; nothing is
        // stopped if the handler was never created.
        if (inHandler_set != null) {
            inHandler_set.getLooper().quit();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject CurrentData = dataList.get(position);


        // Any missing key throws JSONException and ends binding at that field, so later views keep
        // what the recycled holder last showed.
        try {

            // For price 39.9, Quan_price 10 and promotion_price 29.9 this gives "￥39.9 优惠券:10
            // 最终:29.9".
            String top_title="￥"+CurrentData.get("price").toString() + " 优惠券:"+CurrentData.get("Quan_price")+" 最终:"+CurrentData.get("promotion_price");

            holder.topprice_dataoadminlist.setText(top_title);
            holder.title_dataikeadminlist.setText(CurrentData.get("title").toString());

            holder.GoodsID_admin.setText(CurrentData.get("GoodsID").toString());

            holder.Quan_m_link_admin.setText(CurrentData.get("Quan_m_link").toString());


            // Any status other than "0" counts as recommended and is shown as "1" in the hidden
            // view, e.g. "2" displays 已推荐 and stores 1.
            if (CurrentData.get("status").toString().equals("0"))
            {
                holder.recommend_button.setText("设为推荐");
                holder.DataokeAdminStatus.setText("0");
            }
            else
            {
                holder.recommend_button.setText("已推荐");
                holder.DataokeAdminStatus.setText("1");
            }

            holder.youhuiquan_admin.setText("优惠券:￥"+CurrentData.get("Quan_price"));

            Uri uri = Uri.parse(CurrentData.get("pic_url").toString());
            CommonUse.showThumb(uri,holder.showImage_dataikeadminlist);

        } catch (JSONException e) {
            e.getStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }


    /**
     * Assigned on the background thread inside runnable_set, so it stays null until that thread
     * has prepared its looper.
     */
    public Handler inHandler_set;

    // Background looper thread that posts "GoodsID|title": what 1 sets the recommendation, what 0
    // takes it back through the recommend list's delete
    Runnable runnable_set = new Runnable() {

        @Override
        public void run() {
            Looper.prepare();
            inHandler_set = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    String Goodsid_name = (String) msg.obj;
                    // split takes a regex, so the bar is escaped; "123|Shoe" gives ["123","Shoe"],
                    // while "123|A|B" sends only "A" as the title.
                    String[] arrayData = Goodsid_name.split("\\|");

                    // A row with an empty title, "123|", splits to just ["123"] because trailing
                    // empty parts are dropped, so nothing is sent.
                    if (arrayData.length>=2)
                    {

                        String PlatformAppkey = Resource19.PlatformAppkey;
                        // what 1 comes from switching the toggle on; any other what, including 0,
                        // goes to the delete endpoint.
                        String url = msg.what == 1 ? "https://api.example/api/Dataoke/AddDataokeRecommend"
                                : "https://shop-api.example/api/Recommend/delgoods";
                        JSONObject param = new JSONObject();
                        try {
                            param.put("PlatformAppkey",PlatformAppkey);
                            param.put("session",Resource19.PlatformSession);
                            param.put("GoodsID",arrayData[0]);

                            param.put("title",arrayData[1]);
                            // Both endpoints receive the same body; idstr prefixes the id, so
                            // GoodsID 123 becomes "dataoke:123".
                            param.put("idstr", "dataoke:" + arrayData[0]);

                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                        String r = CommonUse.postURLResponse(url, param);
                        // The reply is a JSON object wrapped in a string: one outer quote is
                        // dropped at each end, then every backslash is removed before parsing.
                        r=r.trim();
                        if (r.length()>=1 && r.substring(0,1).equals("\""))
                            r=r.substring(1,r.length());
                        if (r.length()>=1 && r.substring(r.length()-1,r.length()).equals("\""))
                            r=r.substring(0,r.length()-1);

                        r=r.replaceAll("\\\\","");

                        try {
                            if (r.length()>10 && r.contains("message")) {
                                JSONObject jn = new JSONObject(r);
                                // Only status "0" shows the server's message; other statuses pass
                                // silently, and the toggle stays as the user set it either way.
                                if (jn.get("status").toString().equals("0")){
                                    Toast.makeText(mActivity, jn.get("message").toString(), Toast.LENGTH_LONG).show();
                                }

                            }
                        } catch (JSONException e) {
                            // Reached when the cleaned reply is not valid JSON or lacks "status";
                            // the stack trace also goes to the log.
                            Toast.makeText(mActivity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.e("json出错",Log.getStackTraceString(e));
                        }

                    }


                }
            };
            Looper.loop();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title_dataikeadminlist;
        SimpleDraweeView showImage_dataikeadminlist;
        TextView topprice_dataoadminlist;
        Button recommend_button;
        Button youhuiquan_admin;
        TextView Quan_m_link_admin;
        TextView GoodsID_admin;
        TextView DataokeAdminStatus;


        public ViewHolder(View itemView) {
            super(itemView);

            title_dataikeadminlist = (TextView) itemView.findViewById(R.id.title_dataikeadminlist);

            topprice_dataoadminlist= (TextView) itemView.findViewById(R.id.topprice_dataoadminlist);

            Quan_m_link_admin = (TextView) itemView.findViewById(R.id.Quan_m_link_admin);

            GoodsID_admin = (TextView) itemView.findViewById(R.id.GoodsID_admin);

            DataokeAdminStatus = (TextView) itemView.findViewById(R.id.DataokeAdminStatus);

            showImage_dataikeadminlist = (SimpleDraweeView) itemView.findViewById(R.id.showImage_dataikeadminlist);

            recommend_button = (Button) itemView.findViewById(R.id.IsRecommend);

            youhuiquan_admin = (Button) itemView.findViewById(R.id.youhuiquan_admin);

            recommend_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The hidden view holds the toggle state: "0" turns into "1" with 已推荐,
                    // anything else turns into "0" with 设为推荐.
                    if (DataokeAdminStatus.getText().equals("0"))
                    {
                        recommend_button.setText("已推荐");
                        DataokeAdminStatus.setText("1");
                    }

                    else
                    {
                        recommend_button.setText("设为推荐");
                        DataokeAdminStatus.setText("0");
                    }
                    // Read after the flip, so this is the new state; when the holder has no
                    // adapter position, the data write below is skipped but the request is still
                    // sent.
                    String status = DataokeAdminStatus.getText().toString();
                    //状态也记进数据,行被复用重新绑定时仍显示当前状态
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        try {
                            dataList.get(getAdapterPosition()).put("status", status);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                    }


                    // Built from the bound views, so it carries what onBindViewHolder last set for
                    // this row.
                    String Goodsid_name= GoodsID_admin.getText()+"|"+title_dataikeadminlist.getText();

                    // what follows the new state: 1 after switching on, 0 after switching off.
                    inHandler_set.obtainMessage(status.equals("1") ? 1 : 0, Goodsid_name).sendToTarget();




                }
            });


            showImage_dataikeadminlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the GoodsID the row was last bound with.
                    openGoods(v,GoodsID_admin.getText().toString());
                }
            });

            youhuiquan_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openYouhuiquan(v,Quan_m_link_admin.getText().toString());
                }
            });

        }


    }

    /**
     * Shows the item detail page for GoodsID through tradeService, with only the pid from
     * Resource19 set in TaokeParams; failures are ignored and a successful payment shows a short
     * toast.
     */
    void openGoods(View itemView,String GoodsID) {

        // Replaced on every call, so the field holds only the most recently opened item.
        itemDetailPage = new ItemDetailPage(GoodsID, null);
        TaokeParams taokeParams = new TaokeParams();

        taokeParams.pid = Resource19.taobaoke_pid;


        tradeService.show(itemDetailPage, taokeParams, mActivity, null, new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {

            }


            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                //支付成功回调
                Toast.makeText(itemView.getContext(), "成功", Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Opens the coupon link as a generic Page with a single extra parameter, cqa set to "1", and
     * no TaokeParams; both callbacks do nothing.
     */
    void openYouhuiquan(View itemView,String Quan_m_link) {

        Map<String, Object> exParams = new HashMap<String, Object>();
        exParams.put("cqa", "1");
        Page page = new Page(Quan_m_link, exParams);
        AlibabaSDK.getService(TradeService.class).show(page, null, mActivity, null, new TradeProcessCallback() {
            @Override
            public void onPaySuccess(TradeResult tradeResult) {


            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });

    }




}
