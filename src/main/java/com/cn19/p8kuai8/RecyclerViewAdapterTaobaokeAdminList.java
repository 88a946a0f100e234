/*
 * Lists JSON product records for admin use. Each row can be marked or unmarked as recommended, and
 * tapping its image opens the item page. A button tap flips the row's label and a hidden status
 * view, writes the new status into dataList, and posts a message to a Handler on a background
 * Looper thread. The adapter starts that thread when it is attached to a RecyclerView. The thread
 * finds the full record in dataList by open_iid, posts it with credentials from Resource19 to one
 * of two endpoints, and shows the reply's message when its status is 0. Detaching quits that
 * thread's Looper, so dataList is read from both the UI thread and the worker.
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
import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterTaobaokeAdminList extends RecyclerView.Adapter<RecyclerViewAdapterTaobaokeAdminList.ViewHolder>  {
    /**
     * Read by position when binding and by open_iid on the worker thread. A null list gives zero
     * rows.
     */
    private List<JSONObject> dataList;
    TradeService tradeService ;
    ItemDetailPage itemDetailPage;
    /**
     * Assigned on the worker thread inside runnable_set. It stays null until that thread has built
     * its Handler.
     */
    public Handler inHandler_set;
    private Activity mActivity;

    RecyclerViewAdapterTaobaokeAdminList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
        mActivity=activity;
    }

    // 创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_taobaoke_admin_list, parent, false);
        ViewHolder vh = new ViewHolder(view);

        // Fetched again for each created view, so it is set before any image tap can reach
        // openGoods.
        tradeService = AlibabaSDK.getService(TradeService.class);

        return vh;
    }

    //一个列表一个子线程:适配器接到列表时启动,离开列表时结束
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attach starts a new thread with its own Looper, which reassigns inHandler_set. Only
        // the handler that is current at detach time gets quit.
        new Thread(runnable_set).start();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null check covers a detach that happens before the worker thread has created its
        // Handler.
        if (inHandler_set != null) {
            inHandler_set.getLooper().quit();
        }
    }

    // 将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JSONObject CurrentData = dataList.get(position);

        try {
            // This line is plain text with no spans. For price "19.9", commission "1.2" and
            // promotion_price "9.9" it reads "￥19.9 佣金:1.2 促销价格:9.9".
            String top_title = "￥"+CurrentData.get("price").toString() + " 佣金:"+CurrentData.get("commission") + " 促销价格:"+CurrentData.get("promotion_price");
            holder. topprice_taobaokeadminlist.setText(top_title);
            holder.title_taobaokeadminlist.setText(CurrentData.get("title").toString());
            holder.open_iid_admin.setText(CurrentData.get("open_iid").toString());

            Uri uri = Uri.parse(CurrentData.get("pic_url").toString());
            CommonUse.showThumb(uri,holder.showImage_taobaokeadmin);

            // Only the exact string "0" counts as not recommended. Any other status value displays
            // as recommended and sets the hidden status to "1".
            if (CurrentData.get("status").toString().equals("0")){
                holder.TaobaokeIsRecommend.setText("设为推荐");
                holder.TaobaokeAdminStatus.setText("0");
            }else {
                holder.TaobaokeIsRecommend.setText("已推荐");
                holder.TaobaokeAdminStatus.setText("1");
            }



        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public  class ViewHolder extends RecyclerView.ViewHolder  {


        TextView title_taobaokeadminlist;
        TextView topprice_taobaokeadminlist;
        TextView open_iid_admin;
        /**
         * Hidden holder for the row's status, "0" or "1". The button handler toggles it and reads
         * it back.
         */
        TextView TaobaokeAdminStatus;
        SimpleDraweeView showImage_taobaokeadmin;
        Button TaobaokeIsRecommend;

        public ViewHolder(View itemView) {
            super(itemView);
            title_taobaokeadminlist = (TextView) itemView.findViewById(R.id.title_taobaokeadminlist);
            topprice_taobaokeadminlist= (TextView) itemView.findViewById(R.id.topprice_taobaokeadminlist);
            open_iid_admin = (TextView) itemView.findViewById(R.id.open_iid_admin);
            TaobaokeAdminStatus = (TextView) itemView.findViewById(R.id.TaobaokeAdminStatus);



            showImage_taobaokeadmin= (SimpleDraweeView) itemView.findViewById(R.id.showImage_taobaokeadmin);
            TaobaokeIsRecommend = (Button) itemView.findViewById(R.id.TaobaokeIsRecommend);


            TaobaokeIsRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The label and status flip locally before the request and are not reverted
                    // whatever the server replies. Setting goes to AddTaobaokeRecommend, unsetting
                    // to the recommend list's delete.
                    if (TaobaokeAdminStatus.getText().equals("0")){
                        TaobaokeIsRecommend.setText("已推荐");
                        TaobaokeAdminStatus.setText("1");
                    }else {
                        TaobaokeIsRecommend.setText("设为推荐");
                        TaobaokeAdminStatus.setText("0");
                    }
                    // Read after the flip, so this is the new status that is sent and stored.
                    String status = TaobaokeAdminStatus.getText().toString();
                    //状态也记进数据,行被复用重新绑定时仍显示当前状态
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        try {
                            dataList.get(getAdapterPosition()).put("status", status);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                    }
                    // open_iid and title are joined with '|'. The worker splits on '|' and uses
                    // only the first two pieces, so a title containing '|' is cut at that
                    // character.
                    String input= open_iid_admin.getText()+"|"+ title_taobaokeadminlist.getText();

                    // Relies on the worker thread having assigned inHandler_set. The what code is
                    // 1 to set the recommendation and 0 to unset it.
                    inHandler_set.obtainMessage(status.equals("1") ? 1 : 0, input).sendToTarget();
                }
            });

            // Tapping the image opens the item page, independent of the recommend state.
            showImage_taobaokeadmin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    openGoods(v,open_iid_admin.getText().toString());

                };




            });

        }

    }

    /**
     * Opens the item page with the pid from Resource19. A paid purchase shows a toast on the
     * tapped view's context, and a failure is ignored.
     */
    void openGoods(final View view, String GoodsID){
        itemDetailPage = new ItemDetailPage(GoodsID,null);
        TaokeParams taokeParams = new TaokeParams();
        taokeParams.pid =  Resource19.taobaoke_pid;
        tradeService.show(itemDetailPage,taokeParams,  mActivity ,null, new TradeProcessCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                Toast.makeText(view.getContext(),"成功",Toast.LENGTH_SHORT).show();

            }
        });

    }



    /**
     * Looper.prepare must run before the Handler is built, so that the Handler binds to this
     * thread's queue. Looper.loop then handles messages one at a time, in order, until quit.
     */
    Runnable runnable_set = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();

            inHandler_set = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages whose text yields fewer than two pieces are dropped without a
                    // request.
                    String[] parts=msg.obj.toString().split("\\|");
                    if (parts.length>=2){

                        String PlatformAppkey = Resource19.PlatformAppkey;// AppKey
                        // A what value of 1 selects the add endpoint and any other value the
                        // delete endpoint. Both receive the same parameters.
                        String url = msg.what == 1 ? "https://api.example/api/TaobaokeGoods/AddTaobaokeRecommend"
                                : "https://shop-api.example/api/Recommend/delgoods";
                        JSONObject Params = new JSONObject();
                        try {
                            Params.put("PlatformAppkey", PlatformAppkey);
                            Params.put("session", Resource19.PlatformSession);
                            Params.put("open_iid", parts[0]);
                            Params.put("title", parts[1]);
                            Params.put("idstr", "taobaoke:" + parts[0]);

                            JSONObject temp_dataObject = new JSONObject();
                            // The scan runs over every row without stopping, so if several records
                            // share an open_iid the last one wins. A record missing open_iid
                            // throws and skips the remaining fields.
                            for (JSONObject temp_data:dataList){
                                if (temp_data.get("open_iid").toString().equals(parts[0])){
                                    temp_dataObject=temp_data;
                                }
                            }
                            // An empty temp_dataObject means no row matched. The handler then
                            // returns, and no request is sent.
                            if (temp_dataObject !=null && temp_dataObject.length()>0) {
                                Params.put("commission", temp_dataObject.get("commission").toString());
                                Params.put("commission_num", temp_dataObject.get("commission_num").toString());
                                Params.put("commission_rate",temp_dataObject.get("commission_rate").toString());
                                Params.put("commission_volume",temp_dataObject.get("commission_volume").toString());
                                Params.put("item_location", temp_dataObject.get("item_location").toString());
                                Params.put("nick", temp_dataObject.get("nick").toString());
                                Params.put("pic_url", temp_dataObject.get("pic_url").toString());
                                Params.put("price", temp_dataObject.get("price").toString());
                                Params.put("promotion_price", temp_dataObject.get("promotion_price").toString());
                                Params.put("seller_credit_score",temp_dataObject.get("seller_credit_score").toString());
                                Params.put("seller_id", temp_dataObject.get("seller_id").toString());
                                Params.put("shop_type", temp_dataObject.get("shop_type").toString());
                                Params.put("volume", temp_dataObject.get("volume").toString());
                            }else{
                                return ;
                            }
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                        // This call runs on the worker thread, and its reply is handled in the
                        // same message.
                        String str =CommonUse.postURLResponse(url, Params);
                        // Removes one leading and one trailing double quote, then every backslash,
                        // so a quoted reply such as "{\"status\":0}" becomes {"status":0}.
                        str = str.trim();
                        if (str.length()>=1 && str.substring(0, 1).equals("\"")) {
                            str = str.substring(1,str.length());
                        }
                        if (str.length()>=1 && str.substring(str.length()-1, str.length()).equals("\"")) {
                            str = str.substring(0, str.length() - 1);

                        }
                        str=str.replaceAll("\\\\","");

                        try {
                            // Only replies longer than 10 chars that contain "message" are parsed.
                            // Only a status of 0, as a number or as a string, produces a toast,
                            // and every other reply passes silently.
                            if (str.length() >10 && str.contains("message")) {
                                JSONObject jdata = new JSONObject(str);
                                if (jdata.get("status").toString().equals("0")){
                                    Toast.makeText(mActivity,jdata.get("message").toString(),Toast.LENGTH_LONG).show();

                                }
                            }

                        } catch (JSONException e) {
                            Toast.makeText(mActivity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.e("json出错", Log.getStackTraceString(e));
                        }
                    }
                }
            };

            // Blocks here, serving recommend messages until onDetachedFromRecyclerView quits this
            // Looper.
            Looper.loop();//进入消息循环

        }
    };
}
