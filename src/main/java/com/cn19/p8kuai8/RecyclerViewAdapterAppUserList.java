/*
 * Shows a list of user names in a RecyclerView, binding each JSONObject's "username" to its row,
 * with a delete button that asks for confirmation before anything is sent. A confirmed delete
 * passes the name as a Message to inHandler_set, a Handler on a background Looper thread started
 * when the adapter is attached and stopped when it is detached. That thread posts the name with
 * the platform credentials from Resource19, unwraps the reply and toasts its message. Edits to
 * dataList go back through mHandler: a posted runnable changes the list, then an empty message
 * calls notifyDataSetChanged.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
import com.cn19.p8kuai8.Lib19.CommonUse;
import com.cn19.p8kuai8.Lib19.Resource19;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterAppUserList extends RecyclerView.Adapter<RecyclerViewAdapterAppUserList.ViewHolder> {

    ItemDetailPage itemDetailPage;
    TradeService tradeService;


    /**
     * The reference passed in is kept as is, so the caller's list is the one rows are removed
     * from; a null list makes getItemCount report zero.
     */
    private List<JSONObject> dataList;
    private Activity mActivity;

    RecyclerViewAdapterAppUserList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_appuser_list, parent, false);

        ViewHolder vh = new ViewHolder(view);

        // Looked up again each time a holder is created, overwriting the field.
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
        // Quitting the looper ends Looper.loop() in runnable_set so the background thread can
        // finish; if that thread has not yet built its handler there is nothing to stop.
        super.onDetachedFromRecyclerView(recyclerView);
        if (inHandler_set != null) {
            inHandler_set.getLooper().quit();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        JSONObject object = dataList.get(position);


        try {
            // get throws JSONException when "username" is absent, and the row then keeps whatever
            // text the recycled holder last showed.
            String username = object.get("username").toString();
            holder.username_list.setText(username);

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
     * has run Looper.prepare and constructed the handler.
     */
    public Handler inHandler_set;

    // Background looper thread that sends the delete request for a user
    Runnable runnable_set = new Runnable() {

        @Override
        public void run() {
            // prepare must come before the Handler is created so the handler binds to this
            // thread's own message queue.
            Looper.prepare();
            inHandler_set = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    String username = (String) msg.obj;
                    // An empty name sends no request; any other text is sent as it stands.
                    if (!"".equals(username))
                    {
                        String PlatformAppkey = Resource19.PlatformAppkey;
                        String url = "https://api.example/api/User/deluser";
                        JSONObject param = new JSONObject();
                        try {
                            param.put("PlatformAppkey",PlatformAppkey);
                            param.put("taobaopwd",Resource19.PlatformPwd);
                            param.put("username",username);

                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                        String r = CommonUse.postURLResponse(url, param);
                        // The reply is a JSON object wrapped in a string: one leading and one
                        // trailing quote are dropped, then every backslash is removed, so a quoted
                        // reply {\"status\":\"1\",\"message\":\"ok\"} becomes
                        // {"status":"1","message":"ok"}.
                        r=r.trim();
                        if (r.length()>=1 && r.substring(0,1).equals("\""))
                            r=r.substring(1,r.length());
                        if (r.length()>=1 && r.substring(r.length()-1,r.length()).equals("\""))
                            r=r.substring(0,r.length()-1);

                        r=r.replaceAll("\\\\","");

                        try {
                            // Replies of ten characters or fewer, or without "message", are
                            // ignored, with no toast and no change to the list.
                            if (r.length()>10 && r.contains("message")) {
                                JSONObject jn = new JSONObject(r);
                                String sstatus = jn.get("status").toString();
                                if (sstatus.equals("0")){

                                }

                                // Shown for every parsed reply, whatever its status.
                                Toast.makeText(mActivity, jn.get("message").toString(), Toast.LENGTH_LONG).show();

                                //列表只在主线程改动:找到并去掉该行交给mHandler
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on mHandler's thread, so dataList is read and
                                        // changed there; when several rows share the name the last
                                        // match is kept, and removal waits until the loop ends
                                        // because removing inside a for-each would break its
                                        // iteration. The row is removed only when status is
                                        // anything other than "0".
                                        JSONObject findjs=null;

                                        for (JSONObject js:dataList)
                                        {
                                            String CurrentId=js.optString("username");
                                            if (CurrentId.equals(username))
                                            {
                                                findjs=js;
                                                Toast.makeText(mActivity, "CurrentId:"+CurrentId, Toast.LENGTH_LONG).show();
                                            }
                                        }



                                        //删除失败时保留该行
                                        if (findjs!=null && !sstatus.equals("0"))
                                            dataList.remove(findjs);
                                    }
                                });

                                // Queued on the same handler after the runnable above, so the
                                // refresh in handleMessage runs after the removal.
                                mHandler.sendEmptyMessageDelayed(0,0);

                            }
                        } catch (JSONException e) {

                            // Reached when the cleaned reply is not valid JSON or lacks "status"
                            // or "message".
                            Toast.makeText(mActivity, "jsonparse出错" + e.getMessage(), Toast.LENGTH_LONG).show();

                        }

                    }


                }
            };
            Looper.loop();
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView username_list;
        Button DelUsername;
        Button youhuiquan_recommend;

        public ViewHolder(View itemView) {
            super(itemView);

            username_list = (TextView) itemView.findViewById(R.id.username_list);


            DelUsername = (Button) itemView.findViewById(R.id.DelUsername);
            DelUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("确定删除吗?");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Read back from the row's TextView, so it is whatever
                            // onBindViewHolder last set for this holder.
                            String username= username_list.getText().toString();

                            // The handler reads only obj; the what value of 0 is not used.
                            inHandler_set.obtainMessage(0, username).sendToTarget();

                        }
                    });
                    builder.show();
                }
            });



        }


    }


    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the adapter; any message it receives refreshes the whole list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            notifyDataSetChanged();

        }
    };

}
