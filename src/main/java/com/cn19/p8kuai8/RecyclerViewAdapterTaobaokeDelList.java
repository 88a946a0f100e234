/*
 * Lists saved goods in a RecyclerView and lets the user delete each one or open its detail page.
 * Each row comes from a JSONObject in dataList. A row with open_iid is shown one way, and any
 * other row is shown using GoodsID and Quan_price. When a delete is confirmed, "id|title" is sent
 * to a looper thread started in onAttachedToRecyclerView. That thread posts the delete request,
 * toasts the reply's message, and hands removal of the row and a notifyDataSetChanged to mHandler.
 * Tapping the image opens the item through the Alibaba trade service fetched in
 * onCreateViewHolder, and detaching from the RecyclerView quits the thread's looper.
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
import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterTaobaokeDelList extends RecyclerView.Adapter<RecyclerViewAdapterTaobaokeDelList.ViewHolder> {

    /**
     * Kept by reference, so rows removed after a delete disappear from the caller's list as well.
     */
    private List<JSONObject> dataList;
    private Activity mActivity;
    /**
     * Assigned by the set thread once its looper is prepared, so it stays null until that thread
     * has run; the delete dialog sends to it and onDetachedFromRecyclerView quits its looper.
     */
    public Handler inHandler_set;
    ItemDetailPage itemDetailPage;
    TradeService tradeService;//阿里百川tradeservice
    /**
     * Body of the worker thread: it gives the thread a Looper, binds inHandler_set to it and
     * blocks in Looper.loop, so delete requests run off the adapter's thread one at a time in the
     * order sent.
     */
    Runnable runnable_set = new Runnable() {

        public void run() {

            Looper.prepare();

            // 实例化Handler
            inHandler_set = new Handler() {

                // 定义处理消息的方法
                @Override
                public void handleMessage(Message msg) {
                    //  msg.obj是收到的信息

                    String inStr = (String) msg.obj;
                    // The message is "id|title" as built by the delete dialog, e.g. "123|Jeans"
                    // splits to ["123", "Jeans"]; a string with no "|" gives one part and is
                    // dropped.
                    String[] splits = inStr.split("\\|");
                    if (splits.length >= 2) {
                        String PlatformAppkey = Resource19.PlatformAppkey;
                        String PlatformPwd = Resource19.PlatformPwd;

                        String url = "https://shop.example/api/Admin/delTaobaokeGoods";
                        JSONObject jsonParam = new JSONObject();
                        try {
                            jsonParam.put("PlatformAppkey", PlatformAppkey);
                            jsonParam.put("open_iid", splits[0]);
                            jsonParam.put("title", splits[1]);
                            jsonParam.put("PlatformPwd", PlatformPwd);
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                        // Blocking POST, which is why it runs on this thread rather than the one
                        // that owns mHandler.
                        String result = CommonUse.postURLResponse(url, jsonParam);

                        // Strips one quote at each end and then every backslash, so a reply sent
                        // as a quoted literal such as "{\"status\":\"1\",\"message\":\"ok\"}"
                        // becomes {"status":"1","message":"ok"} before parsing.
                        result = result.trim();
                        if (result.length() >= 1 && result.substring(0, 1).equals("\"")) {
                            result = result.substring(1, result.length());
                        }
                        if (result.length() >= 1 && result.substring(result.length() - 1, result.length()).equals("\"")) {
                            result = result.substring(0, result.length() - 1);
                        }
                        result = result.replaceAll("\\\\", "");

                        try {

                            // Only replies longer than 10 characters that contain "message" are
                            // parsed; any other reply is dropped without a toast. Once parsed, the
                            // item is removed from dataList unless status is "0".
                            if (result.length() > 10 && result.contains("message")) {
                                JSONObject resultobj = new JSONObject(result);
                                // Read with get(...).toString(), so a numeric 0 and the string "0"
                                // both compare equal to "0".
                                String sstatus = resultobj.get("status").toString();
                                if (sstatus.equals("0")) {
                                }

                                // Toasted whatever the status, so a refused delete still shows the
                                // server's text.
                                Toast.makeText(mActivity, resultobj.get("message").toString(), Toast.LENGTH_LONG).show();
                                //发送信息 去除当前
                                String delid = splits[0];

                                //遍历数据 去掉删除的
                                //列表只在主线程改动:找到并去掉该行交给mHandler
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONObject findjs = null;
                                        // Scans every row; when a row has both keys GoodsID wins,
                                        // and if several rows match only the last is removed, so
                                        // at most one row goes per reply.
                                        for (JSONObject js : dataList) {
                                            // 读取当前商品ID
                                            String CurrentId = "";
                                            if (js.has("open_iid") == true) {
                                                CurrentId = js.optString("open_iid");
                                            }

                                            if (js.has("GoodsID") == true) {
                                                CurrentId = js.optString("GoodsID");
                                            }

                                            if (CurrentId.equals(delid)) {
                                                findjs = js;
                                            }
                                        }

                                        //删除失败时保留该行
                                        if (findjs != null && !sstatus.equals("0")) {
                                            dataList.remove(findjs);

                                        }
                                    }
                                });

                                // Queued behind the removal runnable on the same handler, so
                                // notifyDataSetChanged in handleMessage runs after the row is
                                // gone; the removal itself does not notify.
                                mHandler.sendEmptyMessageDelayed( 0, 0);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(mActivity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }


                }

            };

            Looper.loop();
        }
    };

    /**
     * Bound to the looper of the thread that builds the adapter; any message it gets, whatever its
     * what, just refreshes the whole list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            notifyDataSetChanged();

        }
    };

    /**
     * dataList may be null, which getItemCount treats as an empty list.
     */
    RecyclerViewAdapterTaobaokeDelList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
        mActivity = activity;
    }

    @Override
    public RecyclerViewAdapterTaobaokeDelList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_taobaoke_del_list, parent, false);

        ViewHolder vh = new ViewHolder(view);

        // Runs for every new holder, and each call fetches the service again.
        tradeService = AlibabaSDK.getService(TradeService.class);//获取TradeService
        return vh;
    }

    //一个列表一个子线程:适配器接到列表时启动,离开列表时结束
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The thread assigns inHandler_set, so the field is set shortly after attach rather than
        // when this call returns.
        new Thread(runnable_set).start();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (inHandler_set != null) {
            // quit ends Looper.loop so run returns and the thread exits; delete requests still
            // queued there are discarded.
            inHandler_set.getLooper().quit();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapterTaobaokeDelList.ViewHolder holder, int position) {
        JSONObject CurrentData = dataList.get(position);
        // get throws for a missing key, and the catch then leaves the remaining views, including
        // the image, showing what a recycled holder held before.
        try {
            // Rows with open_iid show commission and use open_iid as the ID; other rows show the
            // coupon and final price and use GoodsID. The ID text set here is what delete and
            // openGoods read back.
            if (CurrentData.has("open_iid") == true) {
                //淘宝客 del

                //优惠价格等
                String top_title = "￥" + CurrentData.get("price").toString() + " 佣金:" + CurrentData.get("commission") + " 促销价格:" + CurrentData.get("promotion_price");
                holder.topprice_taobaokedel.setText(top_title);

                //标题
                holder.title_taobaokedellist.setText(CurrentData.get("title").toString());

                //商品ID
                holder.open_iid_del.setText(CurrentData.get("open_iid").toString());
            } else {

                //优惠价格等
                String top_title = "￥" + CurrentData.get("price").toString() + " 优惠券:" + CurrentData.get("Quan_price") + " 最终:" + CurrentData.get("promotion_price");
                holder.topprice_taobaokedel.setText(top_title);

                //标题
                holder.title_taobaokedellist.setText(CurrentData.get("title").toString());

                //商品ID
                holder.open_iid_del.setText(CurrentData.get("GoodsID").toString());

            }


            //图片
            Uri uri = Uri.parse(CurrentData.get("pic_url").toString());
            holder.showImage_taobaokedel.setImageURI(uri);

        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Each holder wires its click handlers once, and they read the ID and title back from the
     * TextViews at click time, so they act on whichever row is currently bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_taobaokedellist;
        TextView topprice_taobaokedel;
        TextView open_iid_del;
        SimpleDraweeView showImage_taobaokedel;
        Button Del_taobaokedel;

        public ViewHolder(View view) {
            super(view);
            title_taobaokedellist = (TextView) view.findViewById(R.id.title_taobaokedellist);
            topprice_taobaokedel = (TextView) view.findViewById(R.id.topprice_taobaokedel);
            open_iid_del = (TextView) view.findViewById(R.id.open_iid_del);
            showImage_taobaokedel = (SimpleDraweeView) view.findViewById(R.id.showImage_taobaokedel);
            Del_taobaokedel = (Button) view.findViewById(R.id.Del_taobaokedel);
            Del_taobaokedel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("确定删除吗?");

                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除交给set线程处理
                            String title = ViewHolder.this.title_taobaokedellist.getText().toString().trim();

                            //concat Open_iid title
                            String sendstr = ViewHolder.this.open_iid_del.getText().toString() + "|" + title;

                            // Hands the request to the set thread's queue; the dialog returns at
                            // once and the row goes only after the server replies.
                            inHandler_set.obtainMessage(0, sendstr).sendToTarget();
                        }
                    });
                    builder.show();

                }
            });

            showImage_taobaokedel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGoods(v, ViewHolder.this.open_iid_del.getText().toString());
                }
            });

        }

    }

    //打开商品
    void openGoods(final View itemView, String GoodsID) {
        // Relies on tradeService fetched in onCreateViewHolder. Each call replaces itemDetailPage
        // and tags the page with the configured pid. Failures are ignored, and a payment success
        // toasts on the tapped view's context.
        itemDetailPage = new ItemDetailPage(GoodsID, null);
        TaokeParams taokeParams = new TaokeParams();//淘客参数

        taokeParams.pid = Resource19.taobaoke_pid;//pid 即 推广位id

        tradeService.show(itemDetailPage, taokeParams, mActivity, null, new TradeProcessCallback() {
            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onPaySuccess(TradeResult tradeResult) {
                //tradeResult是支付结果信息
                Toast.makeText(itemView.getContext(), "成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
