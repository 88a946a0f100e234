/*
 * Binds a list of JSON product records into recommendation rows and opens the tapped item through
 * the Alibaba trade SDK. onBindViewHolder picks the layout of the price line by whether a record
 * has an open_iid key. Records with it show a price and a struck-through original price. Records
 * without it also show a coupon amount and carry a coupon link. The bound values are written into
 * the ViewHolder's TextViews, and the click listener reads the item id, title and coupon link back
 * from those views, so it always acts on the record last bound to that holder.
 */
package com.cn19.p8kuai8;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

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

public class RecyclerViewAdapterRecommendIndexList extends RecyclerView.Adapter<RecyclerViewAdapterRecommendIndexList.ViewHolder>{
    /**
     * Read by position in onBindViewHolder. A null list is handled only by getItemCount, which
     * then reports zero rows.
     */
    private List<JSONObject> dataList;
    /**
     * Shared by all holders and fetched again on every onCreateViewHolder, so it is set for any
     * holder that exists. openGoods uses this field, while openYouhuiquan fetches its own.
     */
    TradeService tradeService ;
    /**
     * Overwritten by each openGoods call with the page for the most recently tapped item.
     */
    ItemDetailPage itemDetailPage;
    public Handler inHandler_set;
    /**
     * Supplies the context for colour lookup, the coupon dialog and both trade pages.
     */
    private Activity mActivity;

    RecyclerViewAdapterRecommendIndexList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
        mActivity=activity;
    }

    // 创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_recommend_index_list, parent, false);
        ViewHolder vh = new ViewHolder(view);

        tradeService = AlibabaSDK.getService(TradeService.class);


        return vh;
    }

    // 将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JSONObject CurrentData = dataList.get(position);

        //添加数据
        try {

            // JSONObject.get throws JSONException on a missing key, so binding stops at the first
            // absent field. Views set before that point keep their new values, and later ones keep
            // whatever the recycled row held.
            Uri uri = Uri.parse(CurrentData.get("pic_url").toString());
            CommonUse.showThumb(uri,holder.showImage_recommendindex);

            holder.promotion_price_index.setText(CurrentData.get("promotion_price").toString());
            // Records with open_iid carry no coupon data. Records without it must carry GoodsID,
            // Quan_price and Quan_m_link instead.
            if (CurrentData.has("open_iid")){
                String top_title = "￥"+CurrentData.get("promotion_price") + "  "+CurrentData.get("price").toString();
                SpannableStringBuilder builder = new SpannableStringBuilder(top_title);
                ForegroundColorSpan greySpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.grey2));
                // Offsets count the leading ￥ as index 0. For promotion_price "9.9" and price
                // "19.9" the text is "￥9.9  19.9", 10 chars long. The grey span covers 4..10 ("
                // 19.9"), the strikethrough covers 6..10 ("19.9"), and the 1.4x size covers 1..4
                // ("9.9").
                builder.setSpan(greySpan, CurrentData.get("promotion_price").toString().length()+1, top_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StrikethroughSpan(), CurrentData.get("promotion_price").toString().length()+3, top_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(1.4f), 1,CurrentData.get("promotion_price").toString().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.topprice_recommendindexlist.setText(builder);
                holder.title_recommendindexlist.setText(CurrentData.get("title").toString());
                holder.open_iid_GoodsID_index.setText(CurrentData.get("open_iid").toString());
                //复用的行可能留有上一件商品的优惠券链接
                holder.Quan_m_link_index.setText("");
            }else {
                // Same layout as above, plus a coupon tail made of two spaces, "券:" and
                // Quan_price.
                String top_title = "￥"+CurrentData.get("promotion_price") + "  "+CurrentData.get("price").toString()+"  券:"+CurrentData.get("Quan_price");
                SpannableStringBuilder builder = new SpannableStringBuilder(top_title);
                ForegroundColorSpan greySpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.grey2));
                builder.setSpan(greySpan, CurrentData.get("promotion_price").toString().length()+1, top_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The strikethrough end is moved back by the tail's length. For "￥9.9  19.9  券:5"
                // (length 15, Quan_price "5"), the end is 15-1-4 = 10, so only "19.9" is struck
                // while grey still runs to the end.
                builder.setSpan(new StrikethroughSpan(), CurrentData.get("promotion_price").toString().length()+3, top_title.length()-CurrentData.get("Quan_price").toString().length()-4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(1.4f), 1,CurrentData.get("promotion_price").toString().length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.topprice_recommendindexlist.setText(builder);
                holder.title_recommendindexlist.setText(CurrentData.get("title").toString());
                holder.open_iid_GoodsID_index.setText(CurrentData.get("GoodsID").toString());

                // The click handler shows the coupon dialog whenever Quan_m_link_index is non-empty.
                holder.Quan_m_link_index.setText(CurrentData.get("Quan_m_link").toString());
                holder.Quan_price_index.setText(CurrentData.get("Quan_price").toString());
            }

            // Filled for both record kinds, after the branch-specific fields.
            holder.pic_url_index.setText(CurrentData.get("pic_url").toString());
            holder.price_index.setText(CurrentData.get("price").toString());

        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Looks up one row's views once. Its listener reads the bound values back from them instead of
     * from dataList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView pic_url_index;//只用于拼接传值，图片URL
        TextView price_index;
        TextView topprice_recommendindexlist;
        TextView title_recommendindexlist;
        TextView open_iid_GoodsID_index;// 存放 open_iid 或 GoodsID
        SimpleDraweeView showImage_recommendindex;
        TextView promotion_price_index;
        TextView Quan_m_link_index;
        TextView Quan_price_index;

        public ViewHolder(View itemView) {
            super(itemView);
            title_recommendindexlist = (TextView) itemView.findViewById(R.id.title_recommendindexlist);
            topprice_recommendindexlist= (TextView) itemView.findViewById(R.id.topprice_recommendindexlist);
            open_iid_GoodsID_index= (TextView) itemView.findViewById(R.id.open_iid_GoodsID_index);

            showImage_recommendindex= (SimpleDraweeView) itemView.findViewById(R.id.showImage_recommendindex);
            pic_url_index= (TextView) itemView.findViewById(R.id.pic_url_index);
            price_index = (TextView) itemView.findViewById(R.id.price_index);

            Quan_m_link_index = (TextView) itemView.findViewById(R.id.Quan_m_link_index);
            Quan_price_index = (TextView) itemView.findViewById(R.id.Quan_price_index);
            promotion_price_index = (TextView) itemView.findViewById(R.id.promotion_price_index);


            // The whole row is clickable. A non-empty coupon link, which is set only for records
            // without open_iid, routes through a dialog. Otherwise the item page opens directly
            // with the stored id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!Quan_m_link_index.getText().toString().equals("")){


                        // Confirm opens the item and then dismisses the dialog. The cancel handler
                        // opens the coupon page and makes no dismiss call of its own.
                        final SweetAlertDialog dialog=  new SweetAlertDialog(mActivity,SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(title_recommendindexlist.getText().toString())
                                .setContentText("请先领优惠券再购买商品!")
                                .setConfirmText("购买商品")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        openGoods(open_iid_GoodsID_index.getText().toString());
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .showCancelButton(true)
                                .setCancelText("领优惠券")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        openYouhuiquan( Quan_m_link_index.getText().toString());
                                    }
                                });
                        // Touching outside closes the dialog without opening either page.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getProgressHelper().setBarColor(mActivity.getResources().getColor(R.color.brown));
                        dialog.show();

                    }else {

                        openGoods(open_iid_GoodsID_index.getText().toString());

                    };




                }
            });

        }
        //打开商品详情
        void openGoods( String GoodsID){
            // GoodsID is whichever id was bound, open_iid or GoodsID. The pid comes from
            // Resource19, and both callbacks are empty, so the outcome is ignored.
            itemDetailPage = new ItemDetailPage(GoodsID,null);
            TaokeParams taokeParams = new TaokeParams();
            taokeParams.pid =  Resource19.taobaoke_pid;
            tradeService.show(itemDetailPage,taokeParams,  mActivity ,null, new TradeProcessCallback() {
                @Override
                public void onFailure(int code, String msg) {
                }

                @Override
                public void onPaySuccess(TradeResult tradeResult) {

                }
            });

        }

        //领优惠券
        void openYouhuiquan( String Quan_m_link) {

            // The coupon page gets only the flag cqa=1 and, unlike openGoods, no TaokeParams.
            Map<String, Object> exParams = new HashMap<String, Object>();
            exParams.put("cqa", "1");
            Page page = new Page(Quan_m_link, exParams);

            // A local lookup that does not touch the adapter's shared tradeService field.
            TradeService tradeService = AlibabaSDK.getService(TradeService.class);
            tradeService.show(page, null, mActivity, null, new TradeProcessCallback() {
                @Override
                public void onPaySuccess(TradeResult tradeResult) {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }
    }


}
